/*
 * Requests the required app version from the version-check URL and passes the parsed result, or a
 * failure, to a listener.
 */
package com.draratro.axnmobile.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.draratro.axnmobile.model.ErrorHandlerStringRequest;
import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.ui.util.NetworkErrorHandler;
import com.draratro.axnmobile.utils.UrlBuilder;
import com.draratro.axnmobile.utils.Utilities;

import timber.log.Timber;

public class VersionCheckServices {

    /**
     * Gson fills version and lastModified from the matching fields of the response JSON.
     */
    public class Data {
        public int version;
        public long lastModified;
    }

    public interface Listener extends NetworkErrorHandler {
        public void requiredVersion(Data data);
        public void error();
    }

    /**
     * setShouldCache(false) makes each call go to the server instead of using a cached response.
     * On failure, the shared error handler runs first and then callback.error; requiredVersion is
     * not called.
     */
    public static void getVersion(final Context context, final Listener callback) {
        final String url = UrlBuilder.getVersionCheckUrl(context);
        Request<?> request = new ErrorHandlerStringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Timber.d("getVersion response: "+response);

                Gson gson = new GsonBuilder().create();
                Data data = gson.fromJson(response, Data.class);
                callback.requiredVersion(data);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utilities.handleVolleyError(HomeActivity.getInstance(), context, error, null, url);
                callback.error();
            }
        }, context)
                .setTag(callback)
                .setShouldCache(false);

        HTTPService.getInstance(context).addRequestToQueue(request, callback);
    }
}
