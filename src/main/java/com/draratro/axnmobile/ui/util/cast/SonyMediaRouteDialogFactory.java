/*
 * Media route dialog factory returning the Material-themed controller fragment from this package,
 * so any route button using this factory shows that dialog.
 */
package com.draratro.axnmobile.ui.util.cast;

import android.support.annotation.NonNull;
import android.support.v7.app.MediaRouteControllerDialogFragment;
import android.support.v7.app.MediaRouteDialogFactory;

public class SonyMediaRouteDialogFactory extends MediaRouteDialogFactory {
    @NonNull
    @Override
    public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
        return new SonyMediaRouteControllerDialogFragment();
    }

}
