/*
 * Response type whose JSON key app_interaction_id is read by Gson into the int appInteractionId.
 */
package com.draratro.axnmobile.services.sptApi.responses;

import com.google.gson.annotations.SerializedName;

public class SPTAppInteractionResponse extends BaseSPTResponse {

    @SerializedName("app_interaction_id")
    protected int appInteractionId;

}
