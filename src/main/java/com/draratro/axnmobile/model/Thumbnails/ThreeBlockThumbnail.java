package com.draratro.axnmobile.model.Thumbnails;

import android.support.annotation.NonNull;

import com.draratro.axnmobile.services.FeedService;

/**
 * the 3-pieces block that displays 3 content thumbnails on top of feeds.
 *
 */
public class ThreeBlockThumbnail extends ContentThumbnail {
    /**
     * Fixed entry with no content item. Its id "-2" differs from the header's "-1".
     */
    public ThreeBlockThumbnail() {
        super(FeedService.ViewType.THREE_BLOCK_HEADER);
    }

    @Override
    public String getId() {
        return "-2";
    }

    @Override
    public Long getLongId() {
        return Long.valueOf(-2);
    }

    @Override
    public String getTitle() {
        return "THREEBLOCK HEADER";
    }

    @Override
    public String getShortDescription() {
        return "THREEBLOCK HEADER DESC";
    }

    @Override
    public String getThumbnailUrl() {
        return null;
    }

    @Override
    public boolean hasPlayableMedia() {
        return false;
    }

    @Override
    public int compareTo(@NonNull ContentThumbnail thumbnail) {
        // The base comparison ranks two three-block thumbnails equal.
        if (thumbnail instanceof ThreeBlockThumbnail) {
            return super.compareTo(thumbnail);
        } else {
            // sorts before headers and every other thumbnail
            return -1;
        }
    }

    @Override
    public boolean isPinned() {
        return false;
    }
}
