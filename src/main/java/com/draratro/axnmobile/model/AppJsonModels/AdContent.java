/*
 * Describes one advertisement slide: its publish window, image, height, embed code and target,
 * plus an optional wrapped content item. getTargetType turns the stored target string into an
 * enum. isPublished checks the publish window against the current time. getTitle,
 * getShortDescription and hasPlayableMedia pass through to the wrapped item when one is set and
 * return fixed fallbacks when it is not. getEmbedCode picks the tablet or the phone embed code
 * based on the device. Equality and hashing look only at image, target type, target and referenced
 * item.
 */
package com.draratro.axnmobile.model.AppJsonModels;

import com.draratro.axnmobile.SonyMobileApplication;
import com.draratro.axnmobile.model.GeneralContentWrapper;
import com.draratro.axnmobile.utils.Utilities;

import java.io.Serializable;
import java.util.Date;

public class AdContent implements Serializable {
    private static final long serialVersionUID = -4312054750003495633L;
    private Date publishDate;
    private Date unpublishDate;
    private int height;
    private Image image;
    private String targetType;
    private String target;
    private String embedCode;
    private String embedCodeTablet;
    private GeneralContentWrapper referencedItem;

    public GeneralContentWrapper getReferencedItem() {
        return referencedItem;
    }

    public void setReferencedItem(GeneralContentWrapper referencedItem) {
        this.referencedItem = referencedItem;
    }

    public int getHeight() {
        return height;
    }

    public Date getPublishDate() {
        return publishDate;
    }

    public Date getUnpublishDate() {
        return unpublishDate;
    }

    public Image getImage() {
        return image;
    }

    /**
     * Matches exact lowercase strings. Any other string gives null, so callers must handle a null
     * result.
     */
    public AdContent.TargetType getTargetType() {
        if (targetType.equals("page")) {
            return TargetType.PAGE;
        }
        if (targetType.equals("url")) {
            return TargetType.URL;
        }
        if (targetType.equals("drupalContent")) {
            return TargetType.DRUPAL_CONTENT;
        }
        return null;
    }

    public String getTarget() {
        return target;
    }

    @SuppressWarnings("RedundantIfStatement")
    public boolean isPublished() {
        if (getPublishDate() == null) {
            return false;
        }

        Date currentDate = new Date();

        // Both bounds are strict. A slide whose publish time equals now, or whose unpublish time
        // equals now, is not published. A null unpublish date means the slide stays live with no
        // end.
        if (getPublishDate().before(currentDate) && (getUnpublishDate() == null || getUnpublishDate().after(currentDate))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Without a referenced item the title is the fixed text "Advertisement" and the short
     * description is empty, so list views always get a string.
     */
    public String getTitle() {
        return referencedItem != null ? referencedItem.getTitle() : "Advertisement";
    }

    public String getShortDescription() {
        return referencedItem != null ? referencedItem.getShortDescription() : "";
    }

    public boolean hasPlayableMedia() {
        return referencedItem != null ? referencedItem.hasPlayableMedia() : false;
    }

    /**
     * Dates, height and both embed codes are left out. Two slides that differ only in schedule or
     * embed code compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AdContent adContent = (AdContent) o;

        if (image != null ? !image.equals(adContent.image) : adContent.image != null) {
            return false;
        }
        if (targetType != null ? !targetType.equals(adContent.targetType) : adContent.targetType != null) {
            return false;
        }
        if (target != null ? !target.equals(adContent.target) : adContent.target != null) {
            return false;
        }
        return !(referencedItem != null ? !referencedItem.equals(adContent.referencedItem) : adContent.referencedItem != null);
    }

    /**
     * Combines the same four fields as equals with the usual 31 multiplier, so equal objects get
     * equal hashes.
     */
    @Override
    public int hashCode() {
        int result = image != null ? image.hashCode() : 0;
        result = 31 * result + (targetType != null ? targetType.hashCode() : 0);
        result = 31 * result + (target != null ? target.hashCode() : 0);
        result = 31 * result + (referencedItem != null ? referencedItem.hashCode() : 0);
        return result;
    }

    /**
     * Reads the device type from the application context on every call. A tablet gets
     * embedCodeTablet even if it is null; it never falls back to embedCode.
     */
    public String getEmbedCode() {
        if (Utilities.isTablet(SonyMobileApplication.getContext())) {
            return this.embedCodeTablet;
        } else {
            return embedCode;
        }
    }

    @Override
    public String toString() {
        return "AdContent{" +
               "publishDate=" + publishDate +
               ", unpublishDate=" + unpublishDate +
               ", image=" + image +
               ", targetType=" + targetType +
               ", target='" + target + '\'' +
               ", embedCode='" + embedCode + '\'' +
               ", referencedItem=" + referencedItem +
               '}';
    }

    public enum TargetType {PAGE, URL, DRUPAL_CONTENT}
}
