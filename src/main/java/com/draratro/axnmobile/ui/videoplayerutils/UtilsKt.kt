/*
 * Collects the top-level helpers the video player uses around ExoPlayer. A channel's DRM path
 * template and a media item's Widevine DASH entry feed the DASH source builders. An MPX lookup by
 * id leads, through loadSmil, to a SMIL document whose first video src is handed to the caller,
 * and a geoblock marker diverts to a separate callback. The SeekBar helpers run in order:
 * setUpSeekBar disables the bar, initSeekBar enables it with a maximum in seconds, and
 * seekbarUpdater keeps its progress in that same unit. Playback positions go to CacheService in
 * whole seconds, and the quality preference maps to a fixed bitrate, or to null for adaptive.
 */
@file:JvmName("UtilsKt")
package com.draratro.axnmobile.ui.videoplayerutils

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import com.android.volley.Request
import com.android.volley.Response
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.draratro.axnmobile.SonyMobileApplication
import com.draratro.axnmobile.model.ContentJsonModels.MPXFeedItem
import com.draratro.axnmobile.model.ErrorHandlerStringRequest
import com.draratro.axnmobile.model.GeneralContentWrapper
import com.draratro.axnmobile.services.CacheService
import com.draratro.axnmobile.services.ContentService
import com.draratro.axnmobile.services.HTTPService
import com.draratro.axnmobile.services.NetworkStatusService
import com.draratro.axnmobile.services.SharedPreferencesManager
import com.draratro.axnmobile.services.dpgapi.response.MediaItem
import com.draratro.axnmobile.services.dpgapi.response.MediaURLsItem
import com.draratro.axnmobile.ui.HomeActivity
import com.draratro.axnmobile.ui.videoplayer.VideoPlayerActivity
import com.draratro.axnmobile.utils.UrlBuilder
import java.io.ByteArrayInputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.text.Charsets
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import org.w3c.dom.Document
import org.w3c.dom.NodeList
import timber.log.Timber

/**
 * Returned by getQualityBitrate for the "low" and "middle" preferences respectively.
 */
const val QUALITY_LOW = 560000
const val QUALITY_MEDIUM = 1216000
// Formats in UTC+1, the zone that the one-hour shift before each format assumes, so 90 s reads 0:01:30
// on any device.
val playTimeFormat = SimpleDateFormat("H:mm:ss").apply { timeZone = TimeZone.getTimeZone("GMT+01:00") }

/**
 * Fills the {mediaId} and {tenantId} tokens of the matching channel's drmPath, ignoring case. If
 * several channels share the id, the last match wins. A null mediaId, an unknown channel or a
 * missing drmPath yields an empty string.
 */
fun getLicenseUrl(channelId: Long?, mediaId: String?): String {
    val contentChannel =
        HomeActivity.getInstance().contentChannels.lastOrNull { it.channelId == channelId }
    val dpgConfig = contentChannel?.dpgConfig
    return mediaId?.run {
        contentChannel?.drmPath
            ?.replace("{mediaId}", this, true)
            ?.replace("{tenantId}", dpgConfig?.playerInstance?.tenantId.toString(), true)
    } ?: ""
}

/**
 * Returns the first entry whose type is exactly "Widevine_DASH", or null when the item, its list
 * or any match is missing.
 */
fun getMediaUrlsItem(mediaItem: MediaItem?): MediaURLsItem? {
    return mediaItem?.mediaURLs?.firstOrNull { it?.type == "Widevine_DASH" }
}

/**
 * useDRM is compared as a case-sensitive string. "False" builds the DASH source from path and
 * "True" builds it from drmPath. Any other value, including null, gives no source.
 */
fun createMediaSource(mediaUrlItem: MediaURLsItem?, factory: DataSource.Factory): MediaSource? {
    return when (mediaUrlItem?.useDRM) {
        "False" -> DashMediaSource.Factory(factory)
            .createMediaSource(Uri.parse(mediaUrlItem.path))
        "True" -> DashMediaSource.Factory(factory)
            .createMediaSource(Uri.parse(mediaUrlItem.drmPath))
        else -> null
    }
}

fun createMpxMediaSource(url: String?, factory: DataSource.Factory): MediaSource? {
    return url?.run {
        HlsMediaSource.Factory(factory)
            .createMediaSource(Uri.parse(this.replace("http://", "https://")))
    }
}

/**
 * Sorts the wrapper's own media list in place with the bitrate comparator and returns the url of
 * the entry that ends up last. A null list logs and returns null, while an empty list returns null
 * without logging.
 */
fun getBestQualityURL(contentItem: GeneralContentWrapper): String? {
    contentItem.allMediaContent?.let {
        it.sortWith(MPXFeedItem.`Media$Content`.MEDIA_CONTENT_BITRATE_COMPARATOR)
        return it.lastOrNull()?.`plfile$url`
    } ?: Timber.d("Missing stream URL to cast")
    return null
}

/**
 * Each call builds a fresh scope. SupervisorJob keeps one failing child from cancelling the
 * others, Dispatchers.Default runs work off the main thread, and the handler routes uncaught
 * exceptions from launched children to the log.
 */
fun scopeDefault(): CoroutineScope {
    val handler = CoroutineExceptionHandler { _, exception ->
        Timber.d(exception)
    }
    return CoroutineScope(SupervisorJob() + Dispatchers.Default + handler)
}


/**
 * SRC_IN keeps each drawable's shape but replaces its colours with white.
 */
fun setUpSeekBar(seekBar: SeekBar) {
    // Set the white color to the seekbar progress
    seekBar.progressDrawable.setColorFilter(
        PorterDuffColorFilter(
            Color.WHITE,
            PorterDuff.Mode.SRC_IN
        )
    )
    // Set the white color to the seekbar thumb
    seekBar.thumb.setColorFilter(
        PorterDuffColorFilter(
            Color.WHITE,
            PorterDuff.Mode.SRC_IN
        )
    )
    // Initially seekbar is disabled and until video loading won't finish etc
    seekBar.isEnabled = false
}

/**
 * The maximum is the item's duration in seconds, converted with toInt, and a missing item or
 * duration gives a maximum of 0.
 */
fun initSeekBar(seekBar: SeekBar, mediaItem: MediaItem?, listener: OnSeekBarChangeListener) {
    seekBar.isEnabled = true
    seekBar.max = mediaItem?.durationInSeconds?.toInt() ?: 0
    seekBar.setOnSeekBarChangeListener(listener)
}

/**
 * Expects at least one media content entry and takes the maximum from the first entry's duration.
 */
@Suppress("unused")
fun initSeekBar(seekBar: SeekBar, mpxItem: GeneralContentWrapper, listener: OnSeekBarChangeListener) {
    seekBar.isEnabled = true
    seekBar.max = mpxItem.allMediaContent[0].`plfile$duration`.toInt()
    seekBar.setOnSeekBarChangeListener(listener)
}


/**
 * Never returns on its own and ends only when the calling coroutine is cancelled, since delay
 * checks for cancellation. A null player skips the update, but the loop keeps ticking.
 */
suspend fun seekbarUpdater(seekBar: SeekBar, player: SimpleExoPlayer?) {
    while (true) {
        player?.let {
            // Switch to UI thread and update the SeekBar
            scopeDefault().launch(Dispatchers.Main) {
                // Progress is whole seconds from the millisecond position, so 12,750 ms sets 12,
                // which matches the unit of initSeekBar's maximum.
                seekBar.progress = (it.currentPosition / 1000).toInt()
            }
        }
        // Perform UI update every 0.5 second
        delay(500)
    }
}

/**
 * Stores duration and position in whole seconds, and only mid-playback. With a 600,000 ms video, a
 * position of 595,000 ms (5,000 ms left) or 3,000 ms stores nothing, while 120,000 ms stores
 * length 600 and position 120. A null player, item or id stores nothing.
 */
fun savePosition(player: SimpleExoPlayer?, videoItem: GeneralContentWrapper?) {
    player?.let { player ->
        videoItem?.let { item ->
            item.id?.let { mId ->
                // If the video is finished, we don't have to cache it
                if (player.duration - player.currentPosition < 10000)
                    return
                // When elapsed time less then 5 seconds we don't have to cache it
                if (player.currentPosition < 5000)
                    return
                // Cache video position
                CacheService.getInstance(SonyMobileApplication.getContext())
                    .writeVideoLengthCache(mId, (player.duration / 1000).toInt())
                CacheService.getInstance(SonyMobileApplication.getContext())
                    .writeVideoPositionCache(mId, (player.currentPosition / 1000).toInt())
            }
        }
    }
}

/**
 * Returns the value savePosition cached for the item's id, or 0 when the item or its id is null.
 */
fun getSavedPosition(videoItem: GeneralContentWrapper?): Int {
    videoItem?.let { item ->
        item.id?.let { mId ->
            return CacheService.getInstance(SonyMobileApplication.getContext())
                .readVideoPositionCache(mId)
        }
    }
    return 0
}

/**
 * Removes the cached position for the item's id, passed as a string; a null item or id does
 * nothing.
 */
fun deletePosition(videoItem: GeneralContentWrapper?) {
    videoItem?.let { item ->
        item.id?.let {
            CacheService.getInstance(SonyMobileApplication.getContext())
                .deleteVideoPosition(it.toString())
        }
    }
}

/**
 * Adds the seconds to the epoch, steps back one hour and formats with playTimeFormat, so 3,725 s
 * gives 1:02:05. The H pattern wraps at 24 hours, so 90,000 s shows 1:00:00.
 */
fun setTimeToString(savedPosition: Int): String {
    val calendar = GregorianCalendar().apply {
        time = Date(savedPosition.toLong() * 1000)
        // Minus one hour from the calendar
        add(Calendar.HOUR_OF_DAY, -1)
    }
    return playTimeFormat.format(calendar.time)
}

/**
 * Looks up the item's MPX entry by mpxId and channel (0 when absent) and hands the parsed result
 * to loadSmil. Each failure here ends in callback(null, null): a JSON body carrying an "error"
 * key, a body that is not a JSON object, or a network error.
 */
fun getMPXMediaItem(
    videoItem: GeneralContentWrapper?,
    context: Context,
    regionBlockCallback: () -> Unit,
    callback: (String?, GeneralContentWrapper?) -> Unit
) {

    val url = UrlBuilder.getPortalMpxUrlByIdPrimary(
        HomeActivity.getInstance(),
        videoItem?.mpxId,
        videoItem?.channelID ?: 0
    )

    val httpService: HTTPService = HTTPService.getInstance(context)

    val request: ErrorHandlerStringRequest = ErrorHandlerStringRequest(
        Request.Method.GET, url, Response.Listener { response1 ->
            Timber.d("Response: ${response1.length}")
            var jsonObject: JSONObject? = null
            try {
                jsonObject = JSONObject(response1)
                if (jsonObject.has("error")) {
                    callback(null, null)
                } else {
                    // loadSmil reports through the same two callbacks, so the caller learns the
                    // outcome of the whole chain from them.
                    loadSmil(
                        callback,
                        regionBlockCallback,
                        ContentService.parseItem(
                            response1,
                            true,
                            videoItem?.channelID ?: 0
                        ),
                        context
                    )
                }
            } catch (e: JSONException) {
                Timber.d("Json response cannot convert to object: $e")
                callback(null, null)
            }
        }, Response.ErrorListener { response2 ->
            Timber.e(response2, response2.message ?: "Unknown error")
            callback(null, null)
        }, context, "MPX_TOKEN_PLACEHOLDER"
    )
    // Tagging with the context lets requests queued for that context be cancelled by tag.
    request.tag = context
    httpService.addRequestToQueue(request, null)
}

/**
 * Fetches the SMIL document at the item's best-quality URL. If the response contains
 * "GeoLocationBlocked", regionBlockCallback is called instead of callback. Otherwise callback
 * receives the first video element's src and the item. It receives nulls when the item or stream
 * URL is missing, no video element exists, parsing throws or the request fails.
 */
fun loadSmil(
    callback: (String?, GeneralContentWrapper?) -> Unit,
    regionBlockCallback: () -> Unit,
    videoContentItem: GeneralContentWrapper?,
    context: Context
) {

    var bestQualityURL: String? = null

    if (videoContentItem == null) {
        Timber.e("loadSmil: Content item is null...")
        callback(null, null)
        return
    }

    // getBestQualityURL reorders the item's media list as a side effect.
    bestQualityURL = getBestQualityURL(videoContentItem)
    if (bestQualityURL == null) {
        callback(null, null)
        return
    }

    Timber.d("Stream Smil URL: ${bestQualityURL!!}")

    HTTPService.getInstance(context).addRequestToQueue(
        ErrorHandlerStringRequest(
            Request.Method.GET,
            bestQualityURL,
            Response.Listener { response ->
                Timber.d("geoblock check response: $response")
                // A plain substring check on the raw body, made before any XML parsing.
                if (response.contains("GeoLocationBlocked")) {
                    regionBlockCallback()
                } else {
                    // Any exception from parsing, from getSrc or from the log line below is caught
                    // and reported as callback(null, null).
                    try {
                        val documentBuilderFactory = DocumentBuilderFactory.newInstance()
                        val documentBuilder = documentBuilderFactory.newDocumentBuilder()
                        val document: Document = documentBuilder.parse(
                            ByteArrayInputStream(
                                response.toByteArray(
                                    Charsets.UTF_8
                                )
                            )
                        )
                        // Only the first video element is used, even when the document lists
                        // several.
                        val nodeList: NodeList = document.getElementsByTagName("video")
                        if (nodeList.length > 0) {
                            Timber.d("Casting URL: ${VideoPlayerActivity.getSrc(nodeList.item(0))!!}")
                            callback(
                                VideoPlayerActivity.getSrc(nodeList.item(0)),
                                videoContentItem
                            )
                        } else {
                            callback(null, null)
                        }
                    } catch ( e: Exception) {
                        Timber.e(e, "Error on parse smil response")
                        callback(null, null)
                    }
                }
            },
            Response.ErrorListener { error ->
                Timber.e(error, "geoloactionblock check failed: ${error.message}")
                callback(null, null)
            }, context),
        null
    )
}

/**
 * Null stands for adaptive quality. It is returned on Wi-Fi when auto high quality is allowed,
 * whatever the stored preference, and also for "auto" and for any unrecognised preference.
 * "middle" and "low" map to QUALITY_MEDIUM and QUALITY_LOW.
 */
fun getQualityBitrate(context: Context): Int? {
    //If conditions == fullfiled, then it is auto high
    if (SharedPreferencesManager.getAllowAutoHighQualtyOnWifi(context) && NetworkStatusService.getInstance(
            context
        ).isWifi
    ) {
        Timber.d("Bitrate: adaptive")
        return null
    }

    when (SharedPreferencesManager.getVideoQualityPreference(context)) {
        "auto" -> {
            //Adaptive
            return null
        }
        "middle" -> {
            //Medium
            return QUALITY_MEDIUM
        }
        "low" -> {
            //Low
            return QUALITY_LOW
        }
    }

    return null
}
