/*
 * Shows a fixed list of content items passed in its arguments, with no loading or refresh: the
 * swipe layout is disabled and the loading panel hidden. onCreateView styles the action bar from
 * the "menu_element" design, turns the items into thumbnails for a phone list or a tablet grid,
 * and hands them to TabletFeedAdapter2. A back stack listener lives from onCreateView to
 * onDestroyView and shows the action bar search view again once the user has searched and is no
 * longer on a sub page. Glide image requests pause and resume with the fragment.
 */
package com.draratro.axnmobile.ui.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.draratro.axnmobile.R;
import com.draratro.axnmobile.SonyMobileApplication;
import com.draratro.axnmobile.adapters.TabletFeedAdapter2;
import com.draratro.axnmobile.model.AppJsonModels.BasicDesign;
import com.draratro.axnmobile.model.GeneralContentWrapper;
import com.draratro.axnmobile.model.Thumbnails.ContentThumbnail;
import com.draratro.axnmobile.services.FontService;
import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.utils.CreatedComparator;
import com.draratro.axnmobile.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ManualFeedFragment extends Fragment {

    public static final String BUNDLE_KEY_ELEMENTS = "elements";
    private static final String LOGTAG = "axn-manual-feed";
    private RecyclerView recyclerView;

    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView listBottomLoadingText;
    private List<GeneralContentWrapper> items;
    private View loadingLayout;
    private ProgressBar progressBar;
    private TextView errorMsg;
    private BasicDesign design;
    private FragmentManager.OnBackStackChangedListener backStackListener;


    @Override
    public void onResume() {
        super.onResume();
        Glide.with(this).resumeRequests();
    }

    @Override
    public void onPause() {
        super.onPause();
        Glide.with(this).pauseRequests();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Removed here because it is added in onCreateView; nulling it skips removal on a repeated
        // call.
        if (backStackListener != null && getFragmentManager() != null) {
            getFragmentManager().removeOnBackStackChangedListener(backStackListener);
        }
        backStackListener = null;
        super.onDestroyView();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_feed, container, false);
        // Without a HomeActivity instance the activity is reloaded and the layout is returned
        // without binding anything.
        if (HomeActivity.getInstance() == null) {
            HomeActivity.reloadInstance(getActivity());
            return result;
        }
        design = (BasicDesign) getArguments().get("menu_element");

        // A "title" argument sets the action bar title with the last flag false; otherwise an
        // empty title is passed with the flag set.
        if (getArguments().containsKey("title")) {
            HomeActivity.applyActionbarDesign(getActivity(), (BasicDesign) getArguments().getSerializable("menu_element"), getArguments().getString("title"), false);
        } else {
            HomeActivity.applyActionbarDesign(getActivity(), (BasicDesign) getArguments().getSerializable("menu_element"), "", true);
        }
        // The list under BUNDLE_KEY_ELEMENTS is the only content source; nothing is fetched.
        items = (ArrayList<GeneralContentWrapper>) getArguments().get(BUNDLE_KEY_ELEMENTS);


        Timber.d("Feedfragment lifecycle: onCreateView, items: " + items);

        backStackListener = new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                Timber.d("onBackStackChanged...");
                if (HomeActivity.isUserSearched()) {
                    Timber.d("Showactionbar searchbar");
                    FragmentManager manager = getFragmentManager();
                    // The search view is shown only when the current back stack depth is not a sub
                    // page.
                    if (manager != null && !HomeActivity.isOnSubPage(manager.getBackStackEntryCount())) {
                        HomeActivity.showActionbarSearchView();
                    }
                }
            }
        };
        getFragmentManager().addOnBackStackChangedListener(backStackListener);
        swipeRefreshLayout = (SwipeRefreshLayout) result.findViewById(R.id.swipe_layout);
        listBottomLoadingText = (TextView) swipeRefreshLayout.findViewById(R.id.list_bottom_loading_text);
        // The bottom loading text and the loading panel stay hidden, because this list never pages
        // or loads.
        listBottomLoadingText.setVisibility(View.GONE);

        loadingLayout = swipeRefreshLayout.findViewById(sony.networks.ce.R.id.loading_layout);
        errorMsg = (TextView) loadingLayout.findViewById(R.id.error_msg);
        errorMsg.setTypeface(FontService.getInstace(SonyMobileApplication.getContext()).getGothamBook());
        progressBar = (ProgressBar) loadingLayout.findViewById(R.id.progress);
        loadingLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        errorMsg.setVisibility(View.GONE);
        // Pull to refresh is turned off, so the list cannot be reloaded.
        swipeRefreshLayout.setEnabled(false);
        recyclerView = (RecyclerView) swipeRefreshLayout.findViewById(R.id.recyclerList);
        recyclerView.setHasFixedSize(true);
        // With no animator, item changes are not animated.
        recyclerView.setItemAnimator(null);
        LinearLayoutManager recyclerViewLayoutManager;
        // Phones get a single-column list. Other devices get a GridLayoutManager, which is a
        // LinearLayoutManager subclass, with its column count taken from
        // R.integer.feed_grid_columns.
        if (Utilities.isPhone(SonyMobileApplication.getContext())) {
            recyclerViewLayoutManager = new LinearLayoutManager(SonyMobileApplication.getContext());
        } else {
            recyclerViewLayoutManager = new GridLayoutManager(SonyMobileApplication.getContext(), SonyMobileApplication.getContext().getResources().getInteger(R.integer.feed_grid_columns));
        }

        recyclerView.setLayoutManager(recyclerViewLayoutManager);
        List<ContentThumbnail> contentThumbnails;
        // Thumbnail generation follows the same phone check as the layout manager; only the tablet
        // path takes the "isvideo" flag.
        if (Utilities.isPhone(SonyMobileApplication.getContext())) {
            contentThumbnails = Utilities.generatePhoneLayoutThumbnails(SonyMobileApplication.getContext(), null, null, items, false, false, false, false, null);
        } else {
            contentThumbnails = Utilities.generateTabletLayoutThumbnails(SonyMobileApplication.getContext(), items, null, null, false, false, isVideoListPage());

        }

        recyclerView.setAdapter(new TabletFeedAdapter2(SonyMobileApplication.getContext(), contentThumbnails, design, getFragmentManager(), null, null, false,
                this, new CreatedComparator()));
        applyDesign();
        return result;
    }

    private void applyDesign() {
        Timber.d("applyDesign");
        // Paints the whole swipe layout with the darkText color.
        swipeRefreshLayout.setBackground(new ColorDrawable(ContextCompat.getColor(swipeRefreshLayout.getContext(), R.color.darkText)));

    }

    private boolean isVideoListPage() {
        // A missing "isvideo" argument means false.
        boolean isVideoList = getArguments().getBoolean("isvideo", false);
        return isVideoList;
    }
}
