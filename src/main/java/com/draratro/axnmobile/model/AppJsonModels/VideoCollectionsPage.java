/*
 * Page model listing several video collections as a feed of VIDEO_COLLECTION content under the
 * DRUPAL main content type. It keeps the collection definitions, which setCollections can replace,
 * and separately gathers the item wrappers built for them through addCollectionItem. The page has
 * no pinned content and no ads of its own. Colors are parsed to Android ints on each call, and the
 * Context-based background choice depends on whether Utilities reports a tablet.
 */
package com.draratro.axnmobile.model.AppJsonModels;

import android.content.Context;
import android.graphics.Color;

import com.draratro.axnmobile.model.GeneralContentWrapper;
import com.draratro.axnmobile.services.FeedService;
import com.draratro.axnmobile.utils.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoCollectionsPage extends BasePage implements BasicDesign, Feed, AdvertisingSpace
{

    private String mainColor;
    private String secondaryColor;
    private String primaryTileBackgroundColor;
    private String secondaryTileBackgroundColor;
    private String txtColor;
    private List<VideoCollection> collections;
    private Image backgroundTabletImage;
    private Image headerImage;
    private Image backgroundImage;
    private List<GeneralContentWrapper> collectionItems;

    @Override
    public List<FeedService.ContentType> getContentTypes()
    {
        // Each call builds a new resizable single-element list, so callers can change it without
        // affecting each other.
        return new ArrayList<>(Arrays.asList(FeedService.ContentType.VIDEO_COLLECTION));
    }

    @Override
    public MainContentType getMainContentType()
    {
        return MainContentType.DRUPAL;
    }

    /**
     * Always null, so getPublicPinnedContents hands null to Utilities.filterPinnedContents;
     * getAdContents below does the same for the ad filter.
     */
    @Override
    public List<PinnedContent> getPinnedContents()
    {
        return null;
    }

    @Override
    public ArrayList<AdContent> getAdContents()
    {
        return null;
    }

    @Override
    public int getMainColor()
    {
        // Color.parseColor throws IllegalArgumentException for an unrecognised string; the other
        // color getters behave the same.
        return Color.parseColor(mainColor);
    }

    @Override
    public int getSecondaryColor()
    {
        return Color.parseColor(secondaryColor);
    }

    @Override
    public int getPrimaryTileBackgroundColor()
    {
        return Color.parseColor(primaryTileBackgroundColor);
    }

    @Override
    public int getSecondaryTileBackgroundColor()
    {
        return Color.parseColor(secondaryTileBackgroundColor);
    }

    @Override
    public int getTxtColor()
    {
        return Color.parseColor(txtColor);
    }

    @Override
    public Image getBackgroundImage(Context context)
    {
        if (Utilities.isTablet(context))
        {
            return backgroundTabletImage;
        }
        return backgroundImage;
    }

    @Override
    public Image getHeaderImage()
    {
        return headerImage;
    }

    public List<VideoCollection> getCollections()
    {
        return collections;
    }

    public Image getBackgroundTabletImage()
    {
        return backgroundTabletImage;
    }

    /**
     * Unlike getBackgroundImage(Context), this overload returns the phone image on every device.
     */
    public Image getBackgroundImage()
    {
        return backgroundImage;
    }

    @Override
    public ArrayList<AdContent> getPublicAdContents()
    {
        return Utilities.filterAdcontents(getAdContents());
    }

    @Override
    public List<PinnedContent> getPublicPinnedContents()
    {
        return Utilities.filterPinnedContents(getPinnedContents());
    }

    /**
     * Replaces the whole definition list; item wrappers already gathered are left untouched.
     */
    public void setCollections(List<VideoCollection> collections)
    {
        this.collections = collections;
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
     * Never returns null. Before the first addCollectionItem it returns a new empty list that is
     * not stored, so items added to that list are lost; only addCollectionItem keeps them.
     */
    public List<GeneralContentWrapper> getCollectionItems()
    {
        return collectionItems == null ? new ArrayList<GeneralContentWrapper>() : collectionItems;
    }

}
