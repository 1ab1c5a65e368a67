/*
 * Fetches single content items over Volley and turns their JSON into GeneralContentWrapper objects
 * for a ContentServiceListener. Each request method builds a GET request, queues it through the
 * shared HTTPService, parses the body in an AsyncTask with parseItem or FeedService.parseItems,
 * and hands the result to the listener on the main thread along with a RequestType and a target
 * string. On a server error with status 500 or above, a request is repeated once with retry off.
 * Other failures go to Utilities.handleVolleyError or, for favorites, to handleFavoriteError. The
 * static parseItem holds the Gson adapters that cope with fields the feeds send in varying shapes.
 */
package com.draratro.axnmobile.services;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.draratro.axnmobile.model.AppJsonModels.FavoriteItem;
import com.draratro.axnmobile.model.AppJsonModels.Instance;
import com.draratro.axnmobile.model.ContentJsonModels.BaseItem.Duration;
import com.draratro.axnmobile.model.ContentJsonModels.BaseItem.Episode;
import com.draratro.axnmobile.model.ContentJsonModels.BaseItem.Program;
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
import com.draratro.axnmobile.services.FeedService.ContentType;
import com.draratro.axnmobile.ui.util.NetworkErrorHandler;
import com.draratro.axnmobile.utils.UrlBuilder;
import com.draratro.axnmobile.utils.Utilities;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ContentService {
    private static final String LOGTAG = "axn-contentservice";

    /**
     * Tells the listener which call produced an element: NORMAL for the short requestContent and
     * for requestFavoriteContent, FEED_FIRST for requestFeedFirstElements. DRUPALCONTENT is never
     * set in this class and reaches the listener only if a caller passes it to the seven-argument
     * requestContent.
     */
    public enum RequestType {
        NORMAL, FEED_FIRST, DRUPALCONTENT;
    }

    @NonNull
    private final Context context;
    /**
     * Receives every parsed result, including nulls. It is also the request tag and the error
     * handler for failed requests.
     */
    private final ContentServiceListener callback;

    public ContentService(@NonNull Context context, ContentServiceListener callback) {
        this.callback = callback;
        this.context = context;
    }

    /**
     * Parses one item body: isMpx selects the MPX model and its timestamp and URL handling, and
     * chanelId is stored in the wrapper. Returns null on any parse error or, for non-MPX bodies,
     * on an unrecognised type value.
     */
    public static GeneralContentWrapper parseItem(String response, final boolean isMpx, final long chanelId) {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
                    throws JsonParseException {
                // MPX timestamps are taken as milliseconds and other feeds as seconds, so a
                // non-MPX value of 60 becomes 60000 ms after the epoch.
                if (isMpx) {
                    return new Date(json.getAsJsonPrimitive().getAsLong());
                } else {
                    return new Date(json.getAsJsonPrimitive().getAsLong() * 1000);
                }
            }
        });
        builder.registerTypeAdapter(Program.class, new JsonDeserializer<Program>() {
            @Override
            public Program deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
                    throws JsonParseException {
                // A Program sent as a JSON array is treated as absent and leaves the field null.
                if (json.isJsonArray()) {
                    return null;
                } else {
                    // The nested Gson objects here and in the adapters below carry none of these
                    // adapters, so fields inside them get default Gson handling.
                    return new Gson().fromJson(json, Program.class);
                }
            }
        });

        builder.registerTypeAdapter(String.class, new JsonDeserializer<String>() {
            @Override
            public String deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
                    throws JsonParseException {
                // Any non-primitive value for a String field, such as an object or array, becomes
                // an empty string instead of failing the whole parse.
                if (json.isJsonPrimitive()) {
                    return new Gson().fromJson(json, String.class);
                }
                return "";
            }
        });

        // Registered for primitive double only; an object or array in such a field becomes 0.0.
        builder.registerTypeAdapter(double.class, new JsonDeserializer<Double>() {
            @Override
            public Double deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
                    throws JsonParseException {
                if (json.isJsonPrimitive()) {
                    return new Gson().fromJson(json, double.class);
                }
                return 0.0;
            }
        });


        builder.registerTypeAdapter(Episode.class, new JsonDeserializer<Episode>() {
            @Override
            public Episode deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
                    throws JsonParseException {
                boolean isArray = json.isJsonArray();

                // When the episode arrives as an array, only its first entry is kept, and an empty
                // array gives null.
                if (isArray) {
                    List<Episode> x = new Gson().fromJson(json, new TypeToken<List<Episode>>() {
                    }.getType());

                    if (x.isEmpty()) {
                        return null;
                    }

                    return x.get(0);
                } else {
                    return new Gson().fromJson(json, Episode.class);
                }
            }
        });
        builder.registerTypeAdapter(Duration.class, new JsonDeserializer<Duration>() {
            @Override
            public Duration deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
                    throws JsonParseException {
                boolean isObject = json.isJsonObject();

                // A non-object duration is read as a whole-number string and integer-divided by
                // 3600, so "7200" gives a runtime of 2 and "1800" gives 0. A non-numeric string
                // throws NumberFormatException, which the outer catch turns into a null result.
                if (isObject) {
                    return new Gson().fromJson(json, Duration.class);
                } else {
                    Duration duration = new Duration();
                    duration.setRuntime(Integer.parseInt(json.getAsString()) / 3600);
                    return duration;
                }

            }
        });
        // URL fields get this adapter only for MPX; a malformed URL is logged and leaves the field
        // null.
        if (isMpx) {
            builder.registerTypeAdapter(URL.class, new JsonDeserializer<URL>() {
                @Override
                public URL deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
                        throws JsonParseException {
                    try {
                        return new URL(json.getAsJsonPrimitive().getAsString());
                    } catch (MalformedURLException e) {
                        Timber.e(e, "Error on parse url");
                    }
                    return null;
                }
            });
        }
        Gson gson = builder.create();
        if (isMpx) {
            try {
                // MPX bodies need no type switch: the whole body maps to MPXFeedItem, and the
                // wrapper is built without a ContentType.
                final MPXFeedItem item = builder.create().fromJson(response, MPXFeedItem.class);
                return new GeneralContentWrapper(item, chanelId);
            } catch (Exception e) {
                Timber.e(e, "Error while parse response");
                return null;
            }
        } else {
            try {
                // The body is read with org.json only to find the type field. A missing type
                // throws JSONException and ends in the null return below.
                JSONObject jsonObject = new JSONObject(response);
                String type = jsonObject.getString("type");


                // Types not listed fall out of the switch and give null. video_playlist is read as
                // a video collection, and movie and series share TVShowItem but keep separate
                // content types.
                switch (type) {
                    case "video":
                        return new GeneralContentWrapper(gson.fromJson(jsonObject.toString(), VideoItem.class), chanelId, ContentType.VIDEO);
                    case "video_collection":
                        return new GeneralContentWrapper(gson.fromJson(jsonObject.toString(), VideoCollectionItem.class), chanelId, ContentType.VIDEO_COLLECTION);
                    case "video_playlist":
                        return new GeneralContentWrapper(gson.fromJson(jsonObject.toString(), VideoCollectionItem.class), chanelId, ContentType.VIDEO_COLLECTION);
                    case "gallery":
                        return new GeneralContentWrapper(gson.fromJson(jsonObject.toString(), GalleryItem.class), chanelId, ContentType.GALLERY);
                    case "channel":
                        return new GeneralContentWrapper(gson.fromJson(jsonObject.toString(), ChannelItem.class), chanelId, ContentType.CHANNEL);
                    case "movie":
                        return new GeneralContentWrapper(gson.fromJson(jsonObject.toString(), TVShowItem.class), chanelId, ContentType.MOVIE);
                    case "news":
                        return new GeneralContentWrapper(gson.fromJson(jsonObject.toString(), NewsItem.class), chanelId, ContentType.NEWS);
                    case "series":
                        return new GeneralContentWrapper(gson.fromJson(jsonObject.toString(), TVShowItem.class), chanelId, ContentType.SERIES);
                    case "special":
                        return new GeneralContentWrapper(gson.fromJson(jsonObject.toString(), SpecialItem.class), chanelId, ContentType.SPECIAL);
                    case "scheduled_item":
                        return new GeneralContentWrapper(gson.fromJson(jsonObject.toString(), ScheduledItem.class), chanelId, ContentType.SCHEDULED);

                }
            } catch (Exception e) {
                Timber.e(e, "Error while parsing " + response + "\n");
            }

            return null;
        }
    }

    /**
     * Shorthand for a NORMAL request with no target, so the listener receives null as target.
     */
    public void requestContent(final Instance instance, final String uri, final boolean isMpx, final boolean retry, final long chanelId) {
        requestContent(instance, uri, isMpx, retry, ContentService.RequestType.NORMAL, null, chanelId);
    }

    /**
     * Starts an asynchronous fetch of one item from uri. The result reaches callback.handleElement
     * with requestType and target passed through unchanged.
     */
    public void requestContent(final Instance instance, final String uri, final boolean isMpx, final boolean retry, final ContentService.RequestType requestType, final String target, final long chanelId) {
        HTTPService httpService = HTTPService.getInstance(context);

        ErrorHandlerStringRequest stringRequest = new ErrorHandlerStringRequest(Request.Method.GET, uri,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Parsing runs off the main thread, and onPostExecute then delivers the
                        // result, possibly null, on the main thread.
                        new AsyncTask<String, Void, GeneralContentWrapper>() {
                            @Override
                            protected GeneralContentWrapper doInBackground(String... params) {
                                return parseItem(params[0], isMpx, chanelId);
                            }

                            @Override
                            protected void onPostExecute(GeneralContentWrapper result) {
                                Timber.d("callback with parsed item: " + result);
                                callback.handleElement(result, requestType, target);
                            }
                        }.execute(response);
                    }
                }, new Response.ErrorListener() {
            // Retrying with retry set to false caps each call at two attempts. Errors that carry
            // no network response skip the retry and go straight to the shared handler.
            @Override
            public void onErrorResponse(VolleyError error) {


                // second try on server error
                if (error.networkResponse != null && error.networkResponse.statusCode >= 500 && retry)
                    requestContent(instance, uri, isMpx, false, requestType, target, chanelId);
                else
                    Utilities.handleVolleyError(instance, context, error, callback, uri);
            }
        }, context);
        // Tagging with the listener groups this request with the listener's other requests in the
        // Volley queue, where tag-based cancellation can find them.
        stringRequest.setTag(callback);
        httpService.addRequestToQueue(stringRequest, callback);
    }

    /**
     * Works like requestContent, but for a stored favorite: results always arrive as NORMAL with a
     * null target. A final failure also reaches the listener as a null element after
     * handleFavoriteError has run.
     */
    public void requestFavoriteContent(final String uri, final boolean isMpx, final FavoriteItem item, final boolean retry, final long chanelId) {
        HTTPService httpService = HTTPService.getInstance(context);

        ErrorHandlerStringRequest stringRequest = new ErrorHandlerStringRequest(Request.Method.GET, uri,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        new AsyncTask<String, Void, GeneralContentWrapper>() {
                            @Override
                            protected GeneralContentWrapper doInBackground(String... params) {
                                return parseItem(params[0], isMpx, chanelId);
                            }

                            @Override
                            protected void onPostExecute(GeneralContentWrapper result) {
                                Timber.d("callback with parsed item: " + result);
                                callback.handleElement(result, RequestType.NORMAL, null);
                            }
                        }.execute(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // second try on server error
                if (error.networkResponse != null && error.networkResponse.statusCode >= 500 && retry)
                    requestFavoriteContent(uri, isMpx, item, false, chanelId);
                else {
                    // The error is handled first, so a 403 has already removed the favorite before
                    // the listener hears of the failure.
                    handleFavoriteError(context, error, callback, item);

                    // Runs only when no retry was queued, so the listener gets a single null result.
                    callback.handleElement(null, RequestType.NORMAL, null);
                }
            }
        }, context);
        stringRequest.setTag(callback);
        httpService.addRequestToQueue(stringRequest, callback);
    }

    /**
     * Reacts to a failed favorite fetch by status: 403 drops the favorite from the local set, 200
     * and 304 do nothing, and any other status shows an alert if the body is JSON with a message
     * field. The listener's onNetworkError and the log entry follow in every case; when there was
     * no response, null is passed on.
     */
    private void handleFavoriteError(Context context, VolleyError error, NetworkErrorHandler netErrorCallback, FavoriteItem item) {
        Timber.d("handleFavoriteError: " + error);

        if (error.networkResponse != null)
            if (error.networkResponse.statusCode == 403) {
                Timber.d("content denied for anonymus, remove fav");
                new FavoriteService(context, new FavoriteServiceListener() {
                    @Override
                    public void handleAuthError() {

                    }

                    @Override
                    public void handleSuccess(FavoriteService.FavoriteAction action, String id) {

                    }

                    @Override
                    public void handleFailure(FavoriteService.FavoriteAction action, String id) {

                    }

                    @Override
                    public void myFavoritesStored() {

                    }

                    @Override
                    public void onNetworkError(NetworkResponse networkResponse) {

                    }
                });
                FavoriteService.removeFavorite(item);
            } else if (error.networkResponse.statusCode == 200 || error.networkResponse.statusCode == 304) {
                // success statuses need no alert
            } else {
                String message = "";
                try {
                    message = new String(error.networkResponse.data, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    Timber.e(e, "Error on handleFavoriteError");
                }

                try {
                    // A body that is not JSON, or JSON without a message field, is only logged and
                    // shows no alert.
                    final JSONObject json = new JSONObject(message);
                    if (json.has("message"))
                        Utilities.showAlertDialog(context,
                                "Invalid status code: " + String.valueOf(error.networkResponse.statusCode),
                                json.getString("message"));

                } catch (JSONException e) {
                    Timber.e(e, "Error on handleFavoriteError");
                }
            }

        netErrorCallback.onNetworkError(error.networkResponse);
        // A network time of 0 is logged as "?ms", and a missing message as "Unknown error".
        @SuppressWarnings("deprecation")
        final Object networkTime = error.getNetworkTimeMs() == 0 ? "?ms" : error.getNetworkTimeMs();
        final Object message = error.getMessage() == null ? "Unknown error" : error.getMessage();
        Timber.e(error, "Network time: " + networkTime + " error: " + message);
    }

    /**
     * Fetches the first element of a feed and reports it as FEED_FIRST with firstHash as target.
     * For MPX, a single exclusive-feed URL under key 0 is used, and nothing is requested if the
     * instance has none. Otherwise UrlBuilder yields one URL per channel from the feed meta.
     */
    public void requestFeedFirstElements(final Instance instance, final String firstHash, final FeedMeta meta, final boolean isMpx, final boolean retry, final long channelId) {
        final Map<Long, String> url = new HashMap<>();
        if (isMpx) {
            if (!instance.hasExclusiveMpxFeed())
                return;

            url.put(0L, UrlBuilder.getExclusiveMpxFeedUrl(instance, null, null, 0, 1, 0));
        } else {
            url.putAll(UrlBuilder.getContentURL(Arrays.asList(channelId), instance, 1, "0", meta.getTypes(), null, meta.getSearch(), meta.getExcludes(), meta.getSortBy(), meta.getSortOrder()));
        }

        // Shared by every response of this call and keyed by channel; it fills as the responses
        // arrive.
        final Map<Long, List<GeneralContentWrapper>> items = new HashMap<>();
        for (final long channel : url.keySet()) {
            HTTPService httpService = HTTPService.getInstance(context);

            ErrorHandlerStringRequest stringRequest = new ErrorHandlerStringRequest(Request.Method.GET, url.get(channel),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            new AsyncTask<String, Void, GeneralContentWrapper>() {

                                @Override
                                protected GeneralContentWrapper doInBackground(String... params) {
                                    items.put(channel, FeedService.parseItems(params[0], isMpx, false, null, channel));
                                    // Only the response that completes the map picks a result:
                                    // channels are walked in ascending id order, and the first
                                    // non-empty list gives its first item. Earlier responses
                                    // deliver null. With channels 5 and 9, the first reply yields
                                    // null, and the second yields channel 5's first item, or
                                    // channel 9's if 5 returned nothing.
                                    if (items.size() == url.keySet().size()) {
                                        Set<Long> tree = new TreeSet<>(items.keySet());
                                        for (long id : tree) {
                                            if (items.get(id).size() != 0) {
                                                return items.get(id).get(0);
                                            }
                                        }
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(GeneralContentWrapper result) {
                                    callback.handleElement(result, RequestType.FEED_FIRST, firstHash);
                                }
                            }.execute(response);
                        }
                    }, new Response.ErrorListener() {
                // A retry calls the whole method again, which reissues the request for every
                // channel with retry off.
                @Override
                public void onErrorResponse(VolleyError error) {

                    // second try on server error
                    if (error.networkResponse != null && error.networkResponse.statusCode >= 500 && retry)
                        requestFeedFirstElements(instance, firstHash, meta, isMpx, false, channelId);
                    else
                        Utilities.handleVolleyError(instance, context, error, callback, url.get(channel));
                }
            }, context);
            stringRequest.setTag(callback);
            httpService.addRequestToQueue(stringRequest, callback);
        }
    }
}
