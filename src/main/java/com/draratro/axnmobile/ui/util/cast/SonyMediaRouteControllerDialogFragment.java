/*
 * Cast controller dialog fragment whose dialog uses the platform Material dialog theme;
 * onCreateControllerDialog builds a new dialog on each call and ignores the saved state bundle.
 */
package com.draratro.axnmobile.ui.util.cast;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.MediaRouteControllerDialog;
import android.support.v7.app.MediaRouteControllerDialogFragment;

public class SonyMediaRouteControllerDialogFragment extends MediaRouteControllerDialogFragment {
    @Override
    public MediaRouteControllerDialog onCreateControllerDialog(Context context, Bundle savedInstanceState) {
        return new MediaRouteControllerDialog(context, android.R.style.Theme_Material_Dialog);
    }

}
