package com.draratro.axnmobile.model.Thumbnails;

import com.draratro.axnmobile.model.AppJsonModels.VideoCollection;
import com.draratro.axnmobile.services.FeedService;

public class SeparatorThumbnail extends ContentThumbnail {

    private String title;
    /**
     * Set only by the three-argument constructor; null otherwise.
     */
    private VideoCollection collection;
    private String labelAllText;

    /**
     * Constructor
     *
     * @param title to display seperator
     */
    public SeparatorThumbnail(String title) {
        // Leaves collection and labelAllText null, so getVideoCollectionSize() requires the other
        // constructor.
        super(FeedService.ViewType.VIEW_TYPE_SEPARATOR);
        this.title = title;
    }

    /**
     * Complex constructor to support a separator, which is a content collection item.
     *
     * @param title      what to display in the separator view
     * @param collection what should be clicked upon (VideoCollection type)
     * @param labelAllText what is the substitution of the 'ALL(size)' text label
     */
    public SeparatorThumbnail(String title, VideoCollection collection, String labelAllText) {
        super(FeedService.ViewType.VIEW_TYPE_SEPARATOR);
        this.title = title;
        this.collection = collection;
        this.labelAllText = labelAllText;
    }

    public String getLabelAllText() {
        return labelAllText;
    }

    public Integer getVideoCollectionSize() {
        // Boxed from the collection's size. The collection must be non-null.
        return collection.size();
    }

    public VideoCollection getCollection() {
        return collection;
    }

    @Override
    public String getTitle() {
        return title;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        SeparatorThumbnail that = (SeparatorThumbnail) o;

        // The title must be non-null. It is the only field of this class used in equality.
        return title.equals(that.title);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Uses the usual 31 multiplier to combine the base hash with the title's.
        result = 31 * result + title.hashCode();
        return result;
    }
}
