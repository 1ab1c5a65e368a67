/*
 * Loads the list of active countries with one uncached GET request and hands it to a listener.
 */
package com.draratro.axnmobile.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;
import com.draratro.axnmobile.model.Country;
import com.draratro.axnmobile.model.ErrorHandlerStringRequest;
import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.ui.util.NetworkErrorHandler;
import com.draratro.axnmobile.utils.UrlBuilder;
import com.draratro.axnmobile.utils.Utilities;

import java.util.List;

import timber.log.Timber;

public class CountryListServices {


    /**
     * Gson target for the response body; only the activeCountries field is read.
     */
    @SuppressWarnings("unused")
    public class Data {
        public List<Country> activeCountries;
    }

    public interface Listener extends NetworkErrorHandler {
        void success(List<Country> countries);
    }

    /**
     * The listener is told about success. On failure the error handler is given the listener,
     * which hears of the errors that the handler does not classify itself.
     */
    public static void getCountry(final Context context, final Listener callback) {
        final String url = UrlBuilder.getCountryListUrl(context);
        HTTPService httpService = HTTPService.getInstance(context);
        ErrorHandlerStringRequest stringRequest = new ErrorHandlerStringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Timber.d("getCountry response: " + response);
                        // Parsing happens in the Volley response callback. A body without
                        // activeCountries gives the listener null.
                        Data data = new GsonBuilder().create().fromJson(response, Data.class);

                        callback.success(data.activeCountries);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors go to the shared handler with the instance from
                // HomeActivity.getInstance(), not with one supplied by the caller.
                Utilities.handleVolleyError(HomeActivity.getInstance(), context, error, callback, url);
            }
        }, context);
        // Caching is turned off, so every call goes to the network instead of reusing a stored
        // response.
        stringRequest.setTag(callback).setShouldCache(false);
        httpService.addRequestToQueue(stringRequest, callback);
    }
}
