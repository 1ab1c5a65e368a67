/*
 * Wraps a video collection item as a feed thumbnail and records how many videos it held when
 * built.
 */
package com.draratro.axnmobile.model.Thumbnails;

import com.draratro.axnmobile.model.GeneralContentWrapper;
import com.draratro.axnmobile.services.FeedService;

/**
 * Thumbnail supporting collection content type.
 *
 */
public class CollectionThumbnail extends ContentThumbnail {

    private int collectionSize;

    public CollectionThumbnail(GeneralContentWrapper item, FeedService.ViewType viewType) {
        super(item, viewType);
        // The item must be non-null, since its content type is read right after the base
        // constructor stores it.
        if (item.getContentType() != FeedService.ContentType.VIDEO_COLLECTION) {
            throw new IllegalArgumentException("Only VIDEO_COLLECTION ContentType allowed in CollectionThumbnail");
        } else {
            // The size is read once here, so later changes to the collection are not reflected in
            // getCollectionSize.
            collectionSize = item.getVideoCollection().size();
        }
    }

    /**
     * Gets the collection item's size.
     *
     * @return collection's size
     */
    public int getCollectionSize() {
        return collectionSize;
    }
}
