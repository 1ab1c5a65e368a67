package com.draratro.axnmobile.model.AppJsonModels;

import android.content.Context;
import android.graphics.Color;

import com.draratro.axnmobile.model.GeneralContentWrapper;
import com.draratro.axnmobile.utils.Utilities;

import java.util.ArrayList;

/**
 * Model class for page elements from App data json.
 *
 * @see BasicDesign
 * @see AdvertisingSpace
 */
public class ContentPage extends BasePage implements BasicDesign, AdvertisingSpace {

    /**
     * Colour strings are parsed on every getter call with Color.parseColor, which accepts
     * "#RRGGBB", "#AARRGGBB" or a named colour and throws IllegalArgumentException otherwise.
     */
    private String mainColor; // main color for the content view

    private String secondaryColor; // color for some text items (description, subtitle)

    private String primaryTileBackgroundColor; // color for the background of tiles with big text

    private String secondaryTileBackgroundColor; // color for the background of tiles with small text

    private String txtColor; // color for the text of tiles

    private Image backgroundImage; // background image resource

    private Image backgroundTabletImage; // background image resource for tablets

    private ArrayList<AdContent> adContents;  // list of ads assigned to the page

    private Image headerImage; // header image for the page

    private String contentType; // type of content

    private String contentURL; // used to get content

    /**
     * Stays 0 when the JSON omits it.
     */
    private long channelId;

    private GeneralContentWrapper item;

    /**
     * Returns the list of ads defined for the current page
     *
     * @return list of ads
     */
    @Override
    public ArrayList<AdContent> getAdContents() {
        return adContents;
    }

    @Override
    public ArrayList<AdContent> getPublicAdContents() {
        // Runs the filter on every call instead of caching the result.
        return Utilities.filterAdcontents(getAdContents());
    }

    /**
     * Gets with which item is connected this page.
     *
     * @return connected item
     */
    public GeneralContentWrapper getItem() {
        return item;
    }

    public void setItem(GeneralContentWrapper item){
        this.item = item;
    }

    /**
     * Returns the main color of the content view
     *
     * @return ARGB color
     */
    @Override
    public int getMainColor() {
        // Throws if mainColor is absent or not a valid colour string. The same holds for the other
        // colour getters.
        return Color.parseColor(mainColor);
    }

    /**
     * Returns the secondary color of the content view.
     *
     * @return ARGB color
     */
    @Override
    public int getSecondaryColor() {
        return Color.parseColor(secondaryColor);
    }

    /**
     * Returns the background color of tiles with big text
     *
     * @return ARGB color
     */
    @Override
    public int getPrimaryTileBackgroundColor() {
        return Color.parseColor(primaryTileBackgroundColor);
    }

    /**
     * Gets color of tiles with small text for current page.
     *
     * @return ARGB color
     */
    @Override
    public int getSecondaryTileBackgroundColor() {
        return Color.parseColor(secondaryTileBackgroundColor);
    }

    /**
     * Gets color of text for current page's content.
     *
     * @return ARGB color
     */
    @Override
    public int getTxtColor() {
        return Color.parseColor(txtColor);
    }

    /**
     * Gets image used as background for current content view
     *
     * @param context context used to detect a tablet
     * @return tablet or phone background image
     */
    @Override
    public Image getBackgroundImage(Context context) {
        // Each form factor has its own field, so the result can be null on tablets even when the
        // phone image is set.
        if (Utilities.isTablet(context)) {
            return backgroundTabletImage;
        } else {
            return backgroundImage;
        }
    }

    /**
     * Gets header image of the page.
     *
     * @return header image
     */
    @Override
    public Image getHeaderImage() {
        return headerImage;
    }

    /**
     * Gets content type in which this page is used to display content.
     *
     * @return type of content, or null if unknown
     * @see ContentType
     */
    public ContentType getContentType() {
        // Matching is exact and case-sensitive, so "MPX" gives null. A missing contentType throws
        // NullPointerException here.
        if (contentType.equals("mpx")) {
            return ContentType.MPX;
        } else if (contentType.equals("drupal")) {
            return ContentType.DRUPAL;
        } else {
            return null;
        }
    }

    /**
     * Gets url used to obtain page content.
     *
     * @return content url
     */
    public String getContentURL() {
        return contentURL;
    }

    /**
     * Gets id of channel associated with mpx content
     * @return channel id
     */
    public long getChannelId(){
        return channelId;
    }

    /**
     * Defined types of supported content.
     */
    public enum ContentType {
        /**
         * MPX type of content
         */
        MPX,
        /**
         * Drupal type of content
         */
        DRUPAL
    }
}
