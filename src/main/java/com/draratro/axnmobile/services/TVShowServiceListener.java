/*
 * Callback for TVShowService: receives parsed shows with their channel id, plus the inherited
 * network error handling.
 */
package com.draratro.axnmobile.services;

import com.draratro.axnmobile.model.AppJsonModels.TVShowItem;
import com.draratro.axnmobile.ui.util.NetworkErrorHandler;

import java.util.ArrayList;

public interface TVShowServiceListener extends NetworkErrorHandler {

    public void handleTVShows(ArrayList<TVShowItem> list, long channelId);
}
