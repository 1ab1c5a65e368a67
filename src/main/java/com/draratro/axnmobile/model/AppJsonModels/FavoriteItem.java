package com.draratro.axnmobile.model.AppJsonModels;

import com.draratro.axnmobile.services.FeedService;

import java.io.Serializable;

/**
 * Class for favorite item model.
 */
public class FavoriteItem implements Serializable {
    /**
     * Instances are Java-serialized. Changing this value makes previously stored instances
     * unreadable.
     */
    private static final long serialVersionUID = -2277956630216450485L;

    private long id;
    private long channelId;
    private FeedService.ContentType type;

    /**
     * Creates an item whose content type is given by its ordinal.
     *
     * @param id        item id
     * @param type      ordinal of the content type
     * @param channelId channel id
     */
    public FavoriteItem(long id, int type, long channelId) {
        this.id = id;
        this.channelId = channelId;
        // Relies on enum declaration order. Reordering FeedService.ContentType changes the type of
        // items restored from an ordinal, and an out-of-range ordinal throws
        // ArrayIndexOutOfBoundsException.
        this.type = FeedService.ContentType.values()[type];
    }

    public FavoriteItem(long id, FeedService.ContentType type, long channelId) {
        this.id = id;
        this.channelId = channelId;
        this.type = type;
    }

    /**
     * Base constructor.
     *
     * @param id        item id
     * @param channelId channel id
     */
    public FavoriteItem(long id, long channelId) {
        // Leaves type null, so showInMySchedule() returns false and getType() returns null.
        this.id = id;
        this.channelId = channelId;
    }

    /**
     * Whether the item is a scheduled one.
     *
     * @return true for scheduled items
     */
    public boolean showInMySchedule() {
        return type == FeedService.ContentType.SCHEDULED;
    }

    /**
     * Gets this item's id.
     *
     * @return id of item
     */
    public long getId() {
        return id;
    }

    /**
     * Gets content type for this object.
     *
     * @return object's content type
     * @see FeedService.ContentType
     */
    public FeedService.ContentType getContentType() {
        return this.type;
    }

    /**
     * Gets channel id for this object.
     *
     * @return object's channel id
     */
    public long getChannelId() {
        return this.channelId;
    }

    /**
     * Returns object type.
     *
     * @return type
     */
    public FeedService.ContentType getType() {
        return type;
    }

    /**
     * @param o object to compare with
     * @return true if this object is the same as the one compared with
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FavoriteItem that = (FavoriteItem) o;
        // Identity is id plus channelId only. Two items that differ only in type are equal, and
        // hashCode follows the same rule.
        return id == that.id && channelId == that.channelId;
    }

    /**
     * @return the hashcode for this object
     */
    @Override
    public int hashCode() {
        // Example: id 1 and channelId 2 give 31 * 1 + 2 = 33.
        return  31 * Long.valueOf(id).hashCode() + Long.valueOf(channelId).hashCode();
    }

    /**
     * @return the string value for this object
     */
    @Override
    public String toString() {
        return "FavoriteItem{" +
                "id=" + id +
                ", channelId=" + channelId +
                ", type=" + type +
                '}';
    }
}
