/*
 * Wraps one shared Volley request queue, built on an OkHttp stack, behind a synchronized
 * singleton. Callers enqueue through addRequestToQueue, which first asks NetworkStatusService
 * whether a connection exists. If one does, the request is enqueued with a fixed retry policy; if
 * not, the caller's handler is told the request failed.
 */
package com.draratro.axnmobile.services;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.Volley;
import com.draratro.axnmobile.ui.util.NetworkErrorHandler;
import com.draratro.axnmobile.utils.OkHttpStack;

import timber.log.Timber;

public class HTTPService {

    private static final String LOGTAG = "axn-httpservice";

    private RequestQueue queue;
    private Context context;
    private static HTTPService instance;

    private HTTPService(Context context){
        this.context = context;
        queue = getRequestQueue();
    }

    public static synchronized HTTPService getInstance(final Context context){
        if(instance == null){
            instance = new HTTPService(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (queue == null) {
            // Uses the application context, so the queue is not tied to the lifetime of the
            // caller's context.
            queue = Volley.newRequestQueue(context.getApplicationContext(), new OkHttpStack());
        }
        return queue;
    }

    public <T> void addRequestToQueue(Request<T> req, NetworkErrorHandler callback){
        NetworkStatusService netService = NetworkStatusService.getInstance(this.context);
        if (netService.isConnected()) {
            Timber.d("Request added: " + req.getUrl());
            // Each attempt waits up to 15000 ms; the retry count and backoff multiplier use
            // Volley's defaults.
            int socketTimeout = 15000;// 15 seconds
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            req.setRetryPolicy(policy);
            getRequestQueue().add(req);
        } else {
            Timber.d("Cannot add request, because no connection...");
            // When offline, nothing is queued and the handler gets a null response. With a null
            // handler, the failure is only logged.
            if (callback != null) {
                callback.onNetworkError(null);
            }
        }
    }

    /**
     * Cancels every queued request that carries this tag, e.g. all requests tagged with one
     * listener.
     */
    public <T> void cancelRequestbyTag(Object tag){
        getRequestQueue().cancelAll(tag);
        Timber.d("Request canceled: " + tag);
    }

    public void clearCache(){
        getRequestQueue().getCache().clear();
    }
}
