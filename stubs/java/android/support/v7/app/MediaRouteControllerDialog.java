// Stand-in for mediarouter-v7's MediaRouteControllerDialog (library not served here): an AlertDialog with the
// given theme and none of the library's route controls.
package android.support.v7.app;

import android.content.Context;

public class MediaRouteControllerDialog extends AlertDialog {
    public MediaRouteControllerDialog(Context context, int theme) {
        super(context, theme);
    }
}
