/*
 * Callback for video collections: one method receives a collection with its channel id, the other
 * reports a collection that has no video items.
 */
package com.draratro.axnmobile.services;

import com.draratro.axnmobile.model.AppJsonModels.VideoCollection;
import com.draratro.axnmobile.ui.util.NetworkErrorHandler;

public interface VideoCollectionServiceListener extends NetworkErrorHandler {

	public void handleVideoCollection(VideoCollection collection, long chanelId);
	public void noVideoItemsInCollection(VideoCollection collection);
}
