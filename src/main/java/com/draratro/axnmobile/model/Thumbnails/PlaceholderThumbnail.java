package com.draratro.axnmobile.model.Thumbnails;

import com.draratro.axnmobile.services.FeedService;

/**
 * Placeholder used in case we don't want to display any of the content item's content.
 */
public class PlaceholderThumbnail extends ContentThumbnail {
    public PlaceholderThumbnail(FeedService.ViewType viewType) {
        // The public constructor with a null item accepts any view type. The entry is not premium,
        // and its icon resolves to the news icon.
        super(null, viewType);
    }
}
