/*
 * Hides the player controls once the activity's HIDE_TIMEOUT has elapsed, waiting inside a
 * coroutine scope supplied by the caller.
 */
package com.draratro.axnmobile.ui.videoplayer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ControlsHideTimer(private val activity: VideoPlayerActivity) {

    suspend fun CoroutineScope.hideAfterTimeout() {
        delay(activity.HIDE_TIMEOUT)
        // The wait may run off the main thread, but the views can only be hidden on Main.
        launch(Dispatchers.Main) {
            activity.hideControls()
        }
    }


}
