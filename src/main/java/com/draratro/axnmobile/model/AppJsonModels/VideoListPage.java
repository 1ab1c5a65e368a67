/*
 * Holds the settings of a video list page: pinned and ad contents, colours kept as strings and
 * parsed on each read, background and header images, and a map from category keys to raw video
 * filter strings. The methods getVideoTypes, getMergedVideoTypes and getVideoTypesByChannel each
 * read that map and translate its strings through the VideoTypeFilter enum. Only "trailers",
 * "series" and "full" are recognised, and any other string is dropped without error.
 * getVideoTypesByChannel goes one step further and expands each filter into its labels, turning
 * each label into a FeedService.VideoType with FeedService.getVideoType.
 */
package com.draratro.axnmobile.model.AppJsonModels;

import android.content.Context;
import android.graphics.Color;

import com.draratro.axnmobile.services.FeedService;
import com.draratro.axnmobile.utils.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VideoListPage extends BasePage implements BasicDesign, Feed, AdvertisingSpace {

    private List<PinnedContent> pinnedContents;

    private String mainColor;
    private String secondaryColor;
    private String primaryTileBackgroundColor;
    private String secondaryTileBackgroundColor;
    private String txtColor;

    private Image backgroundImage;
    private Image backgroundTabletImage;
    private Image headerImage;

    private ArrayList<AdContent> adContents;

    /**
     * Keys become the keys of the maps built below, and each value lists filter strings for that
     * key.
     */
    private Map<String, List<String>> videoTypes;

    @Override
    public List<FeedService.ContentType> getContentTypes() {
        // Wraps the fixed-size Arrays.asList result in a new ArrayList, so each call returns a
        // fresh list that the caller can modify.
        return new ArrayList<>(
                Arrays.asList(FeedService.ContentType.VIDEO, FeedService.ContentType.MPX));
    }

    @Override
    public MainContentType getMainContentType() {
        return MainContentType.MIXED;
    }

    @Override
    public List<PinnedContent> getPinnedContents() {
        return pinnedContents;
    }

    @Override
    public int getMainColor() {
        // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException for
        // a string it cannot parse, so a bad colour fails here on read rather than when the page
        // is loaded.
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
    public int getSecondaryTileBackgroundColor() {
        return Color.parseColor(secondaryTileBackgroundColor);
    }

    @Override
    public int getTxtColor() {
        return Color.parseColor(txtColor);
    }

    @Override
    public Image getBackgroundImage(Context context) {
        // On a tablet the tablet image is returned even if it is null; there is no fallback to
        // backgroundImage.
        if (Utilities.isTablet(context)) {
            return backgroundTabletImage;
        }
        return backgroundImage;
    }

    @Override
    public Image getHeaderImage() {
        return headerImage;
    }

    /**
     * Example: {"a": ["trailers", "foo", "full", "full"]} gives {"a": [TRAILER, FULL, FULL]},
     * because unknown strings are skipped and duplicates are kept. A null or empty map gives an
     * empty map, never null.
     */
    public Map<String, List<VideoTypeFilter>> getVideoTypes() {
        Map<String, List<VideoTypeFilter>> filterMap = new HashMap<>();
        if (videoTypes == null || videoTypes.isEmpty()) {
            return filterMap;
        }

        for (String category : videoTypes.keySet()) {
            List<VideoTypeFilter> filters = new ArrayList<>();
            for (String filterValue : videoTypes.get(category)) {
                if (filterValue.equals("trailers")) {
                    filters.add(VideoTypeFilter.TRAILER);
                } else if (filterValue.equals("series")) {
                    filters.add(VideoTypeFilter.SERIES);
                } else if (filterValue.equals("full")) {
                    filters.add(VideoTypeFilter.FULL);
                }
            }
            filterMap.put(category, filters);
        }

        return filterMap;
    }

    /**
     * Unions the filters of all categories into a HashSet, so each filter appears at most once and
     * the order of the returned list is unspecified. A null or empty map gives an empty list.
     */
    public List<VideoTypeFilter> getMergedVideoTypes() {
        Set<VideoTypeFilter> filterSet = new HashSet<>();
        if (videoTypes == null || videoTypes.isEmpty()) {
            return new ArrayList<>(filterSet);
        }

        for (String category : videoTypes.keySet()) {
            for (String filterValue : videoTypes.get(category)) {
                if (filterValue.equals("trailers")) {
                    filterSet.add(VideoTypeFilter.TRAILER);
                } else if (filterValue.equals("series")) {
                    filterSet.add(VideoTypeFilter.SERIES);
                } else if (filterValue.equals("full")) {
                    filterSet.add(VideoTypeFilter.FULL);
                }
            }
        }

        return new ArrayList<>(filterSet);
    }

    /**
     * Unlike the two methods above, a null map gives null here, while an empty map gives an empty
     * map. Example: {"a": ["series"]} gives {"a": [getVideoType("Full Episode"),
     * getVideoType("Webisode")]}.
     */
    public Map<String, List<FeedService.VideoType>> getVideoTypesByChannel() {
        Map<String, List<FeedService.VideoType>> videoTypesMap = new HashMap<>();

        if (videoTypes == null) {
            return null;
        }

        for (String category : videoTypes.keySet()) {
            List<FeedService.VideoType> videoType = new ArrayList<>();
            for (String filterValue : videoTypes.get(category)) {
                VideoTypeFilter filter = null;
                if (filterValue.equals("trailers")) {
                    filter = VideoTypeFilter.TRAILER;
                } else if (filterValue.equals("series")) {
                    filter = VideoTypeFilter.SERIES;
                } else if (filterValue.equals("full")) {
                    filter = VideoTypeFilter.FULL;
                }
                if (filter != null) {
                    List<FeedService.VideoType> types = getVideoTypeByFilter(filter);
                    if (!types.isEmpty()) {
                        videoType.addAll(types);
                    }
                }
            }
            videoTypesMap.put(category, videoType);
        }
        return videoTypesMap;
    }

    @Override
    public ArrayList<AdContent> getAdContents() {
        return adContents;
    }

    @Override
    public ArrayList<AdContent> getPublicAdContents() {
        // Both public variants pass the full lists to Utilities, which does the filtering.
        return Utilities.filterAdcontents(getAdContents());
    }

    @Override
    public List<PinnedContent> getPublicPinnedContents() {
        return Utilities.filterPinnedContents(getPinnedContents());
    }

    /**
     * Adds one entry per label, in the order getLabels lists them, keeping whatever
     * FeedService.getVideoType returns for each label.
     */
    private List<FeedService.VideoType> getVideoTypeByFilter(VideoTypeFilter filter) {
        List<FeedService.VideoType> foundTypes = new ArrayList<>();

        for (String type : filter.getLabels()) {
            foundTypes.add(FeedService.getVideoType(type));
        }

        return foundTypes;
    }

    /**
     * Each constant expands into fixed labels: TRAILER has six, SERIES has two and FULL has two.
     * No label belongs to more than one constant.
     */
    public enum VideoTypeFilter {
        TRAILER {
            @Override
            public List<String> getLabels() {
                return Arrays.asList("Behind the Scenes", "Clip", "Interview", "Promo", "Trailer",
                        "Web Exclusive");
            }
        },

        SERIES {
            @Override
            public List<String> getLabels() {
                return Arrays.asList("Full Episode", "Webisode");
            }
        },

        FULL {
            @Override
            public List<String> getLabels() {
                return Arrays.asList("Music Video", "Movie");
            }
        };

        /**
         * Each call returns a new fixed-size list from Arrays.asList, so add or remove on it
         * throws UnsupportedOperationException.
         */
        public abstract List<String> getLabels();
    }
}
