/*
 * An interaction for a clicked personalization item, sending the item's id as a string and its
 * title.
 */
package com.draratro.axnmobile.services.sptApi.requests;

import com.draratro.axnmobile.model.PersonalizationItem;

public class SPTPersonalizationRequest extends SPTAppInteractionRequest {

    public SPTPersonalizationRequest(PersonalizationItem item) {
        super("personalization",item.id+"",item.title,"click");
    }
}
