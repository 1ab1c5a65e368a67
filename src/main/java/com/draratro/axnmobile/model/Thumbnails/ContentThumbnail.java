package com.draratro.axnmobile.model.Thumbnails;

import android.support.annotation.NonNull;

import com.draratro.axnmobile.R;
import com.draratro.axnmobile.model.GeneralContentWrapper;
import com.draratro.axnmobile.services.FeedService;

import java.io.Serializable;

import timber.log.Timber;

/**
 * Base list entry. The natural order is newest publish date first.
 */
public class ContentThumbnail implements Serializable, Comparable<ContentThumbnail> {

    private static final long serialVersionUID = -7332717482007382310L;
    /**
     * means there is a reference to the item, item should be there for all but separator and ad
     * thumbnails
     */
    private GeneralContentWrapper item;
    /**
     * An icon that can be used with the item (e.g. video, play icon)
     */
    private int iconResource;
    private boolean isPremium;
    /**
     * Used when populating different type of lists.
     */
    private FeedService.ViewType viewType;

    /**
     * For entries without a content item. Only the five listed view types are accepted, and item
     * stays null.
     */
    protected ContentThumbnail(FeedService.ViewType viewType) {
        if (viewType != FeedService.ViewType.VIEW_TYPE_ROADBLOCK_AD
                && viewType != FeedService.ViewType.VIEW_TYPE_COLUMN_AD
                && viewType != FeedService.ViewType.VIEW_TYPE_HEADER
                && viewType != FeedService.ViewType.VIEW_TYPE_SEPARATOR
                && viewType != FeedService.ViewType.THREE_BLOCK_HEADER) {
            throw new IllegalStateException("Content types not allowed without content item");
        } else {
            this.viewType = viewType;
        }
        // 0 means the icon is not resolved yet; getIconResource() fills it in lazily.
        iconResource = 0;
    }

    /**
     * Constructor
     *
     * @param item     item wrapper instance
     * @param viewType viewtype
     */
    public ContentThumbnail(GeneralContentWrapper item, FeedService.ViewType viewType) {
        this.item = item;
        this.viewType = viewType;
        if (item != null) {
            isPremium = item.hasPayWall();
            // Passes this so that a video with typed usage can pick its icon from the first video
            // type.
            iconResource = getIconResource(item.getContentType(), this);
        }
    }

    public boolean isPremium() {
        return isPremium;
    }

    public static int getIconResource(FeedService.ContentType contentType, ContentThumbnail item) {
        switch (contentType) {
            case VIDEO:
                // This calls back only when the video type list is non-empty. The instance method
                // then takes the video-type branch, so the two do not loop.
                if (item != null && item.getContentItem().getVideoItem() != null && !item.getContentItem().getVideoItem().getVideoType().isEmpty())
                    return item.getIconResource();
                else
                    return R.drawable.ic_video_icon;
            case VIDEO_COLLECTION:
                return R.drawable.ic_video_playlist;
            case MPX:
                return R.drawable.ic_video_playlist;
            case SERIES:
                return R.drawable.ic_series_showpage;
            case MOVIE:
                return R.drawable.ic_movie_showpage;
            case GALLERY:
                return R.drawable.ic_gallery;
            default:
                return R.drawable.ic_news;
        }
    }

    public int getIconResource() {
        // Resolved at most once per instance; a result of 0 is never returned after this.
        if (iconResource == 0) {
            if (getContentItem() == null) {
                iconResource = R.drawable.ic_news;
            } else {
                if (getContentItem().getVideoItem() == null || getContentItem().getContentType() != FeedService.ContentType.VIDEO || getContentItem().getVideoItem().getVideoType().isEmpty()) {
                    iconResource = getIconResource(getContentItem().getContentType(), this);
                } else {
                    //There is iconResource based on video usage!
                    iconResource = getVideoIconResource(FeedService.getVideoType((String) getContentItem().getVideoItem().getVideoType().get(0)));
                }
            }
        }
        return iconResource;
    }

    private int getVideoIconResource(FeedService.VideoType type) {
        // A null or unlisted video type falls back to the generic video icon.
        if (type != null) {
            switch (type) {
                case PROMO:
                case TRAILER:
                case CLIP:
                    return R.drawable.ic_video_trailer_sneakpeak;
                case FULL_EPISODE:
                case MOVIE:
                case MUSIC_VIDEO:
                    return R.drawable.ic_video_icon;
                case WEBISODE:
                case BEHIND_THE_SCENES:
                case SPECIALS:
                case WEB_EXCLUSIVE:
                case INTERVIEW:
                    return R.drawable.ic_video_extra_content;
                default:
                    return R.drawable.ic_video_icon;
            }
        } else {
            return R.drawable.ic_video_icon;
        }
    }

    /**
     * Gets the frontend viewtype for the item to distinguish different presentations.
     *
     * @return viewType as ViewType enum
     */
    public FeedService.ViewType getViewType() {
        return viewType;
    }

    /**
     *  Sets the viewtype manually.
     *
     * @param viewType viewType as ViewType enum
     */
    public void setViewType(FeedService.ViewType viewType) {
        this.viewType = viewType;
    }

    /**
     * Gets the basic item of the thumbnail which contains the most parameters for the viewtypes.
     *
     * @return item as GeneralContentWrapper
     */
    public GeneralContentWrapper getContentItem() {
        return item;
    }

    /**
     * Gets the item's identifier.
     *
     * @return id
     */
    public String getId() {
        if (item != null) return item.getId();
        else return null;
    }

    /**
     * Gets the item's identifier as {@link Long} value.
     *
     * @return id
     */
    public Long getLongId() {
        // null when there is no content item.
        return (item != null) ? item.getLongId() : null;
    }

    /**
     * Gets the item's title.
     *
     * @return title
     */
    public String getTitle() {
        // Needs a non-null content item. Subclasses built without one override it where used.
        return getContentItem().getTitle();
    }

    /**
     * Gets the item's short description.
     *
     * @return shortDescription
     */
    public String getShortDescription() {
        return getContentItem().getShortDescription();
    }

    public String getThumbnailUrl(){
        if (getContentItem() != null) return getContentItem().getThumbnailUrl();
        else return null;
    }

    public boolean hasPlayableMedia() {
        return getContentItem().hasPlayableMedia();
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContentThumbnail that = (ContentThumbnail) o;

        // Equality and hash depend only on the wrapped item, not on the view type or icon.
        return item != null ? item.equals(that.item) : that.item == null;

    }

    @Override
    public int hashCode() {
        return item != null ? item.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ContentThumbnail{" +
                "item=" + item +
                ", iconResource=" + iconResource +
                ", viewType=" + viewType +
                '}';
    }

    @Override
    public int compareTo(@NonNull ContentThumbnail o) {
        // Header and three-block tiles rank themselves against every other tile, so the answer
        // here is the opposite of theirs. Two of the same kind rank equal.
        if (o instanceof HeaderThumbnail || o instanceof ThreeBlockThumbnail) {
            return getClass() == o.getClass() ? 0 : -o.compareTo(this);
        }
        try {
            // Negated so that later publish dates sort first. Any failure, such as a missing item
            // or date, is logged and ranks the two as equal.
            return getContentItem().getPublishDate().compareTo(o.getContentItem().getPublishDate()) * -1;
        } catch (Exception e) {
            Timber.e(e);
            return 0;
        }
    }

    /**
     * Overridden to true only by PinnedThumbnail.
     */
    public boolean isPinned() {
        return false;
    }
}
