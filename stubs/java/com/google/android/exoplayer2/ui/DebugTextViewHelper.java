// Stand-in for ExoPlayer 2's ui.DebugTextViewHelper (library not served here): the app only declares one and
// stops it; this stand-in never writes to its TextView.
package com.google.android.exoplayer2.ui;

import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class DebugTextViewHelper {
    private final SimpleExoPlayer player;
    private final TextView textView;

    public DebugTextViewHelper(SimpleExoPlayer player, TextView textView) {
        this.player = player;
        this.textView = textView;
    }

    /** The stand-in never started updating the TextView, so there is nothing to stop. */
    public final void stop() {
    }
}
