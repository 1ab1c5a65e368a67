package com.draratro.axnmobile.services;

import com.draratro.axnmobile.model.GeneralContentWrapper;
import com.draratro.axnmobile.ui.util.NetworkErrorHandler;

import java.util.ArrayList;

/**
 * Receives each parsed batch of related items with the flag of the request that produced it.
 */
public interface RelatedContentServiceListener extends NetworkErrorHandler {

    public void handleRelatedElements(ArrayList<GeneralContentWrapper> items, RelatedContentService.ResponseFlag flag);

}
