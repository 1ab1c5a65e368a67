/*
 * Plays one playlist entry full-screen with ExoPlayer, resolving its stream either from a prepared
 * media item or from a URL pair, then building a media source, a Widevine session manager when
 * needed, and the player itself. initializePlayer picks where the stream comes from and calls
 * startPlayback. startPlayback checks the cellular and region rules, creates the player once and
 * hands off to playOrContinue, which offers to resume from a cached position. Player state events,
 * seek bar drags and taps drive a control overlay whose auto-hide and seek-bar refresh run as
 * coroutines in the activity's own scope. Lifecycle callbacks pair player creation and release by
 * API level, register and unregister a network callback, and report playback events to analytics;
 * a cast connection ends local playback.
 */
package com.draratro.axnmobile.ui.videoplayer

import android.content.Context
import android.content.Intent
import android.media.MediaDescription
import android.media.browse.MediaBrowser
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.MediaRouteButton
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackPreparer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.DebugTextViewHelper
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.EventLogger
import com.google.android.exoplayer2.util.Util
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.draratro.axnmobile.R
import com.draratro.axnmobile.SonyMobileApplication
import com.draratro.axnmobile.model.GeneralContentWrapper
import com.draratro.axnmobile.services.AnalyticsService
import com.draratro.axnmobile.services.CacheService
import com.draratro.axnmobile.services.CastVideoService
import com.draratro.axnmobile.services.ParamWrapper
import com.draratro.axnmobile.services.SharedPreferencesManager
import com.draratro.axnmobile.services.VideoPlaylistService
import com.draratro.axnmobile.services.dpgapi.DpgApiManager
import com.draratro.axnmobile.services.dpgapi.response.MediaItem
import com.draratro.axnmobile.services.dpgapi.response.MediaURLsItem
import com.draratro.axnmobile.ui.HomeActivity
import com.draratro.axnmobile.ui.fragments.Progress
import com.draratro.axnmobile.ui.videoplayerutils.createMediaSource
import com.draratro.axnmobile.ui.videoplayerutils.createMpxMediaSource
import com.draratro.axnmobile.ui.videoplayerutils.deletePosition
import com.draratro.axnmobile.ui.videoplayerutils.getLicenseUrl
import com.draratro.axnmobile.ui.videoplayerutils.getMPXMediaItem
import com.draratro.axnmobile.ui.videoplayerutils.getMediaUrlsItem
import com.draratro.axnmobile.ui.videoplayerutils.getQualityBitrate
import com.draratro.axnmobile.ui.videoplayerutils.getSavedPosition
import com.draratro.axnmobile.ui.videoplayerutils.initSeekBar
import com.draratro.axnmobile.ui.videoplayerutils.playTimeFormat
import com.draratro.axnmobile.ui.videoplayerutils.savePosition
import com.draratro.axnmobile.ui.videoplayerutils.scopeDefault
import com.draratro.axnmobile.ui.videoplayerutils.seekbarUpdater
import com.draratro.axnmobile.ui.videoplayerutils.setTimeToString
import com.draratro.axnmobile.ui.videoplayerutils.setUpSeekBar
import com.draratro.axnmobile.ui.view.AutoTranslateTextView
import com.draratro.axnmobile.ui.view.CellularDataWarningDialog
import com.draratro.axnmobile.ui.view.SonyDialog
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import org.w3c.dom.Element
import org.w3c.dom.Node
import timber.log.Timber
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import kotlin.math.max

/**
 * The activity is its own click listener, cast status listener and playback preparer. Every
 * coroutine started with launch runs in the scope delegated to scopeDefault(), and onStop cancels
 * the children of that scope.
 */
class VideoPlayerActivity : AppCompatActivity(), View.OnClickListener, CoroutineScope by scopeDefault(), CastVideoService.CastStatusListener, PlaybackPreparer {
    val HIDE_TIMEOUT = 3000L

    val disposable = CompositeDisposable()

    /**
     * Null between releasePlayer and the next startPlayback. Most callers use safe calls, so they
     * do nothing while no player exists.
     */
    var player: SimpleExoPlayer? = null
    /**
     * The entry being shown. initializePlayer reloads it from the playlist's current video, and
     * releasePlayer clears it.
     */
    var videoItem: GeneralContentWrapper? = null
    private var trackSelector: DefaultTrackSelector? = null
    /**
     * A newly created player takes this as its initial playWhenReady.
     */
    private var startAutoPlay: Boolean = true
    private var startWindow: Int = 0
    private var startPosition: Long = 0
    /**
     * Set when the user dismisses the next-episode panel. It blocks the automatic advance at
     * STATE_ENDED and is reset by the seek bar listener once more than 10 seconds remain.
     */
    private var isNextVideoCanceled = false
    private var mSessionManagerListener: SessionManagerListener<CastSession>? = null
    /**
     * When non-null, initializePlayer starts playback from it instead of fetching, and
     * startPlayback derives the stream URLs from it. Switching videos clears it.
     */
    var mediaItem: MediaItem? = null
    /**
     * first is the stream URL given to createMpxMediaSource, and second is the wrapper used to set
     * up the seek bar. This pair takes priority over mediaItem in initializePlayer and replaces
     * the media source in startPlayback.
     */
    var mpxMediaItem: Pair<String?, GeneralContentWrapper>? = null
    /**
     * If this is non-null when the player is first created, the player is built with it. It is
     * rebuilt on every startPlayback that has media URLs.
     */
    private var drmSessionManager: DefaultDrmSessionManager<FrameworkMediaCrypto>? = null
    private var debugViewHelper: DebugTextViewHelper? = null
    private var mPinchDetector: ScaleGestureDetector? = null
    private var mediaSource: MediaSource? = null
    private var renderersFactory: DefaultRenderersFactory? = null
    private lateinit var audioAttributes: AudioAttributes
    /**
     * At most one instance is held: buildDrmSessionManagerV18 releases the previous one before
     * creating another, and releasePlayer releases it too.
     */
    private var mediaDrm: FrameworkMediaDrm? = null

    /**
     * Assigned only by showCastProgress. hideCastProgress tolerates it never having been set.
     */
    private lateinit var mProgress: Progress

    internal lateinit var networkManager: ConnectivityManager
    private lateinit var networkCallback: NetworkStateCallback
    /**
     * Kept so that onPause can dismiss the resume dialog.
     */
    private var continueDialog: SonyDialog? = null

    /**
     * Handed to the cellular data warning dialog; cancelling that dialog closes the player screen.
     */
    val cancelAction = object : CellularDataWarningDialog.CancelListener {
        override fun cancelWifiDialog() {
            this@VideoPlayerActivity.finish()
        }
    }


    /**
     * The pending auto-hide timer. It is replaced on each showControls(true) and cancelled when a
     * seek bar drag starts.
     */
    private var hideJob: Job? = null
    /**
     * The coroutine that keeps the seek bar in step with the player. showControls restarts it and
     * a drag cancels it.
     */
    var seekbarJob: Job? = null

    /**
     * Called from onResume and paired with the unregister in onPause, so the callback exists only
     * while the activity is resumed. From API 24 it follows the default network; below that it
     * matches any network through an empty request.
     */
    private fun initNetworkObserver() {
        networkManager = getSystemService(
                Context.CONNECTIVITY_SERVICE
        ) as ConnectivityManager
        networkCallback = NetworkStateCallback()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            networkManager.registerDefaultNetworkCallback(networkCallback)
        }
        else {
            networkManager.registerNetworkCallback(
                    NetworkRequest.Builder().build(),
                    networkCallback
            )
        }
        Timber.d("NetworkCallback registered")
    }

    inner class NetworkStateCallback : ConnectivityManager.NetworkCallback() {
        /**
         * onAvailable arrives on a connectivity thread, so the work is posted to Main. It runs
         * only when a player exists: it refreshes videoItem from the cache by id, reruns the
         * resume-or-restart choice, then pauses if the new network is metered.
         */
        override fun onAvailable(network: Network) {
            Timber.d("Network changed")
            launch(Dispatchers.Main) {
                if (player != null) {
                    videoItem = CacheService.getInstance(applicationContext).getVideoItem(videoItem?.id)
                    playOrContinue()
                    MeteredNetworkPause(this@VideoPlayerActivity).pauseIfMetered()
                }
            }
        }
    }

    /**
     * Seek bar progress is in whole seconds: onStopTrackingTouch multiplies it by 1000 for seekTo,
     * and updatePlayTimes converts it the same way.
     */
    internal val listener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            updatePlayTimes(progress)
            // After a cancel, every progress tick keeps the panel hidden.
            if(isNextVideoCanceled){
                findViewById<View>(R.id.layout_next_episode).visibility = View.INVISIBLE
            }
            // Clearing the flag once more than 10 seconds remain (for example after seeking
            // backwards) lets the panel appear again near the end.
            if(getRemainingTime()>10) {
                isNextVideoCanceled = false
            }
        }

        // Stops the hide timer and the seek bar updater so they cannot hide the overlay or move
        // the thumb while the user drags.
        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            hideJob?.cancel()
            seekbarJob?.cancel()
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            // from_timestamp is the position before the seek, in seconds (125400 ms gives 125),
            // because seekTo runs only after the event is sent. to_timestamp is the target in
            // seconds.
            val eventParamWrapperList: Array<ParamWrapper?> = arrayOfNulls(5)
            eventParamWrapperList[0] = ParamWrapper("from_timestamp", (player?.currentPosition?.div(1000)).toString())
            eventParamWrapperList[1] = ParamWrapper("to_timestamp", seekBar?.progress?.toString())
            eventParamWrapperList[2] = ParamWrapper("id", videoItem?.id)
            eventParamWrapperList[3] = ParamWrapper("quality", player?.videoFormat?.bitrate.toString())
            eventParamWrapperList[4] = ParamWrapper("screen_name", "Player")

            AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "player_seek", *eventParamWrapperList)
            // A null seek bar falls back to position 0.
            player?.seekTo((seekBar?.progress ?: 0).toLong() * 1000)
            // Restarts the seek bar updater and the auto-hide timer after the seek.
            showControls(true)
        }

    }

    private inner class PlayerEventListener : Player.EventListener {
        /**
         * On STATE_ENDED the controls stay up without a timer, and the next entry starts unless
         * the user cancelled it.
         */
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            when (playbackState) {
                Player.STATE_BUFFERING -> {
                    showProgress()
                }
                Player.STATE_ENDED -> {
                    showControls(false)
                    hideProgress()
                    playNextVideoAfterFinish()

                }
            }

            // Runs on every callback that reports READY, not only the first start. It hides the
            // spinner, clears the thumbnail placeholder loaded in initializePlayer and records a
            // start event.
            if (playbackState == Player.STATE_READY) {
                hideProgress()

                Glide.clear(findViewById<ImageView>(R.id.thumbnail))
                val eventParamWrapperList: Array<ParamWrapper?> = arrayOfNulls(5)
                eventParamWrapperList[0] = ParamWrapper("timestamp", findViewById<TextView>(R.id.played_time).text.toString())
                eventParamWrapperList[1] = ParamWrapper("id", videoItem?.id)
                eventParamWrapperList[2] = ParamWrapper("title", videoItem?.title)
                eventParamWrapperList[3] = ParamWrapper("quality", player?.videoFormat?.bitrate.toString())
                eventParamWrapperList[4] = ParamWrapper("screen_name", "Player")

                AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "player_started", *eventParamWrapperList)
            }

            // Only the state of actively playing shows the pause icon and hides the overlay.
            // Paused, buffering, idle and ended show the play icon and keep the overlay up with no
            // timer.
            if (playWhenReady && playbackState == Player.STATE_READY) {
                (findViewById<ImageView>(R.id.control_icon)).setImageResource(R.drawable.pause_icon_mp)
                hideControls()
            } else {
                (findViewById<ImageView>(R.id.control_icon)).setImageResource(R.drawable.play_icon_mp)
                showControls(false)
            }
        }

        /**
         * A behind-live-window error means the playback position fell outside the live window. The
         * start position is cleared and the player rebuilt. Any other error only reveals the
         * controls.
         */
        override fun onPlayerError(e: ExoPlaybackException?) {
            if (isBehindLiveWindow(e)) {
                clearStartPosition()
                initializePlayer()
            } else {
                showControls()
            }
        }

        override fun onTracksChanged(trackGroups: TrackGroupArray?, trackSelections: TrackSelectionArray?) {
            Timber.d("Track changed")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_video_playback)

        // The built-in controller is off because the overlay is made of this activity's own views.
        // The resize mode is restored from preferences.
        findViewById<PlayerView>(R.id.player_view).useController = false
        findViewById<PlayerView>(R.id.player_view).resizeMode = SharedPreferencesManager.getVideoResizeMode()
        findViewById<PlayerView>(R.id.player_view).requestFocus()

        findViewById<RelativeLayout>(R.id.fullscreen_content).setOnClickListener(this)

        val seekBar = findViewById<SeekBar>(R.id.seekbar)
        setUpSeekBar(seekBar)
        // Resets the start values before the first initializePlayer in onResume.
        clearStartPosition()

        // Hides the panel and stops the automatic advance for the current video.
        findViewById<AutoTranslateTextView>(R.id.next_episode_cancel).setOnClickListener {
            findViewById<View>(R.id.layout_next_episode).visibility = View.INVISIBLE
            isNextVideoCanceled = true
        }

        findViewById<ImageView>(R.id.next_video).setOnClickListener {
            playNextVideo()
        }

        findViewById<ImageView>(R.id.previous_video).setOnClickListener {
            playPreviousVideo()
        }

        // Advances at once instead of waiting for the end, but still respects isNextVideoCanceled.
        findViewById<Button>(R.id.next_episode_counter).setOnClickListener {
            playNextVideoAfterFinish()
        }

        // Registered here and removed in onDestroy.
        CastVideoService.getInstance(applicationContext).registerCastStatusListener(this)

        // A quick pinch in (scale factor below 0.7, e.g. 0.6) switches to FIT, and a spread above
        // 1.3 switches to FILL. Factors in between, such as 1.0, change nothing. The preference is
        // written only when the mode actually changes.
        mPinchDetector = ScaleGestureDetector(this, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector?): Boolean {
                if (detector != null) {
                    if (detector?.scaleFactor!! < 0.7) {
                        if (findViewById<PlayerView>(R.id.player_view).resizeMode != AspectRatioFrameLayout.RESIZE_MODE_FIT) {
                            findViewById<PlayerView>(R.id.player_view).resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                            SharedPreferencesManager.setVideoResizeMode(findViewById<PlayerView>(R.id.player_view).resizeMode)
                        }
                    }
                    else if (detector.scaleFactor > 1.3) {
                        if (findViewById<PlayerView>(R.id.player_view).resizeMode != AspectRatioFrameLayout.RESIZE_MODE_FILL) {
                            findViewById<PlayerView>(R.id.player_view).resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
                            SharedPreferencesManager.setVideoResizeMode(findViewById<PlayerView>(R.id.player_view).resizeMode)
                        }
                    }
                }
                return super.onScale(detector)
            }
        })

        // Each touch goes to the pinch detector first and then to the view's own handling, so a
        // plain tap still reaches onClick.
        findViewById<RelativeLayout>(R.id.fullscreen_content).setOnTouchListener { v, event ->
            mPinchDetector?.onTouchEvent(event)
            v?.onTouchEvent(event) ?: true
        }

        findViewById<ImageView>(R.id.video_back_arrow).setOnClickListener {
            onBackPressed()
        }

        // Toggles play and pause. The analytics event name is chosen from the state before the
        // toggle. A resume attempt while the cellular warning is needed shows that dialog and
        // leaves the player paused.
        findViewById<ImageView>(R.id.control_icon).setOnClickListener {
            player?.let {
                val event = if (it.playWhenReady) "player_paused" else "player_resumed"
                val eventParamWrapperList: Array<ParamWrapper?> = arrayOfNulls(5)
                eventParamWrapperList[0] = ParamWrapper("timestamp", findViewById<TextView>(R.id.played_time).text.toString())
                eventParamWrapperList[1] = ParamWrapper("id", videoItem?.id)
                eventParamWrapperList[2] = ParamWrapper("title", videoItem?.title)
                eventParamWrapperList[3] = ParamWrapper("quality", player?.videoFormat?.bitrate.toString())
                eventParamWrapperList[4] = ParamWrapper("screen_name", "Player")

                AnalyticsService.trackEvent(SonyMobileApplication.getContext(), event, *eventParamWrapperList)
                if (!it.playWhenReady && CellularDataWarningDialog.needShow(this@VideoPlayerActivity)){
                    showWifiDialog(cancelAction)
                    return@let
                }
                // Playing and READY becomes paused. Paused becomes playing. Playing while
                // buffering stays playing.
                it.playWhenReady = !it.playWhenReady || it.playbackState != Player.STATE_READY
                // When resuming at or past the end, playback restarts from 0.
                if (it.playWhenReady && it.duration - it.currentPosition <= 0) {
                    player?.seekTo(0)
                }
            }
        }
        hideUIToolbars()

        AnalyticsService.setScreenName(this@VideoPlayerActivity, this, "Player")

        // The renderers factory and audio attributes are built once and reused by every player
        // that startPlayback creates. Passing true to setAudioAttributes lets the player manage
        // audio focus.
        renderersFactory = DefaultRenderersFactory(this).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
        audioAttributes = AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.CONTENT_TYPE_MOVIE)
                .build()
    }

    /**
     * The player view calls this on retry. It does nothing, so a retry from the view does not
     * re-prepare the player.
     */
    override fun preparePlayback() {

    }

    /**
     * Sticky immersive mode hides the status and navigation bars, and a swipe only reveals them
     * briefly. The resume dialog's buttons reapply it.
     */
    private fun hideUIToolbars() {
        val decorView = window.decorView
        val uiOptions = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
        decorView.systemUiVisibility = uiOptions
    }

    /**
     * progress is in seconds. It becomes a Date in milliseconds, shifted back one hour, then
     * formatted with playTimeFormat. Remaining time is the duration minus the elapsed time,
     * clamped at 0: a duration of 1,500,000 ms at progress 900 leaves 600,000 ms. The view updates
     * are posted to Main.
     */
    fun updatePlayTimes(progress: Int) {
        player?.let {
            val currentTimePlay = GregorianCalendar()
            currentTimePlay.time = Date(progress * 1000L)
            currentTimePlay.add(Calendar.HOUR_OF_DAY, -1)
            val currentTimePlayString = playTimeFormat.format(currentTimePlay.time)

            var remainedTimePlayString: String

            // At the very start, remaining time shows "--:--" rather than a computed value.
            if (progress == 0) {
                remainedTimePlayString = "--:--"
            } else {
                currentTimePlay.time = Date((max(0L, player!!.duration - progress * 1000L)))
                currentTimePlay.add(Calendar.HOUR_OF_DAY, -1)
                remainedTimePlayString = playTimeFormat.format(currentTimePlay.time)
                // The panel is offered only when the media item's type display value is exactly
                // "Full Episode". Any other type, or no media item, keeps it hidden.
                if(mediaItem?.mediaTypeDisplayValue!="Full Episode"){
                    findViewById<View>(R.id.layout_next_episode).visibility = View.INVISIBLE
                } else {
                    setRemainingTimeButton()
                }
                if(getRemainingTime() == 0L) {
                    findViewById<View>(R.id.layout_next_episode).visibility = View.INVISIBLE
                }
            }
            launch(Dispatchers.Main) {
                PlayTimesUpdate(currentTimePlayString, remainedTimePlayString, this@VideoPlayerActivity, progress).update()
                findViewById<SeekBar>(R.id.seekbar).progress = progress
            }
        }
    }

    /**
     * The label is the translated prefix, the remaining seconds, the translated suffix and a
     * period; with 8 seconds left it reads "<prefix> 8 <suffix>.". The panel shows only in the
     * last 10 seconds, and only when the playlist has more entries.
     */
    private fun setRemainingTimeButton() {
        val nextEpisodeCounterText:String = HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.video_next_episode , "video_next_episode")+
                " " + getRemainingTime() + " " + HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.video_next_episode_sec, "video_next_episode_sec") + "."
        Timber.d("Remaining time értéke: " + getRemainingTime())
        if (getRemainingTime()<=10 && VideoPlaylistService.getInstance().hasMore()) {
            findViewById<View>(R.id.layout_next_episode).visibility = View.VISIBLE
            launch(Dispatchers.Main) {
                findViewById<Button>(R.id.next_episode_counter).text = nextEpisodeCounterText
            }
        } else {
            findViewById<View>(R.id.layout_next_episode).visibility = View.INVISIBLE
        }
    }

    /**
     * Whole seconds by integer division, so 9,999 ms left gives 9. Returns 0 when there is no
     * player.
     */
    private fun getRemainingTime(): Long {
        player?.let {
            return (player!!.duration - player!!.currentPosition) / 1000
        }
        return 0L
    }

    /**
     * Each call creates a fresh adaptive track selector, and this must happen before
     * startPlayback, which builds the player with it. The item comes from the playlist's current
     * video, and casting is set up for the same item. The thumbnail stays until READY clears it.
     */
    fun initializePlayer() {
        var trackSelectionFactory: TrackSelection.Factory
        trackSelectionFactory = AdaptiveTrackSelection.Factory()

        trackSelector = DefaultTrackSelector(trackSelectionFactory)

        videoItem = VideoPlaylistService.getInstance().currentVideo
        CastVideoService.getInstance(applicationContext).initializeCasting(videoItem, findViewById(R.id.media_route_button))
        if ((videoItem == null || !videoItem!!.hasPlayableMedia()) && mpxMediaItem == null) {
            finish()
        }
        Glide.with(this)
                .load(videoItem?.thumbnailUrl)
                .into(findViewById<ImageView>(R.id.thumbnail))
        videoItem?.let {
            showControls(false)
            findViewById<TextView>(R.id.title_text).text = it.title
            findViewById<TextView>(R.id.video_season_part).text = setTitleForVideos(it.season, it.episode)
            // The URL pair comes first, then mediaItem. The return keeps the code from falling
            // through to a second start or a fetch.
            mpxMediaItem?.let { item ->
                initSeekBar(findViewById<SeekBar>(R.id.seekbar), item.second, listener)
                startPlayback()

                return
            }

            mediaItem?.let { item ->
                initSeekBar(findViewById<SeekBar>(R.id.seekbar), item, listener)
                startPlayback()

                return
            }

            // With neither source present, the stream is looked up asynchronously. A region block
            // shows the geo dialog, and PlayerInitCallback continues with this item.
            getMPXMediaItem(
                    videoItem,
                    this@VideoPlayerActivity,
                    ::showGeoLocationDialog,
                    PlayerInitCallback(it, this@VideoPlayerActivity)
            )
        }
    }

    /**
     * A missing media id closes the activity. Otherwise the channel's geo-block check is
     * subscribed through GeoInfoCallback. The subscription lives in the disposable container,
     * which onStop clears, so a result after onStop is dropped.
     */
    fun getDPGMediaItem(videoItem: GeneralContentWrapper, regionBlockCallback: () -> Unit) {
        if (videoItem.mediaId == null) {
            finish()
            return
        }

        disposable.add(DpgApiManager.getGeoBlock(videoItem.channelID)
                .subscribe(GeoInfoCallback(this, videoItem, regionBlockCallback)))
    }

    /**
     * A tap shows the overlay with auto-hide only when it is hidden. A tap on a visible overlay
     * leaves it as it is.
     */
    override fun onClick(view: View?) {
        if (isControlsVisible()) {
            return
        } else {
            showControls(true)
        }
    }

    /**
     * The old timer is cancelled first so it cannot hide the newly shown overlay early. With false
     * the overlay stays until another call hides it.
     */
    private fun showControls(hideAutomatically: Boolean) {
        hideJob?.cancel()
        showControls()
        if (!hideAutomatically) {
            return
        }
        hideJob = launch {
            with(ControlsHideTimer(this@VideoPlayerActivity)) { hideAfterTimeout() }
        }
    }

    /**
     * The steps run in order: find the URLs, check the cellular warning, build the source and DRM,
     * create the player if needed, then play. With neither URLs nor a URL pair, the geo-block
     * dialog is shown. The cellular check comes before anything is built, so declining builds
     * nothing.
     */
    internal fun startPlayback() {
        var mediaUrls: MediaURLsItem? = getMediaUrlsItem(mediaItem)
        if (mediaUrls == null && mpxMediaItem == null) {
            showGeoLocationDialog()
            return
        }


        if (CellularDataWarningDialog.needShow(this)) {
            showWifiDialog(cancelAction)
            return
        }

        mediaUrls?.let {
            val factory: HttpDataSource.Factory = (application as SonyMobileApplication).buildHttpDataSourceFactory()
            mediaSource = createMediaSource(it, factory)
            // DRM that is requested without a DRM path closes the activity.
            if (it.useDRM == "True" && it.drmPath.isNullOrBlank()) {
                finish()
                return
            }
            // Built whenever media URLs exist, using a license URL derived from the channel id and
            // media id.
            drmSessionManager = buildDrmSessionManagerV18(getLicenseUrl(videoItem?.channelID, videoItem?.mediaId), multiSession = true)
            // The cast item's URI is the plain path for "False" and the DRM path for "True". Any
            // other value gives an empty string. The comparison is case-sensitive.
            val path = when (it.useDRM) {
                "False" -> it.path
                "True" -> it.drmPath
                else -> ""
            }
            val description = MediaDescription.Builder()
                    .setMediaId(videoItem?.id)
                    .setTitle(videoItem?.title)
                    .setSubtitle(setTitleForVideos(videoItem?.season, videoItem?.episode))
                    .setDescription(videoItem?.description)
                    .setMediaUri(Uri.parse(path))
                    .build()
            val castItem = MediaBrowser.MediaItem(description, MediaBrowser.MediaItem.FLAG_PLAYABLE)
            CastVideoService.getInstance(applicationContext).setPreloadedMedia(castItem, videoItem)
        }

        // If both sources exist, this one replaces the media source built above.
        mpxMediaItem?.let {
            val url: String? = it.first
            val factory: HttpDataSource.Factory = (application as SonyMobileApplication).buildHttpDataSourceFactory()
            mediaSource = createMpxMediaSource(url, factory)
        }

        if (mediaSource == null) {
            finish()
            return
        }
        // The player is created only once. Later calls reuse it, so the DRM session manager
        // matters only at creation.
        if (player == null) {
            player = if (drmSessionManager == null) {
                ExoPlayerFactory.newSimpleInstance(this@VideoPlayerActivity, renderersFactory, trackSelector)

            } else {
                ExoPlayerFactory.newSimpleInstance(this@VideoPlayerActivity, renderersFactory, trackSelector, drmSessionManager)
            }

            player?.let {
                it.addListener(PlayerEventListener())
                it.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
                it.playWhenReady = startAutoPlay
                it.setAudioAttributes(audioAttributes, true)
                it.addAnalyticsListener(EventLogger(trackSelector as MappingTrackSelector))
                trackSelector?.apply {
                    // Caps the video bitrate at the user's quality setting. With no setting the
                    // cap is Int.MAX_VALUE, which means no limit.
                    this.setParameters(
                            this.buildUponParameters()?.setMaxVideoBitrate(getQualityBitrate(this@VideoPlayerActivity)?.toInt() ?: Int.MAX_VALUE)
                    )
                }
                findViewById<PlayerView>(R.id.player_view).player = it
                findViewById<PlayerView>(R.id.player_view).setPlaybackPreparer(this)
            }

        }
        // Runs for both a new player and a reused one.
        playOrContinue()
    }

    /**
     * A cached position for the id hands the choice to the resume dialog. Otherwise playback
     * starts at 0, and prepare is called with resetPosition and resetState false.
     */
    private fun playOrContinue() {
        if (CacheService.getInstance(this).isVideoPositionCached(videoItem?.id))
            continueWatching()
        else {
            player?.seekTo(0)
            player?.prepare(mediaSource, false, false)
            player?.playWhenReady = true
        }
    }

    /**
     * Hides the local spinner and shows a new progress fragment on each call, replacing the
     * previous reference.
     */
    fun showCastProgress() {
        hideProgress()
        mProgress = Progress.newInstance()
        mProgress.show(supportFragmentManager, "progress")
    }

    /**
     * Catches any failure, including the lateinit field never having been assigned.
     */
    fun hideCastProgress() {
        try {
            mProgress.dismiss()
        } catch (e: Exception) {
            Timber.d("Failed to dismiss progress!")
        }

    }

    /**
     * Records a pause and releases the local player only when it is playing. The activity finishes
     * either way.
     */
    override fun castConnected() {
        if (player != null && player!!.playWhenReady) {
            Timber.d("video inited, and playing. now pause it")
            AnalyticsService.trackEvent(applicationContext, "video_pause",
                    ParamWrapper("id", videoItem?.id),
                    ParamWrapper("title", videoItem?.title),
                    ParamWrapper("quality", player?.videoFormat?.bitrate.toString()),
                    ParamWrapper("timestamp", findViewById<TextView>(R.id.played_time).text.toString())
            )
            releasePlayer()
        }
        finish()
    }

    /**
     * Reports the cast play with the local player's id, quality and played time.
     */
    override fun loading() {
        hideProgress()
        AnalyticsService.trackEvent(applicationContext, "chrome_cast_video_play",
                ParamWrapper("id", videoItem?.id),
                ParamWrapper("title", videoItem?.title),
                ParamWrapper("quality", player?.videoFormat?.bitrate.toString()),
                ParamWrapper("timestamp", findViewById<TextView>(R.id.played_time).text.toString())
        )
    }

    /**
     * Local playback is paused, not released.
     */
    override fun castSessionStarted() {
        showCastProgress()
        player?.playWhenReady = false
    }

    override fun castGeoRestricted() {
        hideCastProgress()
        showGeoLocationDialog()
        AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "chrome_cast_geo_block")
    }

    /**
     * The text is the dialog text, " (", the formatted saved position and ")". Resuming seeks to
     * the saved seconds (754 becomes 754,000 ms) and prepares only if the player is idle. The
     * other button prepares and plays without seeking to the saved position.
     */
    private fun continueWatching() {

        val formattedTime: String = setTimeToString(getSavedPosition(videoItem)) + ")"
        val dialogText = HomeActivity.getTranslation(applicationContext , R.string.dialog_continue_watching , "dialog_continue_watching")
        val buttonText = HomeActivity.getTranslation(applicationContext ,R.string.dialog_watch_from_beginning ,"dialog_watch_from_beginning" )
        val dialog = SonyDialog.newInstance(
                "$dialogText ("+ formattedTime,
                buttonText,
                {
                    player?.seekTo(getSavedPosition(videoItem).toLong() * 1000)
                    if (player?.playbackState == Player.STATE_IDLE) {
                        player?.prepare(mediaSource, false, false)
                    }
                    player?.playWhenReady = true
                    AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "player_resumed",
                            ParamWrapper("timestamp", findViewById<TextView>(R.id.played_time).text.toString()),
                            ParamWrapper("id", videoItem?.id),
                            ParamWrapper("title", videoItem?.title),
                            ParamWrapper("quality", player?.videoFormat?.bitrate.toString()),
                            ParamWrapper("screen_name", "Player"))
                    hideUIToolbars()
                },
                {
                    player?.prepare(mediaSource, false, false)
                    player?.playWhenReady = true
                    hideUIToolbars()
                },
                false
        )
        dialog.setLayout(R.layout.fragment_dialog_continue)
        dialog.show(supportFragmentManager, "")
        // Remembered so that onPause can dismiss it.
        continueDialog = dialog
    }

    /**
     * Returns a new DrmSessionManager for DRM protected playbacks.
     *
     * @param licenseUrl           The license server URL.
     * @param keyRequestProperties Any headers to attach to the license request.
     * @param multiSession         True if secure decoders are configured to allow simultaneous
     * decryption of media data using multiple encryption keys. False if
     * they allow only a single key.
     * @return A new DrmSessionManager for DRM protected playbacks.
     * @throws UnsupportedDrmException
     */
    @Throws(UnsupportedDrmException::class)
    private fun buildDrmSessionManagerV18(licenseUrl: String?, keyRequestProperties: Array<String> = arrayOf(), multiSession: Boolean): DefaultDrmSessionManager<FrameworkMediaCrypto> {
        val uuid = C.WIDEVINE_UUID
        val drmCallback = HttpMediaDrmCallback(licenseUrl,
                (application as SonyMobileApplication).buildHttpDataSourceFactory())

        // Reads the array as key, value pairs. An odd last element is ignored: with a size of 5, i
        // takes the values 0 and 2, so the pairs are (0,1) and (2,3), and index 4 is unused.
        var i = 0
        while (i < keyRequestProperties.size - 1) {
            drmCallback.setKeyRequestProperty(keyRequestProperties[i], keyRequestProperties[i + 1])
            i += 2
        }

        // Releases the previous framework DRM before creating a new one, so only one is held.
        releaseMediaDrm()
        mediaDrm = FrameworkMediaDrm.newInstance(uuid)
        return DefaultDrmSessionManager(uuid, mediaDrm!!, drmCallback, null, multiSession)
    }

    private fun releaseMediaDrm() {
        if (mediaDrm != null) {
            mediaDrm!!.release()
            mediaDrm = null
        }
    }

    /**
     * Player cleanup runs only when a player exists, but the DRM instance is released on every
     * call. Clearing videoItem makes initializePlayer reload it from the playlist.
     */
    private fun releasePlayer() {
        if (player != null) {
            player?.release()
            debugViewHelper?.stop()
            debugViewHelper = null
            player = null
            videoItem = null
            trackSelector = null
        }
        releaseMediaDrm()
    }

    /**
     * The old player is dropped, and the following onResume recreates it because player is null.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        releasePlayer()
        clearStartPosition()
        setIntent(intent)
    }

    /**
     * Above API 23 the view resumes in onStart. At or below API 23 that happens in onResume.
     */
    public override fun onStart() {
        super.onStart()
        if (Util.SDK_INT > 23 && findViewById<PlayerView>(R.id.player_view) != null) {
            findViewById<PlayerView>(R.id.player_view).onResume()
        }
    }

    public override fun onResume() {
        super.onResume()
        initNetworkObserver()
        CastVideoService.getInstance(applicationContext).onResume()
        // At or below API 23 the player was released in onPause, so it is always rebuilt here.
        // Above API 23 it is rebuilt only when null, for example after onStop.
        if (Util.SDK_INT <= 23 || player == null) {
            initializePlayer()
            if (findViewById<PlayerView>(R.id.player_view) != null) {
                findViewById<PlayerView>(R.id.player_view).onResume()
            }
        }
    }

    public override fun onPause() {
        super.onPause()

        // Pairs with the registration in onResume.
        networkManager.unregisterNetworkCallback( networkCallback )
        CastVideoService.getInstance(applicationContext).onPause()
        // The position is saved before any release so it can be offered later. A player_paused
        // event is sent on every pause of the activity.
        savePosition(player, videoItem)

        continueDialog?.dismiss()

        AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "player_paused",
                ParamWrapper("timestamp", findViewById<TextView>(R.id.played_time).text.toString()),
                ParamWrapper("id", videoItem?.id),
                ParamWrapper("title", videoItem?.title),
                ParamWrapper("quality", player?.videoFormat?.bitrate.toString()),
                ParamWrapper("screen_name", "Player"))

        // At or below API 23 the player is released here; above that, in onStop.
        if (Util.SDK_INT <= 23) {
            if (findViewById<PlayerView>(R.id.player_view) != null) {
                findViewById<PlayerView>(R.id.player_view).onPause()
            }
            releasePlayer()
        }
    }

    public override fun onStop() {
        super.onStop()
        // Cancels the hide timer, the seek updater and any posted UI work, and drops pending Rx
        // subscriptions. clear, unlike dispose, leaves the container usable for later additions.
        coroutineContext[Job]?.cancelChildren()
        disposable.clear()

        if (Util.SDK_INT > 23) {
            if (findViewById<PlayerView>(R.id.player_view) != null) {
                findViewById<PlayerView>(R.id.player_view).onPause()
            }
            releasePlayer()
        }
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate.
        CastVideoService.getInstance(applicationContext).removeCastStatusListener(this)
        mediaItem = null
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Sent after super, while the fields still hold the values of the video being left.
        AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "player_exit",
                ParamWrapper("timestamp", findViewById<TextView>(R.id.played_time).text.toString()),
                ParamWrapper("id", videoItem?.id),
                ParamWrapper("title", videoItem?.title),
                ParamWrapper("quality", player?.videoFormat?.bitrate.toString()),
                ParamWrapper("screen_name", "Player")
        )
    }

    /**
     * Only source errors are checked. The whole cause chain is walked, so a wrapped
     * BehindLiveWindowException is still found.
     */
    private fun isBehindLiveWindow(e: ExoPlaybackException?): Boolean {
        if (e == null || e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false
        }
        var cause: Throwable? = e.sourceException
        while (cause != null) {
            if (cause is BehindLiveWindowException) {
                return true
            }
            cause = cause.cause
        }
        return false
    }

    /**
     * Unset sentinels, with autoplay on.
     */
    private fun clearStartPosition() {
        startAutoPlay = true
        startWindow = C.INDEX_UNSET
        startPosition = C.TIME_UNSET
    }

    /**
     * The seek bar container's visibility serves as the single flag for whether the overlay is
     * shown.
     */
    private fun isControlsVisible(): Boolean {
        return findViewById<RelativeLayout>(R.id.seekbar_container).visibility == View.VISIBLE
    }

    /**
     * The play icon appears only when the spinner is gone, so the two never show together. The
     * seek bar updater is restarted each time.
     */
    private fun showControls() {
        findViewById<RelativeLayout>(R.id.seekbar_container).visibility = View.VISIBLE
        if (findViewById<RelativeLayout>(R.id.loading_layout).visibility == View.GONE) {
            findViewById<ImageView>(R.id.control_icon).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.title_text).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.video_back_arrow).visibility = View.VISIBLE
        findViewById<MediaRouteButton>(R.id.media_route_button).visibility = View.VISIBLE
        findViewById<TextView>(R.id.video_season_part).visibility = View.VISIBLE
        findViewById<View>(R.id.titleBackGround).visibility = View.VISIBLE

        seekbarJob?.cancel()
        seekbarJob = launch {
            seekbarUpdater(findViewById<SeekBar>(R.id.seekbar), player)
        }
    }

    /**
     * Hides the views without stopping seekbarJob.
     */
    internal fun hideControls() {
        findViewById<RelativeLayout>(R.id.seekbar_container).visibility = View.GONE
        findViewById<ImageView>(R.id.control_icon).visibility = View.GONE
        findViewById<TextView>(R.id.title_text).visibility = View.GONE
        findViewById<ImageView>(R.id.video_back_arrow).visibility = View.GONE
        findViewById<MediaRouteButton>(R.id.media_route_button).visibility = View.GONE
        findViewById<TextView>(R.id.video_season_part).visibility = View.GONE
        findViewById<View>(R.id.titleBackGround).visibility = View.GONE
    }

    /**
     * The spinner replaces the play icon while buffering.
     */
    private fun showProgress() {
        findViewById<RelativeLayout>(R.id.loading_layout).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.control_icon).visibility = View.GONE
    }

    /**
     * The icon returns only if the overlay is visible.
     */
    private fun hideProgress() {
        findViewById<RelativeLayout>(R.id.loading_layout).visibility = View.GONE
        if (findViewById<RelativeLayout>(R.id.seekbar_container).visibility == View.VISIBLE) {
            findViewById<ImageView>(R.id.control_icon).visibility = View.VISIBLE
        }
    }


    /**
     * Only when the playlist has more entries. The current position is saved for a later resume.
     * releasePlayer clears videoItem, so initializePlayer takes the playlist's new current video,
     * and both sources are cleared so a fresh stream is resolved.
     */
    private fun playNextVideo() {
        if (VideoPlaylistService.getInstance().hasMore()) {
            savePosition(player, videoItem)
            player?.playWhenReady = false
            videoItem = VideoPlaylistService.getInstance().nextVideo
            AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "player_next",
                    ParamWrapper("timestamp", findViewById<TextView>(R.id.played_time).text.toString()),
                    ParamWrapper("id", videoItem?.id),
                    ParamWrapper("title", videoItem?.title))
            releasePlayer()
            mediaItem = null
            mpxMediaItem = null
            initializePlayer()
        }
    }

    /**
     * A null previous entry does nothing. Otherwise the same steps as playNextVideo run.
     */
    private fun playPreviousVideo() {
        var videoBefore = VideoPlaylistService.getInstance().previousVideo
        if(videoBefore!=null) {
            player?.playWhenReady = false
            savePosition(player, videoItem)
            videoItem = videoBefore
            AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "player_previous",
                    ParamWrapper("timestamp", findViewById<TextView>(R.id.played_time).text.toString()),
                    ParamWrapper("id", videoItem?.id),
                    ParamWrapper("title", videoItem?.title))
            releasePlayer()
            mediaItem = null
            mpxMediaItem = null
            initializePlayer()
        }
    }

    /**
     * The saved position is deleted because the video finished, so replaying it later starts
     * without the resume dialog.
     */
    private fun playNextVideoAfterFinish() {
        if (!isNextVideoCanceled) {
            findViewById<View>(R.id.layout_next_episode).visibility = View.INVISIBLE
            deletePosition(videoItem)
            videoItem = VideoPlaylistService.getInstance().nextVideo
            AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "player_next",
                    ParamWrapper("timestamp", findViewById<TextView>(R.id.played_time).text.toString()),
                    ParamWrapper("id", videoItem?.id),
                    ParamWrapper("title", videoItem?.title))
            releasePlayer()
            mediaItem = null
            mpxMediaItem = null
            initializePlayer()
        }
    }

    fun showWifiDialog(listener: CellularDataWarningDialog.CancelListener?) {
        CellularDataWarningDialog(this).show(supportFragmentManager, listener)
    }

    /**
     * Confirming the dialog closes the player screen.
     */
    internal fun showGeoLocationDialog() {
        val translation = HomeActivity.getTranslation(this , R.string.geolocationblocked , "geolocationblocked" )
        SonyDialog.newInstance(R.drawable.ic_alert, translation ,getString(R.string.ok), { finish() }, false)
                .setLayout(R.layout.fragment_dialog_vertical_video_player)
                .show(supportFragmentManager, "")
    }

    companion object {

        /**
         * Returns the src attribute of an element node. Any other node type, or an element without
         * src, gives null.
         */
        fun getSrc(node: Node): String? {
            if (node.nodeType == Node.ELEMENT_NODE) {
                var element: Element = node as Element
                if (element.hasAttribute("src")) {
                    return element.getAttribute("src")
                }
            }
            return null
        }

        /**
         * Season 2 with episode 5 gives "2. <season> 5. <episode>". Season 0 with episode 3 gives
         * "3<episode>" with no separator. Episode 0, or both 0, gives an empty string.
         */
        fun setTitleForVideos(season: Int? = 0, episode: Int? = 0): String {
            var seasonNumber = "$season" + ". " + HomeActivity.getTranslation(SonyMobileApplication.getContext(),R.string.season,"season")
            var episodeNumber = " $episode" + ". " + HomeActivity.getTranslation(SonyMobileApplication.getContext(),R.string.episode,"episode")
            val title = seasonNumber + episodeNumber

            return if (season == 0 && episode == 0) {
                ""
            } else if (season == 0) {
                episode.toString() + HomeActivity.getTranslation(SonyMobileApplication.getContext(),R.string.episode,"episode")
            } else if (episode == 0) {
                ""
            } else {
                title
            }
        }
    }
}
