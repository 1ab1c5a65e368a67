// Stand-in for mediarouter-v7's MediaRouteActionProvider (library not served here): the menu action provider
// (named by app:actionProviderClass) that shows a MediaRouteButton with its route selector.
package android.support.v7.app;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.view.View;

public class MediaRouteActionProvider extends ActionProvider {
    private MediaRouteSelector selector;
    private MediaRouteButton button;

    public MediaRouteActionProvider(Context context) {
        super(context);
    }

    public MediaRouteSelector getRouteSelector() {
        return selector;
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        this.selector = selector;
        if (button != null) {
            button.setRouteSelector(selector);
        }
    }

    public MediaRouteButton getMediaRouteButton() {
        return button;
    }

    @Override
    public View onCreateActionView() {
        button = new MediaRouteButton(getContext());
        button.setRouteSelector(selector);
        return button;
    }
}
