/*
 * Receives the result of a geo lookup. With a country code, it fetches the matching media item,
 * resets the seek bar and starts playback. Without geo info, it runs the region-block callback.
 */
package com.draratro.axnmobile.ui.videoplayer

import android.widget.SeekBar
import com.draratro.axnmobile.R
import com.draratro.axnmobile.model.GeneralContentWrapper
import com.draratro.axnmobile.services.dpgapi.DpgApiManager
import com.draratro.axnmobile.services.dpgapi.response.GeoInfo
import com.draratro.axnmobile.services.dpgapi.response.MediaItem
import com.draratro.axnmobile.ui.videoplayerutils.initSeekBar
import io.reactivex.functions.BiConsumer
import timber.log.Timber

class GeoInfoCallback(
        private val activity: VideoPlayerActivity,
        private val wrapper: GeneralContentWrapper,
        private val regionBlockCallback: () -> Unit
) : BiConsumer<GeoInfo?, Throwable?> {
    override fun accept(info: GeoInfo?, e: Throwable?) {
        // An error finishes the activity but does not return, so the checks below still run.
        if (e != null) {
            Timber.d(e)
            activity.finish()
        }
        info?.let {
            // A missing mediaId is sent as an empty string, and the subscription is kept in the
            // activity's disposable set.
            activity.disposable.add(DpgApiManager.getMediaItem(wrapper.mediaId ?: "", wrapper.channelID, it.countryCode)
                    .subscribe(BiConsumer<MediaItem?, Throwable?> { item, err ->
                        if (err != null) {
                            Timber.d(err)
                            activity.finish()
                        }
                        item?.let {
                            // A fetched item is dropped when the activity has no videoItem, so the
                            // media item, seek bar and playback stay untouched.
                            if (activity.videoItem == null) return@BiConsumer
                            activity.mediaItem = item
                            // Any running seek bar job is cancelled before the bar is initialised
                            // for the new item.
                            activity.seekbarJob?.cancel()
                            initSeekBar(activity.findViewById<SeekBar>(R.id.seekbar), item, activity.listener)

                            activity.startPlayback()
                        }
                    }))
        }
        // This runs whenever no geo info arrived, including after the error branch above.
        if (info == null) {
            regionBlockCallback()
        }
    }

}
