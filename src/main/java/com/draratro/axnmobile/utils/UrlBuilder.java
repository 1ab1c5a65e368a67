/*
 * Assembles request URLs as strings for three kinds of endpoint. The first is the per-channel
 * content service and MPX feed hosts, whose scheme, authority and path come from an Instance. The
 * second is the CMS API rooted at the address from getBaseUrl, and the third is the public MPX
 * player share page. Per-channel builders loop over instance.getChannelIds() and return a list or
 * a map keyed by channel id, one URL per channel. Most CMS builders start from getBaseUrl, append
 * a fixed multi-segment API path, add query parameters and finish through addAuthToken. The static
 * lastFavAction and lastLogin fields hold shared timestamps, and lastFavAction sets whether
 * favorite and schedule URLs repeat between calls.
 */
package com.draratro.axnmobile.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.draratro.axnmobile.model.AppJsonModels.BaseFilter;
import com.draratro.axnmobile.model.AppJsonModels.Instance;
import com.draratro.axnmobile.model.DeviceInfo;
import com.draratro.axnmobile.services.FeedService;
import com.draratro.axnmobile.services.api.ApiManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class UrlBuilder {

    /**
     * Path segments placed right after the player host in getMpxShareUrl, in this order.
     */
    private static final String[] MPX_PLAYER_PATH = new String[]{"p", "spe"};
    /**
     * Holds a host plus a path segment; getBaseUrl splits it at '/', so "appcms.example" becomes
     * the authority and "web" the first path segment.
     */
    private static final String APP_CMS_AUTHORITY = "appcms.example/web";
    private static final String MPX_PLAYER_AUTHORITY = "player.theplatform.com";
    private static final String APP_CMS_API_PATH = "api/2.0";
    /**
     * Each API path is added with appendEncodedPath so its slashes stay segment separators;
     * "api/2.0/collection" becomes three segments rather than one segment with encoded slashes.
     */
    private static final String APP_CMS_COLLECTION_PATH = "api/2.0/collection";
    private static final String APP_CMS_INSTANCE_PATH = "api/2.0/instance";
    private static final String APP_CMS_VERSIONS_PATH = "api/2.0/app-version";
    private static final String APP_CMS_SCHEDULE_PATH = "api/2.0/schedule";
    private static final String APP_CMS_FAVORITE_SCHEDULE_PATH = "api/2.0/fav-schedules";
    private static final String APP_CMS_FAVORITE_PATH = "api/2.0/favorites";
    private static final String APP_CMS_TV_SHOWS_PATH = "api/2.0/tvshow";
    private static final String APP_CMS_GENRES_PATH = "api/2.0/genres";
    private static final String APP_CMS_LOGIN_PATH = "api/2.0/user";
    private static final String APP_CMS_COUNTRIES_LIST_PATH = "api/2.0/countries-list";

    private static final String MPX_PLAYER_ID = "YOUR_MPX_PLAYER_ID";

    private static final String MPX_DATA_FORM = "form";
    private static final String MPX_JSON_FORM = "json";
    private static final String MPX_STARTINDEX = "startIndex";
    private static final String MPX_ENDTINDEX = "endIndex";

    private static final String PACKAGE = "package";
    private static final String COUNTRY = "country";
    private static final String SERVICE_PROVIDER = "serviceprovider";
    private static final String PHONETYPE = "phonetype";
    private static final String CHANNEL = "channel";
    private static final String CHANNEL_ID = "channel_id";
    private static final String COLLECTION_ID = "collection_id";
    private static final String DAY = "day";
    private static final String LIMIT = "limit";
    private static final String SORT = "sort";
    private static final String SORT_ORDER = "sort_order";
    private static final String CONTENT_TYPE = "content_type";
    private static final String PLATFORM = "platform";
    private static final String TITLE = "title";
    private static final String TERM = "term";
    private static final String FIELDS = "fields";
    private static final String TAGS_INCLUDE = "tags_include";
    /**
     * Used instead of terms_exclude[] only when exactly one tag is excluded.
     */
    private static final String EXCLUDE = "terms_exclude";
    /**
     * Keys ending in [] are repeated once per value, e.g. two video types give
     * terms[]=a&terms[]=b.
     */
    private static final String TERMS = "terms[]";
    private static final String EXCLUDES = "terms_exclude[]";
    private static final String TYPES = "types[]";
    private static final String TYPE = "type";
    private static final String GENRES = "genres[]";
    private static final String ORDER_BY_LETTERS = "orderByLetters";
    private static final String SEARCH = "search";
    private static final String PAGE = "page";
    private static final String SVOD = "svod";

    private static final String PROGRAM_ID = "program_id";
    private static final String NOW_PLAYING = "now_playing";
    private static final String EMAIL = "email";
    private static final String NAME = "name";
    private static final String APP_ID = "type_app_id";
    /**
     * Several keys share the same wire name ("type", "token", "id"); only the constant names
     * differ.
     */
    private static final String SOCIAL_TOKEN = "token";
    private static final String LOGIN_TYPE = "type";
    private static final String USER_TOKEN = "token";
    private static final String USER_ID = "id";
    private static final String FAV_TYPE = "type";
    private static final String FAV_ID = "id";

    private static final String GLOBAL = "global";

    /**
     * Millisecond timestamp set to the current time by getMyFavoritesUrl when forceReload is true;
     * otherwise changed only through setLastLogin.
     */
    private static long lastLogin;
    /**
     * Sent as the rnd value of favorite and schedule URLs when not force-reloading; it starts at
     * 0, and until setLastFavAction changes it those URLs come out identical on every call.
     */
    private static long lastFavAction;

    /*
        Content Service
     */

    public static Map<Long, String> getContentURL(List<Long> channelIds, Instance instance,
                                                  int limit,
                                                  String page,
                                                  List<FeedService.ContentType> contentTypes,
                                                  List<FeedService.VideoType> videoTypes,
                                                  List<String> tagsInclude,
                                                  List<String> tagsExclude,
                                                  FeedService.SortBy sortBy,
                                                  String sortOrder) {
        // Delegates with an empty search, which TextUtils.isEmpty treats as absent, so no search
        // parameter is added.
        return getContentURL(channelIds, instance, limit, page, contentTypes, videoTypes, tagsInclude, tagsExclude, sortBy, sortOrder, "");
    }

    public static Map<Long, String> getContentURL(List<Long> channelIds, Instance instance,
                                                  int limit,
                                                  String page,
                                                  List<FeedService.ContentType> contentTypes,
                                                  List<FeedService.VideoType> videoTypes,
                                                  List<String> tagsInclude,
                                                  List<String> tagsExclude,
                                                  FeedService.SortBy sortBy,
                                                  String sortOrder, String search) {
        // One URL per channel id, keyed by id; an empty channelIds gives an empty map, and a
        // repeated id overwrites its entry with an identical URL.
        Map<Long, String> contentURLMap = new HashMap<>();
        for (Long channelId : channelIds) {
            Uri.Builder uriBuilder = new Uri.Builder();
            // The authority is taken as already encoded, while path() keeps '/' and encodes other
            // characters as needed.
            uriBuilder.scheme(instance.getContentServiceScheme(channelId))
                    .encodedAuthority(instance.getContentServiceAuthority(channelId));
            uriBuilder.path(instance.getContentServicePath(channelId));

            // MPX entries are dropped here; every other content type's label becomes a types[]
            // value, and a null list adds nothing.
            if (contentTypes != null) {
                for (FeedService.ContentType contentType : contentTypes) {
                    if (contentType != FeedService.ContentType.MPX) {
                        uriBuilder.appendQueryParameter(TYPES, contentType.getLabel());
                    }
                }
            }

            // Video type labels share the terms[] key with tagsInclude below, so both end up as
            // values of the same repeated key.
            if (videoTypes != null) {
                for (FeedService.VideoType videoType : videoTypes) {
                    uriBuilder.appendQueryParameter(TERMS, videoType.getLabel());
                }
            }

            if (!TextUtils.isEmpty(search)) {
                uriBuilder.appendQueryParameter(SEARCH, search);
            }

            // limit, page and fields=all go on every URL regardless of the other filters.
            uriBuilder.appendQueryParameter(LIMIT, String.valueOf(limit));
            uriBuilder.appendQueryParameter(PAGE, page);
            uriBuilder.appendQueryParameter(FIELDS, "all");

            if (sortBy != null) {
                uriBuilder.appendQueryParameter(SORT, sortBy.getLabel());
            }

            if (sortOrder != null) {
                uriBuilder.appendQueryParameter(SORT_ORDER, sortOrder);
            }

            if (tagsInclude != null && !tagsInclude.isEmpty()) {
                for (String tagInclude : tagsInclude) {
                    uriBuilder.appendQueryParameter(TERMS, tagInclude);
                }
            }
            // One excluded tag goes under terms_exclude, two or more under repeated
            // terms_exclude[]; e.g. ["x"] gives terms_exclude=x, while ["x","y"] gives
            // terms_exclude[]=x&terms_exclude[]=y.
            if (tagsExclude != null && !tagsExclude.isEmpty()) {
                if (tagsExclude.size() > 1) {
                    for (String tagDontInclude : tagsExclude) {
                        uriBuilder.appendQueryParameter(EXCLUDES, tagDontInclude);
                    }
                } else {
                    uriBuilder.appendQueryParameter(EXCLUDE, tagsExclude.get(0));
                }
            }

            contentURLMap.put(channelId, uriBuilder.build().toString());
        }

        return contentURLMap;
    }

    /**
     * Builds a single-item MPX URL: the channel's MPX path plus mpxId as one encoded segment, with
     * form=json.
     */
    public static String getPortalMpxUrlById(Instance instance, String mpxId, long channelId) {
        Uri.Builder uriBuilder = new Uri.Builder();

        uriBuilder.scheme(instance.getMpxScheme(channelId))
                .encodedAuthority(instance.getMpxAuthority(channelId));
        uriBuilder.path(instance.getMpxPath(channelId));
        uriBuilder.appendPath(mpxId);

        uriBuilder.appendQueryParameter(MPX_DATA_FORM, MPX_JSON_FORM);

        return uriBuilder.build().toString();
    }

    /**
     * Builds a CMS collection URL directly with build() rather than through addAuthToken, passing
     * both ids as decimal strings.
     */
    public static String getCachedVideosForcollectionUrl(long collectionId, long assosChannelId) {
        Uri.Builder uriBuilder = getBaseUrl();
        uriBuilder.appendEncodedPath(APP_CMS_COLLECTION_PATH);

        uriBuilder.appendQueryParameter(CHANNEL_ID, String.valueOf(assosChannelId));
        uriBuilder.appendQueryParameter(COLLECTION_ID, String.valueOf(collectionId));

        return uriBuilder.build().toString();
    }

    /**
     * Same shape as getPortalMpxUrlById, but reads the channel's primary scheme, authority and
     * path.
     */
    public static String getPortalMpxUrlByIdPrimary(Instance instance, String mpxId, long channelId) {
        Uri.Builder uriBuilder = new Uri.Builder();

        uriBuilder.scheme(instance.getMpxSchemePrimary(channelId))
                .encodedAuthority(instance.getMpxAuthorityPrimary(channelId));
        uriBuilder.path(instance.getMpxPathPrimary(channelId));

        uriBuilder.appendPath(mpxId);

        uriBuilder.appendQueryParameter(MPX_DATA_FORM, MPX_JSON_FORM);

        return uriBuilder.build().toString();
    }


    /**
     * One feed URL per channel, in the order getChannelIds yields them, each on that channel's MPX
     * path with the same paging and filters.
     */
    public static List<String> getPortalMpxFeedUrl(Instance instance,
                                                   List<FeedService.VideoType> videoTypes,
                                                   List<String> tags,
                                                   int startIndex, int endIndex) {

        List<String> mpxFeedURLS = new ArrayList<>();
        for (Long channelId : instance.getChannelIds()) {
            mpxFeedURLS.add(getMpxUrl(instance, tags, videoTypes, startIndex, endIndex, instance.getMpxPath(channelId), channelId));
        }

        return mpxFeedURLS;
    }

    /**
     * Uses the instance-wide exclusive feed path, but the given channel's MPX authority.
     */
    public static String getExclusiveMpxFeedUrl(Instance instance,
                                                List<FeedService.VideoType> videoTypes,
                                                List<String> tags,
                                                int startIndex, int endIndex, long channelId) {
        return getMpxUrl(instance, tags, videoTypes, startIndex, endIndex, instance.getExclusiveMpxPath(), channelId);
    }

    public static Map<Long, String> getContentURI(Instance instance, String mediaId) {
        Map<Long, String> mpxFeedURLS = new HashMap<>();

        for (Long channelId : instance.getChannelIds()) {
            Uri.Builder uriBuilder = new Uri.Builder();
            uriBuilder.scheme(instance.getContentServiceScheme(channelId))
                    .encodedAuthority(instance.getContentServiceAuthority(channelId));
            uriBuilder.path(instance.getContentServicePath(channelId));
            uriBuilder.appendPath(mediaId + ".json");
            // Every ".json" in the built string is removed, then one is appended, so the URL ends
            // with exactly one; e.g. mediaId "abc.json" gives segment "abc.json.json", which
            // becomes ".../abc" and then ".../abc.json".
            mpxFeedURLS.put(channelId, uriBuilder.build().toString().replaceAll("\\.json", "").concat(".json"));
        }

        return mpxFeedURLS;
    }

    /**
     * Returns null when channelId is not among the instance's channel ids; comparing the Long with
     * the primitive long unboxes it, so ids are compared by value.
     */
    public static String getContentURI(Instance instance, String mediaId, long channelId) {
        String mpxFeedURL = null;

        for (Long assocChannel : instance.getChannelIds()) {
            if (assocChannel == channelId) {

                Uri.Builder uriBuilder = new Uri.Builder();
                uriBuilder.scheme(instance.getContentServiceScheme(assocChannel))
                        .encodedAuthority(instance.getContentServiceAuthority(assocChannel));
                uriBuilder.path(instance.getContentServicePath(assocChannel));
                uriBuilder.appendPath(mediaId + ".json");

                // Only the first ".json" is removed and none is added back, so for mediaId "abc"
                // the URL ends in ".../abc" when the base URL holds no earlier ".json".
                mpxFeedURL = uriBuilder.build().toString().replaceFirst("\\.json", "");
                break;
            }

        }

        return mpxFeedURL;
    }

    /**
     * Unlike getPortalMpxUrlById, the scheme is fixed to https and no form parameter is added; one
     * URL per channel, in getChannelIds order.
     */
    public static List<String> getMpxURI(Instance instance, String mediaId) {
        List<String> mpxFeedURLS = new ArrayList<>();

        for (Long channelId : instance.getChannelIds()) {
            Uri.Builder uriBuilder = new Uri.Builder();
            uriBuilder.scheme("https").encodedAuthority(instance.getMpxAuthority(channelId));
            uriBuilder.path(instance.getMpxPath(channelId));
            uriBuilder.appendPath(mediaId);

            mpxFeedURLS.add(uriBuilder.build().toString());
        }

        return mpxFeedURLS;
    }

    /**
     * Same as getMpxURI for one channel, but on the instance-wide exclusive path.
     */
    public static String getExclusiveMpxURI(Instance instance, String mediaId, long channelId) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https").encodedAuthority(instance.getMpxAuthority(channelId));
        uriBuilder.path(instance.getExclusiveMpxPath());
        uriBuilder.appendPath(mediaId);

        return uriBuilder.build().toString();
    }

    /**
     * Utilities *
     */
    private static String getMpxUrl(Instance instance, List<String> tags,
                                    List<FeedService.VideoType> videoTypes, int startIndex, int endIndex,
                                    String feedPath, long channelId) {
        // Shared by the MPX feed builders: https scheme, the channel's MPX authority, the caller's
        // feed path, form=json, and startIndex/endIndex passed through unchanged.
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https").encodedAuthority(instance.getMpxAuthority(channelId));
        uriBuilder.path(feedPath);

        uriBuilder.appendQueryParameter(MPX_DATA_FORM, MPX_JSON_FORM);
        uriBuilder.appendQueryParameter(MPX_STARTINDEX, String.valueOf(startIndex));
        uriBuilder.appendQueryParameter(MPX_ENDTINDEX, String.valueOf(endIndex));

        // Builds q: video types are ORed inside videoType:(...) and tags ANDed under adminTags,
        // the groups joined by AND; e.g. types A,B and tags t1,t2 give "videoType:(A OR B) AND
        // adminTags:(t1 AND t2)".
        StringBuilder queryBuilder = new StringBuilder();
        if (videoTypes != null && !videoTypes.isEmpty()) {
            queryBuilder.append("videoType:(");
            for (int i = 0; i < videoTypes.size(); i++) {
                queryBuilder.append(videoTypes.get(i).getLabel());
                if (i < videoTypes.size() - 1) {
                    queryBuilder.append(" OR ");
                }
            }
            queryBuilder.append(")");
        }
        if (tags != null && !tags.isEmpty()) {
            // The joining AND is written only when a videoType group precedes it, so tags alone
            // start the query with "adminTags:".
            if (queryBuilder.length() > 0) {
                queryBuilder.append(" AND ");
            }

            queryBuilder.append("adminTags:");

            // Parentheses only for two or more tags: a single tag t1 gives "adminTags:t1".
            if (tags.size() > 1) {
                queryBuilder.append("(");
            }

            for (int i = 0; i < tags.size(); i++) {
                queryBuilder.append(tags.get(i));
                if (i < tags.size() - 1) {
                    queryBuilder.append(" AND ");
                }
            }

            if (tags.size() > 1) {
                queryBuilder.append(")");
            }
        }

        // q is appended even when both lists are null or empty, then with an empty value.
        uriBuilder.appendQueryParameter("q", queryBuilder.toString());

        return uriBuilder.build().toString();
    }

    /**
     * Instance URL without the r parameter.
     */
    public static String getInstanceUrl(Context context) {
        return getInstanceUrl(context, null);
    }

    public static String getCountryListUrl(Context context) {
        Uri.Builder uriBuilder = getBaseUrl();
        uriBuilder.appendEncodedPath(APP_CMS_COUNTRIES_LIST_PATH);
        return addAuthToken(uriBuilder);
    }

    public static String getVersionCheckUrl(Context context) {
        Uri.Builder uriBuilder = getBaseUrl();
        uriBuilder.appendEncodedPath(APP_CMS_VERSIONS_PATH);
        // Returned straight from build() rather than through addAuthToken.
        uriBuilder.appendQueryParameter(CONTENT_TYPE, GLOBAL);
        uriBuilder.appendQueryParameter(PLATFORM, "android");
        return uriBuilder.build().toString();
    }

    private static Uri.Builder getBaseUrl() {
        Uri.Builder uriBuilder = new Uri.Builder();

        // The first part is the host, the rest are path segments. The address is a setting
        // (system property app.cms.base), the CMS host by default.
        String base = System.getProperty("app.cms.base", "https://" + APP_CMS_AUTHORITY);
        List<String> urlList = Arrays.asList(base.substring(base.indexOf("://") + 3).split("/"));

        // A base without "://" makes indexOf return -1, so substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        uriBuilder.scheme(base.substring(0, base.indexOf("://"))).encodedAuthority(urlList.get(0));

        if (urlList.size() > 0) {
            // Segments are appended as already encoded, so percent-escapes in the base stay as
            // written; a trailing slash adds nothing because split drops trailing empty strings.
            for (int i = 1; i < urlList.size(); i++) {
                uriBuilder.appendEncodedPath(urlList.get(i));
            }
        }
        return uriBuilder;
    }

    /**
     * The optional rnd goes out as r; serviceprovider and phonetype are always present, but with
     * empty values.
     */
    public static String getInstanceUrl(Context context, String rnd) {
        Uri.Builder uriBuilder = getBaseUrl();
        uriBuilder.appendEncodedPath(APP_CMS_INSTANCE_PATH);

        // Package name and country code are read from the DeviceInfo and ApiManager singletons at
        // call time.
        uriBuilder.appendQueryParameter(PACKAGE, DeviceInfo.getInstance(context).getPackageName());
        uriBuilder.appendQueryParameter(COUNTRY, ApiManager.getInstance().getCountryCode());
        uriBuilder.appendQueryParameter(SERVICE_PROVIDER, "");
        uriBuilder.appendQueryParameter(PHONETYPE, "");
        uriBuilder.appendQueryParameter(CONTENT_TYPE, GLOBAL);
        uriBuilder.appendQueryParameter(PLATFORM, "android");

        if (rnd != null) {
            uriBuilder.appendQueryParameter("r", rnd);
        }

        return addAuthToken(uriBuilder);
    }

    public static String getWholeDayScheduleUrl(Date wholeDay, long channelId) {
        Uri.Builder uriBuilder = getBaseUrl();
        uriBuilder.appendEncodedPath(APP_CMS_SCHEDULE_PATH);
        uriBuilder.appendQueryParameter(CHANNEL, String.valueOf(channelId));

        // day is the Date in whole Unix seconds, truncated; e.g. a getTime() of 86400999 gives
        // day=86400.
        uriBuilder.appendQueryParameter(DAY, String.valueOf(wholeDay.getTime() / 1000));

        return addAuthToken(uriBuilder);
    }

    public static String getMyScheduleUrl(String channelList, boolean forceReload) {
        Uri.Builder uriBuilder = getBaseUrl();
        uriBuilder.appendEncodedPath(APP_CMS_FAVORITE_SCHEDULE_PATH);
        uriBuilder.appendQueryParameter(CHANNEL, channelList);
        // forceReload puts the current time in rnd so each call yields a new URL; otherwise rnd is
        // lastFavAction, repeating the same URL until setLastFavAction changes it.
        uriBuilder.appendQueryParameter(
                "rnd",
                String.valueOf(forceReload ? System.currentTimeMillis() : getLastFavAction()));
        return addAuthToken(uriBuilder);
    }

    public static String getNowPlayingUrl(long channelId) {
        Uri.Builder uriBuilder = getBaseUrl();
        uriBuilder.appendEncodedPath(APP_CMS_SCHEDULE_PATH);
        uriBuilder.appendQueryParameter(CHANNEL, String.valueOf(channelId));
        uriBuilder.appendQueryParameter(NOW_PLAYING, "true");
        return addAuthToken(uriBuilder);
    }

    public static String getMyFavoritesUrl(String channelIds, String token) {
        // Non-forced variant: rnd is lastFavAction and lastLogin is left unchanged.
        return getMyFavoritesUrl(channelIds, false, token);
    }

    public static String getMyFavoritesUrl(String channelList, boolean forceReload, String token) {

        Uri.Builder uriBuilder = getBaseUrl();
        uriBuilder.appendEncodedPath(APP_CMS_FAVORITE_PATH);
        uriBuilder.appendQueryParameter(CHANNEL, channelList);
        uriBuilder.appendQueryParameter(USER_TOKEN, token);

        uriBuilder.appendQueryParameter("rnd", String.valueOf(forceReload ? System.currentTimeMillis() : getLastFavAction()));

        // Only the forced path records lastLogin; getMyScheduleUrl never does.
        if (forceReload) {
            setLastLogin(new Date().getTime());
        }

        return addAuthToken(uriBuilder);
    }

    /**
     * Same path as getMyFavoritesUrl, but names one item by type and id and carries no rnd value.
     */
    public static String getFavoriteActionUrl(String channelIds, String type, String id, String token) {
        Uri.Builder uriBuilder;
        uriBuilder = getBaseUrl();
        uriBuilder.appendEncodedPath(APP_CMS_FAVORITE_PATH);
        uriBuilder.appendQueryParameter(CHANNEL, channelIds);
        uriBuilder.appendQueryParameter(FAV_TYPE, type);
        uriBuilder.appendQueryParameter(FAV_ID, id);
        uriBuilder.appendQueryParameter(USER_TOKEN, token);

        return addAuthToken(uriBuilder);
    }

    /**
     * Looks up schedule entries by program id on the schedule path, scoped to one channel.
     */
    public static String getRelatedScheduleUrl(String mpxId, long channelId) {
        Uri.Builder uriBuilder = getBaseUrl();
        uriBuilder.appendEncodedPath(APP_CMS_SCHEDULE_PATH);

        uriBuilder.appendQueryParameter(PROGRAM_ID, mpxId);
        uriBuilder.appendQueryParameter(CHANNEL, String.valueOf(channelId));

        return addAuthToken(uriBuilder);
    }

    /**
     * channelId is boxed, so a null becomes the text "null" through String.valueOf.
     */
    public static String getTVShowsUrl(Long channelId, List<BaseFilter> genres, String query) {
        Uri.Builder uriBuilder = getBaseUrl();
        uriBuilder.appendEncodedPath(APP_CMS_TV_SHOWS_PATH);
        uriBuilder.appendQueryParameter(CHANNEL, String.valueOf(channelId));
        uriBuilder.appendQueryParameter(ORDER_BY_LETTERS, "1");
        if (genres != null && !genres.isEmpty()) {
            for (BaseFilter filter : genres) {
                // Genre names and the query are Base64-encoded in the URL-safe alphabet from bytes
                // in the platform default charset; appendQueryParameter then percent-encodes what
                // remains, such as '=' padding.
                uriBuilder.appendQueryParameter(GENRES, Base64.encodeToString(filter.getName().getBytes(), Base64.URL_SAFE));
            }
        }
        if (query != null && !query.isEmpty()) {
            uriBuilder.appendQueryParameter(TERM, Base64.encodeToString(query.getBytes(), Base64.URL_SAFE));
        }

        return addAuthToken(uriBuilder);
    }

    public static String getGenresUrl(Instance instance, long channelId) {
        Uri.Builder uriBuilder = getBaseUrl();
        uriBuilder.appendEncodedPath(APP_CMS_GENRES_PATH);
        uriBuilder.appendQueryParameter(CHANNEL, String.valueOf(channelId));

        return addAuthToken(uriBuilder);
    }

    /**
     * Ten of the CMS builders finish here; all but getCachedVideosForcollectionUrl and
     * getVersionCheckUrl. It returns the built URL string unchanged.
     */
    public static String addAuthToken(Uri.Builder uriBuilder) {

        return uriBuilder.build().toString();
    }

    /**
     * Player
     */
    public static String getMpxShareUrl(Instance instance, String mpxId, long channelId) {

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https").authority(MPX_PLAYER_AUTHORITY);
        for (String playerPathSegment : MPX_PLAYER_PATH) {
            uriBuilder.appendPath(playerPathSegment);
        }
        uriBuilder.appendPath(MPX_PLAYER_ID);
        uriBuilder.appendPath("feed");
        Timber.d("channelpathparts: " + instance.getMpxPath(channelId));
        // split drops trailing empty strings, so a path "a/b/" still yields "b" as the feed name.
        String[] channelPathparts = instance.getMpxPath(channelId).split("/");
        Timber.d("channelPathparts: " + channelPathparts);
        uriBuilder.appendPath(channelPathparts[channelPathparts.length - 1]);
        uriBuilder.appendPath("select");
        uriBuilder.appendPath(mpxId);

        return uriBuilder.build().toString();
    }

    /**
     * One URL per channel for the newest video collections, 50 at most, matching the given title.
     */
    public static List<String> getVideoCollectionUrl(Instance instance, String title) {

        List<String> collectionVideos = new ArrayList<>();

        for (Long channelId : instance.getChannelIds()) {

            Uri.Builder uriBuilder = new Uri.Builder();
            uriBuilder.scheme(instance.getContentServiceScheme(channelId))
                    .encodedAuthority(instance.getContentServiceAuthority(channelId));
            uriBuilder.path(instance.getContentServicePath(channelId));

            uriBuilder.appendQueryParameter(SORT, FeedService.SortBy.CREATED.getLabel());
            uriBuilder.appendQueryParameter(SORT_ORDER, "DESC");
            uriBuilder.appendQueryParameter(LIMIT, String.valueOf(50));
            uriBuilder.appendQueryParameter(TYPE, FeedService.ContentType.VIDEO_COLLECTION.getLabel());
            uriBuilder.appendQueryParameter(FIELDS, "all");
            uriBuilder.appendQueryParameter(TITLE, title);

            collectionVideos.add(uriBuilder.build().toString());
        }

        return collectionVideos;

    }


    public static Map<Long, String> getVideosByHashtag(Instance instance, String hashtag, int limit) {

        Map<Long, String> hashtagVideos = new HashMap<>();

        for (Long channelId : instance.getChannelIds()) {

            Uri.Builder uriBuilder = new Uri.Builder();
            uriBuilder.scheme(instance.getContentServiceScheme(channelId))
                    .encodedAuthority(instance.getContentServiceAuthority(channelId));
            uriBuilder.path(instance.getContentServicePath(channelId));

            uriBuilder.appendQueryParameter(SORT, FeedService.SortBy.CREATED.getLabel());
            uriBuilder.appendQueryParameter(SORT_ORDER, "DESC");
            uriBuilder.appendQueryParameter(LIMIT, String.valueOf(50));
            uriBuilder.appendQueryParameter(TYPE, FeedService.ContentType.VIDEO.getLabel());
            uriBuilder.appendQueryParameter(FIELDS, "all");
            // The hashtag is sent as plain text, unlike the Base64 term in getTVShowsUrl.
            uriBuilder.appendQueryParameter(TERM, hashtag);

            uriBuilder.appendQueryParameter(LIMIT, String.valueOf(limit));

            hashtagVideos.put(channelId, uriBuilder.build().toString());

        }

        return hashtagVideos;

    }

    public static long getLastLogin() {
        return lastLogin;
    }

    public static void setLastLogin(long lastLogin) {
        UrlBuilder.lastLogin = lastLogin;
    }

    public static long getLastFavAction() {
        return lastFavAction;
    }

    /**
     * Set after a favorite changes so the next non-forced favorite and schedule URLs carry a new
     * rnd value.
     */
    public static void setLastFavAction(long lastFavAction) {
        UrlBuilder.lastFavAction = lastFavAction;
    }
}
