/*
 * TV show page model combining feed settings, pinned content, advertising and color and image
 * design. Its feed asks for series and movie content under the DRUPAL main content type. The
 * public ad and pinned lists are the raw lists passed through the Utilities filters. Color strings
 * are parsed to Android color ints on each call, and the background image depends on whether
 * Utilities reports a tablet.
 */
package com.draratro.axnmobile.model.AppJsonModels;

import android.content.Context;
import android.graphics.Color;

import com.draratro.axnmobile.services.FeedService;
import com.draratro.axnmobile.utils.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TVShowPage extends BasePage implements Feed, BasicDesign, AdvertisingSpace
{

    private List<PinnedContent> pinnedContents;

    private ArrayList<AdContent> adContents;

    @Override
    public ArrayList<AdContent> getAdContents()
    {
        return adContents;
    }

    @Override
    public ArrayList<AdContent> getPublicAdContents()
    {
        // Filters on every call and hands the raw list, which may be null, straight to
        // Utilities.filterAdcontents; getPublicPinnedContents does the same with the pinned list.
        return Utilities.filterAdcontents(getAdContents());
    }

    @Override
    public List<PinnedContent> getPublicPinnedContents()
    {
        return Utilities.filterPinnedContents(getPinnedContents());
    }

    private String mainColor;
    private String secondaryColor;
    private String primaryTileBackgroundColor;
    private String secondaryTileBackgroundColor;
    private String txtColor;
    private Image backgroundTabletImage;
    private Image headerImage;
    private Image backgroundImage;
    private long channelID;

    /**
     * Wrapping Arrays.asList in a new ArrayList gives each caller its own resizable list, so
     * adding to it changes neither later results nor other callers.
     */
    @Override
    public List<FeedService.ContentType> getContentTypes()
    {
        return new ArrayList<FeedService.ContentType>(Arrays.asList(FeedService.ContentType.SERIES, FeedService.ContentType.MOVIE));
    }

    @Override
    public MainContentType getMainContentType()
    {
        return MainContentType.DRUPAL;
    }

    @Override
    public List<PinnedContent> getPinnedContents()
    {
        return pinnedContents;
    }

    /**
     * Color.parseColor throws IllegalArgumentException for an unrecognised string; the other color
     * getters behave the same.
     */
    @Override
    public int getMainColor()
    {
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

    public long getChannelID()
    {
        return channelID;
    }
}
