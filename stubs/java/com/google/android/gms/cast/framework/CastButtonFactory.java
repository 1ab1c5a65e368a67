// Stand-in for Google Cast's CastButtonFactory (library not served here): gives a MediaRouteButton, or the
// MediaRouteActionProvider of a menu item, the route selector of the shared CastContext.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.app.MediaRouteButton;
import android.view.Menu;
import android.view.MenuItem;

public final class CastButtonFactory {
    private CastButtonFactory() {}

    public static void setUpMediaRouteButton(Context context, MediaRouteButton mediaRouteButton) {
        if (mediaRouteButton != null) {
            mediaRouteButton.setRouteSelector(CastContext.getSharedInstance(context).getMergedSelector());
        }
    }

    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item == null) {
            throw new IllegalArgumentException("menu doesn't contain a menu item whose ID is " + menuResourceId + ".");
        }
        MediaRouteActionProvider provider = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(item);
        if (provider == null) {
            throw new IllegalArgumentException();
        }
        provider.setRouteSelector(CastContext.getSharedInstance(context).getMergedSelector());
        return item;
    }
}
