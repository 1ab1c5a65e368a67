package com.draratro.axnmobile.model.AppJsonModels;

import android.content.Context;
import android.graphics.Color;

import com.draratro.axnmobile.services.FeedService;
import com.draratro.axnmobile.utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Model class for page of type home feed from App data json.
 */
public class HomeFeedPage extends BasePage implements BasicDesign, Feed, AdvertisingSpace {

    private List<PinnedContent> pinnedContents; // list of pinned ids and their contents

    private ArrayList<AdContent> adContents;  // list of ads assigned to the page

    private List<CarouselItem> carousels;

    private String mainColor; // main color for the content view

    private String secondaryColor; // color for some text items (description, subtitle)

    private String primaryTileBackgroundColor; // color for the background of tiles with big text

    private String secondaryTileBackgroundColor; // color for the background of tiles with small text

    private String txtColor; // color for the text of tiles

    private boolean nowPlaying;

    private Image backgroundImage; // background image resource

    private Image backgroundTabletImage; // background image resource for tablets

    /**
     * Keyed by channel id as a decimal string. This class has no setter for it, so values are the
     * raw JSON strings, and unknown ones are filtered on read.
     */
    private Map<String, List<String>> contentTypes;

    private Image headerImage;

    /**
     * Gson uses this no-arg constructor, so "homefeed" stays the type unless the JSON supplies
     * one.
     */
    public HomeFeedPage() {
        this.type = "homefeed";
    }

    /**
     * Get a list of all the content types
     *
     * @return distinct content types of all channels
     */
    @Override
    public List<FeedService.ContentType> getContentTypes() {

        // Same rules as FeedPage: types are deduplicated, unknown strings are skipped, and a null
        // map gives an empty list.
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
     * Get a list of all the content types for a channel
     *
     * @return distinct content types of the channel, empty if the channel is unknown
     */
    public List<FeedService.ContentType> getContentTypes(long channel) {
        List<FeedService.ContentType> contentTypeResult = new ArrayList<>();
        if (this.contentTypes == null) {
            return contentTypeResult;
        }
        // An unknown channel gives an empty list instead of failing in the loop.
        if (!this.contentTypes.containsKey(String.valueOf(channel))) {
            return contentTypeResult;
        }
        for (String contentTypeString : contentTypes.get(String.valueOf(channel))) {
            if (FeedService.getContentType(contentTypeString) != null && !(contentTypeResult.contains(FeedService.getContentType(contentTypeString)))) {
                contentTypeResult.add(FeedService.getContentType(contentTypeString));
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
        Map<String, List<FeedService.ContentType>> homePage = new HashMap<>();
        // A null map gives an empty map.
        if (this.contentTypes == null) {
            return homePage;
        }

        for (String channel : contentTypes.keySet()) {
            List<FeedService.ContentType> resultList = new ArrayList<>();
            for (String contentType : contentTypes.get(channel)) {
                if (FeedService.getContentType(contentType) != null && !(resultList.contains(FeedService.getContentType(contentType)))) {
                    resultList.add(FeedService.getContentType(contentType));
                }
            }
            homePage.put(channel, resultList);
        }
        return homePage;
    }


    /**
     * Returns the main content type of the current page
     *
     * @return MIXED when MPX is combined with other types, MPX when only MPX, otherwise DRUPAL
     */
    @Override
    public MainContentType getMainContentType() {

        // Example: [MPX, NEWS] gives MIXED, [MPX] gives MPX, and anything without MPX gives
        // DRUPAL.
        if (getContentTypes().size() > 1 && getContentTypes().contains(FeedService.ContentType.MPX)) {
            return MainContentType.MIXED;
        } else if (getContentTypes().contains(FeedService.ContentType.MPX)) {
            return MainContentType.MPX;
        } else {
            return MainContentType.DRUPAL;
        }
    }

    /**
     * False when the JSON omits nowPlaying.
     */
    public boolean isNowPlaying() {
        return nowPlaying;
    }

    @Override
    public int getMainColor() {
        // Throws IllegalArgumentException if the colour string is missing or malformed. The same
        // holds for the other colour getters.
        return Color.parseColor(mainColor);
    }

    @Override
    public int getSecondaryColor() {
        return Color.parseColor(secondaryColor);
    }

    @Override
    public int getPrimaryTileBackgroundColor() {
        return Color.parseColor(primaryTileBackgroundColor);
    }

    @Override
    public ArrayList<AdContent> getAdContents() {
        return adContents;
    }

    @Override
    public int getSecondaryTileBackgroundColor() {
        return Color.parseColor(secondaryTileBackgroundColor);
    }

    @Override
    public int getTxtColor() {
        return Color.parseColor(txtColor);
    }

    @Override
    public Image getBackgroundImage(Context context) {
        // Either image may be null independently.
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

    public List<CarouselItem> getCarousels() {
        return carousels;
    }
}
