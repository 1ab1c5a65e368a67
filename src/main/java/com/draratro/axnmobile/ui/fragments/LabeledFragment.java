/*
 * Base fragment for feed pages. It reads a Feed and a menu position from its arguments and
 * restyles the action bar from that Feed when back stack navigation returns to its menu slot. The
 * listener is registered in onCreate and removed in onDestroy.
 */
package com.draratro.axnmobile.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.draratro.axnmobile.model.AppJsonModels.Feed;
import com.draratro.axnmobile.ui.HomeActivity;

import timber.log.Timber;

public class LabeledFragment extends Fragment {


    private static final String LOGTAG = "axn-labeledfragment";

    protected int menuPosition;
    protected FragmentManager.OnBackStackChangedListener backStackChangedListener;
    protected Feed feed;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to -1 when absent; an empty back stack reports top position 0, so such a
        // fragment does not restyle then.
        menuPosition = getArguments().getInt("position", -1);
        feed = (Feed) getArguments().getSerializable("menu_element");

        // Fails fast in onCreate when no Feed was supplied under "menu_element".
        if (feed == null) {
            throw new IllegalStateException("Design (page) not supplied for Labeled Fragment");
        }
        backStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                Timber.d("onBackStackChanged...");
                FragmentManager manager = getFragmentManager();
                int topPosition = 0;
                if (manager != null) {
                    int counter = manager.getBackStackEntryCount();
                    Timber.d("entrycount: " + counter);
                    if (counter > 0) {
                        topPosition = Integer.parseInt(manager.getBackStackEntryAt(counter - 1).getName());
                    }
                    Timber.d("backstack top position: " + topPosition);
                    View  view = getView();
                    // Skipped while the view sits directly inside a ViewPager, so a page hosted in
                    // a pager leaves the action bar to its host screen.
                    if (topPosition == menuPosition && view != null && !(view.getParent() instanceof ViewPager)) {
                        HomeActivity.applyActionbarDesign(getActivity(), feed);
                    }
                }
            }
        };
        getFragmentManager().addOnBackStackChangedListener(backStackChangedListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getFragmentManager().removeOnBackStackChangedListener(backStackChangedListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // NOTE: Workaround for bug 19917
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        // The extra entry guarantees outState is never empty when it is handed to super.
        super.onSaveInstanceState(outState);
    }


}
