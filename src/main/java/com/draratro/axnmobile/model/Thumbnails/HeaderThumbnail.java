/*
 * Provides the fixed header tile of a feed. It carries no content item, so it returns constant id,
 * title and description values and reports no image or playable media. Its ordering places it
 * after the three-block tile and ahead of every other thumbnail.
 */
package com.draratro.axnmobile.model.Thumbnails;

import android.support.annotation.NonNull;

import com.draratro.axnmobile.services.FeedService;

public class HeaderThumbnail extends ContentThumbnail {

    public HeaderThumbnail() {
        // The item-less base constructor accepts the header view type and leaves the content item
        // null.
        super(FeedService.ViewType.VIEW_TYPE_HEADER);
    }

    @Override
    public String getId() {
        // The string id "-1" matches the value getLongId returns, keeping both ids consistent.
        return "-1";
    }

    @Override
    public Long getLongId() {
        return Long.valueOf(-1);
    }

    @Override
    public String getTitle() {
        return "HEADER";
    }

    @Override
    public String getShortDescription() {
        return "HEADER DESC";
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
        // A header sorts after the three-block and before every other thumbnail. The base
        // comparison ranks two headers equal.
        if (thumbnail instanceof HeaderThumbnail) {
            return super.compareTo(thumbnail);
        } else if (thumbnail instanceof ThreeBlockThumbnail) {
            return 1;
        } else {
            return -1;
        }
    }

    @Override
    public boolean isPinned() {
        return false;
    }
}
