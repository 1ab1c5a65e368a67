package com.draratro.axnmobile.model.AppJsonModels;

import android.content.Context;
import android.graphics.Color;

import com.draratro.axnmobile.R;
import com.draratro.axnmobile.services.FeedService;
import com.draratro.axnmobile.utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Model class for page of type feed from App data json.
 */
public class FeedPage extends BasePage implements BasicDesign, Feed, AdvertisingSpace {

    private List<PinnedContent> pinnedContents; // list of pinned ids and their contents

    private ArrayList<AdContent> adContents;  // list of ads assigned to the page

    /**
     * Keyed by channel id as a decimal string, so channel 42 is "42". After setContentTypes the
     * values hold only labels of known types, without duplicates.
     */
    private Map<String, List<String>> contentTypes;

    private String mainColor; // main color for the content view

    private String secondaryColor; // color for some text items (description, subtitle)

    private String primaryTileBackgroundColor; // color for the background of tiles with big text

    private String secondaryTileBackgroundColor; // color for the background of tiles with small text

    private String txtColor; // color for the text of tiles

    private Image backgroundImage; // background image resource

    private Image backgroundTabletImage; // background image resource for tablets

    private Image headerImage;

    /**
     * Returns the icon of the page, chosen by its content type when it has only one
     *
     * @return identifier the resources icon
     */
    @Override
    public int getIconResource() {
        // 0 means no icon has been resolved yet. A single type with no matching icon leaves it at
        // 0, so the check runs again on the next call. Zero or several types defer to the base
        // class.
        if (iconResource == 0) {
            if (this.getContentTypes().size() == 1) {
                if (this.getContentTypes().get(0).getLabel() == FeedService.ContentType.GALLERY.getLabel()) {
                    iconResource = R.drawable.ic_gallery;
                } else if (this.getContentTypes().get(0).getLabel() == FeedService.ContentType.NEWS.getLabel()) {
                    iconResource = R.drawable.ic_news;
                } else if (this.getContentTypes().get(0).getLabel() == FeedService.ContentType.VIDEO.getLabel()) {
                    iconResource = R.drawable.ic_movie;
                }
            } else {
                super.getIconResource();
            }
        }
        return iconResource;
    }

    /**
     * Get a list of all the content types
     *
     * @return distinct content types of all channels
     */
    @Override
    public List<FeedService.ContentType> getContentTypes() {
        // Types are deduplicated across channels and unknown strings are dropped. Order follows
        // the map's key iteration, which is unspecified for the HashMap built in setContentTypes.
        List<FeedService.ContentType> contentTypeResult = new ArrayList<>();
        if (this.contentTypes == null) {
            return contentTypeResult;
        }
        for (String channel : contentTypes.keySet()) {
            for (String contentTypeString : contentTypes.get(channel)) {
                if (FeedService.getContentType(contentTypeString) != null && !(contentTypeResult.contains(FeedService.getContentType(contentTypeString)))) {
                    contentTypeResult.add(FeedService.getContentType(contentTypeString));
                }
            }
        }
        return contentTypeResult;
    }

    /**
     * Get a map of content types by channel
     *
     * @return content types keyed by channel
     */
    public Map<String, List<FeedService.ContentType>> getContentTypesByChannel() {
        Map<String, List<FeedService.ContentType>> feedPageMap = new HashMap<>();
        // Expects contentTypes to be set. Each channel gets its own list, even when it has no
        // known types.
        for (String channel : contentTypes.keySet()) {
            List<FeedService.ContentType> resultList = new ArrayList<>();
            for (String contentType : contentTypes.get(channel)) {
                if (FeedService.getContentType(contentType) != null && !(resultList.contains(FeedService.getContentType(contentType)))) {
                    resultList.add(FeedService.getContentType(contentType));
                }
            }
            feedPageMap.put(channel, resultList);
        }
        return feedPageMap;

    }

    /**
     * Get a list of all the content types for a channel
     *
     * @return distinct content types of the channel
     */
    public List<FeedService.ContentType> getContentTypes(long channel) {
        List<FeedService.ContentType> contentTypeResult = new ArrayList<>();
        if (this.contentTypes == null) {
            return contentTypeResult;
        }

        // The channel must be a key of the map.
        for (String contentTypeString : contentTypes.get(String.valueOf(channel))) {
            if (FeedService.getContentType(contentTypeString) != null && !(contentTypeResult.contains(FeedService.getContentType(contentTypeString)))) {
                contentTypeResult.add(FeedService.getContentType(contentTypeString));
            }
        }

        return contentTypeResult;
    }

    /**
     * Sets the content types per channel, keeping only the labels of known types
     *
     * @param contentTypes contentTypes
     */
    public void setContentTypes(Map<String, List<String>> contentTypes) {
        // Copies into a new map, so later changes to the argument do not reach this page. Passing
        // null throws NullPointerException.
        this.contentTypes = new HashMap<>();
        for (String channel : contentTypes.keySet()) {
            List<String> resultList = new ArrayList<>();
            for (String contentType : contentTypes.get(channel)) {
                // Storing labels normalises each entry, so duplicates are detected by comparing
                // labels.
                if (FeedService.getContentType(contentType) != null && !(resultList.contains(FeedService.getContentType(contentType).getLabel()))) {
                    resultList.add(FeedService.getContentType(contentType).getLabel());
                }
            }
            // map the result list to feedPage hash map
            this.contentTypes.put(channel, resultList);
        }
    }

    /**
     * Returns the main content type of the current page
     *
     * @return MIXED when MPX is combined with other types, MPX when only MPX, otherwise DRUPAL
     */
    @Override
    public MainContentType getMainContentType() {
        // Example: [MPX, VIDEO] gives MIXED, [MPX] gives MPX, and [VIDEO] or an empty list gives
        // DRUPAL. getContentTypes() rebuilds its list on every call here.
        if (getContentTypes().size() > 1 && getContentTypes().contains(FeedService.ContentType.MPX)) {
            return MainContentType.MIXED;
        } else if (getContentTypes().contains(FeedService.ContentType.MPX)) {
            return MainContentType.MPX;
        } else {
            return MainContentType.DRUPAL;
        }
    }

    /**
     * Returns the list of pinned ids defined for the current page
     *
     * @return list of pinned contents
     */
    @Override
    public List<PinnedContent> getPinnedContents() {
        return pinnedContents;
    }

    @Override
    public ArrayList<AdContent> getPublicAdContents() {
        return Utilities.filterAdcontents(getAdContents());
    }

    @Override
    public List<PinnedContent> getPublicPinnedContents() {
        return Utilities.filterPinnedContents(getPinnedContents());
    }

    /**
     * Returns the list of ads defined for the current page
     *
     * @return list of ads
     */
    @Override
    public ArrayList<AdContent> getAdContents() {
        return adContents;
    }

    /**
     * Returns the main color of the content view
     *
     * @return ARGB color
     */
    @Override
    public int getMainColor() {
        // Colour getters parse on every call and throw IllegalArgumentException for a missing or
        // malformed colour string.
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
     * Returns the color of tiles with small text
     *
     * @return ARGB color
     */
    @Override
    public int getSecondaryTileBackgroundColor() {
        return Color.parseColor(secondaryTileBackgroundColor);
    }

    /**
     * Returns the color of the main text in tiles
     *
     * @return ARGB color
     */
    @Override
    public int getTxtColor() {
        return Color.parseColor(txtColor);
    }

    /**
     * Returns the image used as background for current content view
     *
     * @param context Context
     * @return tablet or phone background image
     */
    @Override
    public Image getBackgroundImage(Context context) {
        // Tablet and phone images are separate fields, so either may be null independently.
        if (Utilities.isTablet(context)) {
            return backgroundTabletImage;
        } else {
            return backgroundImage;
        }
    }

    @Override
    public Image getHeaderImage() {
        return headerImage;
    }
}
