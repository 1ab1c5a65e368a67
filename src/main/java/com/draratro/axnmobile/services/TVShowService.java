/*
 * Fetches the TV shows for a channel, optionally filtered by genres and a search term, as a Volley
 * request queued through HTTPService. requestContent builds the URL, skips it when it equals the
 * previous one, and queues a string request. The response is parsed into TVShowItem objects on a
 * background thread and delivered to the listener, with the channel id, on the main thread. Server
 * errors (status 500 or above) are retried once, and other errors go to
 * Utilities.handleVolleyError.
 */
package com.draratro.axnmobile.services;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.draratro.axnmobile.model.AppJsonModels.BaseFilter;
import com.draratro.axnmobile.model.AppJsonModels.TVShowItem;
import com.draratro.axnmobile.model.ErrorHandlerStringRequest;
import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.utils.UrlBuilder;
import com.draratro.axnmobile.utils.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Service to get TV shows. This is a asynchronous call! Use the callback.
 */
public class TVShowService {
    private Context context;

    /**
     * Receives the parsed shows and the errors, and is also set as the request tag.
     */
    private TVShowServiceListener fragment;
    /**
     * URL of the most recent request. It is cleared only for the server-error retry, so after a
     * success the same URL stays blocked until a different one is requested.
     */
    private String lastUrl = null;

    public TVShowService(Context context, TVShowServiceListener listener) {
        this.context = context;
        this.fragment = listener;
    }

    /**
     * Returns false when there is no HomeActivity instance or the URL repeats the last one, and
     * true once the request is queued. The shows themselves arrive later through the listener.
     */
    public boolean requestContent(final long channelId, final List<BaseFilter> genres, final String term, final boolean shouldRetryAfterServerError) {
        if (HomeActivity.getInstance() == null) {
            return false;
        }

        final String url = UrlBuilder.getTVShowsUrl(channelId, genres, term);

        // the same url is not requested twice in a row
        if (lastUrl != null && lastUrl.equals(url)) {
            return false;
        }

        // Set before the request is sent, so it counts even if that request later fails,
        // except that it is cleared for the one retry after a server error.
        lastUrl = url;

        Request<?> tvShowRequest = new ErrorHandlerStringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {

                // Parsing runs in doInBackground off the main thread; onPostExecute then calls the
                // listener on the main thread.
                new AsyncTask<String, Void, ArrayList<TVShowItem>>() {
                    @Override
                    protected ArrayList<TVShowItem> doInBackground(String... params) {
                        return parseItems(response);
                    }

                    @Override
                    protected void onPostExecute(final ArrayList<TVShowItem> result) {
                        fragment.handleTVShows(result, channelId);
                    }
                }.execute(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The retry passes false, so each call retries at most once. Errors without a
                // networkResponse, such as connection failures, are never retried.
                if (error.networkResponse != null && error.networkResponse.statusCode >= 500 && shouldRetryAfterServerError) {
                    lastUrl = null;
                    requestContent(channelId, genres, term, false);
                } else {
                    Utilities.handleVolleyError(HomeActivity.getInstance(), context, error, fragment, url);
                }
            }
        }, context).setTag(fragment);

        HTTPService.getInstance(context).addRequestToQueue(tvShowRequest, fragment);
        return true;
    }

    /**
     * Never returns null: on a JSON error it returns the items parsed before the error, which may
     * be none.
     */
    private ArrayList<TVShowItem> parseItems(final String pContent) {
        Timber.d("Parse TVShow response (" + pContent.length() + ")");

        ArrayList<TVShowItem> documentationsList = new ArrayList<TVShowItem>();

        try {
            JSONObject response = new JSONObject(pContent);

            if (response.has("lastModified")) {
                // lastModified is read as seconds and multiplied by 1000 for Date. It is only
                // logged.
                long lastModifiedLong = Long.parseLong(response.getString("lastModified"));
                Date date = new Date();
                date.setTime(lastModifiedLong * 1000);

                SimpleDateFormat sdfDate = new SimpleDateFormat();
                Timber.d("lastModified: " + sdfDate.format(date));
            }

            JSONArray items = response.getJSONArray("showList");

            for (int i = 0; i < items.length(); i++) {


                // parse item:
                String json = items.get(i).toString();
                // Each entry is turned back into a JSON string and then mapped to TVShowItem with
                // Gson.
                documentationsList.add(new Gson().fromJson(json, TVShowItem.class));
            }

            Timber.d(documentationsList.size() + " tvshow items parsed");
        } catch (JSONException e) {
            Timber.e(e,"Error on parse tv show response");
        }

        return documentationsList;
    }
}
