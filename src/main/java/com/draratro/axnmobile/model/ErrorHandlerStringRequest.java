/*
 * Volley string request that adds optional device id and API key headers and sets its own cache
 * lifetimes on successful responses. The constructors decide which of deviceId and apiKey are set,
 * and getHeaders sends only the non-null ones. parseNetworkResponse turns 200 and 304 into a
 * cached string result. When memory runs out it clears the HTTPService cache and falls back to the
 * parent's parse. Any other status becomes a VolleyError, and 404s are also reported to
 * Crashlytics.
 */
package com.draratro.axnmobile.model;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.draratro.axnmobile.services.HTTPService;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Wrapper class for StringRequest, handles 404/other error statuscodes & adds deviceId or other custom headers to request
 */
public class ErrorHandlerStringRequest extends StringRequest
{
    /**
     * Used here only to reach HTTPService when parsing runs out of memory.
     */
    private Context context;
    private String deviceId;
    private String apiKey;

    public ErrorHandlerStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Context context)
    {
        super(method, url, listener, errorListener);
        this.context = context;
    }

    public ErrorHandlerStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Context context)
    {
        super(url, listener, errorListener);
        this.context = context;
    }

    public ErrorHandlerStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String deviceId, Context context)
    {
        super(method, url, listener, errorListener);
        this.deviceId = deviceId;
        this.context = context;
    }

    public ErrorHandlerStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String deviceId, Context context)
    {
        super(url, listener, errorListener);
        this.deviceId = deviceId;
        this.context = context;
    }

    /**
     * Only this constructor sets apiKey, and no constructor sets both apiKey and deviceId.
     */
    public ErrorHandlerStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Context context, String apiKey)
    {
        super(method, url, listener, errorListener);
        this.context = context;
        this.apiKey = apiKey;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError 
    {
        // Builds a fresh map instead of extending the parent's headers, so the request carries
        // only these keys, or none when both fields are null.
        HashMap<String, String> map = new HashMap<>();
        if(deviceId != null)
        {
            Timber.d("Device id "+deviceId+" added to request header");
            map.put("deviceid", deviceId);
        }
        if(apiKey != null)
        {
            map.put("Api-Key", apiKey);
            Timber.d("Api key added to the request header");
        }
        return map;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response)
    {
        Timber.d((String)response.headers.get("Request URL")+" response status code: "+response.statusCode);
        // A 304 is handled like a 200: its body is cached and delivered to the listener as the
        // result.
        if(response.statusCode == 200 || response.statusCode == 304)
        {
            try
            {
                Cache.Entry cache;
                // Starts from the server's cache headers when they parse, but the TTL values set
                // below replace whatever those headers gave.
                cache = HttpHeaderParser.parseCacheHeaders(response);
                if(cache == null)
                    cache = new Cache.Entry();

                long now = System.currentTimeMillis();

                // Volley serves a cached entry without a network call until softTtl passes, serves
                // it while refreshing until ttl passes, and refetches after that. With these
                // values a response is fresh for 3 minutes and usable for 24 hours. The products,
                // 86,400,000 and 180,000 ms, fit in an int.
                long ttlInMs = 1000 * 60 * 60 * 24; // cache for 24 hours
                long softTtlInMs = 1000 * 60 * 3; // cache for 3 minutes

                cache.data = response.data;
                cache.softTtl = now + softTtlInMs;
                cache.ttl = now + ttlInMs;

                String headerValue;
                headerValue = response.headers.get("Date");
                if (headerValue != null)
                    cache.serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);

                headerValue = response.headers.get("Last-Modified");
                if (headerValue != null)
                    cache.lastModified = HttpHeaderParser.parseDateAsEpoch(headerValue);

                cache.responseHeaders = response.headers;

                String parsed = null;

                try
                {
                    // Decodes with the charset from Content-Type; an unsupported charset falls
                    // back to the platform default charset.
                    parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

                }
                catch (UnsupportedEncodingException e)
                {
                    parsed = new String(response.data);
                }

                return Response.success(parsed, cache);
            }
            catch (OutOfMemoryError e)
            {
                Timber.e(e, "Out of memory while parsing network response");
                // out of memory error while chewing through responses, free some memory
                HTTPService.getInstance(context).clearCache();

                return super.parseNetworkResponse(response);
            }
        }

        // http error, 404s are also reported to Crashlytics
        Timber.e("Error, statuscode: "+response.statusCode);
        // The null check lets this run when Crashlytics was never initialized.
        if(Crashlytics.getInstance() != null && response.statusCode == 404)
            Crashlytics.getInstance().core.logException(new Throwable("HTTP 404 error for URL: "+getUrl()));

        return Response.error(new VolleyError(response));
    }
}
