package com.draratro.axnmobile.model.Thumbnails;

import com.draratro.axnmobile.model.AppJsonModels.AdContent;
import com.draratro.axnmobile.model.GeneralContentWrapper;
import com.draratro.axnmobile.services.FeedService;

/**
 * Thumbnail for an ad entry. It has no content item of its own, so every accessor reads from the
 * AdContent.
 */
public class AdThumbnail extends ContentThumbnail {

    private AdContent adContent;

    /**
     * Constructor
     *
     * @param adContent AdContent reference
     * @param viewType  only column or roadblock acceptable
     */
    public AdThumbnail(AdContent adContent, FeedService.ViewType viewType) {
        // The base constructor already rejects view types other than ads, header, separator and
        // three-block. The check below narrows this to the two ad types.
        super(viewType);
        if (!(viewType == FeedService.ViewType.VIEW_TYPE_COLUMN_AD
                || viewType == FeedService.ViewType.VIEW_TYPE_ROADBLOCK_AD)) {
            throw new IllegalStateException("Use only VIEW_TYPE_COLUMN_AD and VIEW_TYPE_ROADBLOCK_AD viewtype for AdThumbnail!");
        } else {
            this.adContent = adContent;
        }
    }

    /**
     * Gets the target type is <strong>default</strong>, <strong>iframe</strong>, <strong>fullscreen
     * </strong> or <strong>inapp</strong>
     *
     * @return targetType
     */
    public AdContent.TargetType getTargetType() {
        return adContent.getTargetType();
    }

    /**
     * Gets the ad content's enabled status.
     *
     * @return is published
     */
    public boolean isPublished() {
        return adContent.isPublished();
    }

    /**
     * Gets the height of the <strong>iframe</strong>.
     *
     * @return iframe's height
     */
    public int getHeight() {
        return adContent.getHeight();
    }

    /**
     * Gets the code to load the ad content <strong>image/iframe</strong> .
     *
     * @return target
     */
    public String getTarget() {
        return adContent.getTarget();
    }

    /**
     * Gets the <strong>iframe</strong> code defined for the code.
     *
     * @return embed code
     */
    public String getEmbedCode() {
        return adContent.getEmbedCode();
    }

    @Override
    public String getId() {
        // The id is the hash of the target, else of the embed code, else "-1". A hash can be
        // negative, so ids like "-12345" are normal.
        if (getTarget() != null) {
            return String.valueOf(getTarget().hashCode());
        } else if (getEmbedCode() != null) {
            return String.valueOf(getEmbedCode().hashCode());
        } else {
            return String.valueOf(-1);
        }
    }

    public Long getLongId() {
        // getId always yields an int in decimal form, so parsing it as a long cannot fail.
        return Long.parseLong(getId());
    }

    @Override
    public String getThumbnailUrl() {
        if (adContent.getImage() != null)
            return adContent.getImage().getUrl();
        else return null;
    }

    @Override
    public String getTitle() {
        return "AD";
    }

    @Override
    public boolean hasPlayableMedia() {
        return adContent.hasPlayableMedia();
    }

    @Override
    public GeneralContentWrapper getContentItem() {
        return adContent.getReferencedItem();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        AdThumbnail that = (AdThumbnail) o;

        return adContent.equals(that.adContent);

    }

    @Override
    public int hashCode() {
        // Equal ads share adContent, so hashing adContent alone stays consistent with equals.
        return adContent.hashCode();
    }
}
