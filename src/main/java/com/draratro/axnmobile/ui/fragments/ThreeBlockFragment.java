/*
 * Shows a feed screen whose elements open through FeedAdapter.moveToDrupalContent when the content
 * service delivers them. onCreate swaps in its own back-stack listener, which re-applies the
 * action bar design from feed whenever the top back-stack entry names this fragment's
 * menuPosition. onResume re-enables nested scrolling on the recycler view and forces a fresh
 * layout before the base class resumes.
 */
package com.draratro.axnmobile.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;

import com.android.volley.NetworkResponse;
import com.draratro.axnmobile.adapters.FeedAdapter;
import com.draratro.axnmobile.model.GeneralContentWrapper;
import com.draratro.axnmobile.services.ContentService;
import com.draratro.axnmobile.services.ContentServiceListener;
import com.draratro.axnmobile.ui.HomeActivity;

import timber.log.Timber;

public class ThreeBlockFragment extends FeedFragment implements ContentServiceListener {

    @Override
    public void handleElement(GeneralContentWrapper gcw, ContentService.RequestType requestType, String responseStr) {
        // The element is handed on together with this fragment's feed and fragment manager; the
        // response string and request type are ignored.
        FeedAdapter.moveToDrupalContent(getContext(), gcw, feed, true, getFragmentManager());
    }


    @Override
    public void onNetworkError(NetworkResponse response) {
        super.onNetworkError(response);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the listener that LabeledFragment added, as its onDestroy removes only the one
        // held in this field.
        getFragmentManager().removeOnBackStackChangedListener(backStackChangedListener);
        backStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Timber.d("onBackStackChanged...");

                // Checked for null because the listener can fire after this fragment has been
                // detached.
                FragmentManager fm = getFragmentManager();
                if (fm != null) {

                    int backStackEntryCount = fm.getBackStackEntryCount();
                    Timber.d("entrycount: " + backStackEntryCount);

                    // An empty back stack counts as position 0, so a fragment whose menuPosition
                    // is 0 re-applies its design when everything above it has been popped.
                    int backstackTop = 0;

                    if (backStackEntryCount > 0) {

                        FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(backStackEntryCount - 1);
                        // Back-stack entry names must be integer strings; a null or non-numeric
                        // name makes parseInt throw. For example, a top entry named "3" matches a
                        // fragment with menuPosition 3.
                        backstackTop = Integer.parseInt(entry.getName());
                    }

                    Timber.d("backstack top position: " + backstackTop);

                    if (backstackTop == menuPosition) {
                        HomeActivity.applyActionbarDesign(getActivity(), feed);
                    }
                }
            }
        };

        getFragmentManager().addOnBackStackChangedListener(backStackChangedListener);
    }


    /**
     * No arguments are set, so all state comes from the base class.
     */
    public static ThreeBlockFragment newInstance() {
        ThreeBlockFragment fragment = new ThreeBlockFragment();
        return fragment;
    }


    @Override
    public void onResume() {
        // recyclerView is null until the view exists, so the relayout only runs on a resume after
        // view creation.
        if (recyclerView != null) {
            ViewCompat.setNestedScrollingEnabled(recyclerView, true);
            recyclerView.invalidate();
            recyclerView.requestLayout();
        }
        super.onResume();
    }
}
