/*
 * Fetches content related to one item and hands it to a listener in batches. The constructor
 * builds a FeedMeta holding the item's tags, a newest-first sort and five content types for the
 * item's channel. The two request methods then choose URLs according to the item's source, content
 * API or MPX. createRequest downloads each URL, parses it on a background thread and reports the
 * list with a flag naming the request that produced it. One request method can therefore call the
 * listener several times, once per URL.
 */
package com.draratro.axnmobile.services;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.draratro.axnmobile.SonyMobileApplication;
import com.draratro.axnmobile.model.AppJsonModels.FeedPage;
import com.draratro.axnmobile.model.ContentJsonModels.FeedMeta;
import com.draratro.axnmobile.model.ErrorHandlerStringRequest;
import com.draratro.axnmobile.model.GeneralContentWrapper;
import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.utils.UrlBuilder;
import com.draratro.axnmobile.utils.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RelatedContentService {

    /**
     * Tells the listener which query a batch came from: OWN_TYPE_RESPONSE for the same-type query,
     * GENERAL_TYPE_RESPONSE for the mixed-type or MPX query.
     */
    public enum ResponseFlag {
        OWN_TYPE_RESPONSE,
        GENERAL_TYPE_RESPONSE,
        SCHEDULED_TYPE_RESPONSE
    }

    private Context context;
    private RelatedContentServiceListener callback;
    private FeedMeta meta;
    private GeneralContentWrapper item;

    public RelatedContentService(RelatedContentServiceListener callback, GeneralContentWrapper item) {

        this.callback = callback;
        this.context = SonyMobileApplication.getContext();
        this.item = item;

        List<String> types = new ArrayList<>();
        types.add(FeedService.ContentType.VIDEO.getLabel());
        types.add(FeedService.ContentType.NEWS.getLabel());
        types.add(FeedService.ContentType.GALLERY.getLabel());
        types.add(FeedService.ContentType.SERIES.getLabel());
        types.add(FeedService.ContentType.MOVIE.getLabel());

        // Keyed by the item's channel ID as a string, e.g. channel 7 maps "7" to the five labels
        // above.
        Map<String, List<String>> typesMap = new HashMap<>();
        typesMap.put(String.valueOf(item.getChannelID()), types);

        FeedPage feedPage = new FeedPage();
        feedPage.setContentTypes(typesMap);

        // Sorts by creation date, descending, and filters by the item's tags; initFeedMeta runs
        // here, once, before any request method reads the meta.
        this.meta = new FeedMeta(
                FeedService.SortBy.CREATED,
                "DESC",
                this.item.getTags(),
                null,
                feedPage);
        this.meta.initFeedMeta();
    }

    /**
     * A content-API item gets two queries, one limited to its own content type and one over all
     * meta types, so the listener sees both flags. An MPX item gets only the general query, and
     * only when HomeActivity reports an exclusive MPX feed. Otherwise, or when HomeActivity has no
     * instance, no request is sent and the listener is never called.
     */
    public void requestTwoTypeRelatedContent(long currentChannelId) {

        if (HomeActivity.getInstance() != null) {
            if (this.item.isContentApi()) {
                // The own-type query passes 6 where the general query passes 21, in the same
                // argument position.
                for (String contentUrl : UrlBuilder.getContentURL(
                        Collections.singletonList(currentChannelId), HomeActivity.getInstance(), 6, "0",
                        Arrays.asList(this.item.getContentType()), null, meta.getSearch(), meta.getExcludes(),
                        meta.getSortBy(), meta.getSortOrder()).values()) {
                    createRequest(contentUrl, ResponseFlag.OWN_TYPE_RESPONSE, false, currentChannelId);
                }
                for (String contentUrl : UrlBuilder.getContentURL(
                        Collections.singletonList(currentChannelId), HomeActivity.getInstance(), 21, "0",
                        meta.getTypes(), null, meta.getSearch(), meta.getExcludes(),
                        meta.getSortBy(), meta.getSortOrder()).values()) {
                    createRequest(contentUrl, ResponseFlag.GENERAL_TYPE_RESPONSE, false, currentChannelId);
                }
            } else {
                if (this.item.isMpx()) {
                    if (HomeActivity.getInstance() != null && HomeActivity.getInstance().hasExclusiveMpxFeed()) {
                        // There is an own MPX category
                        createRequest(UrlBuilder.getExclusiveMpxFeedUrl(HomeActivity.getInstance(), null, this.item.getTags(), 0, 21, currentChannelId), ResponseFlag.GENERAL_TYPE_RESPONSE, true, currentChannelId);
                    }
                }
            }
        }
    }

    /**
     * Issues only the general query. Unlike the two-type method, an MPX item without an exclusive
     * feed gets an immediate empty list, so the listener is still answered. An item that uses
     * neither the content API nor MPX gets nothing.
     */
    public void requestSingleRelatedContent(long currentChannelId) {
        if (HomeActivity.getInstance() != null) {
            if (this.item.isContentApi()) {
                // multiple calls for multiple channels
                for (String contentUrl : UrlBuilder.getContentURL(
                        Collections.singletonList(currentChannelId), HomeActivity.getInstance(), 21, "0",
                        meta.getTypes(), null, meta.getSearch(),
                        meta.getExcludes(), meta.getSortBy(),  meta.getSortOrder()).values()) {
                    createRequest(contentUrl, ResponseFlag.GENERAL_TYPE_RESPONSE, false, currentChannelId);
                }
            } else {
                if (this.item.isMpx()) {
                    if (HomeActivity.getInstance().hasExclusiveMpxFeed()) {
                        // There is an own MPX category
                        createRequest(UrlBuilder.getExclusiveMpxFeedUrl(HomeActivity.getInstance(), null, this.item.getTags(), 0, 21, currentChannelId), ResponseFlag.GENERAL_TYPE_RESPONSE, true, currentChannelId);
                    } else {
                        // do nothing with current MPX category
                        callback.handleRelatedElements(new ArrayList<>(), ResponseFlag.GENERAL_TYPE_RESPONSE);
                    }
                }
            }
        }
    }

    /**
     * Each call makes one GET request tagged with the listener, so cancelling by that listener's
     * tag stops all of them at once.
     */
    private void createRequest(final String url, final ResponseFlag responseFlag, final boolean isMpx, final long channelId) {
        ErrorHandlerStringRequest request = new ErrorHandlerStringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Parsing runs in an AsyncTask, off the main thread; onPostExecute then delivers
                // the items on the main thread.
                new AsyncTask<String, Void, ArrayList<GeneralContentWrapper>>() {
                    @Override
                    protected ArrayList<GeneralContentWrapper> doInBackground(String... params) {
                        return FeedService.parseItems(params[0], isMpx, true, meta, channelId);
                    }

                    @Override
                    protected void onPostExecute(ArrayList<GeneralContentWrapper> items) {
                        callback.handleRelatedElements(items, responseFlag);
                    }
                }.execute(response);
            }
        },
                new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures go to the shared Volley error handler with the listener and URL; no
                // handleRelatedElements call follows.
                Utilities.handleVolleyError(HomeActivity.getInstance(), context, error, callback, url);
            }
        }, context);
        request.setTag(callback);
        // When offline, HTTPService calls the listener's onNetworkError instead of queueing the
        // request.
        HTTPService.getInstance(context).addRequestToQueue(request, callback);
    }

}
