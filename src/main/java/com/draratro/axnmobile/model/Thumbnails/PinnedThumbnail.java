/*
 * Adapts a pinned entry into a feed thumbnail. The entry's referenced item goes to the base class
 * for premium and icon state, while title, description, image, media flag and id come from the
 * pinned entry itself. The context is kept only to resolve the image url when asked. isPinned
 * returns true so callers can tell these tiles apart.
 */
package com.draratro.axnmobile.model.Thumbnails;

import android.content.Context;

import com.draratro.axnmobile.model.AppJsonModels.PinnedContent;
import com.draratro.axnmobile.model.GeneralContentWrapper;
import com.draratro.axnmobile.services.FeedService;

public class PinnedThumbnail extends ContentThumbnail {

    private PinnedContent pinnedContent;

    private Context context;

    /**
     * Constructor
     *
     * @param context       context used to resolve the thumbnail url
     * @param pinnedContent generator for arguments
     * @param viewType      viewtype
     */
    public PinnedThumbnail(Context context, PinnedContent pinnedContent, FeedService.ViewType viewType) {
        // pinnedContent must be non-null, as it is read before the base constructor runs; a null
        // referenced item makes the base skip premium and icon setup.
        super(pinnedContent.getReferencedItem(), viewType);
        this.pinnedContent = pinnedContent;
        this.context = context;
    }

    /**
     * Gets the <strong>pinned</strong> content type : <strong>section</strong> or
     * <strong>feed</strong>
     *
     * @return pinnedType
     */
    public PinnedContent.PinnedType getPinnedType() {
        return pinnedContent.getPinnedType();
    }

    /**
     * Gets the <strong>pinned</strong> content true or false
     *
     * @return isPublished
     */
    public boolean isPublished() {
        return pinnedContent.isPublished();
    }

    /**
     * Gets the <strong>pinned</strong> content target type.
     *
     * @return targetType
     */
    public PinnedContent.TargetType getTargetType() {
        return pinnedContent.getTargetType();
    }

    /**
     * Gets the <strong>pinned</strong> content target.
     *
     * @return target
     */
    public String getTarget() {
        return pinnedContent.getTarget();
    }

    @Override
    public String getId() {
        // The id is the target's hash as text; for example, a hash of 123 gives "123". Pins with
        // the same target share an id.
        return String.valueOf(getTarget().hashCode());
    }

    @Override
    public Long getLongId() {
        // Parsing succeeds because the id is always a decimal int, which fits in a Long.
        return Long.parseLong(getId());
    }

    @Override
    public String getTitle() {
        return pinnedContent.getTitle();
    }

    @Override
    public String getShortDescription() {
        return pinnedContent.getShortDescription();
    }

    @Override
    public String getThumbnailUrl() {
        return pinnedContent.getThumbnailUrl(context);
    }

    @Override
    public boolean hasPlayableMedia() {
        return pinnedContent.hasPlayableMedia();
    }

    @Override
    public String toString() {
        return "PinnedThumbnail{" +
                "pinnedContent=" + pinnedContent +
                "} " + super.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The base check also compares referenced items, so equal entries with different items are
        // not equal.
        if (!super.equals(o)) return false;

        PinnedThumbnail that = (PinnedThumbnail) o;

        return pinnedContent.equals(that.pinnedContent);
    }

    @Override
    public int hashCode() {
        return pinnedContent.hashCode();
    }

    @Override
    public boolean isPinned() {
        return true;
    }
}
