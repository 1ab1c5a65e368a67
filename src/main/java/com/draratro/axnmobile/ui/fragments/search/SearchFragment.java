/*
 * Runs a search across the home activity's channels as the user types in the action bar search
 * view, and shows matching thumbnails either as one list or, after the show-all button, in a
 * tabbed pager. onPrepareOptionsMenu wires the search view so that each text change goes to
 * onTextChange, which calls search once the query has at least three characters. search tags each
 * request with a new id and sets requestCounter to the channel count. The listener counts answers
 * down, merges the filtered thumbnails into currentList and calls updateData, which hands the list
 * to the active adapter.
 */
package com.draratro.axnmobile.ui.fragments.search;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.NetworkResponse;
import com.draratro.axnmobile.R;
import com.draratro.axnmobile.SonyMobileApplication;
import com.draratro.axnmobile.adapters.SearchAdapter;
import com.draratro.axnmobile.model.AppJsonModels.Feed;
import com.draratro.axnmobile.model.ContentJsonModels.FeedMeta;
import com.draratro.axnmobile.model.GeneralContentWrapper;
import com.draratro.axnmobile.model.Thumbnails.ContentThumbnail;
import com.draratro.axnmobile.services.AnalyticsService;
import com.draratro.axnmobile.services.FeedService;
import com.draratro.axnmobile.services.FeedServiceListener;
import com.draratro.axnmobile.services.HTTPService;
import com.draratro.axnmobile.services.ParamWrapper;
import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.ui.fragments.BaseFragment;
import com.draratro.axnmobile.utils.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import timber.log.Timber;

/**
 * Fragment for showing search results.
 */
public class SearchFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance stores the Feed; onCreateView reads it back only when the
     * home activity has no feed.
     */
    private static final String FEED = "feed";

    public static final String TAG = "SearchFragment";
    @BindView(R.id.list_layout) View listLayout;
    @BindView(R.id.empty_message) View emptyMessage;
    @BindView(R.id.info_message) View infoMessage;
    @BindView(R.id.pager_layout) View pagerLayout;
    @BindView(R.id.tabs) TabLayout tabLayout;
    @BindView(R.id.feedPager) ViewPager pager;

    @BindView(R.id.listview) RecyclerView recyclerView;
    private SearchAdapter listAdapter;
    /**
     * Thumbnails merged from every channel answer of the current search, kept sorted by
     * ContentThumbnail's natural order and handed to whichever adapter is active.
     */
    private List<ContentThumbnail> currentList = new ArrayList<>();
    /**
     * Tag of the newest request. Callbacks carrying any other tag are ignored, so late answers
     * from an earlier search do not mix into the results. It is null until the first search.
     */
    private String lastRequestId;
    /**
     * Channel answers still outstanding for lastRequestId. It starts at -1, so the empty message
     * cannot appear before any search. With 3 channels it goes 3, 2, 1, 0, and only at 0 can an
     * empty list show the empty message.
     */
    private int requestCounter = -1;
    private SearchView searchView;
    private PagerAdapter pagerAdapter;
    /**
     * Set to true in showAll and never reset in this class, so from then on results and visibility
     * go to the pager instead of the list.
     */
    private boolean showAll;
    /**
     * Last query sent to search. onPrepareOptionsMenu puts it back into the search view and runs
     * it again when the menu is rebuilt.
     */
    private String currentQuery = "";
    /**
     * Passed into the FeedMeta of each search. It comes from the home activity, or from the
     * fragment arguments when that returns null.
     */
    private Feed feed;

    public List<ContentThumbnail> getList() {
        return currentList;
    }

    /**
     * Receives FeedService results. Only handleElements and nothingToLoad act on the data, and
     * only for the current tag. setNewStoriesLoadingTextVisibility empties currentList, and the
     * other callbacks only log.
     */
    private FeedServiceListener callback = new FeedServiceListener() {
        @Override
        public void prependtoFeed(List<GeneralContentWrapper> prependContents) {
            Timber.d("FeedServiceListener  prependtoFeed");
        }

        @Override
        public void handleElements(String requestTag,
                                   ArrayList<GeneralContentWrapper> elementsToLoad,
                                   boolean isJsonInDb) {
            if (requestTag.equals(lastRequestId)) {
                requestCounter--;
                Timber.d("FeedServiceListener  handleElements");
                List<GeneralContentWrapper> exclude = new ArrayList<>();
                for (GeneralContentWrapper e : elementsToLoad) {
                    // keep only unscheduled items the user is allowed to see
                    if (!(e.getContentType() != FeedService.ContentType.SCHEDULED
                            && (Utilities.isExclusive() || !e.hasPayWall()))) {
                        exclude.add(e);
                    }
                }
                // Removal waits until after the loop, because removing from elementsToLoad while
                // iterating over it would throw ConcurrentModificationException.
                elementsToLoad.removeAll(exclude);
                List<ContentThumbnail> thumbnails = Utilities
                        .generatePhoneLayoutThumbnails(SonyMobileApplication.getContext(), null, null,
                                elementsToLoad, false, false, false,
                                false, null);
                // Channels answer separately, so each batch is appended and the whole list is
                // sorted again, giving one ordering whichever channel answers first.
                currentList.addAll(thumbnails);
                Collections.sort(currentList);
                updateData();
            } else {
                Timber.d("FeedServiceListener  handleElements skip");
            }
        }

        @Override
        public void nothingToLoad(String requestTag) {
            if (requestTag.equals(lastRequestId)) {
                requestCounter--;
                Timber.d("FeedServiceListener  nothingToLoad");
                updateData();
            } else {
                Timber.d("FeedServiceListener  nothingToLoad skip");
            }
        }

        @Override
        public void setNewStoriesLoadingTextVisibility(boolean shouldToggle) {
            Timber.d("FeedServiceListener  setNewStoriesLoadingTextVisibility");
            // Drops every thumbnail gathered so far; apart from this, the listener only appends to
            // the list.
            currentList.clear();

        }

        @Override
        public void prepareToReplaceOldCachedItems(List<GeneralContentWrapper> contentToShow) {
            Timber.d("FeedServiceListener  prepareToReplaceOldCachedItems");
        }

        @Override
        public void onNetworkError(NetworkResponse responseError) {
            Timber.d("FeedServiceListener  onNetworkError");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called and the search
        // view is never installed.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search, container, false);
        ButterKnife.bind(this, v);
        listAdapter = new SearchAdapter(getFragmentManager());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(listAdapter);
        // The home activity's feed takes priority; the serialized argument from newInstance is
        // only the fallback.
        feed = HomeActivity.getInstance().getHomeFeed();
        if (feed == null) {
            feed = (Feed) getArguments().getSerializable(FEED);
        }
        // Pager adapter for the show-all view; updateData gives it currentList.
        pagerAdapter = new PagerAdapter(getFragmentManager());
        pager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(pager);

        // Logs a filter_selected event when a tab is picked, matching the tab text against the
        // translated labels for all, news, videos and galleries. A tab that matches none of them
        // logs nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getText().equals(HomeActivity.getInstance()
                        .getTranslation(SonyMobileApplication.getContext(), R.string.all, "all"))) {
                    AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "filter_selected",
                            new ParamWrapper("filter", "all"));
                } else if (tab.getText().equals(HomeActivity.getInstance()
                        .getTranslation(SonyMobileApplication.getContext(), R.string.news, "news"))) {
                    AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "filter_selected",
                            new ParamWrapper("filter", "news"));
                } else if (tab.getText().equals(HomeActivity.getInstance()
                        .getTranslation(SonyMobileApplication.getContext(), R.string.videos, "videos"))) {
                    AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "filter_selected",
                            new ParamWrapper("filter", "video"));
                } else if (tab.getText().equals(HomeActivity.getInstance()
                        .getTranslation(SonyMobileApplication.getContext(), R.string.galleries, "galleries"))) {
                    AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "filter_selected",
                            new ParamWrapper("filter", "galeries"));
                }
            }

            public void onTabUnselected(TabLayout.Tab tab) {
            }

            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items added by other screens so only the search menu remains.
        menu.clear();
        inflater.inflate(R.menu.search, menu);
        HomeActivity.showActionbarSearchView();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // Without the search item there is nothing to set up, so the menu is emptied and the rest
        // is skipped.
        if (searchItem == null) {
            menu.clear();
            return;
        }

        if (getFragmentManager() != null) {
            Fragment fragment =
                    getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
            // The search view stays expanded only while this fragment is the one in the container,
            // and collapses otherwise.
            if (fragment instanceof SearchFragment) {
                searchItem.expandActionView();
            } else {
                searchItem.collapseActionView();
            }
        }
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                // Collapsing the search view leaves search: the action bar search view is hidden
                // and the top back stack entry is popped.
                HomeActivity.hideActionbarSearchView();
                getActivity().getSupportFragmentManager().popBackStack();
                return true;
            }
        });
        searchView = (SearchView) searchItem.getActionView();
        searchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.search_view_background);
        TextView textView = (TextView) searchView.findViewById(R.id.search_src_text);
        textView.setHint(HomeActivity.getTranslation(getContext(), R.string.search_hint, "search_hint"));
        // When the menu is rebuilt, the stored query is restored without submitting and run again
        // through onTextChange, so the results come back.
        if (!TextUtils.isEmpty(currentQuery)) {
            searchView.setQuery(currentQuery, false);
            onTextChange(currentQuery);
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting only drops focus, because the search already runs on every text
                // change.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                onTextChange(s);
                return true;
            }
        });
    }

    @OnClick(R.id.show_all)
    public void showAll(View v) {
        // With the flag set, updateData sends currentList to the pager adapter instead of the list
        // adapter.
        showAll = true;
        updateData();
        listLayout.setVisibility(View.GONE);
        pagerLayout.setVisibility(View.VISIBLE);
        searchView.clearFocus();
    }

    /**
     * Pushes currentList to whichever view is active; any exception thrown on the way is logged
     * and swallowed.
     */
    private void updateData() {
        try {
            if (showAll) {
                pagerAdapter.setData(currentList);
                // In pager mode it also logs a filter_selected event from the tab titles, and the
                // first match wins.
                if (TextUtils.equals(tabLayout.getTabAt(0).getText(), getString(R.string.all))) {
                    AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "filter_selected",
                            new ParamWrapper("filter", "all"));
                } else if (tabLayout.getTabAt(1).getText().equals(HomeActivity.getInstance()
                        .getTranslation(SonyMobileApplication.getContext(), R.string.news, "news"))) {
                    AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "filter_selected",
                            new ParamWrapper("filter", "news"));
                } else if (tabLayout.getTabAt(2).getText().equals(HomeActivity.getInstance()
                        .getTranslation(SonyMobileApplication.getContext(), R.string.videos, "videos"))) {
                    AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "filter_selected",
                            new ParamWrapper("filter", "video"));
                } else if (tabLayout.getTabAt(3).getText().equals(HomeActivity.getInstance()
                        .getTranslation(SonyMobileApplication.getContext(), R.string.galleries, "galleries"))) {
                    AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "filter_selected",
                            new ParamWrapper("filter", "galeries"));
                }
            } else {
                listAdapter.setData(currentList);
                // The empty message appears only when the list is empty and requestCounter is 0,
                // meaning every channel of the latest search has answered.
                if (currentList.size() == 0 && requestCounter == 0) {
                    showEmptyMessage();
                }
            }
        } catch (Exception e) {
            Timber.d(e);
        }
    }

    /**
     * Called on each text change. A null query or one shorter than three characters shows the info
     * message instead of searching, which hides the list and pager. For example, typing c, ca, cat
     * searches only at cat.
     */
    private void onTextChange(String query) {
        // The empty message is cleared first, so an old no-results state does not stay on screen
        // after new input.
        hideEmptyMessage();
        if (query != null && query.length() >= 3) {
            hideInfoMessage();
            search(query);
        } else {
            showInfoMessage();
        }
    }

    /**
     * Leaves only the hint message visible, hiding the list, pager and empty message.
     */
    private void showInfoMessage() {
        infoMessage.setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.GONE);
        emptyMessage.setVisibility(View.GONE);
        pagerLayout.setVisibility(View.GONE);
    }

    /**
     * Leaves only the no-results message visible.
     */
    private void showEmptyMessage() {
        infoMessage.setVisibility(View.GONE);
        listLayout.setVisibility(View.GONE);
        emptyMessage.setVisibility(View.VISIBLE);
        pagerLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the hint and shows the pager or the list, depending on showAll; hideEmptyMessage does
     * the same for the empty message.
     */
    private void hideInfoMessage() {
        infoMessage.setVisibility(View.GONE);
        if (showAll) {
            pagerLayout.setVisibility(View.VISIBLE);
        } else {
            listLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideEmptyMessage() {
        emptyMessage.setVisibility(View.GONE);
        if (showAll) {
            pagerLayout.setVisibility(View.VISIBLE);
        } else {
            listLayout.setVisibility(View.VISIBLE);
        }
    }

    private void search(String query) {
        // The previous request is cancelled by its tag so its answers stop arriving; on the first
        // search the tag is null and nothing is cancelled.
        if (!TextUtils.isEmpty(lastRequestId)) {
            HTTPService.getInstance(getContext()).cancelRequestbyTag(lastRequestId);
        }
        currentQuery = query;
        // A new UUID for each search lets the listener tell this query's answers apart from older
        // ones.
        lastRequestId = UUID.randomUUID().toString();
        // Sorted by creation date, newest first, with the query carried as the meta's title.
        FeedMeta meta = new FeedMeta(FeedService.SortBy.CREATED, "DESC", null, null,
                feed);
        meta.setIsInited(false);
        meta.setTitle(query);
        FeedService feedService = new FeedService(getContext(), callback, meta, false, 50);
        // Set to the number of channel ids before the request starts, so that it reaches 0 after
        // one handleElements or nothingToLoad call for each channel.
        requestCounter = HomeActivity.getInstance().getChannelIds().size();
        feedService.requestContent(lastRequestId, HomeActivity.getInstance().getChannelIds(), false);
    }

    /**
     * Stores the feed in the arguments; onCreateView falls back to it when the home activity has
     * no feed.
     */
    public static Fragment newInstance(Feed feed) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(FEED, feed);
        Fragment fragment = new SearchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
