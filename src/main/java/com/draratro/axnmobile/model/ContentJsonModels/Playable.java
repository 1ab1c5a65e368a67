/*
 * Contract for items that expose a media URL and their content entries.
 */
package com.draratro.axnmobile.model.ContentJsonModels;

import java.util.List;

public interface Playable
{
    String getMediaURL();

    List<MPXFeedItem.Media$Content> getMedia$content();
}
