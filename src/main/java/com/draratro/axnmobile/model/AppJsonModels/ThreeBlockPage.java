/*
 * Feed page split into three blocks (home feed, pinned content and video collections), each with
 * its own title. The collection definitions are returned as stored. The collection item wrappers
 * are gathered one at a time through addCollectionItem.
 */
package com.draratro.axnmobile.model.AppJsonModels;

import com.draratro.axnmobile.model.GeneralContentWrapper;

import java.util.ArrayList;
import java.util.List;

public class ThreeBlockPage extends FeedPage implements BasicDesign, Feed, AdvertisingSpace
{
    private String homeFeedTitle;
    private String pinnedContentTitle;
    private String videoCollectionTitle;
    private List<VideoCollection> collections;
    private List<GeneralContentWrapper> collectionItems;

    public String getVideoCollectionTitle()
    {
        return videoCollectionTitle;
    }

    public String getHomeFeedTitle()
    {
        return homeFeedTitle;
    }

    public String getPinnedContentTitle()
    {
        return pinnedContentTitle;
    }

    public List<VideoCollection> getCollections()
    {
        return collections;
    }

    public void addCollectionItem(GeneralContentWrapper wrapper)
    {
        if (collectionItems == null)
        {
            collectionItems = new ArrayList<GeneralContentWrapper>();
        }
        collectionItems.add(wrapper);
    }

    /**
     * Returns null until addCollectionItem has been called at least once.
     */
    public List<GeneralContentWrapper> getCollectionItems()
    {
        return collectionItems;
    }
}
