/*
 * Builds the FAQ screen as a RecyclerView of FAQ entries taken from the FaqPage passed in the
 * arguments, and applies the home feed design and FAQ title to the action bar. The adapter calls
 * back through scrollTo, which reuses one lazily created smooth scroller on the layout manager
 * that onCreateView sets up. The options menu is emptied so this screen shows no action items.
 */
package com.draratro.axnmobile.ui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.axnmobile.R;
import com.draratro.axnmobile.SonyMobileApplication;
import com.draratro.axnmobile.adapters.FaqAdapter;
import com.draratro.axnmobile.model.AppJsonModels.FaqPage;
import com.draratro.axnmobile.model.AppJsonModels.HomeFeedPage;
import com.draratro.axnmobile.services.AnalyticsService;
import com.draratro.axnmobile.ui.HomeActivity;

public class FAQFragment extends Fragment implements FaqAdapter.FaqListener {

    /**
     * Hash registered with the activity each time the view is created.
     */
    public static final String pageHash = "faq";

    private LinearSmoothScroller smoothScroller;
    private LinearLayoutManager layoutManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        HomeActivity.setCurrentPageHash(pageHash);

        View result = inflater.inflate(R.layout.recycler_view, container, false);

        // Without a live activity instance the fragment asks for a reload and returns the bare
        // layout, leaving it unwired and unlogged for analytics.
        if (HomeActivity.getInstance() == null) {
            HomeActivity.reloadInstance(getActivity());
            return result;
        }

        HomeFeedPage home = HomeActivity.getInstance().getHomeFeed();
        // The arguments must hold a FaqPage under "menu_element"; it is used for the adapter even
        // when the home feed is null.
        FaqPage faq = (FaqPage) getArguments().get("menu_element");

        if (home != null) {
            HomeActivity.applyActionbarDesign(this.getActivity(), home, faq.getTitle(), false);
        }

        FaqAdapter adapter = new FaqAdapter(faq.getData());
        adapter.setListener(this);

        layoutManager = new LinearLayoutManager(this.getContext());
        RecyclerView recycler = (RecyclerView)result.findViewById(R.id.recyclerList);
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);

        AnalyticsService.setScreenName(SonyMobileApplication.getContext(), this.getActivity(), "FAQ");

        return result;
    }

    @Override
    public void scrollTo(int position) {
        // No scroll happens when the fragment is detached, because smoothScroller() then returns
        // null.
        RecyclerView.SmoothScroller scroller = this.smoothScroller();

        if (scroller != null) {
            scroller.setTargetPosition(position);
            layoutManager.startSmoothScroll(scroller);
        }
    }

    /**
     * Created once and cached for later calls; it stays null while getContext() is null.
     */
    private RecyclerView.SmoothScroller smoothScroller() {
        if (this.smoothScroller == null && this.getContext() != null) {
            this.smoothScroller = new LinearSmoothScroller(this.getContext()) {

                @Override
                protected int getVerticalSnapPreference() {
                    // SNAP_TO_ANY stops as soon as the target is on screen and aligns it to
                    // whichever edge needs the least movement.
                    return LinearSmoothScroller.SNAP_TO_ANY;
                }

                @Override
                protected int calculateTimeForScrolling(int dx) {
                    // Returns 100 for any dx, so the timing does not scale with the distance
                    // scrolled.
                    return 100;
                }

            };
        }
        return this.smoothScroller;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu and inflates nothing, so no action items from earlier screens remain.
        menu.clear();
    }

}
