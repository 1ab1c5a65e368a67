package com.draratro.axnmobile.ui.util.cast;

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

/**
 * Full-screen controls for the media playing on the cast device. CastVideoService opens it on
 * the first status update of each load; the Cast library's controller activity does all the work.
 */
public class ExpandedControlsActivity extends ExpandedControllerActivity {
}
