/*
 * Sends a chosen video to a Google Cast receiver and reports progress to registered listeners.
 * initializeCasting stores the content and registers a session listener. Once a session starts,
 * the stream is resolved from the portal (getStreamData, then loadSmil reading the first video
 * source of a SMIL document) or, when that fails, from the DPG API (getDPGVideo choosing a DRM or
 * plain path). Both routes fill mSelectedMedia and call loadRemoteMedia, which builds the
 * MediaInfo via buildMediaInfo and starts from a cached position. The fields mContent, mediaItem,
 * videoContentItem and mSelectedMedia are shared across these asynchronous steps, and a non-null
 * mediaItem marks the DPG route in later steps.
 */
package com.draratro.axnmobile.services;

import android.content.Context;
import android.content.Intent;
import android.media.MediaDescription;
import android.media.browse.MediaBrowser;
import android.net.Uri;
import android.support.v7.app.MediaRouteButton;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.draratro.axnmobile.SonyMobileApplication;
import com.draratro.axnmobile.model.ErrorHandlerStringRequest;
import com.draratro.axnmobile.model.GeneralContentWrapper;
import com.draratro.axnmobile.services.dpgapi.DpgApiManager;
import com.draratro.axnmobile.services.dpgapi.response.MediaItem;
import com.draratro.axnmobile.services.dpgapi.response.MediaURLsItem;
import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.ui.util.NetworkErrorHandler;
import com.draratro.axnmobile.ui.util.cast.ExpandedControlsActivity;
import com.draratro.axnmobile.ui.videoplayer.VideoPlayerActivity;
import com.draratro.axnmobile.ui.videoplayerutils.UtilsKt;
import com.draratro.axnmobile.utils.UrlBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import timber.log.Timber;

/**
 * Obtained through getInstance, one per Context reference; it also serves as the network error
 * handler for every request it queues.
 */
public class CastVideoService implements NetworkErrorHandler {
    /**
     * Key under which the content id is stored in the receiver's custom data; it is read back to
     * detect current playback and to key the position cache.
     */
    private static final String CONTENT_ID = "contentId";
    private static final String ARTWORK = "artwork";
    private static final String SUBTITLE = "subtitle";
    private CastContext mCastContext;
    private CastSession mCastSession;
    /**
     * Holds the description whose media URI buildMediaInfo sends; filled by loadSmil, getDPGVideo
     * or setPreloadedMedia, and it must be set before loadRemoteMedia builds the media info.
     */
    private MediaBrowser.MediaItem mSelectedMedia;
    /**
     * Result of the DPG lookup; when non-null, buildMediaInfo sends DASH with a license URL and
     * onApplicationConnected reloads it instead of fetching the stream again.
     */
    private com.draratro.axnmobile.services.dpgapi.response.MediaItem mediaItem;
    /**
     * Portal item parsed in getStreamData; the SMIL URL and the duration for the non-DPG route
     * come from it.
     */
    private GeneralContentWrapper videoContentItem;
    private String token;
    private final Context context;
    private SessionManagerListener<CastSession> mSessionManagerListener;
    /**
     * Content being cast, set by initializeCasting or sendMediaToCast and dereferenced by every
     * later step, so it must be non-null before getStreamData runs.
     */
    private GeneralContentWrapper mContent;
    private Set<CastStatusListener> mStatusListener;
    /**
     * Client and callback of the last load, kept as a pair so the next load can unregister the old
     * callback from the client it was registered on.
     */
    private RemoteMediaClient mCallbackClient;
    private RemoteMediaClient.Callback mRemoteCallback;

    private CastVideoService(Context context) {
        this.context = context;
        mStatusListener = new HashSet<>();
    }

    /**
     * Refreshes the stored context and session on each call; any exception thrown while reaching
     * the session manager is reported as not connected.
     */
    public boolean isCastConnected() {
        try {
            mCastContext = CastContext.getSharedInstance(context);
            mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
            return null != mCastSession && mCastSession.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Notifies listeners that a session started and then resolves the stream; it returns early
     * only when both the session field and the content are null.
     */
    public void sendMediaToCast(GeneralContentWrapper content) {
        if (mCastSession == null && content == null) return;
        this.mContent = content;
        started();
        getStreamData();
    }

    private void started() {
        for (CastStatusListener castStatusListener : mStatusListener) {
            castStatusListener.castSessionStarted();
        }
    }

    private void loading() {
        for (CastStatusListener castStatusListener : mStatusListener) {
            castStatusListener.loading();
        }
    }

    private static CastVideoService instance;

    public static CastVideoService getInstance(Context context) {
        // A different Context reference replaces the instance with a fresh one that starts with no
        // status listeners and no session listener; the same Context returns the existing instance
        // with all its state.
        if (null == instance || instance.context != context) {
            instance = new CastVideoService(context);
        }
        return instance;
    }

    /**
     * Prepares a video for casting: optionally ends what the current session plays, clears the
     * previous item's state and registers the session listener; non-video content is only logged.
     */
    public void initializeCasting(GeneralContentWrapper content, boolean endCurrentSession) {
        if (null == content) {
            Timber.e("Trying to cast null item!");
            return;
        }
        if (content.getContentType() == FeedService.ContentType.VIDEO) {
            mCastContext = CastContext.getSharedInstance(this.context);
            mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
            try {
                // The test passes only when the receiver holds media tagged with a non-empty
                // contentId; a null remote client, media info or custom data, or a missing key,
                // throws and is caught, so nothing is stopped.
                if (null != mCastSession && !TextUtils.isEmpty(mCastSession.getRemoteMediaClient().getMediaInfo().getCustomData().getString("contentId"))) {
                    if (endCurrentSession) {
                        mCastSession.getRemoteMediaClient().stop();
                        // Passing true also stops casting on the receiver, not just the local
                        // session.
                        mCastContext.getSessionManager().endCurrentSession(true);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            mContent = content;
            // Cleared so onApplicationConnected and buildMediaInfo do not reuse the previous
            // item's DPG result, portal data or stream.
            mSelectedMedia = null;
            videoContentItem = null;
            mediaItem = null;
            Timber.d("Prepare casting item: " + content.toString());
            setupCastListener();
        } else {
            Timber.d("Cannot cast non video items");
        }


    }

    /**
     * Wires the route button to the shared CastContext, then prepares the content with
     * endCurrentSession set, so any tagged playback is ended.
     */
    public void initializeCasting(GeneralContentWrapper content, MediaRouteButton mediaRouteButton) {
        if (null == content) {
            Timber.e("Trying to cast null item!");
            return;
        }
        CastButtonFactory.setUpMediaRouteButton(this.context, mediaRouteButton);
        initializeCasting(content, true);

    }


    /**
     * Setup the necessary listeners/callbacks for casting
     */
    private void setupCastListener() {
        // The listener is built only once per instance; later calls return here and do not
        // register it again.
        if (null != mSessionManagerListener)
            return;
        // A session start loads the stream; an end, a start failure or a resume failure goes to
        // onApplicationDisconnected; the other callbacks only log.
        mSessionManagerListener = new SessionManagerListener<CastSession>() {


            @Override
            public void onSessionEnded(CastSession session, int error) {
                Timber.d("onSessionEnded");
                onApplicationDisconnected();
                AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "cast_disconnected");
            }

            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                Timber.d("onSessionResumed");
            }

            @Override
            public void onSessionResumeFailed(CastSession session, int error) {
                Timber.d("onSessionResumeFailed");
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                Timber.d("onSessionStarted");
                AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "cast_connected");
                onApplicationConnected(session);
            }

            @Override
            public void onSessionStartFailed(CastSession session, int error) {
                Timber.d("onSessionStartFailed");
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarting(CastSession session) {
                // Listeners hear castSessionStarted here and again from sendMediaToCast when that
                // path is used.
                if (mStatusListener != null)
                    started();
                Timber.d("onSessionStarting");
            }

            @Override
            public void onSessionEnding(CastSession session) {
                Timber.d("onSessionEnding");
            }

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {
                Timber.d("onSessionResuming");
            }

            @Override
            public void onSessionSuspended(CastSession session, int reason) {
                Timber.d("onSessionSuspended");
            }

            private void onApplicationConnected(CastSession castSession) {
                mCastSession = castSession;
                connected();

                // A DPG item already resolved for this content is loaded again with the
                // mSelectedMedia built earlier, but only when its DRM path is non-empty, with DRM
                // on when useDRM is exactly "True"; without a DPG item the stream is resolved from
                // scratch.
                if (null != mediaItem) {
                    MediaURLsItem mediaURLsItem = UtilsKt.getMediaUrlsItem(mediaItem);
                    if (mediaURLsItem != null && !TextUtils.isEmpty(mediaURLsItem.getDRMPath())) {
                        boolean drm = false;
                        switch (mediaURLsItem.getUseDRM()) {
                            case "True":
                                drm = true;
                                break;
                        }
                        loadRemoteMedia(true, drm);
                    }
                } else
                    getStreamData();

            }

            private void onApplicationDisconnected() {
            }
        };
        // Registers the new listener with the session manager; initializeCasting set mCastContext
        // before calling here, so the registration takes effect.
        onResume();
    }

    private void connected() {
        for (CastStatusListener castStatusListener : mStatusListener) {
            castStatusListener.castConnected();
        }
    }

    private void getStreamData() {
        // Portal lookup of the content by its MPX id and channel; the result decides between the
        // portal route and the DPG route.
        String url = UrlBuilder.getPortalMpxUrlByIdPrimary(HomeActivity.getInstance(), mContent.getMpxId(), mContent.getChannelID());
        HTTPService.getInstance(context).addRequestToQueue(new ErrorHandlerStringRequest(Request.Method.GET, url,
                response -> {
                    Timber.d("Response: " + response.length());
                    try {
                        JSONObject object = new JSONObject(response);
                        // A body with "error" equal to "true" means the portal lacks the item and
                        // the DPG route is tried; other values of "error" end here with no further
                        // step. A body without the key is parsed as the portal item and its SMIL
                        // is fetched.
                        if (object.has("error")) {
                            String error = object.getString("error");
                            if (error.equals("true")) {
                                // Item does not exists on portal;
                                // try to cast from dpg
                                getDPGVideo();
                            }
                        } else {
                            videoContentItem = ContentService.parseItem(response, true, mContent.getChannelID());
                            loadSmil();
                        }
                    } catch (JSONException ex) {
                        // Bodies that are not JSON and network failures both fall back to the DPG
                        // route.
                        Timber.d("Json response cannot convert to object: " + ex);
                        getDPGVideo();
                    }
                },
                error -> {
                    Timber.e(error, error.getMessage() == null ? "Unknown error" : error.getMessage());
                    getDPGVideo();
                }, context, "MSgm{2Pjyh0P6xk").setTag(this), this);
    }


    /**
     * Play video from DPG
     */
    private void getDPGVideo() {
        // Without a media id there is nothing to fetch from DPG; listeners get castConnected and
        // no load happens.
        if (null == mContent.getMediaId()) {
            for (CastStatusListener castStatusListener : mStatusListener) {
                castStatusListener.castConnected();
            }
            return;
        }
        // The geo-block lookup supplies the country code that the media item request needs;
        // failures at either step are only logged.
        DpgApiManager.INSTANCE.getGeoBlock(mContent.getChannelID())
                .subscribe(info -> {
                            DpgApiManager.INSTANCE
                                    .getMediaItem(mContent.getMediaId(), mContent.getChannelID(), info.getCountryCode()).
                                    subscribe(media -> {
                                                mediaItem = media;
                                                if (null != mediaItem) {
                                                    MediaURLsItem mediaURLsItem = UtilsKt.getMediaUrlsItem(mediaItem);
                                                    // A media item with no usable URL entry is reported
                                                    // to every listener as geo restricted.
                                                    if (null == mediaURLsItem) {
                                                        for (CastStatusListener castStatusListener : mStatusListener) {
                                                            castStatusListener.castGeoRestricted();
                                                        }
                                                        return;
                                                    }
                                                    String streamURL;
                                                    boolean drm;
                                                    // Exact string match: "True" takes the DRM path with
                                                    // DRM on, "False" the plain path with DRM off; any
                                                    // other value yields an empty URL with DRM off.
                                                    switch (mediaURLsItem.getUseDRM()) {
                                                        case "True":
                                                            streamURL = mediaURLsItem.getDRMPath();
                                                            drm = true;
                                                            break;
                                                        case "False":
                                                            streamURL = mediaURLsItem.getPath();
                                                            drm = false;
                                                            break;
                                                        default:
                                                            drm = false;
                                                            streamURL = "";
                                                    }
                                                    MediaDescription description = new MediaDescription.Builder()
                                                            .setMediaId(mContent.getId())
                                                            .setTitle(mContent.getTitle())
                                                            .setSubtitle(VideoPlayerActivity.Companion.setTitleForVideos(mContent.getSeason(), mContent.getEpisode()))
                                                            .setDescription(mContent.getDescription())
                                                            .setMediaUri(Uri.parse(streamURL))
                                                            .build();
                                                    // Stored for buildMediaInfo, which takes the stream
                                                    // URI from this description.
                                                    mSelectedMedia = new MediaBrowser.MediaItem(description, MediaBrowser.MediaItem.FLAG_PLAYABLE);
                                                    loadRemoteMedia(true, drm);
                                                }
                                            }
                                            , Timber::d);

                        }, Timber::d);
    }


    /**
     * Play Video from SMIL
     */

    private void loadSmil() {

        // videoContentItem must have been filled by getStreamData or setPreloadedMedia before this
        // route can continue.
        if (null == videoContentItem) {
            Timber.e("loadSmil: Content item is null...");
            return;
        }
        String smilUrl = UtilsKt.getBestQualityURL(videoContentItem);
        Timber.d("Stream Smil URL: " + smilUrl);
        // When no SMIL URL is found the request is skipped and listeners are only told loading.
        if (null != smilUrl) {
            HTTPService.getInstance(context).addRequestToQueue(new ErrorHandlerStringRequest(Request.Method.GET, smilUrl, response -> {
                //Smil request
                Timber.d("geoblock check response: " + response);
                // A plain substring test on the raw body, done before any XML parsing.
                if (response.contains("GeoLocationBlocked")) {
                    for (CastStatusListener castStatusListener : mStatusListener) {
                        castStatusListener.castGeoRestricted();
                    }
                } else
                    try {
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                        // Never resolve external entities referenced by the remote response
                        dBuilder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                        Document doc = dBuilder.parse(new ByteArrayInputStream(response.getBytes()));
                        NodeList videoNodeList = doc.getElementsByTagName("video");

                        // Only the first video element is cast; a document without one loads
                        // nothing and notifies no listener.
                        if (videoNodeList.getLength() > 0) {
                            Timber.d("Casting URL: " + VideoPlayerActivity.Companion.getSrc(videoNodeList.item(0)));
                            String streamURL = VideoPlayerActivity.Companion.getSrc(videoNodeList.item(0));
                            MediaDescription description = new MediaDescription.Builder()
                                    .setMediaId(videoContentItem.getId())
                                    .setTitle(videoContentItem.getTitle())
                                    .setSubtitle(VideoPlayerActivity.Companion.setTitleForVideos(mContent.getSeason(), mContent.getEpisode()))
                                    .setDescription(videoContentItem.getDescription())
                                    .setMediaUri(Uri.parse(streamURL))
                                    .build();
                            mSelectedMedia = new MediaBrowser.MediaItem(description, MediaBrowser.MediaItem.FLAG_PLAYABLE);
                            // The portal route loads without DRM custom data.
                            loadRemoteMedia(true, false);
                        }
                    } catch (ParserConfigurationException e) {
                        Timber.e(e, "Error on parse smil response");
                    } catch (SAXException e) {
                        Timber.e(e, "Error on parse smil response");
                    } catch (IOException e) {
                        Timber.e(e, "Error on parse smil response");
                    }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed SMIL request is only logged; unlike the portal request, it does not
                    // fall back to DPG.
                    Timber.e(error, "geoloactionblock check failed: " + error.getMessage());
                }
            }, this.context), this);
        } else
            loading();

    }

    /**
     * Start the remote playback
     *
     * @param autoPlay Autoplay the content after load
     * @param useDrm   is drm
     */

    private void loadRemoteMedia(final boolean autoPlay, final boolean useDrm) {

        // Without a session or a remote client nothing loads and listeners are not told loading.
        if (mCastSession == null) {
            return;
        }
        final RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }
        // Each load replaces the previous load's callback with a new one that has its own
        // controlRedirected flag, so every load opens the expanded controls once, on its first
        // status update.
        if (null != mCallbackClient)
            mCallbackClient.unregisterCallback(mRemoteCallback);
        mCallbackClient = remoteMediaClient;
        mRemoteCallback = new RemoteMediaClient.Callback() {
            boolean controlRedirected;

            @Override
            public void onStatusUpdated() {
                if (!controlRedirected) {
                    // FLAG_ACTIVITY_NEW_TASK is required because the stored Context need not be an
                    // Activity.
                    Intent intent = new Intent(context, ExpandedControlsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    controlRedirected = true;
                }
                try {
                    // Saves progress in whole seconds under the receiver's contentId; the int cast
                    // applies before the division, so 125400 ms becomes 125. Missing media info or
                    // contentId throws and is only logged.
                    if (remoteMediaClient.getPlayerState() == MediaStatus.PLAYER_STATE_IDLE ||
                            remoteMediaClient.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) {
                        Timber.d("StatusUpdated");
                        String id = remoteMediaClient.getMediaInfo().getCustomData().getString(CONTENT_ID);
                        CacheService.getInstance(context).writeVideoPositionCache(id, (int) remoteMediaClient.getApproximateStreamPosition() / 1000);
                    }
                } catch (Exception e) {
                    Timber.d(e);
                }
            }
        };
        remoteMediaClient.registerCallback(mRemoteCallback);
        // Resume point: the cache holds seconds, so a stored 125 becomes a play position of 125000
        // ms; the key is mContent's id, the same id buildMediaInfo puts under contentId for the
        // status callback.
        MediaLoadOptions.Builder builder = new MediaLoadOptions.Builder()
                .setAutoplay(autoPlay)
                .setPlayPosition(
                        CacheService.getInstance(context).readVideoPositionCache(mContent.getId()) * 1000);
        // DRM is requested only on routes that set mediaItem, whose id the license URL needs; the
        // channel id is parsed as a number here.
        if (useDrm) {
            try {
                builder.setCustomData(new JSONObject().put("licenseUrl", UtilsKt.getLicenseUrl(Long.valueOf(mContent.getChannelID()), mediaItem.getID().toString())).put("id", mContent.getId()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Listeners are told loading just before the load request is sent.
        loading();
        remoteMediaClient.load(buildMediaInfo(), builder.build());
    }

    private MediaInfo buildMediaInfo() {
        JSONObject customData = new JSONObject();

        MediaMetadata movieMetadata;
        // TV show metadata is chosen only when the first video type maps to a full episode;
        // season, episode and the subtitle text go in only for a non-zero season.
        if (null != mContent.getVideoItem() && !mContent.getVideoItem().getVideoType().isEmpty() && FeedService.getVideoType(mContent.getVideoItem().getVideoType().get(0)) == FeedService.VideoType.FULL_EPISODE) {
            movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_TV_SHOW);
            if (mContent.getSeason() != 0) {
                movieMetadata.putInt(MediaMetadata.KEY_SEASON_NUMBER, mContent.getSeason());
                movieMetadata.putInt(MediaMetadata.KEY_EPISODE_NUMBER, mContent.getEpisode());
                try {
                    customData.put(SUBTITLE, VideoPlayerActivity.Companion.setTitleForVideos(mContent.getSeason(), mContent.getEpisode()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } else
            movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, mContent.getTitle());
        movieMetadata.addImage(new WebImage(Uri.parse(mContent.getThumbnailUrl())));
        // mSelectedMedia must be set, since its media URI becomes the content id the receiver
        // plays.
        MediaInfo.Builder mediaInfoBuilder = new MediaInfo.Builder(mSelectedMedia.getDescription().getMediaUri().toString())
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(movieMetadata);
        // A null mediaItem means the portal/SMIL path, which takes its duration from the first
        // media content. Both paths convert seconds to milliseconds, so "42" becomes 42000.
        if (null == mediaItem) {
            mediaInfoBuilder.setStreamDuration((long) (videoContentItem.getAllMediaContent().get(0).getPlfile$duration() * 1000));
            mediaInfoBuilder.setContentType("video/mp4");
        } else {
            mediaInfoBuilder.setStreamDuration(Integer.parseInt(mediaItem.getDurationInSeconds()) * 1000);
            mediaInfoBuilder.setContentType("application/dash+xml");
        }
        // The length cache is written in milliseconds, unlike the position cache, which holds
        // seconds: a 42-second item is stored as 42000.
        try {
            if (null == mediaItem) {
                CacheService.getInstance(context).writeVideoLengthCache(mContent.getId(), (int) (videoContentItem.getAllMediaContent().get(0).getPlfile$duration() * 1000));
                // The receiver gets contentId and artwork, plus any subtitle put earlier, since
                // put returns the same object; the DPG branch also adds the license URL.
                mediaInfoBuilder.setCustomData(customData.put(CONTENT_ID, mContent.getId()).put(ARTWORK, videoContentItem.getThumbnailUrl()));
            } else {
                CacheService.getInstance(context).writeVideoLengthCache(mContent.getId(), Integer.parseInt(mediaItem.getDurationInSeconds()) * 1000);
                mediaInfoBuilder.setCustomData(customData.put(CONTENT_ID, mContent.getId()).put(ARTWORK, mContent.getThumbnailUrl())
                        .put("licenseUrl", UtilsKt.getLicenseUrl(Long.valueOf(mContent.getChannelID()), mediaItem.getID().toString())));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mediaInfoBuilder.build();
    }

    /**
     * Supplies the stream and portal item directly, as loadSmil would; the mediaItem parameter is
     * the selected media and leaves the DPG field unchanged, so a non-null DPG field still selects
     * the DPG branch of buildMediaInfo.
     */
    public void setPreloadedMedia(MediaBrowser.MediaItem mediaItem, GeneralContentWrapper mContent) {
        this.mSelectedMedia = mediaItem;
        this.videoContentItem = mContent;
    }


    /**
     * Clean up
     */
    public void onPause() {
        // Both pause and resume require initializeCasting to have run first; before that they do
        // nothing.
        if (null != mCastContext && null != mSessionManagerListener)
            mCastContext.getSessionManager().removeSessionManagerListener(mSessionManagerListener, CastSession.class);
    }


    public void onResume() {
        if (null != mCastContext && null != mSessionManagerListener)
            mCastContext.getSessionManager().addSessionManagerListener(mSessionManagerListener, CastSession.class);
    }

    /**
     * Callbacks for the main steps: connection, session start, load in progress and geo
     * restriction.
     */
    public interface CastStatusListener {
        void castConnected();

        void castSessionStarted();

        void loading();

        void castGeoRestricted();

    }

    /**
     * Backed by a HashSet, so adding the same listener twice keeps one entry and it is notified
     * once.
     */
    public void registerCastStatusListener(CastStatusListener castStatusListener) {
        mStatusListener.add(castStatusListener);
    }

    public void removeCastStatusListener(CastStatusListener castStatusListener) {
        mStatusListener.remove(castStatusListener);
    }

    /**
     * Passed with every queued request; it takes no action, so failures are handled only by each
     * request's own error listener.
     */
    @Override
    public void onNetworkError(NetworkResponse response) {
    }

}
