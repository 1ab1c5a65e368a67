/*
 * Callbacks a feed screen implements to receive loaded items, replace or prepend cached items,
 * learn that nothing is left to load, and toggle a new-stories loading text.
 */
package com.draratro.axnmobile.services;

import com.draratro.axnmobile.model.GeneralContentWrapper;
import com.draratro.axnmobile.ui.util.NetworkErrorHandler;

import java.util.ArrayList;
import java.util.List;

public interface FeedServiceListener extends NetworkErrorHandler {
    void handleElements(String uuid, ArrayList<GeneralContentWrapper> items, boolean isAdditional);

    void prepareToReplaceOldCachedItems(List<GeneralContentWrapper> items);

    void prependtoFeed(List<GeneralContentWrapper> items);

    void nothingToLoad(String from);

    void setNewStoriesLoadingTextVisibility(boolean show);
}
