/*
 * Fetches the app's instance configuration over HTTP and parses it into an Instance, turning each
 * page into the subclass its type field names. It then loads the extra content that pages,
 * channels, pins and ads point to, and only after that hands the Instance to the listener.
 * getInstance starts the chain, and a good response goes through parseResponse.
 * hasReferencedElements then decides whether requestReferencedContents must send follow-up
 * requests. Replies come back through handleElement, notFound and the DPG subscriptions, which
 * raise shared counters that checkReferenceProgress compares with the expected total. Delivery
 * needs both allDone and readyToMove and is blocked once timedOut is set; a timeout sized by the
 * item count can cancel the requests and offer a retry.
 */
package com.draratro.axnmobile.services;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.draratro.axnmobile.R;
import com.draratro.axnmobile.SonyMobileApplication;
import com.draratro.axnmobile.model.AppJsonModels.AboutPage;
import com.draratro.axnmobile.model.AppJsonModels.AdContent;
import com.draratro.axnmobile.model.AppJsonModels.BasePage;
import com.draratro.axnmobile.model.AppJsonModels.CarouselItem;
import com.draratro.axnmobile.model.AppJsonModels.ContentChannel;
import com.draratro.axnmobile.model.AppJsonModels.ContentPage;
import com.draratro.axnmobile.model.AppJsonModels.FaqPage;
import com.draratro.axnmobile.model.AppJsonModels.Feed;
import com.draratro.axnmobile.model.AppJsonModels.FeedPage;
import com.draratro.axnmobile.model.AppJsonModels.HomeFeedPage;
import com.draratro.axnmobile.model.AppJsonModels.Instance;
import com.draratro.axnmobile.model.AppJsonModels.NavigationSeparator;
import com.draratro.axnmobile.model.AppJsonModels.PinnedContent;
import com.draratro.axnmobile.model.AppJsonModels.SchedulePage;
import com.draratro.axnmobile.model.AppJsonModels.SettingsPage;
import com.draratro.axnmobile.model.AppJsonModels.TVShowPage;
import com.draratro.axnmobile.model.AppJsonModels.ThreeBlockPage;
import com.draratro.axnmobile.model.AppJsonModels.VideoCollection;
import com.draratro.axnmobile.model.AppJsonModels.VideoCollectionPage;
import com.draratro.axnmobile.model.AppJsonModels.VideoCollectionsPage;
import com.draratro.axnmobile.model.AppJsonModels.VideoListPage;
import com.draratro.axnmobile.model.ContentJsonModels.FeedMeta;
import com.draratro.axnmobile.model.ErrorHandlerStringRequest;
import com.draratro.axnmobile.model.GeneralContentWrapper;
import com.draratro.axnmobile.services.ContentService.RequestType;
import com.draratro.axnmobile.services.dpgapi.DpgApiManager;
import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.ui.util.NetworkErrorHandler;
import com.draratro.axnmobile.utils.UrlBuilder;
import com.draratro.axnmobile.utils.Utilities;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Implements the content-service listener interface so the follow-up loads it starts can report
 * back here; one object may run several load rounds, since the timeout retry calls getInstance on
 * it again.
 */
public class InstanceService implements InstanceContentServiceListener {

    private final static String LOGTAG = "axn-instanceservice";
    private static final String CRASHLYTICS_KEY_STATUS_CODE = "status-code";
    private static  final String CRASHLYTICS_KEY_INSTANCE_URL = "instance-url";
    /**
     * Value of the code field in an error body that handleInstanceError compares against.
     */
    private static final int ERROR_CODE_INSTACE_NOT_FOUND = 1;

    /**
     * Timeout budget in milliseconds for each follow-up item; setUpTimeout multiplies it by the
     * number of items.
     */
    private static final int REQUEST_TIMEOUT = 10000;
    private InstanceServiceListener callback;
    /**
     * Created only when the parsed instance refers to extra content, with a new one for each
     * successful instance response.
     */
    private ContentService contentService;
    private Instance instance;
    /**
     * Set once the instance has been handed to the listener; the timeout runnable does nothing
     * while it is true.
     */
    private boolean cancelTimeoutAlert = false;
    private Handler timeoutHandler;
    private Runnable timeoutRunnable;
    /**
     * Bookkeeping for the follow-up loads: the expected total, the replies that filled a target,
     * and the replies that failed or matched nothing. checkReferenceProgress treats loading as
     * finished once the last two add up to at least the first.
     */
    private int referencedContentIdCount, downloadedReferencedItems, notFoundReferencedItems;
    private Context context;
    /**
     * Delivery gate: readyToMove means the minimum delay has passed, allDone means loading has
     * finished, and timedOut blocks delivery after the timeout fired until the user retries.
     */
    private boolean readyToMove = false, allDone = false, timedOut = false;

    /**
     * With handleContent true, delivery is held back for at least two seconds, and whichever side
     * finishes last makes the handleInstance call: this delayed runnable, or the loading path.
     * With false, readyToMove starts true, so delivery waits only for the loading. The delayed
     * post goes to the main looper whatever thread builds this object.
     */
    public InstanceService(InstanceServiceListener cb, Context context, boolean handleContent) {
        this.callback = cb;
        this.context = context;
        if(handleContent) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Timber.d("Delay ended, ready to call back");
                    readyToMove = true;
                    // Loading already finished before the delay ran, so delivery falls to this
                    // runnable; setting cancelTimeoutAlert stops a pending timeout dialog from
                    // showing later.
                    if(allDone && !timedOut) {
                        cb.handleInstance(instance);
                        cancelTimeoutAlert = true;
                    }
                }
            }, 2000);
        } else {
            readyToMove = true;
        }
    }

    /**
     * Passes null as the cache breaker to the full overload.
     */
    public void getInstance(boolean retry) {
        getInstance(null, retry);
    }

    /**
     * retry allows one repeat after a 5xx reply; the repeat passes retry as false, so a second 5xx
     * goes to handleInstanceError. The request is tagged with the listener, which is the tag the
     * timeout runnable cancels by. Volley response caching is turned off for it.
     */
    public void getInstance(final String cacheBreaker, final boolean retry) {
        final String url = UrlBuilder.getInstanceUrl(context, cacheBreaker);
        // The device's ANDROID_ID and the context go into ErrorHandlerStringRequest, and the
        // listener is passed again as the last argument of addRequestToQueue.
        HTTPService.getInstance(context).addRequestToQueue(new ErrorHandlerStringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // parseResponse returns null on malformed JSON or when memory runs out;
                        // that case lands in the toast branch below, and the listener is not
                        // called.
                        instance = parseResponse(response);

                        if(instance != null) {
                            Timber.d("Set instance: " + String.valueOf(instance));
                            // A ContentService is created only when something refers to extra
                            // content. This object is passed as its listener, and the
                            // handleElement and notFound methods below advance the counters.
                            if (hasReferencedElements()) {
                                //Do extra requests here
                                contentService = new ContentService(context, (ContentServiceListener) InstanceService.this);
                                requestReferencedContents(contentService);
                            } else {
                                // No follow-up loads are needed, so loading counts as done at
                                // once. If the constructor's delay has also passed, the instance
                                // goes out now; otherwise the delayed runnable delivers it.
                                allDone = true;
                                if(readyToMove && !timedOut) {
                                    callback.handleInstance(instance);
                                    cancelTimeoutAlert = true;
                                }
                            }
                        }
                        else {
                            String unexpError = SonyMobileApplication.getContext().getString(R.string.unexpected_error);
                            Toast.makeText(context, unexpError, Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A 5xx with retry still allowed repeats the request once with the same
                        // cache breaker. Example: a first 503 with retry true calls
                        // getInstance(cacheBreaker, false); a second 503 then fails this test and,
                        // not being 400, reaches handleInstanceError.
                        if (error.networkResponse != null && error.networkResponse.statusCode >= 500 && retry) {
                            getInstance(cacheBreaker, false);
                        }
                        else if (error.networkResponse != null && error.networkResponse.statusCode == 400) {
                            // HTTP 400 goes to noInstanceFound instead of the error path, so no
                            // dialog is shown and handleInstanceError is not called.
                            callback.noInstanceFound();
                        }
                        else {
                            handleInstanceError(context, error, callback, url);
                        }
                    }
                },
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), context).setTag(callback).setShouldCache(false), callback);
    }


    /**
     * The callback parameter is typed as NetworkErrorHandler and shadows the field; getInstance
     * passes the field itself, so both names reach the same listener. The listener's
     * handleInstanceError runs first, then a translated network-error dialog is shown in every
     * branch. Only errors outside the five Volley error types checked below go on to Crashlytics
     * and onNetworkError.
     */
    private void handleInstanceError(Context context, VolleyError error, NetworkErrorHandler callback, String url){
        Timber.d(" Handle volley error: " + error);
        this.callback.handleInstanceError();


        String errorMessage = "";
        int errorCode = 0;

        // Branches on status in this order: 5xx, then 404, then any other code except 200 and 304,
        // which reads an error body. A missing response, a 200 or a 304 reaches the last branch.
        if(error.networkResponse != null && error.networkResponse.statusCode >= 500) {
            Timber.d("App CMS server not running");
            Utilities.showAlertDialog(context, HomeActivity.getTranslation(context, R.string.network_error, "network_error"), HomeActivity.getTranslation(context, R.string.network_error_try_again, "network_error_try_again"));

        }
        else if(error.networkResponse != null && error.networkResponse.statusCode == 404) {
            Timber.d("App CMS server not running");
            Utilities.showAlertDialog(context, HomeActivity.getTranslation(context, R.string.network_error, "network_error"), HomeActivity.getTranslation(context, R.string.network_error_try_again, "network_error_try_again"));

        }
        else if(error.networkResponse != null && (error.networkResponse.statusCode != 200 && error.networkResponse.statusCode != 304)) {
            //Got error body from api
            String json = "";
            try {
                // The body is decoded as UTF-8. If that fails, json stays empty and the JSONObject
                // constructor throws a JSONException, which is caught below.
                json = new String(error.networkResponse.data, "utf-8");
            } catch (UnsupportedEncodingException e) {
                Timber.e(e, "Error on instance error");
            }

            try {
                // Both fields are optional. Example: a body of {"code":1} sets errorCode to 1 and
                // leaves errorMessage empty; a body that is not JSON keeps the defaults of empty
                // and 0.
                JSONObject obj = new JSONObject(json);
                if(obj.has("message")) {
                    errorMessage = obj.getString("message");
                }
                if(obj.has("code")) {
                    errorCode = obj.getInt("code");
                }
            } catch (JSONException e) {
                Timber.e(e, "Error on instance error");
            }

            if(errorCode == ERROR_CODE_INSTACE_NOT_FOUND) {
                Utilities.showAlertDialog(context, HomeActivity.getTranslation(context, R.string.network_error, "network_error"), HomeActivity.getTranslation(context, R.string.network_error_try_again, "network_error_try_again"));
            }
            else {
                Utilities.showAlertDialog(context, HomeActivity.getTranslation(context, R.string.network_error, "network_error"), HomeActivity.getTranslation(context, R.string.network_error_try_again, "network_error_try_again"));
            }

        }
        else {
            // Reached with no network response at all, or with status 200 or 304; the Volley
            // message, when present, goes to the Crashlytics log.
            Timber.d("Unexpected network error");

            if (!TextUtils.isEmpty(error.getMessage())) {
                Crashlytics.log(error.getMessage());
            }

            Utilities.showAlertDialog(context, HomeActivity.getTranslation(context, R.string.network_error, "network_error"), HomeActivity.getTranslation(context, R.string.network_error_try_again, "network_error_try_again"));
        }


        // These Volley error classes stop here after the dialog, so only other VolleyError types
        // are reported as exceptions and forwarded to onNetworkError.
        if(error instanceof AuthFailureError) {
            Timber.d("AuthFailureError, return...");
            return;
        }
        if(error instanceof ServerError) {
            Timber.d("ServerError, return...");
            return;
        }
        if(error instanceof NetworkError) {
            Timber.d("NetworkError, return...");
            return;
        }
        if(error instanceof NoConnectionError) {
            Timber.d("NoConnectionError, return...");
            return;
        }
        if(error instanceof com.android.volley.TimeoutError) {
            Timber.d("TimeoutError, return...");
            return;
        }

        // The null check covers a Crashlytics that is not set up. The status key holds -1 when
        // there was no network response.
        if(Crashlytics.getInstance() != null) {
            Crashlytics.getInstance().core.setString(CRASHLYTICS_KEY_INSTANCE_URL,url);
            Crashlytics.getInstance().core.setInt(CRASHLYTICS_KEY_STATUS_CODE,error.networkResponse != null ? error.networkResponse.statusCode : -1);
            Crashlytics.getInstance().core.logException(error);
        }

        //Handle network error
        callback.onNetworkError(error.networkResponse);

        // The log line starts with the URL and shows ?ms when Volley recorded no network time.
        Timber.e(error,(url +
                "Network time: " + (error.getNetworkTimeMs() == 0 ? "?ms" : error.getNetworkTimeMs()) +
                " error: " + ((error.getMessage() == null) ? "Unknown error" : error.getMessage())));
    }

    /**
     * Reports whether requestReferencedContents has work to do by checking the kinds of reference
     * it loads: content-bearing page types, channels with a DPG partner config URL, Drupal-content
     * pins and ads, and pins or ads whose target page is a Feed. It returns on the first match. A
     * true result can still lead to no request being sent, for example a HomeFeedPage with no
     * CLASSIC carousel. The count then stays zero, and checkReferenceProgress completes at once.
     */
    private boolean hasReferencedElements() {
        // Check pages
        for (BasePage p : instance.getPages()) {
            if(p instanceof ContentPage || p instanceof HomeFeedPage || p instanceof ThreeBlockPage || p instanceof VideoCollectionsPage
                    || p instanceof VideoCollectionPage) {
                return true;
            }
        }
        for (ContentChannel c : instance.getContentChannels()) {
            if(!TextUtils.isEmpty(c.getDPGPartnerConfigUrl())) {
                return true;
            }
        }
        //Check pinned
        for(PinnedContent pin : instance.getPinnedContentList()) {
            // A pin counts when it is Drupal content, whatever its target, or when it targets a
            // page hash that resolves to a Feed.
            if((pin.getPinnedType() != null && pin.getPinnedType() == PinnedContent.PinnedType.DRUPAL_CONTENT)
                    || (pin.getTargetType() != null && pin.getTargetType() == PinnedContent.TargetType.PAGE && instance.getPagebyHash(pin.getTarget()) instanceof Feed )) {
                return true;
            }
        }
        //Check ad
        for(AdContent ad : instance.getAdContentList()) {
            if((ad.getTargetType() != null && ad.getTargetType() == AdContent.TargetType.PAGE && instance.getPagebyHash(ad.getTarget()) instanceof Feed)
                    || (ad.getTargetType() != null && ad.getTargetType() == AdContent.TargetType.DRUPAL_CONTENT) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends every follow-up request and sets the expected total. DPG config URLs are recorded in
     * requestedItems along with content URLs and target hashes, and the final size of that list
     * becomes the count. ContentPage URLs, carousel URLs and pin or ad feed targets are skipped
     * when they are already in requestedItems.
     */
    private void requestReferencedContents(ContentService service) {
        // The counters are reset here because a retry after a timeout runs a new round on this
        // same object.
        referencedContentIdCount = 0;
        downloadedReferencedItems = 0;
        notFoundReferencedItems = 0;

        List<String> requestedItems = new ArrayList<>();
        for (ContentChannel contentChannel : instance.getContentChannels()) {
            // Channels without a DPG partner config URL need no extra load.
            if(TextUtils.isEmpty(contentChannel.getDPGPartnerConfigUrl())) continue;

            requestedItems.add(contentChannel.getDPGPartnerConfigUrl());
            // The config URL is recorded before the asynchronous reply, so it adds one to the
            // count. A config with a parent adds one more when it arrives, for the parent load.
            // Example: one config with a parent leads to two counted items, the config and its
            // parent, and each is closed by a downloaded or not-found increment.
            DpgApiManager.INSTANCE.getConfig(contentChannel.getDPGPartnerConfigUrl())
                    .subscribe(
                            config -> {
                                contentChannel.setDpgConfig(config);
                                downloadedReferencedItems++;
                                // No parent, so this config was the whole load for the channel.
                                if (TextUtils.isEmpty(config.getParent())) {
                                    checkReferenceProgress();
                                    return;
                                }
                                // The parent load is counted only when the config reply comes in,
                                // so it may be added before or after the sum at the end of this
                                // method.
                                referencedContentIdCount++;
                                DpgApiManager.INSTANCE.getParentConfig(config.getParent())
                                        .subscribe(
                                                parentConfig -> {
                                                    // The channel's DRM path comes from the parent
                                                    // config's Widevine license acquisition URL.
                                                    contentChannel.setDrmPath(parentConfig.getPlayerInstance().getDRMLicenseAcquisition().getWidevine().getUrl());
                                                    downloadedReferencedItems++;
                                                    checkReferenceProgress();
                                                },
                                                e -> {
                                                    // A failed parent or config load still closes its
                                                    // slot in the count, as not found, so loading can
                                                    // finish.
                                                    notFoundReferencedItems++;
                                                    Timber.d(e);
                                                    checkReferenceProgress();
                                                }
                                        );
                            },
                            e -> {
                                notFoundReferencedItems++;
                                Timber.d(e);
                                checkReferenceProgress();
                            }
                    );
        }


            // HomeFeed, VideoCollection, ThreeBlock and VideoCollections requests pass the page
            // hash and a channel ID, which handleElement uses to find the page. A ContentPage
            // request passes neither; its reply is matched by the element id appearing in the
            // page's content URL.
            for (BasePage p : instance.getPages()) {
            // Check content page item
            if (p instanceof ContentPage) {
                ContentPage c = (ContentPage) p;
                if(c.getContentURL() != null && !c.getContentURL().isEmpty()) {
                    Timber.d("Request referenced content page: " + c.getContentURL());
                    if(!requestedItems.contains(c.getContentURL())) {
                        // The MPX flag is set only when the page's content type is MPX. The last
                        // argument, which carries a channel ID in the other calls, is 0 here.
                        service.requestContent(instance, c.getContentURL(), c.getContentType() != null && c.getContentType() == ContentPage.ContentType.MPX, true, 0);
                        requestedItems.add(c.getContentURL());
                    }
                }
            }
            if(p instanceof HomeFeedPage) {
                HomeFeedPage h = (HomeFeedPage) p;
                for (CarouselItem item : h.getCarousels()) {
                    // get all the content here.
                    if(item.getCarouselType() == CarouselItem.CarouselType.CLASSIC) {
                        // Only CLASSIC carousels are loaded. Their URL is built from the
                        // carousel's content and channel IDs, and an empty result is skipped.
                        String requestUrl = UrlBuilder.getContentURI(instance,String.valueOf(item.getContentID()),item.getChannelID());
                        if(!TextUtils.isEmpty(requestUrl) && !requestedItems.contains(requestUrl)) {
                            service.requestContent(instance, requestUrl, false, true, RequestType.NORMAL, p.getPageHash(), item.getChannelID());
                            requestedItems.add(requestUrl);
                        }
                    }
                }
            }
            if(p instanceof VideoCollectionPage) {
                VideoCollectionPage c = (VideoCollectionPage) p;
                // getContentURI returns a map keyed by channel ID, and only the URL for the page's
                // own channel is requested. A channel with no entry gives null, which the isEmpty
                // check skips.
                Map<Long, String> requestUrlMap = UrlBuilder.getContentURI(instance, String.valueOf(c.getCollectionId()));

                String requestUrl = requestUrlMap.get(c.getChannelId());
                Timber.d("Request referenced content page: " + requestUrl);
                if(!TextUtils.isEmpty(requestUrl)) {
                    service.requestContent(instance, requestUrl, false, true, RequestType.NORMAL, p.getPageHash(), c.getChannelId());
                    requestedItems.add(requestUrl);
                }
            }
            if(p instanceof ThreeBlockPage) {
                ThreeBlockPage b = (ThreeBlockPage) p;
                for(VideoCollection item : b.getCollections()) {
                    Map<Long, String> requestUrlMap = UrlBuilder.getContentURI(instance, String.valueOf(item.getDrupalId()));

                    String requestUrl = requestUrlMap.get(item.getChannelId());
                    Timber.d("Request referenced content page: " + requestUrl);
                    if(!TextUtils.isEmpty(requestUrl)) {
                        service.requestContent(instance, requestUrl, false, true, RequestType.NORMAL, p.getPageHash(), item.getChannelId());
                        requestedItems.add(requestUrl);
                    }
                }
            }
            if(p instanceof VideoCollectionsPage) {
                VideoCollectionsPage c = (VideoCollectionsPage) p;
                for(VideoCollection item : c.getCollections()) {
                    // Collections without a Drupal id are skipped before the id is turned into a
                    // string.
                    if(item.getDrupalId() == null) continue;
                    Map<Long, String> requestUrlMap = UrlBuilder.getContentURI(instance, String.valueOf(item.getDrupalId()));

                    String requestUrl = requestUrlMap.get(item.getChannelId());
                    Timber.d("Request referenced content page: " + requestUrl);
                    if(!TextUtils.isEmpty(requestUrl)) {
                        service.requestContent(instance, requestUrl, false, true, RequestType.NORMAL, p.getPageHash(), item.getChannelId());
                        requestedItems.add(requestUrl);
                    }
                }
            }
        }
        //Check pinned
        for(PinnedContent pin : instance.getPinnedContentList()) {
            // Drupal-content pins use their target both as the request URL and as the hash that
            // handleElement matches against, with channel 0 on the request. The pin's own channel
            // ID is applied to the element when it is matched.
            if(pin.getPinnedType() != null && pin.getPinnedType() == PinnedContent.PinnedType.DRUPAL_CONTENT) {
                service.requestContent(instance, pin.getTarget(), false, true, RequestType.DRUPALCONTENT, pin.getTarget(), 0);
                requestedItems.add(pin.getTarget());
            }
            else if(pin.getTargetType() != null && pin.getTargetType() == PinnedContent.TargetType.PAGE) {
                BasePage targetPage = instance.getPagebyHash(pin.getTarget());
                // Page-target pins are loaded only when the hash names a Feed page and has not
                // been requested yet, so several pins on one feed share one request.
                if(!requestedItems.contains(pin.getTarget()) && targetPage instanceof Feed) {
                    Feed f = (Feed) targetPage;
                    // Skips MPX feeds unless the instance has an exclusive MPX feed. Example:
                    // hasExclusiveMpxFeed false with an MPX feed gives !(!false && true), which is
                    // false, so no request is sent; a non-MPX feed always passes.
                    if (!(!instance.hasExclusiveMpxFeed() && f.getMainContentType() == BasePage.MainContentType.MPX)) {
                        // The first elements are fetched newest first by creation date, filtered
                        // by the page's own include and exclude tags.
                        FeedMeta currentFilters = new FeedMeta(FeedService.SortBy.CREATED, "DESC", targetPage.getTagInclude(), targetPage.getTagExclude(), f);
                        Timber.d("Request referenced feed's first element: (normal)" + pin.getTarget());
                        service.requestFeedFirstElements(instance, pin.getTarget(), currentFilters, f.getMainContentType() == BasePage.MainContentType.MPX, true, pin.getChannelID());
                        requestedItems.add(pin.getTarget());
                    }
                }
            }
        }
        //Check Ad
        for(AdContent ad : instance.getAdContentList()) {
            if(ad.getTargetType() != null && ad.getTargetType() == AdContent.TargetType.DRUPAL_CONTENT) {
                // Drupal-content ads follow the same scheme as Drupal pins; handleElement later
                // fills every pin and ad that shares the target.
                service.requestContent(instance, ad.getTarget(), false, true, RequestType.DRUPALCONTENT, ad.getTarget(), 0);
                requestedItems.add(ad.getTarget());
            }
            else if(ad.getTargetType() != null && ad.getTargetType() == AdContent.TargetType.PAGE) {
                BasePage targetPage = instance.getPagebyHash(ad.getTarget());
                // Page-target ads mirror the pin logic, but a feed already requested for a pin is
                // not requested again, and the channel argument is 0 instead of a pin channel.
                if(!requestedItems.contains(ad.getTarget()) && targetPage instanceof Feed) {
                    Feed f = (Feed) targetPage;
                    if (!(!instance.hasExclusiveMpxFeed() && f.getMainContentType() == BasePage.MainContentType.MPX)) {
                        FeedMeta currentFilters = new FeedMeta(FeedService.SortBy.CREATED, "DESC", targetPage.getTagInclude(), targetPage.getTagExclude(), f);
                        Timber.d("Request referenced feed's first element: (ad)" + ad.getTarget());
                        service.requestFeedFirstElements(instance, ad.getTarget(), currentFilters, f.getMainContentType() == BasePage.MainContentType.MPX, true, 0);
                        requestedItems.add(ad.getTarget());
                    }
                }
            }
        }
        // Added rather than assigned, because DPG config replies may already have raised the count
        // for parent loads.
        referencedContentIdCount += requestedItems.size();

        Timber.d("Referenced items: " + referencedContentIdCount);
        // Nothing was requested, so the check finishes loading at once and no timeout is armed.
        if (referencedContentIdCount == 0) {
            checkReferenceProgress();
            return;
        }
        // The budget uses the count at this moment, so parent loads counted later do not extend
        // it. Example: five items give 5 × 10000 = 50000 ms.
        setUpTimeout(referencedContentIdCount);
    }

    /**
     * Arms a one-shot timer on the calling thread's looper. If delivery has not happened when it
     * fires, it sets timedOut so a late completion cannot deliver. It then cancels the requests
     * tagged with the listener and shows a dialog whose Retry button starts over from getInstance.
     */
    private void setUpTimeout(int itemCount){
        timeoutHandler = new Handler();
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if(!cancelTimeoutAlert){
                    timedOut = true;
                    // The instance request from getInstance carries this listener tag.
                    HTTPService.getInstance(context).cancelRequestbyTag(callback);
                    try {
                        // Any exception from building or showing the dialog is swallowed and
                        // leaves timedOut set, so nothing is delivered and no retry is offered.
                        new AlertDialog.Builder(context)
                                .setTitle("Connection timeout")
                                .setMessage("Connection with server timed out")
                                // Specifying a listener allows you to take an action before dismissing the dialog.
                                // The dialog is automatically dismissed when a dialog button is clicked.
                                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Retry skips the minimum delay by setting readyToMove,
                                        // and clears allDone and timedOut so the fresh round can
                                        // deliver; requestReferencedContents resets the counters.
                                        readyToMove = true;
                                        allDone = false;
                                        timedOut = false;
                                        getInstance(true);
                                    }
                                })
                                .show();
                    } catch(Exception e) {}
                }
            }
        };
        timeoutHandler.postDelayed(timeoutRunnable, REQUEST_TIMEOUT * itemCount);
    }

    /**
     * Receives one reply per requested item and attaches it by request type. DRUPALCONTENT fills
     * pins and ads whose target equals the hash. NORMAL fills the first collection page with that
     * hash, or the first ContentPage whose URL contains the element id. FEED_FIRST fills pins and
     * ads that target that feed. Each call counts as one downloaded or one not-found item, however
     * many targets it filled, and then rechecks progress.
     */
    @Override
    public void handleElement(GeneralContentWrapper element, RequestType targetType, String targetHash) {
        Timber.d("Handle element: " + element + " requesttype: " + targetType + " targethash: " + targetHash);
        boolean handled = false;
        // A null element counts as not found so the total can still be reached.
        if (element == null) {
            notFoundReferencedItems++;
            checkReferenceProgress();
            return;
        }
        if(targetType == RequestType.DRUPALCONTENT) { // Drupal pinned&ad
            for(PinnedContent pin : instance.getPinnedContentList()) {
                // Every matching pin gets the element, not only the first. Each match writes the
                // pin's channel ID onto the element, so with several pins the last one processed
                // decides it.
                if(pin.getPinnedType() != null && pin.getPinnedType() == PinnedContent.PinnedType.DRUPAL_CONTENT && pin.getTarget().equals(targetHash)) {
                    element.setChannelID(pin.getChannelID());
                    pin.setReferencedItem(element);
                    Timber.d("DrupalItem: " + element + " and " +  pin + " is connected");
                    handled = true;
                }
            }
            for(AdContent ad : instance.getAdContentList()) {
                if(ad.getTargetType() != null && ad.getTargetType() == AdContent.TargetType.DRUPAL_CONTENT && ad.getTarget().equals(targetHash)) {
                    ad.setReferencedItem(element);
                    Timber.d("DrupalItem: " + element + " and " +  ad + " is connected");
                    handled = true;
                }
            }
        }
        else if(targetType == RequestType.NORMAL) {
            for (BasePage p : instance.getPages()) {
                if(p instanceof VideoCollectionPage) { // Videocollection page
                    // Collection pages are matched by the page hash sent with the request, and the
                    // loop stops at the first match.
                    if(p.getPageHash().equals(targetHash)) {
                        VideoCollectionPage c = (VideoCollectionPage) p;
                        element.setChannelID(c.getChannelId());
                        c.setItem(element);
                        handled = true;
                        break;
                    }
                }
                else if(p instanceof ThreeBlockPage) { // Three block page
                    if(p.getPageHash().equals(targetHash)) {
                        ThreeBlockPage c = (ThreeBlockPage) p;
                        c.addCollectionItem(element);
                        handled = true;
                        break;
                    }
                }
                else if(p instanceof VideoCollectionsPage) { // Videocollections page
                    if(p.getPageHash().equals(targetHash)) {
                        VideoCollectionsPage c = (VideoCollectionsPage) p;
                        c.addCollectionItem(element);
                        handled = true;
                        break;
                    }
                }
                else if(p instanceof ContentPage) { // normal content page
                    ContentPage c = (ContentPage) p;
                    // The match is a substring test of the element id in the page's content URL.
                    // On a match the element also goes to pins and ads that target this page by
                    // hash, and the pins also take the page title.
                    if(c.getContentURL() != null && c.getContentURL().contains(element.getId())) {
                        element.setChannelID(c.getChannelId());
                        c.setItem(element);
                        // check if pinned or ad uses this...
                        for(PinnedContent pin : instance.getPinnedContentList()) {
                            if(pin.getTargetType() != null && pin.getTargetType() == PinnedContent.TargetType.PAGE && pin.getTarget().equals(p.getPageHash())) {
                                pin.setReferencedItem(element);
                                pin.setTitle(p.getTitle());
                                Timber.d("Item: " + element + "(for page " + p.getTitle() +") and " +  pin + " is connected");
                            }
                        }
                        for(AdContent ad : instance.getAdContentList()) {
                            if(ad.getTargetType() != null && ad.getTargetType() == AdContent.TargetType.PAGE && ad.getTarget().equals(p.getPageHash())) {
                                ad.setReferencedItem(element);
                                Timber.d("Item: " + element + "(for page " + p.getTitle() +") and " + ad + " is connected");
                            }
                        }
                        handled = true;
                        break;
                    }
                }
            }
        }
        else if(targetType == RequestType.FEED_FIRST) {
            // check if pinned or ad uses this...
            for(PinnedContent pin : instance.getPinnedContentList()) {
                if(pin.getTargetType() != null && pin.getTargetType() == PinnedContent.TargetType.PAGE && pin.getTarget().equals(targetHash)) {
                    pin.setReferencedItem(element);
                    // The pin takes the feed page's title when the hash resolves to a page;
                    // otherwise it keeps its own title.
                    BasePage fromPage = instance.getPagebyHash(targetHash);
                    if (fromPage != null) {
                        pin.setTitle(fromPage.getTitle());
                    }
                    Timber.d("Item: " + element + "(for feed " + targetHash +") and " + pin + " is connected");
                    handled = true;
                }
            }
            // Ads are checked as well, so a feed targeted by both a pin and an ad fills both.
            for (AdContent ad : instance.getAdContentList()) {
                if (ad.getTargetType() != null && ad.getTargetType() == AdContent.TargetType.PAGE && ad.getTarget().equals(targetHash)) {
                    ad.setReferencedItem(element);
                    Timber.d("Item: " + element + "(for feed " + targetHash +") and " + ad + " is connected");
                    handled = true;
                }
            }
        }

        // An element that matched no target still closes its slot, as not found.
        if(handled) {
            downloadedReferencedItems++;
            Timber.d("Item found! Downloaded items: " + downloadedReferencedItems + " (all: " + referencedContentIdCount + ")");
        }
        else {
            notFoundReferencedItems++;
            Timber.d("item " + element + " not found");
        }
        checkReferenceProgress();
    }

    /**
     * A failed item closes one slot in the count, just as a null element does.
     */
    @Override
    public void notFound(String itemHash) {
        Timber.d("instance item " +  itemHash + " not found");
        notFoundReferencedItems++;
        checkReferenceProgress();
    }

    /**
     * Example: a total of 3 with two downloaded and one not found gives 3 >= 3, so loading is
     * done. It then delivers only if the minimum delay has passed and no timeout fired. Otherwise
     * the constructor's delayed runnable delivers later, or, after a timeout, nothing does until
     * Retry.
     */
    private void checkReferenceProgress() {
        if((downloadedReferencedItems + notFoundReferencedItems) >= referencedContentIdCount) {
            Timber.d("All items found, allDone!");
            allDone = true;
            if(readyToMove && !timedOut) {
                callback.handleInstance(instance);
                cancelTimeoutAlert = true;
            }
        }
    }

    /**
     * Builds a Gson with two adapters. Dates arrive as epoch seconds and are multiplied by 1000,
     * so 1500000000 becomes 1500000000000 ms, and an empty string gives null. Every BasePage goes
     * through buildPage, so each page becomes the subclass its type field names. Out-of-memory and
     * JSON syntax errors are logged and give null, which getInstance turns into a toast.
     */
    private Instance parseResponse(String response) {

        Timber.d(response);

        GsonBuilder gsonBuilder = new GsonBuilder();

        gsonBuilder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {

            @Override
            public Date deserialize(JsonElement json, Type typeOfT,
                                    JsonDeserializationContext context) throws JsonParseException {
                // The string form is checked first so that an empty value gives null instead of a
                // number parse.
                if (!json.getAsJsonPrimitive().getAsString().isEmpty()) {
                    Date date = new Date(json.getAsJsonPrimitive().getAsLong() * 1000);
                    return date;
                }
                return null;
            }
        });

        gsonBuilder.registerTypeAdapter(BasePage.class, new JsonDeserializer<BasePage>() {
            @Override
            public BasePage deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                return buildPage(json);
            }
        });

        try {
            return gsonBuilder.create().fromJson(response, Instance.class);

        }
        catch(OutOfMemoryError e) {
            // The out-of-memory case is also reported to Crashlytics when it is set up; the syntax
            // case is only logged.
            Timber.e(e, "outofmemory");
            if(Crashlytics.getInstance() != null) {
                Crashlytics.getInstance().core.logException(e);
            }
        }
        catch(JsonSyntaxException json) {
            Timber.e(json, "JsonSyntaxException");
        }
        return null;
    }

    /**
     * Picks the concrete page class from the type string and deserializes the object into it. A
     * fresh Gson with the same Date and BasePage adapters is built, so pages nested inside a page
     * are also dispatched by type. The object must have a type field.
     */
    private BasePage buildPage(JsonElement json) {
        GsonBuilder gsonBuilder = new GsonBuilder();

        gsonBuilder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {

            @Override
            public Date deserialize(JsonElement json, Type typeOfT,
                                    JsonDeserializationContext context) throws JsonParseException {
                if (!json.getAsJsonPrimitive().getAsString().isEmpty()) {
                    Date date = new Date(json.getAsJsonPrimitive().getAsLong() * 1000);
                    return date;
                }
                return null;
            }
        });

        gsonBuilder.registerTypeAdapter(BasePage.class, new JsonDeserializer<BasePage>() {
            @Override
            public BasePage deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                return buildPage(json);
            }
        });

        String type = json.getAsJsonObject().get("type").getAsString();
        if (BasePage.PageType.HOMEFEED.getSerializedName().equals(type)) {
            return gsonBuilder.create().fromJson(json, HomeFeedPage.class);
        } else if (BasePage.PageType.SETTINGS.getSerializedName().equals(type)) {
            return gsonBuilder.create().fromJson(json, SettingsPage.class);
        } else if (BasePage.PageType.FEED.getSerializedName().equals(type)) {
            return gsonBuilder.create().fromJson(json, FeedPage.class);
        } else if (BasePage.PageType.THREEBLOCK.getSerializedName().equals(type)) {
            return gsonBuilder.create().fromJson(json, ThreeBlockPage.class);
        } else if (BasePage.PageType.SCHEDULE.getSerializedName().equals(type)) {
            return gsonBuilder.create().fromJson(json, SchedulePage.class);
        } else if (BasePage.PageType.VIDEOLIST.getSerializedName().equals(type)) {
            return gsonBuilder.create().fromJson(json, VideoListPage.class);
        } else if (BasePage.PageType.CONTENT.getSerializedName().equals(type)) {
            return gsonBuilder.create().fromJson(json, ContentPage.class);
        } else if (BasePage.PageType.ABOUT.getSerializedName().equals(type)) {
            return gsonBuilder.create().fromJson(json, AboutPage.class);
        } else if (BasePage.PageType.FAQ.getSerializedName().equals(type)) {
            return gsonBuilder.create().fromJson(json, FaqPage.class);
        } else if (BasePage.PageType.TV_SHOW.getSerializedName().equals(type)) {
            return gsonBuilder.create().fromJson(json, TVShowPage.class);
        } else if (BasePage.PageType.VIDEO_COLLECTION.getSerializedName().equals(type)) {
            return gsonBuilder.create().fromJson(json, VideoCollectionPage.class);
        } else if (BasePage.PageType.SEPARATOR.getSerializedName().equals(type)) {
            return gsonBuilder.create().fromJson(json, NavigationSeparator.class);
        } else if (BasePage.PageType.VIDEO_COLLECTIONS.getSerializedName().equals(type)) {
            return gsonBuilder.create().fromJson(json, VideoCollectionsPage.class);
        } else {
            // A type not listed above is read as a FeedPage, the same class used for the feed
            // type.
            return gsonBuilder.create().fromJson(json, FeedPage.class);
        }
    }

    /**
     * Forwards network errors reported to this object straight to the listener.
     */
    @Override
    public void onNetworkError(NetworkResponse networkResponse) {
        callback.onNetworkError(networkResponse);
    }

    /**
     * Cancels queued HTTP requests tagged with this object; the instance request from getInstance
     * carries the listener as its tag. The application context is used, so this call does not
     * depend on the context given to the constructor.
     */
    public void cancelContentRequests() {
        HTTPService.getInstance(SonyMobileApplication.getContext()).cancelRequestbyTag(this);
    }
}
