/*
 * Shows a channel's TV shows as an alphabetical, fast-scrolling grid, refetched whenever the user
 * saves filters in the filter drawer. onCreateView reads the page and FeedMeta arguments, fills
 * the drawer with stored or general filters, creates the TVShowService and marks the meta as not
 * inited. onStart then requests content, and the service calls back into handleTVShows or
 * onNetworkError. The first non-empty result builds the adapter in initFeed and sets the meta as
 * inited, so later results only replace the adapter's items. Pending HTTP requests tagged with
 * this fragment are cancelled in onStop, and image loading is paused and resumed with the
 * fragment.
 */
package com.draratro.axnmobile.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.bumptech.glide.Glide;
import com.draratro.axnmobile.R;
import com.draratro.axnmobile.SonyMobileApplication;
import com.draratro.axnmobile.adapters.FeedAdapter;
import com.draratro.axnmobile.adapters.PhoneFeedAdapter;
import com.draratro.axnmobile.model.AppJsonModels.BaseFilter;
import com.draratro.axnmobile.model.AppJsonModels.BasePage;
import com.draratro.axnmobile.model.AppJsonModels.BasicDesign;
import com.draratro.axnmobile.model.AppJsonModels.TVShowItem;
import com.draratro.axnmobile.model.AppJsonModels.TVShowPage;
import com.draratro.axnmobile.model.ContentJsonModels.FeedMeta;
import com.draratro.axnmobile.model.GeneralContentWrapper;
import com.draratro.axnmobile.model.Thumbnails.ContentThumbnail;
import com.draratro.axnmobile.services.AnalyticsService;
import com.draratro.axnmobile.services.FeedService;
import com.draratro.axnmobile.services.FontService;
import com.draratro.axnmobile.services.HTTPService;
import com.draratro.axnmobile.services.ParamWrapper;
import com.draratro.axnmobile.services.SharedPreferencesManager;
import com.draratro.axnmobile.services.TVShowService;
import com.draratro.axnmobile.services.TVShowServiceListener;
import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.ui.IndexableAbsListView;
import com.draratro.axnmobile.ui.fragments.search.SearchFragment;
import com.draratro.axnmobile.utils.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class AlphabeticalFeedFragment extends LabeledFragment implements TVShowServiceListener,
    FilterDrawerFragment.FilterDrawerCallbacks {

  private static final String LOGTAG = "axn-feed";
  private static final String BUNDLE_KEY_SEARCH_TERM = "search-term";

  /**
   * Root view inflated in onCreateView and returned from it.
   */
  private View wrapperLayout;
  private TVShowPage page;
  /**
   * Holds the inited flag that decides whether a result builds the adapter or only replaces its
   * items; it stays null if onCreateView returned early.
   */
  private FeedMeta feedMeta;
  private AbsListView listView;
  /**
   * Created by the first initFeed call; later results go through replaceItems.
   */
  private FeedAdapter adapter;

  /**
   * Container for both the progress bar and the error text, so it stays visible while the error is
   * shown.
   */
  private View loadingLayout;
  private TextView errorMsg;
  private ProgressBar progressBar;
  private TVShowService tvShowService;

  @Override
  public void onPause() {
    super.onPause();
    // Moves focus to the toolbar before the fragment leaves the foreground.
    HomeActivity.getToolbar().requestFocus();
    Glide.with(this).pauseRequests();
  }

  @Override
  public void onStart() {
    super.onStart();
    // feedMeta is null when onCreateView returned early for a missing home activity, so nothing is
    // requested.
    if (feedMeta == null) {
      return;
    }
    // onCreateView sets the inited flag to false, so the first start after view creation always
    // requests content.
    if (!feedMeta.isInited()){
      requestContent();
    }
    Timber.d("Feedfragment lifecycle: start "+feedMeta.getTypes());
  }

  @Override
  public void onResume() {
    super.onResume();
    Glide.with(this).resumeRequests();
  }

  @Override
  public void onStop() {
    super.onStop();
    Timber.d("Feedfragment lifecycle: stop "+(feedMeta != null ? feedMeta.getTypes() : null));
    // Cancels pending requests tagged with this fragment, so their callbacks do not reach a
    // stopped fragment.
    HTTPService.getInstance(SonyMobileApplication.getContext()).cancelRequestbyTag(this);
  }

  private void requestContent() {
    Timber.d("Request content for " + ((BasePage) feed).getType());
    // A null search term requests the plain filtered list.
    requestTVShowContent(getCheckedFilters(), null);
  }

  private void requestTVShowContent(List<BaseFilter> checkedFilters, String searchTerm) {
    boolean requested = tvShowService.requestContent(page.getChannelID(), checkedFilters, searchTerm, true);
    // The loading state is shown only when the service reports that it issued a request; otherwise
    // the current views stay as they are.
    if (requested) {
      loadingLayout.setVisibility(View.VISIBLE);
      progressBar.setVisibility(View.VISIBLE);
      errorMsg.setVisibility(View.GONE);
    }
  }
  
  private List<BaseFilter> getCheckedFilters() {
    // Reads the filters stored for this page's hash and keeps the checked ones; returns an empty
    // list when nothing is stored.
    List<BaseFilter> checked = new ArrayList<>();
    List<BaseFilter> filters = SharedPreferencesManager.getFiltersForHash(SonyMobileApplication.getContext(), feed.getPageHash());
    if (filters != null) {
      for (BaseFilter baseFilter : filters) {
        if (baseFilter.isChecked()) {
          checked.add(baseFilter);
        }
      }
    }
    return checked;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    Timber.d("Feedfragment lifecycle: oncreate " );
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    Timber.d("Feedfragment lifecycle: onCreateView " );
    wrapperLayout = inflater.inflate(R.layout.fragment_alphabetical_feed, container, false);
    // Without a live home activity, the arguments and drawer are not set up and only the empty
    // layout is returned.
    if (HomeActivity.getInstance() == null){
      HomeActivity.reloadInstance(getActivity());
      return wrapperLayout;
    }
    page = (TVShowPage) getArguments().getSerializable("menu_element");
    HomeActivity.setCurrentPageHash(feed.getPageHash());
    feedMeta = (FeedMeta) getArguments().getSerializable("meta");
    // initFeedMeta runs before setIsInited(false) further down, so the meta always ends this
    // method marked as not inited.
    feedMeta.initFeedMeta();
    Timber.d("feed meta: " +feedMeta);

    List<BaseFilter> filters = SharedPreferencesManager.getFiltersForHash(SonyMobileApplication.getContext(), feed.getPageHash());
    // If has no filters yet use the general filters 
    if (filters == null) {
      filters = HomeActivity.getInstance().getGenres(); // this is the general one
      if (filters != null) Collections.sort(filters);
    }

    // The checked filters come from stored preferences, so when the general genres were used as a
    // fallback the checked list is empty and the meta's types stay unchanged.
    if (filters != null && !filters.isEmpty()) {
      HomeActivity.getFilterDrawerFragment().populateDrawer(filters, feed);
      HomeActivity.getFilterDrawerFragment().setCallbacks(this);
      
      // For a home feed the checked filters become content types, and for a video list they become
      // video types. Each list replaces the meta's types only when it is non-empty, so with
      // nothing checked the types from the arguments are kept.
      if (((BasePage)feed).getType() == BasePage.PageType.HOMEFEED) {
        List<FeedService.ContentType> newTypes = new ArrayList<>();
        for (BaseFilter baseFilter : getCheckedFilters()) {
          newTypes.add(baseFilter.getContentType());
        }
        if (!newTypes.isEmpty()) {
          feedMeta.setTypes(newTypes);
        }  
      } else if (((BasePage)feed).getType() == BasePage.PageType.VIDEOLIST) {
        List<FeedService.VideoType> videoTypes = new ArrayList<>();
        for (BaseFilter baseFilter : getCheckedFilters()) {
          videoTypes.add(baseFilter.getVideoType());
        }  

        if (!videoTypes.isEmpty()) {
          feedMeta.setVideoTypes(videoTypes);
        }
      }
    }
    
    tvShowService = new TVShowService(SonyMobileApplication.getContext(), this);
    feedMeta.setIsInited(false);

    // The loading layout starts visible with the progress bar on and the error text hidden until
    // the first result or error arrives.
    loadingLayout = wrapperLayout.findViewById(sony.networks.ce.R.id.loading_layout);
    errorMsg = (TextView) loadingLayout.findViewById(R.id.error_msg);
    errorMsg.setTypeface(FontService.getInstace(SonyMobileApplication.getContext()).getGothamBook());
    progressBar = (ProgressBar) loadingLayout.findViewById(R.id.progress);
    loadingLayout.setVisibility(View.VISIBLE);
    progressBar.setVisibility(View.VISIBLE);
    errorMsg.setVisibility(View.GONE);
    View listWrapper = wrapperLayout.findViewById(R.id.listview_container);
    listView = (IndexableAbsListView)listWrapper.findViewById(R.id.recyclerList);
    ViewCompat.setNestedScrollingEnabled(listView, true);
    ((IndexableAbsListView) listView).setNumColumns(SonyMobileApplication.getContext().getResources().getInteger(R.integer.feed_grid_columns));

    return wrapperLayout;
  }

  @Override
  public void handleTVShows(ArrayList<TVShowItem> items, long id) {
    Timber.d("Handling TV shows: " + items.size());
    if (!items.isEmpty()) {
      ArrayList<GeneralContentWrapper> contentItems = new ArrayList<>();
      ((IndexableAbsListView) listView).showScroller();
      for (TVShowItem item: items) {
        GeneralContentWrapper generalContentWrapper = new GeneralContentWrapper(new com.draratro.axnmobile.model.ContentJsonModels.TVShowItem(item), FeedService.ContentType.MOVIE);
        generalContentWrapper.setChannelID(id);
        contentItems.add(generalContentWrapper);
      }
      // The first result builds the adapter in initFeed. Later results, such as those after a
      // filter change, rebuild the thumbnails without ad or pinned contents and swap them into the
      // existing adapter.
      if (!feedMeta.isInited()) {
        initFeed(contentItems);
      } else {
          List<ContentThumbnail> result = Utilities.generateAlphabeticalThumbnails(null, null, contentItems);
          adapter.replaceItems(result);
          loadingLayout.setVisibility(View.GONE);
      }
    } else {
      noSearchResults();
    }
  }

  private void initFeed(List<GeneralContentWrapper> content) {
    Timber.d("initfeed with " + content.size() + " element");
    // Returns when detached, leaving the meta not inited, so the next start requests content
    // again.
    if (getActivity() == null) return;

    // Posting to the view queue hides the loading layout on its UI thread even if this runs from a
    // service callback.
    loadingLayout.post(new Runnable() {
      @Override
      public void run() {
        loadingLayout.setVisibility(View.GONE);
      }
    });

    // Unlike the replaceItems path, the first build merges the feed's public ad and pinned
    // contents with the shows.
    List<ContentThumbnail> thumbnails = 
        Utilities.generateAlphabeticalThumbnails(feed.getPublicAdContents(),feed.getPublicPinnedContents(), content);
      adapter = new PhoneFeedAdapter(SonyMobileApplication.getContext(), R.layout.list_element_l, thumbnails, getFragmentManager(), feed, listView, true, this);

    listView.setAdapter(adapter);
    // Only the right padding is replaced, by a dimension resource, presumably leaving room for the
    // index scroller.
    listView.setPadding(listView.getPaddingLeft(), listView.getPaddingTop(), (int) SonyMobileApplication.getContext().getResources().getDimension(R.dimen.alpahetical_grid_right_margin), listView.getPaddingBottom());
    ((IndexableAbsListView) listView).setDesign(feed);
    listView.setFastScrollEnabled(true);

    listView.setOnScrollListener(new AbsListView.OnScrollListener() {

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem,
                           int visibleItemCount, int totalItemCount) {
      }

      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        Timber.d("onScrollStateChanged: " + scrollState);
        if (scrollState == SCROLL_STATE_IDLE) {
          Timber.d("Exited from fling");
        }
        // Each scroll-state change is reported to the home activity.
        HomeActivity.setCurrentScrollState(scrollState);
      }
    });
    // Set last, after the adapter and listeners are in place, so later results take the
    // replaceItems path.
    feedMeta.setIsInited(true);
  }

  @Override
  public void onNetworkError(NetworkResponse result) {
    noSearchResults();
  }

  public void noSearchResults() {
    // Runs on the UI thread because it is also reached from the network-error callback. When
    // detached, it does nothing.
    Activity activity = getActivity();
    if (activity != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          progressBar.setVisibility(View.GONE);
          progressBar.invalidate();

          // The translated "no search results" text gets a trailing newline; the loading layout
          // stays visible because it contains the error text.
          StringBuilder text = new StringBuilder(HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.no_search_results, "no_search_results")).append("\n");

          errorMsg.setText(text.toString());
          errorMsg.setVisibility(View.VISIBLE);
        }
      });
    }
  }

  @Override
  public void onFiltersSaved(List<BaseFilter> filters) {
    Timber.d("onfilterdrawercallback, checked filters " + filters);
    // Filters are stored before reading back the checked ones, so the new request uses the saved
    // state.
    SharedPreferencesManager.storeFiltersForPage(HomeActivity.getInstance(), SonyMobileApplication.getContext(), feed.getPageHash(), filters);

    List<BaseFilter> checkedFilters = getCheckedFilters();
    requestTVShowContent(checkedFilters, null);
  }

  @Override
  public void onFiltersDiscarded() {
    // Restores the drawer to the stored filters for this page, or resets it when nothing is stored
    // or the fragment is detached.
    List<BaseFilter> restoreFilters = null;
    Timber.d("onFiltersDiscarded ");
    if (getActivity() != null) {
      restoreFilters = SharedPreferencesManager.getFiltersForHash(SonyMobileApplication.getContext(), feed.getPageHash());
      Timber.d("Restore to: " + restoreFilters);
    }
    if (restoreFilters != null) {
      HomeActivity.getFilterDrawerFragment().populateDrawer(restoreFilters, feed);
    }else {
      HomeActivity.getFilterDrawerFragment().resetDrawer();
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // The menu is always cleared, but the search menu is inflated only when a feed is set; the
    // action bar design is still applied from the "menu_element" argument.
    menu.clear();
    FragmentActivity activity = getActivity();
    if (activity != null) {
      if (feed != null) {
        inflater.inflate(R.menu.search, menu);
      }
      HomeActivity.applyActionbarDesign(activity, (BasicDesign) getArguments().getSerializable("menu_element"));
    }
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    int action = item.getItemId();
    if (action == R.id.action_search) {
      openSearch();
      AnalyticsService.trackEvent(SonyMobileApplication.getContext(),
              "search_btn_clicked",
              new ParamWrapper("fromScreen", page.getTitle()));
      return true;
    }

    if (action == R.id.action_filter) {
      // Collapses the search view first, then toggles the filter drawer. Opening the filter drawer
      // also closes the navigation drawer so that only one drawer is open.
      HomeActivity.getSearchItem().collapseActionView();
      if (HomeActivity.getFilterDrawerFragment().isDrawerOpen()) {
        HomeActivity.getFilterDrawerFragment().closeDrawer(false);
      } else{
        HomeActivity.getFilterDrawerFragment().openDrawer();
        HomeActivity.getNavigationDrawerFragment().closeDrawer();
      }

      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  private void openSearch() {
    HomeActivity.showActionbarSearchView();
    // initializing meta data from current filter so that we have last selected filters during search as well
    if (feed instanceof BasePage && feedMeta != null) {
      ((BasePage) feed).setTagInclude(feedMeta.getSearch());
    }
    // Adding the replacement to the back stack lets Back return to this list.
    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, SearchFragment.newInstance(feed), "SearchFragment").addToBackStack("-1").commit();
  }
}
