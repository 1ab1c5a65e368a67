/*
 * Fetches schedule data over HTTP through the HTTPService queue and hands parsed ScheduleItem
 * lists to the ScheduleServiceListener given at construction. Each of the four request methods
 * builds a URL with UrlBuilder and wraps it in an ErrorHandlerStringRequest. On success it parses
 * the JSON body in an AsyncTask, so parsing runs off the main thread, and then calls
 * scheduleServiceCallback with the channel id from the request. On a response of 500 or more with
 * the retry flag set, a method calls itself once more with the flag cleared; every other failure
 * goes to Utilities.handleVolleyError. parseItems is the shared parser.
 */
package com.draratro.axnmobile.services;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.draratro.axnmobile.model.AppJsonModels.ScheduleItem;
import com.draratro.axnmobile.model.ErrorHandlerStringRequest;
import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.utils.UrlBuilder;
import com.draratro.axnmobile.utils.Utilities;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ScheduleService {

    /**
     * The listener that receives every result; it is also passed to the queue with each request
     * and to the error handler.
     */
    private ScheduleServiceListener fragment;
    /**
     * Context used to build and queue requests and for error handling.
     */
    private Context context;

    /**
     * The listener argument is stored as the result receiver; nothing else happens until a request
     * method is called.
     */
    public ScheduleService(final ScheduleServiceListener activity, Context context) {
        this.fragment = activity;
        this.context = context;
    }

    /**
     * Requests the personal schedule of a channel, bypassing the response cache.
     *
     * @param channelId      channel to request
     * @param disableCaching whether the url should break the server cache
     * @param time           whether to retry once on a server error
     */
    public void getMySchedule(final long channelId, final boolean disableCaching, final boolean time) {
        // disableCaching is passed only into the URL; the Volley-side cache is switched off
        // separately further down, on every call.
        final String url = UrlBuilder.getMyScheduleUrl(String.valueOf(channelId), disableCaching);

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String scheduleJson) {
                Timber.d("My schedule response: " + scheduleJson);

                // doInBackground parses on a worker thread and onPostExecute delivers on the main
                // thread. A JSONException during parsing yields an empty list, so the listener is
                // still called.
                new AsyncTask<String, Void, ArrayList<ScheduleItem>>() {
                    @Override
                    protected ArrayList<ScheduleItem> doInBackground(String... params) {
                        return parseItems(params[0], channelId);
                    }

                    @Override
                    protected void onPostExecute(ArrayList<ScheduleItem> items) {
                        // Send schedule items to fragment that requested
                        fragment.scheduleServiceCallback(channelId, items);
                    }
                }.execute(scheduleJson);
            }
        };

        Response.ErrorListener callback = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Only responses with a status of 500 or more are retried. Timeouts and connection
                // failures have no networkResponse and, like 4xx responses, go straight to the
                // error handler.
                if (error.networkResponse != null && error.networkResponse.statusCode >= 500) {
                    // Example: a 503 with time true re-issues the same request with time false. If
                    // that also returns 503, the second pass skips this branch and reports the
                    // error.
                    if (time) {
                        // Try again just this once
                        getMySchedule(channelId, disableCaching, false);
                        return;
                    }
                }

                Utilities.handleVolleyError(HomeActivity.getInstance(), context, error, fragment, url);
            }
        };

        ErrorHandlerStringRequest request = new ErrorHandlerStringRequest(Request.Method.GET, url, listener, callback, context);
        // Unlike the other three methods, this request is tagged with the listener and kept out of
        // Volley's response cache.
        request.setTag(fragment).setShouldCache(false);
        HTTPService.getInstance(context).addRequestToQueue(request, fragment);
    }

    /**
     * Returns whole-day schedule
     *
     * @param day       day to request
     * @param channelId channel to request
     * @param time      whether to retry once on a server error
     */
    public void getSchedule(final Date day, final long channelId, final boolean time) {

        final String url = UrlBuilder.getWholeDayScheduleUrl(day, channelId);

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String scheduleJson) {

                new AsyncTask<String, Void, ArrayList<ScheduleItem>>() {
                    @Override
                    protected ArrayList<ScheduleItem> doInBackground(String... params) {
                        return parseItems(params[0], channelId);
                    }

                    @Override
                    protected void onPostExecute(ArrayList<ScheduleItem> items) {
                        // Send schedule items to fragment that requested
                        fragment.scheduleServiceCallback(channelId, items);
                    }
                }.execute(scheduleJson);
            }
        };

        Response.ErrorListener callback = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.networkResponse != null && error.networkResponse.statusCode >= 500) {
                    if (time) {
                        // Try again just this once
                        getSchedule(day, channelId, false);
                        return;
                    }
                }

                Utilities.handleVolleyError(HomeActivity.getInstance(), context, error, fragment, url);
            }
        };

        ErrorHandlerStringRequest request = new ErrorHandlerStringRequest(Request.Method.GET, url, listener, callback, context);
        HTTPService.getInstance(context).addRequestToQueue(request, fragment);
    }

    /**
     * Delivers through the same scheduleServiceCallback as the other methods, so a listener that
     * issues several kinds of request gets them all on one method, keyed only by channel id.
     */
    public void getNowPlaying(final long channelId, final boolean time) {

        final String url = UrlBuilder.getNowPlayingUrl(channelId);

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String scheduleJson) {

                new AsyncTask<String, Void, ArrayList<ScheduleItem>>() {
                    @Override
                    protected ArrayList<ScheduleItem> doInBackground(String... params) {
                        return parseItems(params[0], channelId);
                    }

                    @Override
                    protected void onPostExecute(ArrayList<ScheduleItem> items) {
                        fragment.scheduleServiceCallback(channelId, items);
                    }
                }.execute(scheduleJson);
            }
        };

        Response.ErrorListener callback = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.statusCode >= 500) {
                    if (time) {
                        getNowPlaying(channelId, false);
                        return;
                    }
                }

                Utilities.handleVolleyError(HomeActivity.getInstance(), context, error, fragment, url);
            }
        };

        ErrorHandlerStringRequest request = new ErrorHandlerStringRequest(Request.Method.GET, url, listener, callback, context);
        HTTPService.getInstance(context).addRequestToQueue(request, fragment);
    }

    /**
     * programId only feeds the URL; as with the other requests, the channel id stamped onto the
     * parsed items comes from channelId.
     */
    public void requestRelatedScheduledItems(final String programId, final long channelId, final boolean time) {

        final String url = UrlBuilder.getRelatedScheduleUrl(programId, channelId);

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String relatedResult) {

                new AsyncTask<String, Void, ArrayList<ScheduleItem>>() {
                    @Override
                    protected ArrayList<ScheduleItem> doInBackground(String... params) {
                        return parseItems(params[0], channelId);
                    }

                    @Override
                    protected void onPostExecute(ArrayList<ScheduleItem> items) {
                        fragment.scheduleServiceCallback(channelId, items);
                    }
                }.execute(relatedResult);
            }
        };

        Response.ErrorListener callback = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.networkResponse != null && error.networkResponse.statusCode >= 500) {
                    if (time) {
                        // Try again just this once
                        requestRelatedScheduledItems(programId, channelId, false);
                        return;
                    }
                }

                Utilities.handleVolleyError(HomeActivity.getInstance(), context, error, fragment, url);
            }
        };

        ErrorHandlerStringRequest request = new ErrorHandlerStringRequest(Request.Method.GET, url, listener, callback, context);
        HTTPService.getInstance(context).addRequestToQueue(request, fragment);
    }

    /**
     * Builds a Gson with two adapters, reads the items array out of the response object, and turns
     * each element into a ScheduleItem with the given channel id and its name filled in. A
     * response that is not a JSON object or lacks an items array throws JSONException, which is
     * logged and turned into an empty list.
     */
    private ArrayList<ScheduleItem> parseItems(String response, long channelId) {

        Timber.d("Parse schedule response (" + response.length() + ")");
        GsonBuilder gb = new GsonBuilder();
        gb.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
                // Dates arrive as seconds and are scaled to milliseconds; for example, 1500
                // becomes 1500000 ms.
                long date = json.getAsJsonPrimitive().getAsLong() * 1000;
                return new Date(date);
            }
        });

        gb.registerTypeAdapter(double.class, new JsonDeserializer<Double>() {
            @Override
            public Double deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                    throws JsonParseException {
                // An empty string where a double is expected becomes 0 instead of a parse error;
                // any other value goes through a plain Gson with default handling.
                if (json.isJsonPrimitive() && json.getAsJsonPrimitive().getAsString().equals("")) {
                    return 0d;
                }
                Gson gson = new Gson();
                return gson.fromJson(json, double.class);
            }
        });

        try {
            JSONObject schedulePage = new JSONObject(response);

            // lastModified is only logged, after being converted from seconds like the item dates;
            // it does not affect the result.
            if (schedulePage.has("lastModified")) {
                java.util.Date lastModified = new java.util.Date();
                lastModified.setTime(Long.parseLong(schedulePage.getString("lastModified")) * 1000);

                SimpleDateFormat sdf = new SimpleDateFormat();
                Timber.d("lastModified: " + sdf.format(lastModified));
            }

            // The Gson is created only once the response has parsed as an object, and it is reused
            // for every item.
            Gson gson = gb.create();
            JSONArray scheduleJsonArray = schedulePage.getJSONArray("items");

            ArrayList<ScheduleItem> items = new ArrayList<>();
            for (int i = 0; i < scheduleJsonArray.length(); ++i) {

                // Each element is turned back into a string for Gson, so org.json does the outer
                // parse and Gson does the per-item mapping.
                ScheduleItem scheduleItem = gson.fromJson(scheduleJsonArray.get(i).toString(), ScheduleItem.class);
                // Channel id and name are set from the request, overriding whatever Gson mapped
                // for them.
                scheduleItem.setChannelId(channelId);
                scheduleItem.setChannelName(Utilities.getChannelNameById(channelId));
                items.add(scheduleItem);
            }

            Timber.d(items.size() + " schedule items parsed");
            return items;

        } catch (JSONException e) {
            Timber.e(e, "Error on parse schedule response");
        }
        return new ArrayList<>();
    }

}
