/*
 * Fetches feed items from two kinds of source, MPX feed URLs (told apart by the channel's MPX
 * authority appearing in the URL) and a content API, and hands them to a FeedServiceListener one
 * page at a time. A call to requestContent runs initQueues on the first call, then maintainQueues
 * builds URLs for each source whose queue is below the threshold. loadToQueue fetches and parses
 * each URL off the main thread and appends the results to mpxQueue or drupalQueue, and
 * returnToFeed drains up to a page through getQueuedItems. With caching on, the first request
 * shows the cached items and loadCacheDiff fetches only what is new, while updateFeed re-reads the
 * first page and prepends the new items. The queues, the dirty flags, the per-channel CacheState
 * map and the FeedMeta paging fields written by parseItems are shared by all of these, and
 * initQueues must run before updateFeed because it creates cacheState.
 */
package com.draratro.axnmobile.services;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.draratro.axnmobile.R;
import com.draratro.axnmobile.model.AppJsonModels.BasePage;
import com.draratro.axnmobile.model.ContentJsonModels.BaseItem;
import com.draratro.axnmobile.model.ContentJsonModels.ChannelItem;
import com.draratro.axnmobile.model.ContentJsonModels.FeedMeta;
import com.draratro.axnmobile.model.ContentJsonModels.GalleryItem;
import com.draratro.axnmobile.model.ContentJsonModels.MPXFeedItem;
import com.draratro.axnmobile.model.ContentJsonModels.NewsItem;
import com.draratro.axnmobile.model.ContentJsonModels.ScheduledItem;
import com.draratro.axnmobile.model.ContentJsonModels.SpecialItem;
import com.draratro.axnmobile.model.ContentJsonModels.TVShowItem;
import com.draratro.axnmobile.model.ContentJsonModels.VideoCollectionItem;
import com.draratro.axnmobile.model.ContentJsonModels.VideoItem;
import com.draratro.axnmobile.model.ErrorHandlerStringRequest;
import com.draratro.axnmobile.model.GeneralContentWrapper;
import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.ui.fragments.FeedFragment;
import com.draratro.axnmobile.utils.UrlBuilder;
import com.draratro.axnmobile.utils.Utilities;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class FeedService {

    /**
     * Number of items asked for per request. It is also the width of the MPX index window, so a
     * request starting at index 51 asks for indexes 51 to 101.
     */
    public static final int LOAD_TO_QUEUE = 50;
    /**
     * Both objects serve as Volley request tags, not as monitors, in this class. Diff and update
     * requests carry cacheDiffLoadLock and queue loads carry contentLoadLock, so each group can be
     * cancelled on its own through HTTPService.cancelRequestbyTag.
     */
    public Object cacheDiffLoadLock = new Object();
    public Object contentLoadLock = new Object();
    /**
     * Each flag is true while a load for that source is in flight. loadToQueue sets it and
     * addParsedItemsToQueue clears it, and while it is set maintainQueues requests nothing more
     * for that source and returnToFeed does not drain that queue.
     */
    public boolean drupalQueueIsDirty = false;
    public boolean mpxQueueIsDirty = false;
    /**
     * Fixed at construction to the page size. A queue holding at least this many items counts as
     * full enough to serve a page, and maintainQueues refills a queue only below it.
     */
    private final int queueTreshold;
    private Context context;
    private FeedServiceListener callback;
    private FeedMeta meta;
    private boolean cacheEnabled;
    /**
     * Items parsed from the content API, waiting to be handed out. getQueuedItems removes items
     * from the front, so the order in the response is the order they are served.
     */
    private LinkedList<GeneralContentWrapper> drupalQueue;
    private LinkedList<GeneralContentWrapper> mpxQueue;
    /**
     * Created by initQueues, keyed by channel ID plus the extra key 0. Every update and diff
     * callback reads it with get(channelId), so a channel missing from this map fails there.
     */
    private Map<Long, CacheState> cacheState;
    private int numberOfItemsPerPage;


    /**
     * Uses a page size of 26, so the queue threshold is also 26.
     */
    public FeedService(Context context, FeedServiceListener callback, FeedMeta meta, boolean cacheEnabled){
        this.context = context;
        this.callback = callback;
        this.meta = meta;
        this.cacheEnabled = cacheEnabled;
        this.numberOfItemsPerPage = 26;
        queueTreshold = numberOfItemsPerPage();

    }

    /**
     * Same as the other constructor, but the caller chooses the page size, and the queue threshold
     * follows it.
     */
    public FeedService(Context context, FeedServiceListener callback, FeedMeta meta, boolean cacheEnabled, int numberOfItemsPerPage){
        this.context = context;
        this.callback = callback;
        this.meta = meta;
        this.cacheEnabled = cacheEnabled;
        this.numberOfItemsPerPage = numberOfItemsPerPage;
        queueTreshold = numberOfItemsPerPage();
    }

    public int numberOfItemsPerPage() {
        return numberOfItemsPerPage;
    }


    /**
     * Static and free of instance state, so the AsyncTask callers run it in doInBackground. As a
     * side effect, page responses write paging fields into meta. Every failure is caught and
     * logged, and the items parsed before the failure are returned, so the result may be empty but
     * is never null.
     */
    public static ArrayList<GeneralContentWrapper> parseItems(String response, final boolean isMpx, boolean isPage, FeedMeta meta, long channelID) {
        Timber.d("parseItems " + response);
        ArrayList<GeneralContentWrapper> parsedArray = new ArrayList<GeneralContentWrapper>();
        JSONObject response_object = null;

        GsonBuilder gsonBuilder = new GsonBuilder();
        // MPX timestamps are read as milliseconds, while content API timestamps are seconds and
        // are scaled by 1000 before Date gets them, so 1500000000 becomes 1500000000000 ms.
        gsonBuilder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(
                    JsonElement json, Type typeOfT, JsonDeserializationContext context)
                    throws JsonParseException {
                if (isMpx) {
                    return new Date(json.getAsJsonPrimitive().getAsLong());
                } else {
                    return new Date(json.getAsJsonPrimitive().getAsLong() * 1000);
                }
            }
        });
        // Each adapter below that falls through to normal parsing uses a fresh default Gson.
        // Fields nested inside that object are therefore parsed without these custom adapters, and
        // the registered adapter is not entered again, which would happen with the builder's Gson.
        gsonBuilder.registerTypeAdapter(BaseItem.Program.class, new JsonDeserializer<BaseItem.Program>() {
            @Override
            public BaseItem.Program deserialize(
                    JsonElement json, Type typeOfT, JsonDeserializationContext context)
                    throws JsonParseException {
                //json can be array or empty object
                if (json.isJsonArray()) {
                    return null;
                } else {
                    Gson gson = new Gson();
                    return gson.fromJson(json, BaseItem.Program.class);
                }
            }
        });
        // A String field that arrives as an object, array or JSON null becomes the empty string
        // rather than failing the whole item.
        gsonBuilder.registerTypeAdapter(String.class, new JsonDeserializer<String>() {
            @Override
            public String deserialize(
                    JsonElement json, Type typeOfT, JsonDeserializationContext context)
                    throws JsonParseException {
                if (!json.isJsonPrimitive()) {
                    return "";
                } else {
                    Gson gson = new Gson();
                    return gson.fromJson(json, String.class);
                }
            }
        });
        // A double field that is not a primitive, such as an object or array, becomes 0.0.
        gsonBuilder.registerTypeAdapter(double.class, new JsonDeserializer<Double>() {
            @Override
            public Double deserialize(
                    JsonElement json, Type typeOfT, JsonDeserializationContext context)
                    throws JsonParseException {
                if (!json.isJsonPrimitive()) {
                    return 0.0;
                } else {
                    Gson gson = new Gson();
                    return gson.fromJson(json, double.class);
                }
            }
        });
        // The episode may come as a single object or as a list. From a list only the first entry
        // is kept, and an empty list gives null.
        gsonBuilder.registerTypeAdapter(BaseItem.Episode.class, new JsonDeserializer<BaseItem.Episode>() {
            @Override
            public BaseItem.Episode deserialize(
                    JsonElement json, Type typeOfT, JsonDeserializationContext context)
                    throws JsonParseException {
                if (json.isJsonArray()) {
                    Gson gson = new Gson();
                    List<BaseItem.Episode> episodes = gson.fromJson(json, new TypeToken<List<BaseItem.Episode>>() {
                    }.getType());
                    return episodes.isEmpty() ? null : episodes.get(0);
                } else {
                    Gson gson = new Gson();
                    return gson.fromJson(json, BaseItem.Episode.class);
                }
            }
        });
        // A non-object value is taken as a number string and divided by 3600 with integer
        // division, so "7200" gives runtime 2 and "3599" gives 0. A non-numeric string throws
        // NumberFormatException, which the outer catch logs, ending the parse.
        gsonBuilder.registerTypeAdapter(BaseItem.Duration.class, new JsonDeserializer<BaseItem.Duration>() {
            @Override
            public BaseItem.Duration deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                    throws JsonParseException {
                if (json.isJsonObject()) {
                    Gson gson = new Gson();
                    return gson.fromJson(json, BaseItem.Duration.class);
                } else {
                    BaseItem.Duration duration = new BaseItem.Duration();
                    duration.setRuntime(Integer.parseInt(json.getAsString()) / 3600);
                    return duration;
                }
            }
        });

        // Registered for MPX only. A malformed URL is logged and the field is left null instead of
        // aborting the item.
        if (isMpx) {
            gsonBuilder.registerTypeAdapter(URL.class, new JsonDeserializer<URL>() {
                @Override
                public URL deserialize(
                        JsonElement json, Type typeOfT, JsonDeserializationContext context)
                        throws JsonParseException {
                    try {
                        URL u = new URL(json.getAsJsonPrimitive().getAsString());
                        return u;
                    } catch (MalformedURLException e) {
                        Timber.e(e,"Error on parse url");
                    }

                    return null;
                }
            });
        }

        Gson gson = gsonBuilder.create();

        if (isMpx) {
            try {
                JSONObject responseObject = new JSONObject(response);

                // A page response is an object whose "entries" array holds the items. A non-page
                // response is a single item object.
                if (isPage) {
                    // The page is read only when there is no "isException" key and entryCount is
                    // positive. A missing entryCount makes getInt throw, which the catch below
                    // turns into an empty result.
                    if (!responseObject.has("isException") && responseObject.getInt("entryCount") > 0) {

                        meta.setMpxStartIndex(responseObject.getInt("startIndex"));
                        // The next MPX request starts where this window ends: with startIndex 1,
                        // the end index becomes 51.
                        meta.setMpxEndIndex(meta.getMpxStartIndex() + LOAD_TO_QUEUE);
                        if (responseObject.has("itemsPerPage")) {
                            meta.setMpxItemsPerPage(responseObject.getInt("itemsPerPage"));
                        }
                        if (responseObject.has("entryCount")) {
                            meta.setMpxEntryCount(responseObject.getInt("entryCount"));
                        }
                        // Fewer entries than a full page means this was the last page, so
                        // entryCount 20 with itemsPerPage 50 marks MPX as all fetched.
                        if (meta.getMpxEntryCount() < meta.getMpxItemsPerPage()) {
                            meta.setMpxAllFetched(true);
                        }
                        JSONArray responseArray = responseObject.getJSONArray("entries");
                        for (int i = 0; i < responseArray.length(); i++) {
                            MPXFeedItem mpxFeedItem = gson.fromJson(responseArray.getJSONObject(i).toString(), MPXFeedItem.class);
                            parsedArray.add(new GeneralContentWrapper(mpxFeedItem));
                        }
                    } else {
                        // An exception response or zero entries also stops further MPX paging.
                        Timber.d("mpx feed all fetched");
                        meta.setMpxAllFetched(true);
                    }
                } else {

                    // A single item response is parsed as a whole into one MPXFeedItem.
                    MPXFeedItem item = gson.fromJson(response, MPXFeedItem.class);
                    parsedArray.add(new GeneralContentWrapper(item));

                }
            } catch (Exception e) {
                // Covers JSON and Gson errors alike. parsedArray keeps whatever was added before
                // the failure.
                Timber.e(e,"Error while parsing mpx item\n" + e.getMessage());
            }
        } else {
            try {
                // The content API returns an array whose element 0 holds paging data and whose
                // later elements are items.
                JSONArray responseObjects = new JSONArray(response);

                for (int i = 0; i < responseObjects.length(); i++) {
                    response_object = responseObjects.getJSONObject(i);

                    // Element 0 only updates paging and adds no item. For non-page requests it is
                    // skipped outright.
                    switch (i) {
                        case 0: {
                            if (isPage) {
                                meta.setContentApiCount(response_object.getInt("count"));
                                meta.setContentApiPages(response_object.getInt("pages"));
                                if (response_object.has("itemsPerPage")) {
                                    meta.setContentApiItemsPerPage(response_object.getInt("itemsPerPage"));
                                }
                                if (response_object.has("currentPage")) {
                                    meta.setContentApiCurrentPage(response_object.getInt("currentPage"));
                                }
                                // The && binds tighter than ||. With pages 3 and currentPage 2 the
                                // last page has arrived, and a count of 0 ends paging on any page.
                                // currentPage -1 alone never ends it.
                                if (meta.getContentApiCurrentPage() > -1 && meta.getContentApiCurrentPage() == meta.getContentApiPages() - 1 ||  meta.getContentApiCount() == 0) {
                                    meta.setContentApiAllFetched(true);
                                }
                            }

                            break;
                        }
                        default: {

                            // The "type" field picks the model class and ContentType. movie and
                            // series share TVShowItem, and video_playlist is filed as
                            // VIDEO_COLLECTION, so no wrapper here carries a playlist type.
                            switch (response_object.getString("type")) {
                                case "gallery":
                                    parsedArray.add(new GeneralContentWrapper(gson.fromJson(response_object.toString(), GalleryItem.class), channelID, ContentType.GALLERY));
                                    break;
                                case "news":
                                    parsedArray.add(new GeneralContentWrapper(gson.fromJson(response_object.toString(), NewsItem.class), channelID, ContentType.NEWS));
                                    break;
                                case "channel":
                                    parsedArray.add(new GeneralContentWrapper(gson.fromJson(response_object.toString(), ChannelItem.class), channelID, ContentType.CHANNEL));
                                    break;
                                case "movie":
                                    parsedArray.add(new GeneralContentWrapper(gson.fromJson(response_object.toString(), TVShowItem.class), channelID, ContentType.MOVIE));
                                    break;

                                case "series":
                                    parsedArray.add(new GeneralContentWrapper(gson.fromJson(response_object.toString(), TVShowItem.class), channelID, ContentType.SERIES));
                                    break;
                                case "special":
                                    // Only special items are wrapped without the channel ID.
                                    parsedArray.add(new GeneralContentWrapper(gson.fromJson(response_object.toString(), SpecialItem.class), ContentType.SPECIAL));
                                    break;
                                case "scheduled_item":
                                    parsedArray.add(new GeneralContentWrapper(gson.fromJson(response_object.toString(), ScheduledItem.class), channelID, ContentType.SCHEDULED));
                                    break;
                                case "video":
                                    parsedArray.add(new GeneralContentWrapper(gson.fromJson(response_object.toString(), VideoItem.class), channelID, ContentType.VIDEO));
                                    break;
                                case "video_collection":
                                    parsedArray.add(new GeneralContentWrapper(gson.fromJson(response_object.toString(), VideoCollectionItem.class), channelID, ContentType.VIDEO_COLLECTION));
                                    break;
                                case "video_playlist":
                                    parsedArray.add(new GeneralContentWrapper(gson.fromJson(response_object.toString(), VideoCollectionItem.class), channelID, ContentType.VIDEO_COLLECTION));
                                    break;

                                // Unknown types are dropped without logging, so the result can
                                // hold fewer items than the array had.
                                default:
                                    break;
                            }
                            break;
                        }
                    }
                }
                Timber.d("parsed " + parsedArray.size() + " items from JSON");
            } catch (OutOfMemoryError e) {
                // An OutOfMemoryError is caught here so that a huge response yields an empty or
                // partial list instead of crashing. It is also reported to Crashlytics when an
                // instance exists.
                Timber.e(e,"out of memory while parsing feed response");
                if (Crashlytics.getInstance() != null) {
                    Crashlytics.getInstance().core.logException(e);
                }
            } catch (final Exception e) {
                // One malformed element ends the loop, and the items before it are still returned.
                // response_object names the element that failed.
                Timber.e(e,"Error while parsing " + response_object + "\n");
            }

        }

        return parsedArray;
    }

    /**
     * Maps a label to its ContentType by exact, case-sensitive comparison with each constant's
     * getLabel. Unmatched labels give null, and a null type throws because equals is called on it.
     */
    public static ContentType getContentType(String type) {

        if (type.equals(ContentType.SCHEDULED.getLabel())) {
            return ContentType.SCHEDULED;
        }
        if (type.equals(ContentType.NEWS.getLabel())) {
            return ContentType.NEWS;
        }
        if (type.equals(ContentType.GALLERY.getLabel())) {
            return ContentType.GALLERY;
        }
        if (type.equals(ContentType.MOVIE.getLabel())) {
            return ContentType.MOVIE;
        }
        if (type.equals(ContentType.SERIES.getLabel())) {
            return ContentType.SERIES;
        }
        if (type.equals(ContentType.SPECIAL.getLabel())) {
            return ContentType.SPECIAL;
        }
        if (type.equals(ContentType.VIDEO.getLabel())) {
            return ContentType.VIDEO;
        }
        if (type.equals(ContentType.VIDEO_COLLECTION.getLabel())) {
            return ContentType.VIDEO_COLLECTION;
        }
        if (type.equals(ContentType.CHANNEL.getLabel())) {
            return ContentType.CHANNEL;
        }
        if (type.equals(ContentType.MPX.getLabel())) {
            return ContentType.MPX;
        } else {
            return null;
        }
    }

    /**
     * Maps a video label to its VideoType by exact, case-sensitive match, so "Clip" gives CLIP but
     * "clip" gives null. type must be non-null.
     */
    public static VideoType getVideoType(String type) {

        if (type.equals(VideoType.BEHIND_THE_SCENES.getLabel())) {
            return VideoType.BEHIND_THE_SCENES;
        }
        if (type.equals(VideoType.INTERVIEW.getLabel())) {
            return VideoType.INTERVIEW;
        }
        if (type.equals(VideoType.PROMO.getLabel())) {
            return VideoType.PROMO;
        }
        if (type.equals(VideoType.WEB_EXCLUSIVE.getLabel())) {
            return VideoType.WEB_EXCLUSIVE;
        }
        if (type.equals(VideoType.MUSIC_VIDEO.getLabel())) {
            return VideoType.MUSIC_VIDEO;
        }
        if (type.equals(VideoType.MOVIE.getLabel())) {
            return VideoType.MOVIE;
        }
        if (type.equals(VideoType.FULL_EPISODE.getLabel())) {
            return VideoType.FULL_EPISODE;
        }
        if (type.equals(VideoType.CLIP.getLabel())) {
            return VideoType.CLIP;
        }
        if (type.equals(VideoType.TRAILER.getLabel())) {
            return VideoType.TRAILER;
        }
        if (type.equals(VideoType.WEBISODE.getLabel())) {
            return VideoType.WEBISODE;
        }
        if (type.equals(VideoType.SPECIALS.getLabel())) {
            return VideoType.SPECIALS;
        } else {
            return null;
        }
    }

    /**
     * Returns true if any non-null entry in videoTypes equals the type of any label. For example,
     * [CLIP] with ["Trailer","Clip"] gives true, and either list being empty gives false.
     */
    public static boolean isVideotypeMatching(List<VideoType> videoTypes, List<String> labels) {
        boolean matching = false;
        if (!videoTypes.isEmpty() && !labels.isEmpty()) {
            for (VideoType videoType : videoTypes) {
                if (videoType == null) {
                    continue;
                }
                for (String label : labels) {
                    if (videoType.equals(FeedService.getVideoType(label))) {
                        matching = true;
                        // This break leaves only the inner loop. The outer loop keeps running, but
                        // matching cannot go back to false.
                        break;
                    }
                }
            }
        }
        return matching;

    }

    /**
     * Keeps one entry per label in order, with null for unknown labels, so ["Clip","x"] gives
     * [CLIP, null]. isVideotypeMatching skips those nulls.
     */
    public static List<VideoType> matchLabelsToType(List<String> labels) {
        if (labels == null || labels.isEmpty()) {
            return new ArrayList<>();
        } else {
            List<VideoType> result = new ArrayList<>();
            for (String label : labels) {
                result.add(FeedService.getVideoType(label));
            }
            return result;
        }
    }

    public void setMeta(FeedMeta meta) {
        this.meta = meta;
    }

    /**
     * Creates a random request ID, starts the load and returns the ID so the caller can match it
     * against the IDs passed back through the callback.
     */
    public String requestContent(boolean cacheEnabled, List<Long> selectedChannelIds) {
        String contentRequestId = UUID.randomUUID().toString();
        requestContent(contentRequestId, selectedChannelIds, cacheEnabled);
        return contentRequestId;
    }

    /**
     * The first call on a fresh meta builds the queues and stops there. Later calls first serve
     * what the queues already hold, then top the queues up.
     */
    public void requestContent(final String contentRequestId, final List<Long> channelIds, boolean cacheEnabled) {
        Timber.d("content requested at " + new SimpleDateFormat("mm:ss:SS").format(new Date()));
        meta.setAddNewElementsToList(true);
        this.cacheEnabled = cacheEnabled; //in case cacheEnabled has changed
        // The variant index is reset to 0 only on this first, uninitialised request.
        if (!meta.isInited()) {
            FeedFragment.setVariantIndex(0);
            initQueues(contentRequestId, context, channelIds);
            return;
        } else {
            // Serves a page from the queues if they are ready. maintainQueues afterwards refills
            // only the sources still below the threshold.
            returnToFeed(contentRequestId, channelIds);
        }
        maintainQueues(contentRequestId, channelIds, context);

    }

    /**
     * Throws away all queue and cache-diff state. Requests still in flight are cancelled first, so
     * their callbacks cannot append to the new queues.
     */
    private void initQueues(final String contentRequestId, final Context context, final List<Long> channelIds) {
        HTTPService.getInstance(context).cancelRequestbyTag(contentLoadLock);
        HTTPService.getInstance(context).cancelRequestbyTag(cacheDiffLoadLock);
        this.drupalQueueIsDirty = false;
        this.mpxQueueIsDirty = false;
        this.drupalQueue = new LinkedList<>();
        this.mpxQueue = new LinkedList<>();
        this.cacheState = new HashMap<>();
        // cacheState gets an entry for every channel HomeActivity reports plus key 0, not for the
        // channelIds argument. The argument is used only for the URLs built next.
        List<Long> selectedChannelIds = HomeActivity.getInstance().getChannelIds();
        selectedChannelIds.add(0L);
        for (Long selectedChannelId : selectedChannelIds) {

            final long channelId = selectedChannelId;
            CacheState state = new CacheState();
            //If there's no MPX or Drupal date, initialize date to 0
            if (state.mpxFirst == null) {
                state.mpxFirst = new Date(0);
            }
            if (state.mpxLast == null) {
                state.mpxLast = new Date(0);
            }
            if (state.drupalFirst == null) {
                state.drupalFirst = new Date(0);
            }
            if (state.drupalLast == null) {
                state.drupalLast = new Date(0);
            }
            cacheState.put(channelId, state);
        }
        // Starts the first loads. Both queues are empty at this point, so every source that is not
        // all fetched gets a URL.
        maintainQueues(contentRequestId, channelIds, context);
    }

    /**
     * The MPX side counts as ready if its queue reaches the threshold, MPX is all fetched, or
     * there is no exclusive MPX feed. Content needs the threshold or all fetched, and both sides
     * need no load in flight. With a threshold of 26, 30 MPX items and 10 content items still not
     * all fetched, it is not ready.
     */
    private boolean allQueuesReady() {
        Timber.d("All queues ready: " + (mpxQueue.size() >= queueTreshold) + " " + meta.isMpxAllFetched() + " " + !mpxQueueIsDirty + " " + (drupalQueue.size() >= queueTreshold) + " " + meta.isContentApiAllFetched() + " " + !drupalQueueIsDirty + " " + ((mpxQueue.size() >= queueTreshold || meta.isMpxAllFetched()
                || (HomeActivity.getInstance() != null && !HomeActivity.getInstance().hasExclusiveMpxFeed())) && !mpxQueueIsDirty && (drupalQueue.size() >= queueTreshold || meta.isContentApiAllFetched()) && !drupalQueueIsDirty));

        return (mpxQueue.size() >= queueTreshold || meta.isMpxAllFetched()
                || (HomeActivity.getInstance() != null && !HomeActivity.getInstance().hasExclusiveMpxFeed())) && !mpxQueueIsDirty && (drupalQueue.size() >= queueTreshold || meta.isContentApiAllFetched()) && !drupalQueueIsDirty;
    }

    /**
     * Builds at most one URL per channel for the sources that need more items, then either serves
     * the cache (first load with a cache present) or fires queue loads. A source that is all
     * fetched, dirty or at the threshold gets no URL, and when no URL results nothing is
     * requested.
     */
    private void maintainQueues(final String contentRequestId, final List<Long> channelIds, final Context context) {
        Timber.d("maintaining queues: mpxqueue: " + mpxQueue.size() + " drupalqueue: " + drupalQueue.size()
                + " mpxAllFetched: " + meta.isMpxAllFetched()
                + " mpxQueueIsDirty:" + mpxQueueIsDirty
                + " drupalAllFetched: " + meta.isContentApiAllFetched()
                + " drupalQueueIsDirty: " + drupalQueueIsDirty);
        // The empty flags are refreshed before any request so listeners see the queue state as of
        // this call.
        meta.setContentApiQueueIsEmpty(drupalQueue.isEmpty());
        meta.setMpxQueueIsEmpty(mpxQueue.isEmpty());
        final Map<Long, String> urls = new HashMap<>();
        // MIXED with an exclusive MPX feed fills both queues. Without that feed, MIXED falls to
        // the last branch and loads content only.
        if (meta.getMainContentType() == BasePage.MainContentType.MIXED && HomeActivity.getInstance() != null && HomeActivity.getInstance().hasExclusiveMpxFeed()) {
            if (!meta.isMpxAllFetched() && mpxQueue.size() < queueTreshold && !mpxQueueIsDirty) {
                for (Long channelId : channelIds) {
                    // The MPX window starts at the end index left by the last parsed page and
                    // spans LOAD_TO_QUEUE items.
                    urls.put(channelId, UrlBuilder.getExclusiveMpxFeedUrl(HomeActivity.getInstance(), meta.getVideoTypes(), meta.getSearch(), meta.getMpxEndIndex(), meta.getMpxEndIndex() + FeedService.LOAD_TO_QUEUE, channelId));
                }
            }
            if (!meta.isContentApiAllFetched() && drupalQueue.size() < queueTreshold && !drupalQueueIsDirty) {
                // The content API page asked for is the next one after the current page. putAll
                // overwrites any MPX URL already stored under the same channel key, since the map
                // holds one URL per key.
                urls.putAll(UrlBuilder.getContentURL(channelIds, HomeActivity.getInstance(), LOAD_TO_QUEUE, String.valueOf(meta.getContentApiCurrentPage() + 1), meta.getTypes(), meta.getVideoTypes(), meta.getSearch(), meta.getExcludes(), meta.getSortBy(), meta.getSortOrder()));
            }
        } else if (meta.getMainContentType() == BasePage.MainContentType.MPX && HomeActivity.getInstance() != null && HomeActivity.getInstance().hasExclusiveMpxFeed()) {

            // MPX-only pages with an exclusive MPX feed load from MPX alone.
            if (!meta.isMpxAllFetched() && mpxQueue.size() < queueTreshold && !mpxQueueIsDirty) {
                for (Long channelId : channelIds) {
                    urls.put(channelId, UrlBuilder.getExclusiveMpxFeedUrl(HomeActivity.getInstance(), meta.getVideoTypes(), meta.getSearch(), meta.getMpxEndIndex(), meta.getMpxEndIndex() + LOAD_TO_QUEUE, channelId));
                }
            }
        } else {
            if (!meta.isContentApiAllFetched() && drupalQueue.size() < queueTreshold && !drupalQueueIsDirty) {
                if (HomeActivity.getInstance() != null) {
                    // Without a HomeActivity instance no content URL is built, and this call
                    // requests nothing.
                    urls.putAll(UrlBuilder.getContentURL(channelIds, HomeActivity.getInstance(), LOAD_TO_QUEUE, String.valueOf(meta.getContentApiCurrentPage() + 1), meta.getTypes(), meta.getVideoTypes(), meta.getSearch(), meta.getExcludes(), meta.getSortBy(), meta.getSortOrder(), meta.getTitle()));
                }
            }
        }

        Timber.d("URLS: " + urls.size());
        if (!urls.isEmpty()) {
            // The disk cache is checked only once, before the feed is initialised.
            if (!meta.isInited() && cacheEnabled) {
                meta.setHasCache(CacheService.getInstance(context).isContentCached(meta.getCacheId()));
            }
            if (cacheEnabled && meta.isHasCache() && !meta.isInited()) {
                // Shows cached items first. The URLs built above are then used for the diff
                // requests instead of the queue loads.
                returnCachedToFeed(contentRequestId, CacheService.getInstance(context).readContentCache(meta.getCacheId()), urls);
            } else {
                if (!meta.isInited()) {
                    // Without a cache on first load, the "new stories loading" text is hidden.
                    callback.setNewStoriesLoadingTextVisibility(false);
                }
                for (Long channelId : urls.keySet()) {
                    loadToQueue(contentRequestId, context, urls.get(channelId), true, channelId);
                }
            }
        }
    }

    /**
     * Re-reads the first page of each source and prepends items newer than the cache. Under title
     * sort it replaces the cache instead. Diff state is reset and earlier diff requests are
     * cancelled first, so counts and lists from an older update cannot mix in. retry allows one
     * repeat after a server error.
     */
    public void updateFeed(final String contentRequestId, final Context context, final List<Long> channelIds, final boolean retry) {
        Timber.d("updateing feed...");
        HTTPService.getInstance(context).cancelRequestbyTag(cacheDiffLoadLock);
        for (Long channeId : cacheState.keySet()) {
            cacheState.get(channeId).resetBeforeUpdate();
        }
        callback.setNewStoriesLoadingTextVisibility(true);

        final Map<Long, List<String>> urls = new HashMap<>();
        for (Long channelId : channelIds) {
            List<String> u = new ArrayList<>();
            // For MIXED with an exclusive feed, each channel gets its MPX URL from index 0.
            if (meta.getMainContentType() == BasePage.MainContentType.MIXED && HomeActivity.getInstance() != null && HomeActivity.getInstance().hasExclusiveMpxFeed()) {
                u.clear();
                u.add(UrlBuilder.getExclusiveMpxFeedUrl(HomeActivity.getInstance(), meta.getVideoTypes(), meta.getSearch(), 0, LOAD_TO_QUEUE, channelId));
                urls.put(channelId, u);
                Map<Long, String> urlsByChannel = UrlBuilder.getContentURL(channelIds, HomeActivity.getInstance(), LOAD_TO_QUEUE, String.valueOf(0), meta.getTypes(), meta.getVideoTypes(), meta.getSearch(), meta.getExcludes(), meta.getSortBy(), meta.getSortOrder());
                for (Long channelId1 : urlsByChannel.keySet()) {
                    // Each pass rebuilds the list as the channel's MPX URL plus one content URL.
                    // After the loop the channel holds two URLs, its MPX URL and whichever content
                    // URL the map yielded last.
                    u = new ArrayList<>(u.subList(0, 1));
                    u.add(urlsByChannel.get(channelId1));
                    urls.put(channelId, u);
                }
            } else if (meta.getMainContentType() == BasePage.MainContentType.MPX && HomeActivity.getInstance() != null && HomeActivity.getInstance().hasExclusiveMpxFeed()) {
                u.clear();
                u.add(UrlBuilder.getExclusiveMpxFeedUrl(HomeActivity.getInstance(), meta.getVideoTypes(), meta.getSearch(), 0, LOAD_TO_QUEUE, channelId));
                urls.put(channelId, u);

            } else {
                if (HomeActivity.getInstance() != null) {
                    u = new ArrayList<>();
                    // Each entry replaces u, so the channel ends up with a single content URL, the
                    // last one the map yielded, all for page "0".
                    Map<Long, String> uu = UrlBuilder.getContentURL(channelIds, HomeActivity.getInstance(), LOAD_TO_QUEUE, "0", meta.getTypes(), meta.getVideoTypes(), meta.getSearch(), meta.getExcludes(), meta.getSortBy(), meta.getSortOrder());
                    for (Long channelId1 : uu.keySet()) {
                        u = new ArrayList<>();
                        u.add(uu.get(channelId1));
                        urls.put(channelId, u);
                    }

                }
            }
        }
        for (final long channelId : urls.keySet()) {
            for (String url : urls.get(channelId)) {

                // Decides per URL whether the response is MPX, which controls both date parsing
                // and the queue markers used. HomeActivity.getInstance() must be non-null here.
                final boolean finalIsMpx = url.contains(HomeActivity.getInstance().getMpxAuthority(channelId));

                // Not answered from Volley's cache: a cached first page is the one already shown,
                // and a stale one is delivered before the fresh one, which the count below drops.
                HTTPService.getInstance(context).addRequestToQueue(new ErrorHandlerStringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {

                        // Parsing runs in doInBackground. The result is merged into cacheState and
                        // passed to the callback in onPostExecute on the main thread.
                        new AsyncTask<String, Void, ArrayList<GeneralContentWrapper>>() {
                            @Override
                            protected ArrayList<GeneralContentWrapper> doInBackground(String... params) {
                                return parseItems(params[0], finalIsMpx, true, meta, channelId);
                            }

                            @Override
                            protected void onPostExecute(ArrayList<GeneralContentWrapper> contentWrappers) {
                                Timber.d(url + " feed update response length: " + response.length());
                                Timber.d("feed sort by " + meta.getSortBy().getLabel());
                                if (meta.getSortBy() == FeedService.SortBy.CREATED) {
                                    if (!contentWrappers.isEmpty()) {
                                        if (finalIsMpx) {
                                            // The last item is the oldest when the page comes
                                            // newest first. If even that item is newer than the
                                            // newest cached one, as with a cached first of 1000
                                            // and a page 3000, 2500, 2000, the cache cannot be
                                            // joined up and the listener replaces the old items. A
                                            // zero marker means nothing is cached, and this
                                            // shortcut is skipped.
                                            if (cacheState.get(channelId).mpxFirst.getTime() != 0 && contentWrappers.get(contentWrappers.size() - 1).getPublishDate().compareTo(cacheState.get(channelId).mpxFirst) > 0) {
                                                callback.prepareToReplaceOldCachedItems(contentWrappers);
                                                return;
                                            }
                                            // Keeps items not older than the cached first that are
                                            // not yet in cachedIds. With first 1000 and a page
                                            // 3000, 1500, 900, the items 3000 and 1500 go into
                                            // diffList. Adding the ID prevents duplicates across
                                            // responses.
                                            for (GeneralContentWrapper cw : contentWrappers) {
                                                if (cw.getPublishDate().compareTo(cacheState.get(channelId).mpxFirst) >= 0) {
                                                    if (!cacheState.get(channelId).cachedIds.contains(cw.getLongId())) {
                                                        cacheState.get(channelId).diffList.add(cw);
                                                        cacheState.get(channelId).cachedIds.add(cw.getLongId());
                                                    }
                                                }

                                            }
                                            // Moves the marker to the page's first item if that
                                            // item is newer, so the next update compares against
                                            // it.
                                            cacheState.get(channelId).updateMpxFirst(contentWrappers.get(0).getPublishDate(), contentWrappers.get(0).getLongId(), contentWrappers.get(0).getTitle());
                                        } else {
                                            if (cacheState.get(channelId).drupalFirst.getTime() != 0 && contentWrappers.get(contentWrappers.size() - 1).getPublishDate().compareTo(cacheState.get(channelId).drupalFirst) > 0) {
                                                callback.prepareToReplaceOldCachedItems(contentWrappers);
                                                return;
                                            }
                                            for (GeneralContentWrapper cw : contentWrappers) {
                                                if (cw.getPublishDate().compareTo(cacheState.get(channelId).drupalFirst) >= 0) {
                                                    if (!cacheState.get(channelId).cachedIds.contains(cw.getLongId())) {
                                                        cacheState.get(channelId).diffList.add(cw);
                                                        cacheState.get(channelId).cachedIds.add(cw.getLongId());
                                                    }
                                                }

                                            }
                                            cacheState.get(channelId).updateDrupalFirst(contentWrappers.get(0).getPublishDate(), contentWrappers.get(0).getLongId(), contentWrappers.get(0).getTitle());
                                        }
                                    }
                                    // The counter goes up even for empty pages, so an empty
                                    // response still counts toward publishing the diff.
                                    cacheState.get(channelId).cacheDiffLoaded++;
                                    Timber.d("types: " + meta.getTypes() + " cachediff loaded: " + cacheState.get(channelId).cacheDiffLoaded);
                                    // The diff is published only once this channel's counter
                                    // equals the number of URLs requested for it.
                                    if (cacheState.get(channelId).cacheDiffLoaded == urls.get(channelId).size()) {
                                        Collections.sort(cacheState.get(channelId).diffList);
                                        // The cache is prepended on an IO thread with subscribe()
                                        // ignoring the result, while the feed prepend happens at
                                        // once on the main thread.
                                        Completable.fromAction(() -> CacheService.getInstance(context).prependToContentCache(meta.getCacheId(), cacheState.get(channelId).diffList))
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe();
                                        callback.prependtoFeed(cacheState.get(channelId).diffList);
                                    }
                                } else if (meta.getSortBy() == FeedService.SortBy.TITLE) {
                                    // Under title sort only the first threshold items are checked.
                                    // One title not seen before means the order changed, so the
                                    // whole list replaces the cache. The titles are recorded
                                    // whether or not they were new.
                                    boolean itemNotCached = false;
                                    for (int i = 0; (i < queueTreshold && i < contentWrappers.size()); i++) {
                                        GeneralContentWrapper item = contentWrappers.get(i);
                                        if (!cacheState.get(channelId).cachedTitles.contains(item.getTitle()) && !itemNotCached) {
                                            itemNotCached = true;

                                        }
                                        cacheState.get(channelId).cachedTitles.add(item.getTitle());
                                    }
                                    if (itemNotCached && cacheEnabled) {
                                        callback.prepareToReplaceOldCachedItems(contentWrappers);
                                        Completable.fromAction(() -> CacheService.getInstance(context).writeContentCache(meta.getCacheId(), contentWrappers))
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe();
                                    } else {
                                        callback.nothingToLoad(contentRequestId);
                                    }
                                    Timber.d("cachestate cacedtitles: " + cacheState.get(channelId).cachedTitles.size());
                                }
                            }
                        }.execute(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        // A 5xx response repeats the whole update once with retry false. Any other
                        // error, or a second 5xx, goes to Utilities.handleVolleyError.
                        if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode >= 500) {
                            if (retry) {
                                updateFeed(contentRequestId, context, channelIds, false);
                            } else {
                                Utilities.handleVolleyError(HomeActivity.getInstance(), context, volleyError, callback, url);
                            }
                        } else {
                            Utilities.handleVolleyError(HomeActivity.getInstance(), context, volleyError, callback, url);
                        }
                    }
                }, context).setTag(cacheDiffLoadLock).setShouldCache(false), callback);
            }
        }
    }


    /**
     * Runs after cached items are shown on first load, once per URL built by maintainQueues. Like
     * updateFeed, it prepends items newer than the cache. It also queues items older than the
     * cache's last item so that scrolling continues past the cached ones.
     */
    private void loadCacheDiff(final String contentRequestId, final Context context, final String url, final long channelId, final boolean retry) {
        Timber.d("Load cache diff...");
        // Resets only this channel's diff list and counter, because each diff URL is handled on
        // its own.
        cacheState.get(channelId).resetBeforeUpdate();
        final boolean finalIsMpx = url.contains(HomeActivity.getInstance().getMpxAuthority(channelId));
        HTTPService.getInstance(context).addRequestToQueue(new ErrorHandlerStringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Timber.d("Response: " + response.length());
                new AsyncTask<String, Void, ArrayList<GeneralContentWrapper>>() {
                    @Override
                    protected ArrayList<GeneralContentWrapper> doInBackground(String... params) {
                        return parseItems(params[0], finalIsMpx, true, meta, channelId);
                    }

                    @Override
                    protected void onPostExecute(ArrayList<GeneralContentWrapper> contentWrappers) {
                        Timber.d(url + " cache diff response length: " + response.length());

                        Timber.d("feed sort by " + meta.getSortBy().getLabel());
                        if (meta.getSortBy() == FeedService.SortBy.CREATED) {

                            if (!contentWrappers.isEmpty()) {
                                if (finalIsMpx) {
                                    // If the whole page is newer than the cache, the listener
                                    // replaces the items and the page is written as the new cache.
                                    // This return skips the queue top-up at the end.
                                    if (cacheState.get(channelId).mpxFirst.getTime() != 0 && contentWrappers.get(contentWrappers.size() - 1).getPublishDate().compareTo(cacheState.get(channelId).mpxFirst) > 0) {
                                        callback.prepareToReplaceOldCachedItems(contentWrappers);
                                        Completable.fromAction(() -> CacheService.getInstance(context).writeContentCache(meta.getCacheId(), contentWrappers))
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe();
                                        return;
                                    }
                                    for (GeneralContentWrapper cw : contentWrappers) {
                                        if (cw.getPublishDate().compareTo(cacheState.get(channelId).mpxFirst) >= 0) {
                                            if (!cacheState.get(channelId).cachedIds.contains(cw.getLongId())) {
                                                cacheState.get(channelId).diffList.add(cw);

                                                cacheState.get(channelId).cachedIds.add(cw.getLongId());
                                            }
                                        }
                                        // An item not newer than the oldest cached one, not yet
                                        // queued and not cached is appended to the queue, and the
                                        // last marker moves to it. With mpxLast 500, an uncached
                                        // item at 400 is queued and mpxLast becomes 400. Items
                                        // just added to diffList are now in cachedIds, so they are
                                        // excluded here.
                                        if (cw.getPublishDate().compareTo(cacheState.get(channelId).mpxLast) <= 0 && !mpxQueue.contains(cw) && !cacheState.get(channelId).cachedIds.contains(cw.getLongId())) {
                                            Timber.d("added to queue from cache diff: " + cw.getTitle() + " " + cw.getLongId());
                                            mpxQueue.add(cw);
                                            cacheState.get(channelId).mpxLast = cw.getPublishDate();
                                            cacheState.get(channelId).mpxLastId = cw.getLongId();
                                        }

                                    }
                                    cacheState.get(channelId).updateMpxFirst(contentWrappers.get(0).getPublishDate(), contentWrappers.get(0).getLongId(), contentWrappers.get(0).getTitle());
                                } else {
                                    // Unlike the MPX branch, the content replace path also
                                    // requires caching to be enabled. With caching off, a full gap
                                    // falls through to the diff loop.
                                    if (cacheState.get(channelId).drupalFirst.getTime() != 0 && contentWrappers.get(contentWrappers.size() - 1).getPublishDate().compareTo(cacheState.get(channelId).drupalFirst) > 0 && cacheEnabled) {
                                        callback.prepareToReplaceOldCachedItems(contentWrappers);
                                        Completable.fromAction(() -> CacheService.getInstance(context).writeContentCache(meta.getCacheId(), contentWrappers))
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe();
                                        return;
                                    }
                                    for (GeneralContentWrapper cw : contentWrappers) {
                                        if (cw.getPublishDate().compareTo(cacheState.get(channelId).drupalFirst) >= 0) {
                                            if (!cacheState.get(channelId).cachedIds.contains(cw.getLongId())) {
                                                cacheState.get(channelId).diffList.add(cw);
                                                cacheState.get(channelId).cachedIds.add(cw.getLongId());
                                            }
                                        }
                                        if (cw.getPublishDate().compareTo(cacheState.get(channelId).drupalLast) <= 0 && !drupalQueue.contains(cw) && !cacheState.get(channelId).cachedIds.contains(cw.getLongId())) {
                                            Timber.d("added to queue from cache diff: " + cw.getTitle() + " " + cw.getLongId());
                                            drupalQueue.add(cw);
                                            cacheState.get(channelId).drupalLast = cw.getPublishDate();
                                            cacheState.get(channelId).drupalLastId = cw.getLongId();
                                        }
                                    }
                                    cacheState.get(channelId).updateDrupalFirst(contentWrappers.get(0).getPublishDate(), contentWrappers.get(0).getLongId(), contentWrappers.get(0).getTitle());
                                }
                            }
                            cacheState.get(channelId).cacheDiffLoaded++;
                            Timber.d("types: " + meta.getTypes() + " cachediff loaded: " + cacheState.get(channelId).cacheDiffLoaded);
                            Timber.d("queues after cache diff: mpx" + mpxQueue.size() + " drupal: " + drupalQueue.size());

                            // Unlike updateFeed, there is no counter check: each diff response is
                            // sorted and prepended at once, even when the list is empty.
                            Collections.sort(cacheState.get(channelId).diffList);
                            callback.prependtoFeed(cacheState.get(channelId).diffList);
                            Completable.fromAction(() -> CacheService.getInstance(context).prependToContentCache(meta.getCacheId(), cacheState.get(channelId).diffList))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe();
                            // Tops up only this channel's queue, now that the diff may have added
                            // older items to it.
                            maintainQueues(contentRequestId, Collections.singletonList(channelId), context);
                        } else if (meta.getSortBy() == SortBy.TITLE) {
                            boolean itemNotCached = false;
                            int i = 0;
                            // Same title check as in updateFeed, over at most threshold items.
                            while (i < queueTreshold && i < contentWrappers.size()) {
                                GeneralContentWrapper item = contentWrappers.get(i);
                                if (!cacheState.get(channelId).cachedTitles.contains(item.getTitle())) {
                                    itemNotCached = true;

                                }
                                cacheState.get(channelId).cachedTitles.add(item.getTitle());
                                i++;
                            }
                            if (itemNotCached && cacheEnabled) {
                                callback.prepareToReplaceOldCachedItems(contentWrappers);
                                Completable.fromAction(() -> CacheService.getInstance(context).writeContentCache(meta.getCacheId(), contentWrappers))
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe();
                            } else {
                                callback.nothingToLoad(contentRequestId);
                            }
                            Timber.d("cachestate cachedtitles: " + cacheState.get(channelId).cachedTitles.size());
                        }
                    }
                }.execute(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode >= 500) {
                    if (retry) {
                        loadCacheDiff(contentRequestId, context, url, channelId, false);
                    } else {
                        Utilities.handleVolleyError(HomeActivity.getInstance(), context, volleyError, callback, url);
                    }
                } else {
                    Utilities.handleVolleyError(HomeActivity.getInstance(), context, volleyError, callback, url);
                }
            }
        }, context).setTag(cacheDiffLoadLock), callback);

    }

    /**
     * Loads one page into a queue. The dirty flag for that source stays set until
     * addParsedItemsToQueue runs, and a 5xx response is retried once with retry false.
     */
    private void loadToQueue(final String contentRequestId, final Context context, final String url, final boolean retry, final long channelId) {
        // Without a connection, the callback gets the network error and no flag is set, so a later
        // maintainQueues can try again.
        if (!NetworkStatusService.getInstance(context).isConnected()) {
            callback.onNetworkError(null);
            return;
        }
        final boolean finalIsMpx = url.contains(HomeActivity.getInstance().getMpxAuthority(channelId));

        // The flag is set before the request is queued, so any maintainQueues or allQueuesReady
        // call in the meantime treats this source as loading.
        if (finalIsMpx) {
            mpxQueueIsDirty = true;
        } else {
            drupalQueueIsDirty = true;
        }

        HTTPService.getInstance(context).addRequestToQueue(new ErrorHandlerStringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                new AsyncTask<String, Void, List<GeneralContentWrapper>>() {
                    @Override
                    protected List<GeneralContentWrapper> doInBackground(String... params) {
                        return parseItems(params[0], finalIsMpx, true, meta, channelId);
                    }

                    @Override
                    protected void onPostExecute(List<GeneralContentWrapper> feedItemWrappers) {
                        addParsedItemsToQueue(contentRequestId, feedItemWrappers, channelId, finalIsMpx);
                    }
                }.execute(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode >= 500) {
                    if (retry) {
                        loadToQueue(contentRequestId, context, url, false, channelId);
                    } else {
                        Utilities.handleVolleyError(HomeActivity.getInstance(), context, volleyError, callback, url);
                    }
                } else {
                    Utilities.handleVolleyError(HomeActivity.getInstance(), context, volleyError, callback, url);
                }
            }
        }, context).setTag(contentLoadLock), this.callback);


    }

    /**
     * Writes the first page to disk only if nothing is cached yet under meta's cache ID. It also
     * seeds cacheState from the items so that later updates have first and last markers to compare
     * against.
     */
    private void addParsedItemsToCache(ArrayList<GeneralContentWrapper> feedItemWrappers) {
        Timber.d("addParsedItemsToCache...");
        if (!CacheService.getInstance(context).isContentCached(meta.getCacheId())) {
            Timber.d("adding  " + feedItemWrappers.size() + " items to cache");
            initCachestateFromItems(feedItemWrappers);
            Completable.fromAction(() -> CacheService.getInstance(context).writeContentCache(meta.getCacheId(), feedItemWrappers))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe();
        }
    }

    /**
     * Runs on the main thread from onPostExecute. It clears the dirty flag, appends the items in
     * response order and asks returnToFeed to serve a page.
     */
    private void addParsedItemsToQueue(String contentRequestId, List<GeneralContentWrapper> contentWrappers, long channelId, boolean isMpx) {
        Timber.d("request finished with " + contentWrappers.size() + " items");
        if (isMpx) {
            mpxQueueIsDirty = false;
            mpxQueue.addAll(contentWrappers);
            meta.setMpxQueueIsEmpty(mpxQueue.isEmpty());
            meta.setAddNewElementsToList(true);
        } else {
            drupalQueueIsDirty = false;
            drupalQueue.addAll(contentWrappers);
            meta.setContentApiQueueIsEmpty(drupalQueue.isEmpty());
            meta.setAddNewElementsToList(true);
        }
        Timber.d("queues after request: mpx" + mpxQueue.size() + " drupal: " + drupalQueue.size());
        // returnToFeed may call maintainQueues again, which chains the next page load while a
        // queue is still short.
        returnToFeed(contentRequestId, Collections.singletonList(channelId));
    }

    /**
     * Delivers the cached items, marked with true as coming from cache, and then requests one diff
     * per URL. If the cache turns out empty, it falls back to maintainQueues for the same
     * channels.
     */
    private void returnCachedToFeed(final String contentRequestId, ArrayList<GeneralContentWrapper> contentWrappers, final Map<Long, String> urls) {
        Timber.d("returnCachedToFeed: " + meta.isAddNewElementsToList());
        if (!contentWrappers.isEmpty()) {

            initCachestateFromItems(contentWrappers);
            callback.handleElements(contentRequestId, contentWrappers, true);

            for (Long channelId:urls.keySet()) {
                loadCacheDiff(contentRequestId, context, urls.get(channelId), channelId, true);
            }

        } else {
            maintainQueues(contentRequestId, new ArrayList<>(urls.keySet()), context);
        }

    }

    /**
     * Every item's channel ID must already be a key in cacheState, or get returns null and the
     * loop throws. Every ID and title is recorded so diffs can skip them.
     */
    private void initCachestateFromItems(List<GeneralContentWrapper> contentWrappers) {
        Timber.d("initCachestateFromItems... chId: ");
        for (GeneralContentWrapper gc : contentWrappers) {
            long channelId = gc.getChannelID();
            cacheState.get(channelId).cachedIds.add(gc.getLongId());
            cacheState.get(channelId).cachedTitles.add(gc.getTitle());
            if (gc.isMpx()) {
                // The first item found for a source sets the first marker, and each later item
                // overwrites the last marker. For a cache ordered 3000, 2000, 1000, first ends at
                // 3000 and last at 1000.
                if (cacheState.get(channelId).mpxFirst.getTime() == 0) {
                    cacheState.get(channelId).mpxFirst = gc.getPublishDate();
                    cacheState.get(channelId).mpxFirstId = gc.getLongId();
                    cacheState.get(channelId).mpxFirstTitle = gc.getTitle();
                    Timber.d("firstmpxid is " + gc.getLongId() + " title: " + gc.getTitle());
                }
                cacheState.get(channelId).mpxLast = gc.getPublishDate();
                cacheState.get(channelId).mpxLastId = gc.getLongId();
                cacheState.get(channelId).mpxLastTitle = gc.getTitle();
            } else if (gc.isContentApi()) {
                if (cacheState.get(channelId).drupalFirst.getTime() == 0) {
                    cacheState.get(channelId).drupalFirst = gc.getPublishDate();
                    cacheState.get(channelId).drupalFirstId = gc.getLongId();
                    cacheState.get(channelId).drupalFirstTitle = gc.getTitle();
                    Timber.d("firstdrupalid is " + gc.getLongId() + " title: " + gc.getTitle());
                }
                cacheState.get(channelId).drupalLast = gc.getPublishDate();
                cacheState.get(channelId).drupalLastId = gc.getLongId();
                cacheState.get(channelId).drupalLastTitle = gc.getTitle();
            }
        }
    }

    /**
     * Serves a page only while addNewElementsToList is set. MIXED pages wait until allQueuesReady,
     * and single-source pages need a non-empty, settled queue. Otherwise, if the source is not all
     * fetched, the queues are topped up.
     */
    private void returnToFeed(final String contentRequestId, List<Long> channelIds) {
        Timber.d("addNewElementsToList: " + meta.isAddNewElementsToList());
        if (!meta.isAddNewElementsToList()) {
            return;
        }
        if (meta.getMainContentType() == BasePage.MainContentType.MIXED && allQueuesReady()) {
            ArrayList<GeneralContentWrapper> mergedItems = getQueuedItems();
            if (!mergedItems.isEmpty()) {
                // Only the first page served before initialisation is written to the cache.
                if (!meta.isInited() && cacheEnabled) {
                    addParsedItemsToCache(mergedItems);
                }
                callback.handleElements(contentRequestId, mergedItems, false);
            } else {
                // A ready MIXED state with both queues empty means both sources are exhausted.
                callback.nothingToLoad(contentRequestId);
            }

        } else if ((meta.getMainContentType() == BasePage.MainContentType.MPX && (!mpxQueueIsDirty && !mpxQueue.isEmpty())) || (meta.getMainContentType() == BasePage.MainContentType.DRUPAL && (!drupalQueueIsDirty && !drupalQueue.isEmpty()))) {
            ArrayList<GeneralContentWrapper> queuedItems = getQueuedItems();
            if (!queuedItems.isEmpty()) {
                if (!meta.isInited() && cacheEnabled) {
                    addParsedItemsToCache(queuedItems);
                }
                callback.handleElements(contentRequestId, queuedItems, false);
            }
        } else {
            // This branch is also reached by MIXED when not ready. MIXED is neither MPX nor
            // DRUPAL, so it always goes on to maintainQueues.
            if ((meta.getMainContentType() == BasePage.MainContentType.MPX && meta.isMpxAllFetched()) || (meta.getMainContentType() == BasePage.MainContentType.DRUPAL && meta.isContentApiAllFetched())) {
                callback.nothingToLoad(contentRequestId);
            } else {
                maintainQueues(contentRequestId, channelIds, context);
            }
        }
    }

    /**
     * Takes at most numberOfItemsPerPage items off the queues and updates meta's empty flags
     * afterwards.
     */
    private ArrayList<GeneralContentWrapper> getQueuedItems() {
        ArrayList<GeneralContentWrapper> mergedItems = new ArrayList<GeneralContentWrapper>();
        if (meta.getMainContentType() == BasePage.MainContentType.MIXED) {
            // merge both queues, newest publish date first
            for (int i = 0; i < numberOfItemsPerPage() && !(drupalQueue.isEmpty() && mpxQueue.isEmpty()); i++) {
                GeneralContentWrapper mergeItem;
                if (drupalQueue.isEmpty()) {
                    mergeItem = mpxQueue.pollFirst();
                } else if (mpxQueue.isEmpty()) {
                    mergeItem = drupalQueue.pollFirst();
                } else if (drupalQueue.isEmpty() || mpxQueue.isEmpty() ||
                        (mpxQueue.peekFirst().getPublishDate().getTime() > drupalQueue.peekFirst().getPublishDate().getTime())) {
                    // The MPX head wins only when strictly newer: with heads at 2000 (MPX) and
                    // 1500 (content), MPX goes first, and on equal times the content item is
                    // taken.
                    mergeItem = mpxQueue.pollFirst();
                } else {
                    mergeItem = drupalQueue.pollFirst();
                }
                Timber.d("put to merged items: " + mergeItem);
                mergedItems.add(mergeItem);
            }
        } else {
            // The loop runs the full page count even when the queues run dry. Empty queues add
            // nothing, so the result may be shorter than a page.
            for (int i = 0; i < numberOfItemsPerPage(); i++) {

                // On an MPX page an empty MPX queue falls through to the content queue. Every
                // non-MPX type reads only the content queue.
                if (meta.getMainContentType() == BasePage.MainContentType.MPX && !mpxQueue.isEmpty()) {
                    mergedItems.add(mpxQueue.pollFirst());

                } else {

                    if (!drupalQueue.isEmpty()) {
                        mergedItems.add(drupalQueue.pollFirst());
                    }
                }

            }
        }
        meta.setMpxQueueIsEmpty(mpxQueue.isEmpty());
        meta.setContentApiQueueIsEmpty(drupalQueue.isEmpty());
        Timber.d("queues after merge: mpx" + mpxQueue.size() + " drupal: " + drupalQueue.size());
        return mergedItems;
    }


    /**
     * Each constant pairs the "type" label used in the JSON with a string resource ID returned by
     * pagerLabelId.
     */
    public enum ContentType {

        SCHEDULED {
            @Override
            public String getLabel() {
                return "scheduled_item";
            }

            @Override
            public int pagerLabelId() {
                return R.string.schedules;
            }
        },
        NEWS {
            @Override
            public String getLabel() {
                return "news";
            }

            @Override
            public int pagerLabelId() {
                return R.string.news;
            }
        },
        GALLERY {
            @Override
            public String getLabel() {
                return "gallery";
            }

            @Override
            public int pagerLabelId() {
                return R.string.galleries;
            }
        },
        MOVIE {
            @Override
            public String getLabel() {
                return "movie";
            }

            @Override
            public int pagerLabelId() {
                return R.string.movies;
            }
        },
        SERIES {
            @Override
            public String getLabel() {
                return "series";
            }

            @Override
            public int pagerLabelId() {
                return R.string.series;
            }
        },
        SPECIAL {
            @Override
            public String getLabel() {
                return "special";
            }

            @Override
            public int pagerLabelId() {
                return R.string.specials;
            }
        },
        VIDEO {
            @Override
            public String getLabel() {
                return "video";
            }

            @Override
            public int pagerLabelId() {
                return R.string.videos;
            }
        },
        VIDEO_COLLECTION {
            @Override
            public String getLabel() {
                return "video_collection";
            }

            @Override
            public int pagerLabelId() {
                return R.string.video_collections;
            }
        },
        CHANNEL {
            @Override
            public String getLabel() {
                return "channel";
            }

            @Override
            public int pagerLabelId() {
                return R.string.channels;
            }
        },
        MPX {
            @Override
            public String getLabel() {
                return "mpx";
            }

            @Override
            public int pagerLabelId() {
                return R.string.mpx;
            }
        },

        DPG {
            @Override
            public String getLabel() {
                return "dpg";
            }

            @Override
            public int pagerLabelId() {
                return R.string.dpg;
            }
        };

        public abstract String getLabel();

        public abstract int pagerLabelId();
    }

    /**
     * getLabel gives the sort key text, and toString gives the lower-case constant name.
     */
    public enum SortBy {
        TITLE {
            @Override
            public String getLabel() {
                return "title";
            }

        },
        CREATED {
            @Override
            public String getLabel() {
                return "created";
            }
        },
        NID {
            @Override
            public String getLabel() {
                return "nid";
            }
        };

        @Override
        public String toString() {
            return this.name().toLowerCase();
        }

        public abstract String getLabel();

        /**
         * An overload, not an override of Object.equals, so it applies only when the argument is
         * statically a String. The name comparison ignores case, so TITLE.equals("Title") is true
         * and a null string gives false.
         */
        public boolean equals(String sortBy) {
            return sortBy != null && this.name().toLowerCase().equals(sortBy.toLowerCase());
        }
    }

    public enum ViewType {
        VIEW_TYPE_XL,
        VIEW_TYPE_L,
        VIEW_TYPE_M,
        VIEW_TYPE_S_LEFT,
        VIEW_TYPE_S_RIGHT,
        VIEW_TYPE_ROADBLOCK_AD,
        VIEW_TYPE_COLUMN_AD,
        VIEW_TYPE_HEADER,
        VIEW_TYPE_SEPARATOR,
        VIEW_TYPE_CONTENT,
        VIEW_TYPE_S_LEFT_VIDEO,
        VIEW_TYPE_S_LEFT_VIDEO_PROGRESS,
        THREE_BLOCK_HEADER
    }


    /**
     * Labels use spaces and capitals as written here, and getVideoType compares against them
     * exactly.
     */
    public enum VideoType {
        BEHIND_THE_SCENES {
            @Override
            public String getLabel() {
                return "Behind the Scenes";
            }

        },
        INTERVIEW {
            @Override
            public String getLabel() {
                return "Interview";
            }

        },
        PROMO {
            @Override
            public String getLabel() {
                return "Promo";
            }

        },
        WEB_EXCLUSIVE {
            @Override
            public String getLabel() {
                return "Web Exclusive";
            }

        },
        MUSIC_VIDEO {
            @Override
            public String getLabel() {
                return "Music Video";
            }

        },
        MOVIE {
            @Override
            public String getLabel() {
                return "Movie";
            }

        },
        FULL_EPISODE {
            @Override
            public String getLabel() {
                return "Full Episode";
            }

        },
        CLIP {
            @Override
            public String getLabel() {
                return "Clip";
            }

        },
        TRAILER {
            @Override
            public String getLabel() {
                return "Trailer";
            }

        },
        WEBISODE {
            @Override
            public String getLabel() {
                return "Webisode";
            }

        },
        SPECIALS {
            @Override
            public String getLabel() {
                return "Specials";
            }
        };

        public abstract String getLabel();


    }

    /**
     * Inner rather than static because the update methods read the outer meta. Holds one channel's
     * markers for what is cached, plus the diff gathered during the current update.
     */
    public class CacheState {
        public HashSet<Long> cachedIds;
        public HashSet<String> cachedTitles;
        /**
         * Holds new items gathered during one update. resetBeforeUpdate empties it, and it is
         * sorted before being prepended.
         */
        public ArrayList<GeneralContentWrapper> diffList;

        /**
         * Number of update responses handled for this channel since the last reset. updateFeed
         * compares it with that channel's URL count.
         */
        public int cacheDiffLoaded;

        /**
         * Newest and oldest publish dates known per source. A time of 0 means no value yet, which
         * turns off the full-replace shortcut in the update paths.
         */
        public Date mpxFirst;
        public Date mpxLast;

        public Date drupalFirst;
        public Date drupalLast;
        public String mpxFirstTitle;
        public String mpxLastTitle;
        public String drupalFirstTitle;
        public String drupalLastTitle;
        /**
         * -1 marks an ID not set yet.
         */
        public long mpxFirstId;
        public long mpxLastId;
        public long drupalFirstId;
        public long drupalLastId;

        public CacheState() {
            cachedIds = new HashSet<>();
            cachedTitles = new HashSet<>();
            diffList = new ArrayList<>();
            cacheDiffLoaded = 0;
            mpxFirst = new Date(0);
            mpxLast = new Date(0);
            drupalFirst = new Date(0);
            drupalLast = new Date(0);
            mpxFirstTitle = "";
            mpxLastTitle = "";
            drupalFirstTitle = "";
            drupalLastTitle = "";
            mpxFirstId = -1;
            mpxLastId = -1;
            drupalFirstId = -1;
            drupalLastId = -1;
        }

        /**
         * Cached IDs, titles and date markers survive the reset, so each update compares against
         * everything seen so far.
         */
        public void resetBeforeUpdate() {
            diffList.clear();
            cacheDiffLoaded = 0;
        }

        /**
         * Moves the marker when the new date is later, or under title sort when the title sorts
         * before mpxFirstTitle. The sort test calls SortBy.equals(String) with "title".
         */
        public void updateMpxFirst(Date newDate, Long id, String title) {
            if (newDate.compareTo(mpxFirst) > 0 || (meta.getSortBy().equals(SortBy.TITLE.toString()) && title.compareTo(mpxFirstTitle) < 0)) {
                mpxFirst = newDate;
                mpxFirstId = id;
            }
        }

        /**
         * Same rule as updateMpxFirst, applied to the content markers.
         */
        public void updateDrupalFirst(Date newDate, Long id, String title) {
            if (newDate.compareTo(drupalFirst) > 0 || (meta.getSortBy().equals(SortBy.TITLE.toString()) && title.compareTo(drupalFirstTitle) < 0)) {
                drupalFirst = newDate;
                drupalFirstId = id;
            }
        }
    }

}
