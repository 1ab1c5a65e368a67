/*
 * Pauses playback when three things hold: the player is set to play, the active network is
 * metered, and the cellular-data warning dialog is due. It then records the pause with two
 * analytics services and shows the Wi-Fi dialog. All state comes from the activity: its player,
 * its network manager, the current video item, and the title and played-time views on screen.
 */
package com.draratro.axnmobile.ui.videoplayer

import android.widget.TextView
import com.draratro.axnmobile.R
import com.draratro.axnmobile.SonyMobileApplication
import com.draratro.axnmobile.services.AnalyticsService
import com.draratro.axnmobile.services.ParamWrapper
import com.draratro.axnmobile.services.sptApi.SptAnalytics
import com.draratro.axnmobile.services.sptApi.requests.SPTAppInteractionRequest
import com.draratro.axnmobile.ui.view.CellularDataWarningDialog
import timber.log.Timber

class MeteredNetworkPause(private val activity: VideoPlayerActivity) {
    /**
     * Does nothing when there is no player or when playWhenReady is already false.
     */
    fun pauseIfMetered() {
        activity.player?.let { player ->
            if (player.playWhenReady) {
                if (activity.networkManager.isActiveNetworkMetered()) {
                    if (CellularDataWarningDialog.needShow(activity)) {
                        Timber.d("video inited, and playing. Network changed to metered, now pause it")

                        // This is null when no video item is set and is passed on unchanged.
                        var epgId = activity.videoItem?.id

                        // The reason "network_change" separates this pause from one made by the
                        // user.
                        SptAnalytics.sendInteraction(SPTAppInteractionRequest(
                                "content_video_pause",
                                epgId,
                                activity.findViewById<TextView>(R.id.title_text).text.toString(),
                                "network_change"
                        ))
                        // The timestamp is whatever text the played-time view shows. Quality is
                        // the bitrate as text, which becomes the string "null" when the player or
                        // video format is absent.
                        AnalyticsService.trackEvent(
                                SonyMobileApplication.getContext(),
                                "player_paused",
                                *arrayOf(ParamWrapper(
                                        "timestamp",
                                        activity.findViewById<TextView>(R.id.played_time).text.toString()
                                ),
                                        ParamWrapper("id", activity.videoItem?.id),
                                        ParamWrapper("title", activity.videoItem?.title),
                                        ParamWrapper("quality", activity.player?.videoFormat?.bitrate.toString()),
                                        ParamWrapper("screen_name", "Player")
                                )
                        )

                        // Playback stops by clearing playWhenReady, and the player itself is kept.
                        activity.player?.playWhenReady = false
                        // The dialog receives the activity's cancelAction.
                        activity.showWifiDialog(activity.cancelAction)
                    }
                }
            }
        }
    }
}
