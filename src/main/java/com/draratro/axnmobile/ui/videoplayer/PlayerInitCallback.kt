/*
 * Handles the outcome of a media lookup. With both a type and an item, it stores them as the
 * activity's mpx item, sets up the seek bar and starts playback. Otherwise it falls back to the
 * activity's DPG media item.
 */
package com.draratro.axnmobile.ui.videoplayer

import android.text.TextUtils
import android.widget.SeekBar
import com.draratro.axnmobile.R
import com.draratro.axnmobile.model.GeneralContentWrapper
import com.draratro.axnmobile.ui.videoplayerutils.initSeekBar

class PlayerInitCallback(
        private val contentItem: GeneralContentWrapper,
        private val activity: VideoPlayerActivity
) : (String?, GeneralContentWrapper?) -> Unit {
    override fun invoke(mediaType: String?, mediaItem: GeneralContentWrapper?) {

        // An empty or null type, or a null item, takes the fallback path.
        if (TextUtils.isEmpty(mediaType) || mediaItem == null) {

            // A DPG item is fetched only when none is set yet, and the lambda passed in shows the
            // geo-location dialog.
            if (activity.mediaItem == null) {
                activity.getDPGMediaItem(contentItem) {
                    activity.showGeoLocationDialog()
                }
            }
            // Playback starts here only if a DPG media item is set at this point.
            activity.mediaItem?.let {
                initSeekBar(activity.findViewById<SeekBar>(R.id.seekbar), it, activity.listener)
                activity.startPlayback()
            }
        } else {
            mediaType?.let {
                activity.mpxMediaItem = Pair(it, mediaItem)
                initSeekBar(activity.findViewById<SeekBar>(R.id.seekbar), mediaItem, activity.listener)
                activity.startPlayback()
            }
        }
    }


}
