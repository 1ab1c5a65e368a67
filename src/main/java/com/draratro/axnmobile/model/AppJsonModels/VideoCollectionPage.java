/*
 * Page model for a single video collection. It stores a content source string, channel and
 * collection ids, colors, images, ads, and a content wrapper set through setItem. getContentType
 * maps the source string to MPX or DRUPAL. Colors are parsed to Android ints on each call, and the
 * background image depends on whether Utilities reports a tablet.
 */
package com.draratro.axnmobile.model.AppJsonModels;

import android.content.Context;
import android.graphics.Color;

import com.draratro.axnmobile.model.GeneralContentWrapper;
import com.draratro.axnmobile.utils.Utilities;

import java.util.ArrayList;

public class VideoCollectionPage extends BasePage implements BasicDesign, AdvertisingSpace
{
    private String contentType;
    private long channelID;
    private long collectionID;
    private String mainColor;
    private String secondaryColor;
    private String primaryTileBackgroundColor;
    private String secondaryTileBackgroundColor;
    private String txtColor;
    private Image backgroundTabletImage;
    private Image headerImage;
    private Image backgroundImage;
    private GeneralContentWrapper item;

    private ArrayList<AdContent> adContents;

    @Override
    public ArrayList<AdContent> getAdContents()
    {
        return adContents;
    }

    @Override
    public ArrayList<AdContent> getPublicAdContents()
    {
        // Passes the raw ad list, which may be null, to Utilities.filterAdcontents on every call.
        return Utilities.filterAdcontents(getAdContents());
    }

    public GeneralContentWrapper getItem()
    {
        return item;
    }

    public void setItem(GeneralContentWrapper item)
    {
        this.item = item;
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

    /**
     * On a tablet the tablet image is returned even when it is null; there is no fallback to the
     * phone image.
     */
    @Override
    public Image getBackgroundImage(Context context)
    {
        if(Utilities.isTablet(context))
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

    public enum ContentType
    {
        MPX, DRUPAL
    }

    /**
     * Matching is exact and case-sensitive: "mpx" gives MPX, "drupal" gives DRUPAL, and anything
     * else gives null. A null contentType field throws NullPointerException.
     */
    public ContentType getContentType()
    {
        ContentType contentType = null;
        if (this.contentType.equals("mpx"))
        {
            contentType = ContentType.MPX;
        }
        else if (this.contentType.equals("drupal"))
        {
            contentType = ContentType.DRUPAL;
        }
        return contentType;
    }

    public long getChannelId()
    {
        return channelID;
    }

    public long getCollectionId()
    {
        return collectionID;
    }
}
