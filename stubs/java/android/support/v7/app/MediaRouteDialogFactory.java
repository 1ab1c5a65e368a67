// Stand-in for mediarouter-v7's MediaRouteDialogFactory (library not served here): makes the controller dialog
// fragment a MediaRouteButton would show.
package android.support.v7.app;

import android.support.annotation.NonNull;

public class MediaRouteDialogFactory {
    public MediaRouteDialogFactory() {
    }

    @NonNull
    public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
        return new MediaRouteControllerDialogFragment();
    }
}
