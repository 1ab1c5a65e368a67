/*
 * Turns a JSON response into a set of BaseFilter objects: each element of the "items" array is
 * mapped by Gson, and an optional "lastModified" field is only logged. A parse failure yields an
 * empty set rather than an exception.
 */
package com.draratro.axnmobile.services;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.draratro.axnmobile.model.AppJsonModels.BaseFilter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class FilterService {

    private static final String LOGTAG = "axn-filterservice";

    private Context context;
    private FilterServiceListener callback;

    public FilterService(FilterServiceListener callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    private Set<BaseFilter> parseItems(String response) {
        Timber.d("Parse schedule response (" + response.length() + ")");
        Gson gson = new GsonBuilder().create();
        try {
            JSONObject jsonResponse = new JSONObject(response);
            if (jsonResponse.has("lastModified")) {
                Date date = new Date();
                // lastModified holds seconds as a string; multiplying by 1000 gives the
                // milliseconds Date expects, e.g. "120" becomes 120000. A non-numeric value throws
                // NumberFormatException, which the JSONException catch below does not handle.
                date.setTime(Long.parseLong(jsonResponse.getString("lastModified")) * 1000);
                Timber.d("lastModified: " + new SimpleDateFormat().format(date));
            }
            JSONArray array = jsonResponse.getJSONArray("items");
            // A HashSet drops elements that BaseFilter's equals treats as the same, so the count
            // logged below can be smaller than the array length.
            Set<BaseFilter> list = new HashSet<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(gson.fromJson(array.get(i).toString(), BaseFilter.class));
            }
            Timber.d(list.size() + " filter items parsed");
            return list;
        } catch (JSONException e) {
            Timber.e(e, "Error on parseItems");
        }
        return new HashSet<>();
    }
}
