/*
 * Holds one pair of formatted played and remaining times and writes them into the activity's two
 * time labels when update is called.
 */
package com.draratro.axnmobile.ui.videoplayer

import android.widget.TextView
import com.draratro.axnmobile.R

class PlayTimesUpdate(private val played: String?, private val remaining: String?,
                      private val activity: VideoPlayerActivity,
                      private val progress: Int) {
    fun update() {
        activity.findViewById<TextView>(R.id.played_time).text = played
        activity.findViewById<TextView>(R.id.remained_time).text = remaining
    }

}
