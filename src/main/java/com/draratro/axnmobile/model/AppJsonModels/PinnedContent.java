/*
 * A pinned item in a feed, whose type, size and target arrive as strings and are mapped to enums
 * when read. When a referenced content item is attached, the title, short description, thumbnail
 * and playable-media check fall back to it or defer to it. isPublished decides visibility from a
 * publish window compared with the current time. compareTo orders items by position.
 */
package com.draratro.axnmobile.model.AppJsonModels;

import android.content.Context;
import android.text.TextUtils;

import com.draratro.axnmobile.model.GeneralContentWrapper;

import java.io.Serializable;
import java.util.Date;

import timber.log.Timber;

/**
 * Pinned content item
 */

public class PinnedContent implements Serializable, Comparable{

    private long channelID;
    private static final String LOGTAG = "axn-pinnedcontent";
    private static final long serialVersionUID = -5127183117510570342L;

    /**
     * Set through setReferencedItem; when present, it supplies values this item lacks.
     */
    private GeneralContentWrapper referencedItem;
    private String title;

    private String mTitle;

    public GeneralContentWrapper getReferencedItem() {
        return this.referencedItem;
    }

    public enum PinnedType {
        PAGE,
        AD,
        DRUPAL_CONTENT
    }

    public enum TargetType {
        PAGE,
        URL
    }
    public enum Size {
        L,
        M,
        S
    }

    /**
     * Required by compareTo and hashCode, which both dereference it.
     */
    private Integer position;
    /**
     * Raw strings that the enum getters below compare case-sensitively.
     */
    private String pinnedType;
    private String size;
    private Date publishDate;
    private Date unpublishDate;
    private Image image;
    private String targetType;
    private String target;

    private String description;

    public void setReferencedItem(GeneralContentWrapper referencedItem) {
        this.referencedItem = referencedItem;
    }

    public Integer getPosition() {
        return position;
    }

    /**
     * Maps "page", "ad" and "drupalContent" to the enum; any other value gives null.
     */
    public PinnedType getPinnedType() {
        if (pinnedType.equals("page")) {
            return PinnedType.PAGE;
        } else if (pinnedType.equals("ad")) {
            return PinnedType.AD;
        } else if (pinnedType.equals("drupalContent")) {
            return PinnedType.DRUPAL_CONTENT;
        }
        return null;
    }

    /**
     * Only "L" and "M" are recognised; every other value, including "l", falls back to S.
     */
    public Size getSize() {
        if (size.equals("L")) {
            return Size.L;
        } else if (size.equals("M")) {
            return Size.M;
        }
        return Size.S;
    }

    public Date getPublishDate() {
        return publishDate;
    }
    public Date getUnpublishDate() {
        return unpublishDate;
    }

    public boolean hasImage() {
        return this.image != null;
    }

    /**
     * Maps "page" or "url" to the enum; anything else gives null.
     */
    public TargetType getTargetType() {
        if (targetType.equals("page")) {
            return TargetType.PAGE;
        }
        if (targetType.equals("url")) {
            return TargetType.URL;
        }
        return null;
    }

    public String getTarget() {
        return target;
    }

    /**
     * A non-empty own title wins, then the referenced item's title. With neither, the method
     * returns the own title as stored, which may be null or empty.
     */
    public String getTitle() {
        if (!TextUtils.isEmpty(this.title)) {
            return this.title;
        }  else if (this.referencedItem != null) {
            return this.referencedItem.getTitle();
        }
        return this.title;
    }


    /**
     * The referenced item's description takes precedence over this item's own, even when it is
     * empty.
     */
    public String getShortDescription() {
        if (referencedItem != null) {
            return referencedItem.getShortDescription();
        }
        else {
            return description;
        }
    }

    /**
     * Tries this item's own image first, resized for the context, then the referenced item's
     * thumbnail, and otherwise returns null.
     */
    public String getThumbnailUrl(Context context) {
        if (hasImage()) {
            return this.image.getResizedImageUrl(context);
        } else if (referencedItem != null) {
            return referencedItem.getThumbnailUrl();
        }
        else {
            return null;
        }
    }

    public boolean hasPlayableMedia() {
        if (referencedItem != null) {
            return referencedItem.hasPlayableMedia();
        }
        else {
            return false;
        }
    }

    /**
     * Logs the publish window on every call.
     */
    public boolean isPublished() {
        String string = this.target +  " is published: " + this.getPublishDate() + " " + this.getUnpublishDate() ;
        Timber.d(string);

        // Without a publish date the item is never treated as published.
        if (this.getPublishDate() == null) {
            return false;
        }

        // Both bounds are strict. For example, published an hour ago with no unpublish date gives
        // true, while an unpublish date equal to now gives false.
        Date now = new Date();
        return (this.getPublishDate().before(now) && (this.getUnpublishDate() == null || this.getUnpublishDate().after(now)));
    }



    /**
     * Sorts ascending by position, so position 1 comes before 2. The argument must be a
     * PinnedContent, and both positions must be non-null.
     */
    @Override
    public int compareTo(Object obj) {
        return  this.position.compareTo(((PinnedContent) obj).getPosition());
    }


    /**
     * Title, description and channelID are not compared, so items differing only in those fields
     * are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PinnedContent that = (PinnedContent) o;

        if (position != null ? !position.equals(that.position) : that.position != null) return false;
        // Images match only when they are the same object.
        if (image != that.image) return false;
        if (pinnedType != null ? !pinnedType.equals(that.pinnedType) : that.pinnedType != null) return false;
        if (size != null ? !size.equals(that.size) : that.size != null) return false;
        if (publishDate != null ? !publishDate.equals(that.publishDate) : that.publishDate != null)
            return false;
        if (unpublishDate != null ? !unpublishDate.equals(that.unpublishDate) : that.unpublishDate != null)
            return false;
        if (targetType != null ? !targetType.equals(that.targetType) : that.targetType != null) return false;
        if (target != null ? !target.equals(that.target) : that.target != null) return false;
        return !(referencedItem != null ? !referencedItem.equals(that.referencedItem) : that.referencedItem != null);

    }

    /**
     * Combines the same fields as equals with a multiplier of 31, starting from position.
     */
    @Override
    public int hashCode() {
        int result = position.hashCode();
        result = 31 * result + (pinnedType != null ? pinnedType.hashCode() : 0);
        result = 31 * result + (size != null ? size.hashCode() : 0);
        result = 31 * result + (publishDate != null ? publishDate.hashCode() : 0);
        result = 31 * result + (unpublishDate != null ? unpublishDate.hashCode() : 0);
        result = 31 * result + (image != null ? image.hashCode() : 0);
        result = 31 * result + (targetType != null ? targetType.hashCode() : 0);
        result = 31 * result + (target != null ? target.hashCode() : 0);
        result = 31 * result + (referencedItem != null ? referencedItem.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "PinnedContent{" +
                "position=" + position +
                ", pinnedType=" + pinnedType +
                ", size=" + size +
                ", publishDate=" + publishDate +
                ", unpublishDate=" + unpublishDate +
                ", image=" + image +
                ", targetType=" + targetType +
                ", target='" + target + '\'' +
                ", title='" + title + '\'' +
                ", referencedItem=" + referencedItem +
                '}';
    }

    public void setTitle( String title) {
        this.title = title;
    }

    public long getChannelID() {
        return channelID;
    }
}
