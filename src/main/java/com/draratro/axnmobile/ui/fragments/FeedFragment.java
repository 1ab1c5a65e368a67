/*
 * Shows one app page as a scrolling list or grid of content tiles that a FeedService loads in
 * per-channel batches, and keeps that list in step with refreshes, paging, filters and network
 * errors. onCreateView reads the FeedMeta from the arguments, applies stored filters, builds the
 * services and views, and marks the meta as not inited so that onStart asks for content. The first
 * batch, or the first after an error, goes through initFeed, which builds thumbnails on a
 * background thread and attaches a new adapter; later batches are appended, newer items are
 * prepended after the header, and stale cache is swapped in only on a tap. Flags shared by all of
 * these callbacks (loadingInProgress, networkErrorOccured, isUpdateEnabled, isUserFiltered) and
 * requestCounter decide when pull-to-refresh, paging and the loading or empty messages apply.
 * Saving or discarding filters in the drawer rebuilds the FeedMeta and restarts loading.
 */
package com.draratro.axnmobile.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.bumptech.glide.Glide;
import com.draratro.axnmobile.R;
import com.draratro.axnmobile.SonyMobileApplication;
import com.draratro.axnmobile.adapters.TabletFeedAdapter2;
import com.draratro.axnmobile.model.AppJsonModels.BaseFilter;
import com.draratro.axnmobile.model.AppJsonModels.BasePage;
import com.draratro.axnmobile.model.AppJsonModels.BasicDesign;
import com.draratro.axnmobile.model.AppJsonModels.FeedPage;
import com.draratro.axnmobile.model.AppJsonModels.HomeFeedPage;
import com.draratro.axnmobile.model.AppJsonModels.PinnedContent;
import com.draratro.axnmobile.model.AppJsonModels.ScheduleItem;
import com.draratro.axnmobile.model.AppJsonModels.ThreeBlockPage;
import com.draratro.axnmobile.model.AppJsonModels.VideoCollection;
import com.draratro.axnmobile.model.AppJsonModels.VideoCollectionsPage;
import com.draratro.axnmobile.model.AppJsonModels.VideoListPage;
import com.draratro.axnmobile.model.ContentJsonModels.FeedMeta;
import com.draratro.axnmobile.model.GeneralContentWrapper;
import com.draratro.axnmobile.model.Thumbnails.ContentThumbnail;
import com.draratro.axnmobile.model.Thumbnails.ThreeBlockThumbnail;
import com.draratro.axnmobile.services.AnalyticsService;
import com.draratro.axnmobile.services.FavoriteService;
import com.draratro.axnmobile.services.FavoriteServiceListener;
import com.draratro.axnmobile.services.FeedService;
import com.draratro.axnmobile.services.FeedServiceListener;
import com.draratro.axnmobile.services.FontService;
import com.draratro.axnmobile.services.HTTPService;
import com.draratro.axnmobile.services.NetworkStatusService;
import com.draratro.axnmobile.services.ParamWrapper;
import com.draratro.axnmobile.services.ScheduleService;
import com.draratro.axnmobile.services.ScheduleServiceListener;
import com.draratro.axnmobile.services.SharedPreferencesManager;
import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.ui.fragments.search.SearchFragment;
import com.draratro.axnmobile.utils.CreatedComparator;
import com.draratro.axnmobile.utils.TitleComparator;
import com.draratro.axnmobile.utils.Utilities;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * One fragment instance serves as the listener for schedule, feed and favorite results and as the
 * filter drawer's callback target, so every result arrives through the methods below.
 */
public class FeedFragment extends LabeledFragment implements
        ScheduleServiceListener, FeedServiceListener,
        FilterDrawerFragment.FilterDrawerCallbacks, FavoriteServiceListener {

    private static final String LOGTAG = "axn-feed";

    /**
     * Argument key for the VideoCollection that gives the channel id on collection pages and the
     * fallback channel on video lists.
     */
    public static final String BUNDLE_KEY_COLLECTION = "collection";
    /**
     * Argument key for the cache flag; isCacheEnabled gives it precedence, and the same "cache"
     * key is handed to FeedService with a default of true.
     */
    public static final String BUNDLE_KEY_CACHE = "cache";
    /**
     * Argument key for the action bar title, used only when this fragment is the one in the main
     * container.
     */
    public static final String BUNDLE_KEY_TITLE = "title";
    /**
     * Argument key that, when present, overrides the page-type test in isVideoListPage.
     */
    public static final String BUNDLE_KEY_IS_VIDEOLIST_PAGE = "isvideo";

    /**
     * Static, so one value is shared by all instances; it is reset to 0 in onCreate and when the
     * new-stories label is tapped.
     */
    private static int variantIndex = 0;

    public static int getVariantIndex() {
        return variantIndex;
    }

    public static void setVariantIndex(int variantIndex) {
        FeedFragment.variantIndex = variantIndex;
    }

    /**
     * Made visible by prepareToReplaceOldCachedItems, then hidden on tap or, once the cache is no
     * longer too old, as soon as the first visible position changes.
     */
    View newStoriesLabelContainer;
    TextView listBottomLoadingText;

    /**
     * First visible position seen by the previous onScrolled call, used only to tell whether that
     * position has changed.
     */
    int mLastFirstVisibleItem;

    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Handed to each adapter that initFeed creates and cleared in onDestroyView, so adapters built
     * after that get null.
     */
    private ItemsChanged mListener;

    /**
     * Set by onNetworkError and cleared when a batch, a prepend, a replacement or an empty result
     * arrives. While set it blocks paging, makes the next batch rebuild the feed instead of
     * appending, and makes pull-to-refresh retry a full request if the device is online.
     */
    boolean networkErrorOccured = false;

    FeedService feedService;
    FeedMeta feedMeta;

    private View loadingLayout;
    private TextView errorMsg;
    private ProgressBar progressBar;

    /**
     * Null until the first initFeed completes; each initFeed replaces it with a fresh adapter, so
     * most callers check for null first.
     */
    private TabletFeedAdapter2 adapter2;

    /**
     * Number of channel requests still unanswered from the latest requestContent; handleElements
     * and nothingToLoad each take one off. Example: three channels set it to 3, and after two
     * batches and one empty answer it is 0.
     */
    private int requestCounter;

    private ScheduleService scheduleService;

    /**
     * Only set when the arguments carry BUNDLE_KEY_COLLECTION; it supplies the channel id for
     * collection pages and for video lists whose channels cannot be read.
     */
    private VideoCollection mCollection;

    /**
     * Latest non-empty now-playing list, kept so that adapters created later start with it.
     */
    private List<ScheduleItem> nowplayingItems;

    /**
     * True when at least one filter is checked; while true, pull-to-refresh stays disabled in
     * onScrolled and after a prepend.
     */
    boolean isUserFiltered = false;

    /**
     * Starts true so that paging and pull-to-refresh stay off until the first results settle. It
     * is cleared when a batch reports no more items, on an empty result, on error, and after a
     * prepend or a replacement.
     */
    boolean loadingInProgress = true;

    /**
     * False until the first initFeed runs; updateFeed returns early and onScrolled keeps refresh
     * disabled until then.
     */
    boolean isUpdateEnabled;

    protected RecyclerView recyclerView;

    private FavoriteService favoriteService;

    /**
     * Maps each scroll milestone from the analytics_scroll_milestones resource to whether it has
     * been reported. Because it is built once in onCreate, each milestone is sent at most once per
     * fragment instance.
     */
    Map<Integer, Boolean> analyticsMilestones;

    /**
     * Kept in a field so that onDestroyView can remove the same listener instance it added.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener;

    /**
     * Undoes what onStart and onCreateView set up: the broadcast receiver, the back stack listener
     * and the adapter link. Detaching the adapter means the RecyclerView no longer holds it,
     * although the adapter2 field still does.
     */
    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // Pairs with the registration done in onStart.
        LocalBroadcastManager.getInstance(SonyMobileApplication.getContext()).
                unregisterReceiver(listener);

        if(backStackListener!=null && getFragmentManager()!=null)
        {
            getFragmentManager().removeOnBackStackChangedListener(backStackListener);
            backStackListener = null;
        }

        if(recyclerView!=null)
        {
            recyclerView.setAdapter(null);
        }
        if(mListener!=null)
        {
            mListener = null;
        }
    }

    /**
     * Content is requested only while the meta is not inited, which is the case on the first start
     * after onCreateView and after a network error left it false. Each start also asks for now
     * playing on every channel HomeActivity knows when the home feed shows now playing, and
     * registers the login receiver.
     */
    @Override public void onStart() {
        super.onStart();

        // feedMeta is null when onCreateView returned early because no HomeActivity instance
        // existed.
        if(feedMeta == null) return;

        if(!feedMeta.isInited())
        {
            requestContent();
        }

        //TODO: check if adapter needs to be inited as well
        if(feed instanceof HomeFeedPage)
        {
            if(((HomeFeedPage)feed).isNowPlaying())
            {
                for (long channelId : HomeActivity.getInstance().getChannelIds()) {
                    scheduleService.getNowPlaying(channelId, true);
                }
            }
        }

        // The receiver redraws the list on each premium_login local broadcast while the fragment
        // is started.
        LocalBroadcastManager.getInstance(SonyMobileApplication.getContext()).
                registerReceiver(listener, new IntentFilter("premium_login"));

        Timber.d("Feedfragment lifecycle: start "+feedMeta.getTypes());
    }

    /**
     * Redraws every row when the premium_login broadcast arrives; it does nothing before the first
     * adapter exists.
     */
    private BroadcastReceiver listener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(adapter2!=null)
                adapter2.notifyDataSetChanged();
        }
    };

    @Override public void onResume() {
        super.onResume();

        // Pairs with pauseRequests in onPause, so Glide loads images only while the fragment is
        // resumed.
        Glide.with(this).resumeRequests();

        // Rebinds every row on resume so that rows show any state that changed while the fragment
        // was paused.
        if(adapter2!=null) {
            adapter2.notifyDataSetChanged();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        if(feedMeta == null) return;

        Timber.d("Feedfragment lifecycle: pause "+feedMeta.getTypes());
        HomeActivity.getToolbar().requestFocus();

        Glide.with(this).pauseRequests();
    }

    @Override public void onStop() {
        super.onStop();

        // feedService is null when onCreateView returned early, and feedMeta is null then too, so
        // this guard also keeps the log line below from failing.
        if(feedService == null) return;

        Timber.d("Feedfragment lifecycle: stop "+feedMeta.getTypes());
        // Cancels, by tag, the HTTP requests tagged with this fragment and those tagged with the
        // service's cacheDiffLoadLock object.
        HTTPService.getInstance(SonyMobileApplication.getContext()).cancelRequestbyTag(this);
        HTTPService.getInstance(SonyMobileApplication.getContext()).cancelRequestbyTag(feedService.cacheDiffLoadLock);

    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        Timber.d("Feedfragment lifecycle: onattach ");
    }

    /**
     * Runs before any view exists. It resets the shared variant index, turns on the options menu,
     * creates the favorites service with this fragment as its listener, and seeds every scroll
     * milestone as not yet reported.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Timber.d("Feedfragment lifecycle: oncreate ");

        super.onCreate(savedInstanceState);

        FeedFragment.setVariantIndex(0);
        setHasOptionsMenu(true);

        favoriteService = new FavoriteService(SonyMobileApplication.getContext(), this);

        analyticsMilestones = new HashMap<>();
        // Duplicate values in the resource array collapse into one map key, so each distinct value
        // is reported once.
        for(int val : SonyMobileApplication.getContext().getResources().getIntArray(R.array.analytics_scroll_milestones))
        {
            analyticsMilestones.put(val, false);
        }

    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        Timber.d("Feedfragment lifecycle: onActivityCreated ");
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Builds the whole screen in a fixed order: meta and filters first, then the services, which
     * receive that meta, then the loading views, the refresh listener and the list. The feed
     * itself stays empty until onStart requests content and initFeed attaches an adapter.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {

        Timber.d("Feedfragment lifecycle: onCreateView ");

        final View view = inflater.inflate(R.layout.fragment_feed, container,
                false);

        // Without a HomeActivity instance it asks for a reload and returns the bare layout,
        // leaving feedMeta, feedService and the views unset.
        if (HomeActivity.getInstance() == null) {
            HomeActivity.reloadInstance(getActivity());
            return view;
        }

        HomeActivity.setCurrentPageHash(feed.getPageHash());
        // The FeedMeta travels in the arguments under "meta" and is shared with FeedService below,
        // so filter changes made to it here reach the first request.
        feedMeta = (FeedMeta) getArguments().getSerializable("meta");

        // in case of collection detail
        if(getArguments().containsKey(BUNDLE_KEY_COLLECTION)) {
            mCollection = (VideoCollection) getArguments().getSerializable(BUNDLE_KEY_COLLECTION);
        }
        // initFeedMeta runs before the filter types are applied, so checked filters set below
        // override whatever it sets.
        feedMeta.initFeedMeta();

        Timber.d("feed meta: " + feedMeta);

        // Filters stored for this page hash take precedence. Only when none are stored does it ask
        // HomeActivity for translated defaults, and then only for home feeds and video lists;
        // other page types get null and no drawer.
        List<BaseFilter> translatedFilters = SharedPreferencesManager.getFiltersForHash(
                SonyMobileApplication.getContext(), feed.getPageHash());

        if(translatedFilters==null)
        {
            if(((BasePage)feed).getType()== BasePage.PageType.HOMEFEED) {
                // get translated filters
                translatedFilters =
                        HomeActivity
                                .getInstance()
                                .getTranslatedHomeFeedFilters(SonyMobileApplication.getContext(),
                                        (HomeFeedPage) feed);
            }
            else if(((BasePage)feed).getType()== BasePage.PageType.VIDEOLIST)
            {
                // get translated filters
                translatedFilters =
                        HomeActivity
                                .getInstance()
                                .getTranslatedVideoFeedFilters(SonyMobileApplication.getContext(),
                                        (VideoListPage) feed);
            }
        }

        // show filter drawer only if there are filters available
        if (translatedFilters != null && !translatedFilters.isEmpty()) {
            // Registering this fragment as the drawer's callbacks routes onFiltersSaved and
            // onFiltersDiscarded here.
            HomeActivity.getFilterDrawerFragment().populateDrawer(translatedFilters, feed);
            HomeActivity.getFilterDrawerFragment().setCallbacks(this);

            if(((BasePage)feed).getType()==BasePage.PageType.HOMEFEED) {

                // Each checked filter adds its content type. Example: two checked filters give two
                // types, which replace the meta's types and set isUserFiltered; with none checked
                // the meta keeps its own types and the flag stays false.
                final List<FeedService.ContentType> tmpTypes = new ArrayList<>();
                List<BaseFilter> checkedFilters =
                        Utilities.getCheckedFilters(SonyMobileApplication.getContext(), feed.getPageHash());

                for(BaseFilter filter : checkedFilters)
                    tmpTypes.add(filter.getContentType());

                if(!tmpTypes.isEmpty())
                    feedMeta.setTypes(tmpTypes);


                if(!tmpTypes.isEmpty())
                    isUserFiltered = true;

            }
            else if(((BasePage)feed).getType()==BasePage.PageType.VIDEOLIST) {

                // Same as the home feed branch, but the checked filters become video types on the
                // meta.
                final List<FeedService.VideoType> tmpTypes = new ArrayList<>();
                List<BaseFilter> checkedFilters =
                        Utilities.getCheckedFilters(SonyMobileApplication.getContext(), feed.getPageHash());

                for(BaseFilter filter : checkedFilters) {
                    Timber.d("Checked filter: "+filter);
                    tmpTypes.add(filter.getVideoType());
                }

                if(!tmpTypes.isEmpty())
                    feedMeta.setVideoTypes(tmpTypes);


                if(!tmpTypes.isEmpty())
                    isUserFiltered = true;

            }
        }

        // After a back stack change during an active search, the action bar search view is shown
        // again unless the entry count means a sub page is open.
        getFragmentManager().addOnBackStackChangedListener(backStackListener = new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {
                Timber.d("onBackStackChanged...");
                if(HomeActivity.isUserSearched())
                {
                    Timber.d("Showactionbar searchbar");

                    FragmentManager fragmentManager = getFragmentManager();
                    if (fragmentManager != null &&
                            !HomeActivity.isOnSubPage(fragmentManager.getBackStackEntryCount()))
                    {
                        HomeActivity.showActionbarSearchView();
                    }
                }
            }
        });

        // The service shares this feedMeta object and reports back through this fragment. The
        // cache flag defaults to true when the argument is absent.
        feedService = new FeedService(SonyMobileApplication.getContext(), this,
                feedMeta, getArguments().getBoolean("cache", true));
        scheduleService = new ScheduleService(this, SonyMobileApplication.getContext());

        // Marking the meta as not inited makes onStart call requestContent and sends the first
        // batch through initFeed.
        feedMeta.setIsInited(false);

        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_layout);

        // error handling, loading layout
        loadingLayout = swipeRefreshLayout.findViewById(sony.networks.ce.R.id.loading_layout);
        errorMsg = (TextView)loadingLayout.findViewById(R.id.error_msg);
        errorMsg.setTypeface(FontService.getInstace(SonyMobileApplication.getContext())
                .getGothamBook());
        progressBar = (ProgressBar)loadingLayout.findViewById(R.id.progress);

        // The loading layout with its spinner stays up, and the error text stays hidden, until
        // results arrive.
        loadingLayout.setVisibility(View.VISIBLE);
        errorMsg.setVisibility(View.GONE);


        // Refresh is ignored while loading. After a network error it restarts the full request if
        // the device is online, and otherwise only stops the spinner; without an error it asks for
        // newer items through updateFeed.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if(!loadingInProgress) {

                    // replace old cached items, fetch most recent items
                    if(networkErrorOccured &&
                            NetworkStatusService.getInstance(SonyMobileApplication.getContext()).isConnected()) {

                        requestContent();

                    }
                    else if(!networkErrorOccured)
                    {
                        updateFeed(false);
                    }
                    else swipeRefreshLayout.setRefreshing(false);

                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        // Refresh starts disabled; onScrolled turns it on only at the top of the list when every
        // condition there holds.
        swipeRefreshLayout.setEnabled(false);
        // This has an effect only when an adapter from an earlier view of this fragment still
        // exists, since the method returns at once when adapter2 is null.
        setNewStoriesLoadingTextVisibility(false);
        final View listContainer = swipeRefreshLayout.findViewById(R.id.listview_container);
        recyclerView = (RecyclerView)swipeRefreshLayout.findViewById(R.id.recyclerList);
        // With no item animator, prepends and appends appear without change animations.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);

        RecyclerView.LayoutManager layoutManager;

        // Phones get a single-column list and larger screens a vertical staggered grid whose span
        // count comes from resources; the position helpers below handle both kinds.
        if(Utilities.isPhone(SonyMobileApplication.getContext()))
        {
            layoutManager = new LinearLayoutManager(SonyMobileApplication.getContext());
        }
        else
        {
            int spanCount = SonyMobileApplication.getContext().getResources().getInteger(R.integer.feed_grid_columns);
            layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        }

        recyclerView.setLayoutManager (layoutManager);

        listBottomLoadingText = (TextView)listContainer.findViewById(R.id.list_bottom_loading_text);
        listBottomLoadingText.setText(HomeActivity.getTranslation(SonyMobileApplication.getContext()
                ,R.string.wait_a_minute
                ,"wait_a_minute"));

        listBottomLoadingText.setTypeface(FontService.getInstace(
                SonyMobileApplication.getContext()).
                getGothamBook());

        newStoriesLabelContainer = listContainer.findViewById(R.id.new_stories_container);
        TextView newStoriesText = (TextView) newStoriesLabelContainer.findViewById(R.id.new_stories);

        newStoriesText.setTypeface(FontService.getInstace(
                SonyMobileApplication.getContext()).
                getGothamBook());

        newStoriesText.setText(HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.new_stories, "new_stories"));

        // Only the background colour is applied here.
        applyDesign();
        return view;
    }

    /**
     * Collects the channel ids for the page type, sets requestCounter to their count and hands
     * them to FeedService. Example: a FeedPage whose content types are keyed "5" and "9" gives [5,
     * 9] and a counter of 2. An empty list shows the nothing-to-load message, but the service is
     * still called.
     */
    private void requestContent()
    {

        List<Long> channelIds = new ArrayList<>();

        if(feed instanceof  FeedPage) {
            final Map<String, ?> types =
                    ((FeedPage) feed).getContentTypesByChannel();
            // Each key is parsed as a decimal channel id.
            for(final String channel : types.keySet())
                channelIds.add(Long.parseLong(channel));
        }
        else if (feed instanceof VideoListPage)
        {
            // Any failure while reading the per-channel video types, including a channel key that
            // is not a number, falls back to the single channel of the shown collection, if any.
            try {
                final Map<String, ?> videoTypes =
                        ((VideoListPage) feed).getVideoTypesByChannel();
                for (final String channel : videoTypes.keySet())
                    channelIds.add(Long.parseLong(channel));
            }
            catch(Exception ex)
            {
                if(mCollection!=null)
                    channelIds.add(mCollection.getChannelId());
            }

            // This covers a map that parsed without error but had no keys: the collection's
            // channel is then used.
            if(channelIds.isEmpty() && mCollection!=null)
            {
                channelIds.add(mCollection.getChannelId());
            }
        }
        else if (feed instanceof VideoCollectionsPage)
        {
            // Collection pages always load only the channel of the collection passed in the
            // arguments.
            channelIds.add(mCollection.getChannelId());
        }

        // The counter is set before any request goes out, so each answer can count it down to
        // zero.
        requestCounter = channelIds.size();

        // The loading layout comes back only when an adapter exists but is empty. Posting to the
        // view queues the change on the UI thread.
        if(adapter2!=null &&
                adapter2.getItemCount()==0)
        {
            loadingLayout.post(new Runnable() {

                @Override
                public void run() {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            });
        }

        // An empty channel list means the section has nothing to show, so the spinner and the
        // bottom text are hidden and the translated nothing-to-load text is shown.
        if(channelIds.isEmpty())
        {

            // indicates that this is an empty section
            final Activity act = getActivity();

            if(act!=null) {
                act.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        listBottomLoadingText.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        progressBar.invalidate();
                        errorMsg.setText(HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.nothing_to_load, "nothing_to_load"));
                        errorMsg.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        Timber.d("Request content for "+((BasePage)feed).getType());


        if(((BasePage)feed).getType()==BasePage.PageType.VIDEOLIST &&
                feedMeta.getVideoTypes()!=null && !feedMeta.getVideoTypes().isEmpty()) {
            feedService.requestContent(isCacheEnabled(), channelIds);

        }
        else
            feedService.requestContent(isCacheEnabled(), channelIds);
    }

    private void applyDesign() {
        Timber.d("applyDesign: "+feed);
        swipeRefreshLayout.setBackground(new ColorDrawable(
                ContextCompat.getColor(SonyMobileApplication.getContext(), R.color.darkText)));
    }

    /**
     * Called once per channel batch. The first batch, or the first after an error, rebuilds the
     * feed; later ones are appended. A batch with hasMore false ends loading for the whole feed.
     */
    @Override
    public void handleElements(final String channelId,
                               final ArrayList<GeneralContentWrapper> elements,
                               final boolean hasMore) {

        // The counter goes down before the activity check, so it stays in step with the requests
        // even after the fragment detaches.
        requestCounter--;
        //TODO: deal with maybe interrupted requests when activity rotates

        if(getActivity()==null) return;

        // Clearing the error flag before initFeed matters, because initFeed's completion marks the
        // meta inited only when no error is set.
        if(!feedMeta.isInited() || networkErrorOccured) {

            networkErrorOccured = false;
            initFeed(elements);

        } else {
            appendToFeed(elements);
        }

        // Once the service reports no more items, loading ends, refresh is disabled and
        // setAddNewElementsToList(false) is passed on to the meta.
        if(!hasMore)
        {
            loadingInProgress = false;
            swipeRefreshLayout.setEnabled(false);
            feedMeta.setAddNewElementsToList(false);
        }

        // The loading layout goes away when every channel has answered, when there is no adapter,
        // or when the adapter already holds more than one item. Example: with three channels, a
        // first batch that fills the adapter hides it before the other two answer.
        if (requestCounter == 0 || adapter2 == null
                || adapter2.getItemCount()>1)
            loadingLayout.post(new Runnable() {

            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
                listBottomLoadingText.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Counts down like handleElements. When the last channel has answered, loading ends; if the
     * list is still empty, the nothing-to-load message replaces the spinner.
     */
    @Override
    public void nothingToLoad(final String channelId) {

        Timber.d("nothing to load");
        requestCounter--;
        //TODO: what happens with cached items?

        if(requestCounter == 0) {

            loadingInProgress = false;
            loadingLayout.post(new Runnable() {

                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    listBottomLoadingText.setVisibility(View.GONE);
                }
            });

            // The empty message appears only when nothing at all was loaded; a list that already
            // has items is left as it is.
            if(adapter2==null || adapter2.getItemCount()==0) {

                networkErrorOccured = false;

                loadingInProgress = false;
                listBottomLoadingText.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                setNewStoriesLoadingTextVisibility(false);

                Activity act = getActivity();

                if(act!=null) {
                    act.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.VISIBLE);
                            listBottomLoadingText.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            progressBar.invalidate();
                            errorMsg.setText(HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.nothing_to_load, "nothing_to_load"));
                            errorMsg.setVisibility(View.VISIBLE);
                        }
                    });
                }

            }
        }

    }

    /**
     * True only for home feed pages that have now playing enabled; the adapter gets this flag.
     */
    private boolean isShowNowPlaying()
    {
        return feed instanceof  HomeFeedPage && ((HomeFeedPage)feed).isNowPlaying();
    }

    /**
     * Builds the thumbnail list and a new adapter on the computation scheduler, then on the main
     * thread swaps the adapter in, scrolls to the top and adds the scroll listener. Until that
     * completion runs, adapter2 may still be the old adapter or null.
     */
    private void initFeed(final List<GeneralContentWrapper> elements) {

        Timber.d("initfeed with "+elements.size()+" element");

        if(getActivity()==null) return;

        // From here on updateFeed may run, and onScrolled may enable refresh.
        isUpdateEnabled = true;
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(false);

        Completable.fromAction(() -> {

            final List<PinnedContent> filteredPinnedContents =  new ArrayList<>();
            List<ContentThumbnail> newElements;

            // Pinned contents are left out during a search; otherwise only those that match the
            // checked filters are kept.
            if(!HomeActivity.isUserSearched())
            {
                filteredPinnedContents.addAll(Utilities.filterPinnedContents(feed.getPublicPinnedContents(),
                        Utilities.getCheckedFilters(SonyMobileApplication.getContext(), feed.getPageHash())));
            }

            if(Utilities.isPhone(SonyMobileApplication.getContext()))
            {
                // The phone layout mixes ads, filtered pinned items and the elements; the search
                // flag also decides one of its options, and three-block pages get a
                // ThreeBlockThumbnail template.
                newElements = Utilities.generatePhoneLayoutThumbnails(
                        SonyMobileApplication.getContext(), feed.getPublicAdContents(),
                        filteredPinnedContents, elements,
                        true, true, !HomeActivity.isUserSearched(), true,
                        feed instanceof ThreeBlockPage ? new ThreeBlockThumbnail() : null);
            }
            else
            {
                // Tablet thumbnails take the road-block and video-list flags from hasRoadBlock and
                // isVideoListPage.
                newElements = Utilities.generateTabletLayoutThumbnails(
                        SonyMobileApplication.getContext(), elements,
                        filteredPinnedContents,
                        feed.getPublicAdContents(), true, hasRoadBlock(), isVideoListPage());
            }

            Comparator comparator;

            // A CREATED sort uses CreatedComparator; every other sort value falls back to
            // TitleComparator.
            if(feedMeta.getSortBy() == FeedService.SortBy.CREATED)
            {
                comparator = new CreatedComparator();
            }
            else
            {
                comparator = new TitleComparator();
            }
            // The adapter is created off the main thread but is attached only in the completion
            // handler below, which runs on the main thread.
            adapter2 = new TabletFeedAdapter2(SonyMobileApplication.getContext(),
                    newElements,
                    feed, HomeActivity.getStaticFragmentManager(),
                    nowplayingItems,
                    favoriteService,
                    isShowNowPlaying(),
                    this,
                    comparator);

        })
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(() -> {

            // mListener is read at completion time, so a listener set before then reaches this
            // adapter.
            adapter2.setChangeListener(mListener);

            // Passing true to swapAdapter removes and recycles the views of the previous adapter,
            // and the scroll below starts the new list at the top.
            recyclerView.swapAdapter (adapter2, true);
            recyclerView.scrollToPosition(0);

            recyclerView.addOnScrollListener (new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    HomeActivity.setCurrentScrollState(newState);

                    // The last position comes from the active layout manager; for the staggered
                    // grid it is the first span's last completely visible position.
                    int last = 0;

                    if(recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                        last = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).
                                findLastCompletelyVisibleItemPositions(null)[0];
                    }
                    else if(recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                        last = ((GridLayoutManager) recyclerView.getLayoutManager()).
                                findLastVisibleItemPosition();
                    }
                    else {
                        last = ((LinearLayoutManager) recyclerView.getLayoutManager()).
                                findLastVisibleItemPosition();
                    }

                    // A milestone is reported once, when the last visible position passes it
                    // strictly. Example: with milestones 10 and 25 and last = 12, only 10 is sent,
                    // together with the page type as the screen name.
                    for (Integer val : analyticsMilestones.keySet())
                    {
                        if(val<last &&!analyticsMilestones.get(val))
                        {
                            Timber.d("Hit scroll milestone: "+val);
                            analyticsMilestones.put(val, true);
                            AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "scroll_milestone_reached",
                                    new ParamWrapper("item_count", String.valueOf(val)));
                            AnalyticsService.setScreenName(SonyMobileApplication.getContext(), getActivity(), ((BasePage)feed).getType().name());
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                    // Works out, on every scroll, whether refresh is allowed, whether the
                    // new-stories label goes away, and whether to page.
                    int first = getFirstVisiblePosition();

                    int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                    // This is the number of attached child views, not a position, so the list is
                    // at its end when the first visible position equals totalItemCount minus this.
                    // Example: 40 items and 8 children give 32.
                    int lastVisible = recyclerView.getLayoutManager().getChildCount();

                    int scrollY = 0;

                    if(recyclerView != null && recyclerView.getChildCount() != 0) {
                        // Determine if view is scrolled to the
                        // very top by checking the top position
                        // of the first visible element.
                        int topRowVerticalPosition = (recyclerView.getChildAt(0).getTop() - recyclerView.getPaddingTop());

                        // scrollY is zero or more only when the first child's top is at or below
                        // the top padding, which means the list is at its very top.
                        scrollY = topRowVerticalPosition;
                    }

                    // Refresh is allowed only at the very top, with fresh-enough cache, after the
                    // first load, while idle, and with no search, no filters and caching on.
                    swipeRefreshLayout.setEnabled(first==0 && scrollY >= 0 &&
                            !feedMeta.isCachedContentTooOld()
                            && isUpdateEnabled
                            && !loadingInProgress
                            && !HomeActivity.isUserSearched()
                            && !isUserFiltered
                            && isCacheEnabled()
                    );

                    // The label stays while the cache is too old, since tapping it is then the
                    // only way to load the fresh items.
                    if(mLastFirstVisibleItem != first && !feedMeta.isCachedContentTooOld()) {
                        newStoriesLabelContainer.setVisibility(View.GONE);
                    }

                    mLastFirstVisibleItem = first;

                    // start loading early
                    if(totalItemCount>=(feedService.numberOfItemsPerPage())&&
                            first==((int)(totalItemCount-feedService.numberOfItemsPerPage()*0.5)))
                    {
                        loadMoreItems();
                    }

                    // fallback
                    if(first==(totalItemCount - lastVisible) && (!feedMeta.isAllFetched() || !feedMeta.isQueueEmpty())
                            && !networkErrorOccured&&!loadingInProgress) {
                        loadMoreItems();
                    }

                    // The bottom text appears when the user reaches the end while a load is still
                    // running.
                    if(loadingInProgress && first==(totalItemCount - lastVisible)){
                        listBottomLoadingText.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Until this runs, a new batch that arrives goes through initFeed again instead of
            // being appended. After a network error it stays false, so onStart asks again.
            feedMeta.setIsInited(!networkErrorOccured);
            listBottomLoadingText.setVisibility(View.GONE);
        });
    }

	/**
	 * Returns the first visible adapter position, using the first span for the staggered grid. The
	 * linear call also covers GridLayoutManager, which extends LinearLayoutManager.
	 */
	final int getFirstVisiblePosition() {

        if(recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) recyclerView.getLayoutManager())
                    .findFirstVisibleItemPositions(null)[0];
        }
        else if(recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            return ((GridLayoutManager) recyclerView.getLayoutManager())
                    .findFirstVisibleItemPosition();
        }

        return ((LinearLayoutManager) recyclerView.getLayoutManager())
                .findFirstVisibleItemPosition();
    }

    /**
     * Places the item at position with its top topVisibleOffset pixels below the list top, using
     * whichever layout manager is active, then asks for a new layout.
     */
    private void scrollToPositonWithOffset(int position, int topVisibleOffset)
    {
        Timber.d("scrollToPositonWithOffset: "+position+" "+topVisibleOffset);

        if(recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, topVisibleOffset);
        }
        else if(recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            ((GridLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, topVisibleOffset);
        }
        else {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, topVisibleOffset);
        }
        recyclerView.requestLayout();
    }

    /**
     * Adds a later batch to the attached adapter. Thumbnails are built without ads or pinned items
     * on the computation scheduler and are added on the main thread; a failure is only logged.
     */
    private synchronized void appendToFeed(final List<GeneralContentWrapper> elements) {

        Timber.d("append to feed meta: " + feedMeta);

        // With no adapter attached yet, the batch is dropped.
        if(getActivity() == null || recyclerView.getAdapter()==null) {
            return;
        }

        Observable.fromCallable(() -> {
                    return Utilities.isPhone(SonyMobileApplication.getContext())
                        ? Utilities.generatePhoneLayoutThumbnails(SonyMobileApplication.getContext(),
                        null, null,
                        elements, false, false, false, false, null)
                        : Utilities.generateTabletLayoutThumbnails(
                                SonyMobileApplication.getContext(), elements,
                                null,
                                null, false, hasRoadBlock(), isVideoListPage());
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {

                    listBottomLoadingText.setVisibility(View.GONE);
                    ((TabletFeedAdapter2) recyclerView.getAdapter()).addAll(result);
                }, error -> {
                    Timber.d(error);
                });
    }

    /**
     * The argument, when present, wins over the page type, so a page of another type can still be
     * laid out as a video list.
     */
    private boolean isVideoListPage()
    {
        if(getArguments().containsKey(BUNDLE_KEY_IS_VIDEOLIST_PAGE))
        {
            return getArguments().getBoolean(BUNDLE_KEY_IS_VIDEOLIST_PAGE);
        }

        return feed instanceof VideoListPage;
    }

    /**
     * Sets loadingInProgress to the given value and toggles the adapter's header loading text.
     * Before the first adapter exists the call does nothing, not even the flag change. Stale cache
     * keeps refresh disabled.
     */
    @Override
    public void setNewStoriesLoadingTextVisibility(final boolean visible) {

        Timber.d("setNewStoriesLoadingTextVisibility..."+visible);

        if(adapter2==null) return;

        loadingInProgress = visible;
        final Activity act = getActivity();

        if(act!=null) {
            act.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Timber.d("swipe is refreshing: " + swipeRefreshLayout.isRefreshing());

                    if(feedMeta.isCachedContentTooOld()) {
                        swipeRefreshLayout.setEnabled(false);
                    }
                }
            });
        }
        if(adapter2!=null)
            adapter2.toggleHeaderLoadingText(visible);
    }

    /**
     * Called when cached content is too old. The fresh items are held in the label's click handler
     * until the user taps it, and the too-old flag blocks paging and refresh until then.
     */
    @Override
    public void prepareToReplaceOldCachedItems(final List<GeneralContentWrapper> items) {

        Timber.d("prepareToReplaceOldCachedItems "+items.size());
        networkErrorOccured = false;
        feedMeta.setCachedContentTooOld(true);
        setNewStoriesLoadingTextVisibility(false);
        newStoriesLabelContainer.setVisibility(View.VISIBLE);

        newStoriesLabelContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The meta is re-initialised and marked not inited so that initFeed rebuilds from
                // these items, and its completion marks it inited again.
                feedMeta.initFeedMeta();
                feedMeta.setIsInited(false);

                FeedFragment.setVariantIndex(0);
                initFeed(items);

                newStoriesLabelContainer.setVisibility(View.GONE);
            }
        });

        loadingInProgress = false;
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Inserts newer items after the header. Their thumbnails are built off the main thread and
     * inserted on it. Refresh is re-enabled unless filters or a search are active, and paging
     * starts if the user is already near the end.
     */
    @Override
    public void prependtoFeed(final List<GeneralContentWrapper> elements) {

        Timber.d("prepend to feed ... " + elements.size());

        // With nothing to insert, only the loading flag is cleared; refresh and the spinner are
        // left alone.
        if(getActivity() == null || elements.isEmpty()) {
            loadingInProgress = false;
            return;
        }

        networkErrorOccured = false;

        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled((!isUserFiltered && !HomeActivity.isUserSearched()));

        if(!elements.isEmpty())
        {
            Observable.fromCallable(() -> Utilities.generatePrependThumbnails(
                    SonyMobileApplication.getContext(), elements))
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        // The insert happens after the header, so the header stays at the top.
                        adapter2.prependAllAfterHeader(result);

                        recyclerView.requestLayout();
                        recyclerView.invalidate();

                        ViewCompat.setNestedScrollingEnabled(recyclerView, true);

                        progressBar.setVisibility(View.GONE);
                        progressBar.invalidate();
                    });
        }

        setNewStoriesLoadingTextVisibility(false);

        Timber.d("firstvisible: "+getFirstVisiblePosition()+" limit: "+
                (recyclerView.getLayoutManager().getItemCount() - feedService.numberOfItemsPerPage()*0.5));

        // Example: 20 items per page and 60 loaded give a limit of 50, so a first visible position
        // of 51 pages at once. The count read here is taken before the asynchronous insert has
        // run.
        if(getFirstVisiblePosition()>(int)(recyclerView.getLayoutManager().getItemCount() - feedService.numberOfItemsPerPage()*0.5))
            loadMoreItems();
    }

    /**
     * Starts the next request only when there is something left to load and nothing blocks it.
     * When it does not request, it hides the bottom text, so a finished list does not keep showing
     * it.
     */
    final void loadMoreItems() {

        Timber.d("Maybe load items: "+(!feedMeta.isAllFetched())+" "
                +(!loadingInProgress)+" "+(!feedMeta.isCachedContentTooOld())+" "
                +(!networkErrorOccured));


        // Nothing is left only when the meta reports everything fetched and its queue is empty;
        // either one alone still allows another request.
        if((feedMeta.isAllFetched() && feedMeta.isQueueEmpty()) || loadingInProgress
                || feedMeta.isCachedContentTooOld()||networkErrorOccured) {
            listBottomLoadingText.setVisibility(View.GONE);
        } else {

            // The flag is set before requesting, so scroll events during the request do not start
            // a second one.
            loadingInProgress = true;
            Timber.d("Loading more items...");
            requestContent();
        }
    }

    /**
     * Asks for items newer than those shown, or, if a search is active, ends the search and
     * reloads from scratch. Nothing happens before the first initFeed.
     */
    public void updateFeed(final boolean showHeaderLoadingText) {

        if(!isUpdateEnabled) return;

        if (HomeActivity.isUserSearched()) {
            HomeActivity.setIsUserSearched(false);
            requestContent();
        }
        else {

            List<Long> channelIds = new ArrayList<>();

            // feed is cast to FeedPage here, so this branch handles only feed pages.
            final Map<String, ?> types =
                    ((FeedPage) feed).getContentTypesByChannel();
            for(final String channel : types.keySet())
                channelIds.add(Long.parseLong(channel));

            feedService.updateFeed("", SonyMobileApplication.getContext(), channelIds, true);
        }
        // Refresh is turned off until the update answers.
        swipeRefreshLayout.setEnabled(false);

        if(showHeaderLoadingText && adapter2!=null)
        {
            adapter2.toggleHeaderLoadingText(true);
        }
    }

    /**
     * Fills the list with 20 empty wrappers through initFeed, so the layout has tiles to show
     * after an error without cache.
     */
    private void populateWithEmptyTiles()
    {
        Timber.d("Populate with empty tiles...");

        List<GeneralContentWrapper> emptyTiles = new ArrayList<>();

        for(int i=0; i<20; i++)
            emptyTiles.add(new GeneralContentWrapper());

        initFeed(emptyTiles);

        // initFeed's completion also leaves inited false, since onNetworkError set the error flag
        // first, so the next real batch rebuilds the feed.
        feedMeta.setIsInited(false);
    }

    /**
     * Stops loading and records the error, which blocks paging and makes the next batch rebuild
     * the feed. The toast appears only when offline; placeholder tiles appear only when there is
     * no cache.
     */
    @Override
    public void onNetworkError(NetworkResponse error) {

        if(!NetworkStatusService.getInstance(SonyMobileApplication.getContext()).isConnected()) {

            Timber.d("No network connection...");

            Toast.makeText(SonyMobileApplication.getContext(), HomeActivity.getTranslation(SonyMobileApplication.getContext(),
            R.string.no_internet_connection, "no_internet_connection"), Toast.LENGTH_LONG).show();
        }

        loadingInProgress = false;
        networkErrorOccured = true;
        swipeRefreshLayout.setRefreshing(false);
        setNewStoriesLoadingTextVisibility(false);

        if(!feedMeta.isHasCache()) {

            populateWithEmptyTiles();
        }
    }

    /**
     * Handed to each adapter through setChangeListener; it gets and sets the first related
     * elements.
     */
    public interface ItemsChanged {
        List<ContentThumbnail> getFirstRelatedElements();
        void setFirstRelatedElements(final List<ContentThumbnail> elements);
    }

    /**
     * Each channel's callback replaces the stored list, so with several channels the last
     * non-empty answer wins; an empty or null list leaves the previous one.
     */
    @Override
    public void scheduleServiceCallback(final Long channelId, final ArrayList<ScheduleItem> items) {

        Timber.d("scheduleServiceCallback, items: "+items);

        if(items != null && !items.isEmpty()) {
            Timber.d("nowplaying: " + items);
            nowplayingItems = items;

            if(adapter2!=null)
                adapter2.setNowPlayingItems(items);
        }
        else
            Timber.d("handlElements no items :( ");
    }

    /**
     * Rebuilds the menu each time: the search item only when a page is set, and action bar styling
     * only for the fragment in the main container, never inside a ViewPager.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, final MenuInflater menuInflater) {

        menu.clear();
        final FragmentActivity act = getActivity();

        if(act==null) return;

        if(feed!=null) {
            menuInflater.inflate(R.menu.search, menu);
        }

        // getView is used here, so this assumes the menu is built while the fragment's view
        // exists.
        if (getView().getParent() instanceof ViewPager) {
            // not changing the actionbar styles on fragments inside a pager
            return;
        }

        //if this is the fragment in the main container, change the actionbar design
        if (getFragmentManager() != null
                && getActivity()
                .getSupportFragmentManager()
                .findFragmentById(R.id.container) == this) {

            // With a title argument that title is shown; otherwise an empty title is passed with
            // the last flag set to true.
            if(getArguments().containsKey(BUNDLE_KEY_TITLE)) {
                HomeActivity.applyActionbarDesign(
                        act, (BasicDesign) getArguments().getSerializable("menu_element"),
                        getArguments().getString(BUNDLE_KEY_TITLE), false);
            }
            else
                HomeActivity.applyActionbarDesign(
                        act, (BasicDesign) getArguments().getSerializable("menu_element"), "", true);
        }
    }

    /**
     * Search opens the search screen and logs the page title. Filter toggles the drawer for home
     * feeds and video lists and shows a coming-soon toast for every other page type.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_search) {
            openSearch();
            AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "search_btn_clicked",
                    new ParamWrapper("fromScreen", ((BasePage)feed).getTitle()));
            return true;
        } else if (id == R.id.action_filter) {
            // Any expanded search view is collapsed before the filter drawer is used.
            if(HomeActivity.getSearchItem() != null) {
                HomeActivity.getSearchItem().collapseActionView();
            }
            if(((BasePage)feed).getType()!=BasePage.PageType.HOMEFEED
                    && ((BasePage)feed).getType()!=BasePage.PageType.VIDEOLIST) {
                Toast.makeText(SonyMobileApplication.getContext(), HomeActivity.getTranslation(SonyMobileApplication.getContext(),
                R.string.coming_soon, "coming_soon"), Toast.LENGTH_SHORT).show();
            }
            else if(HomeActivity.getFilterDrawerFragment().isDrawerOpen()) {
                HomeActivity.getFilterDrawerFragment().closeDrawer(false);
            } else {
                HomeActivity.getFilterDrawerFragment().openDrawer();
                HomeActivity.getNavigationDrawerFragment().closeDrawer();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies the meta's search into the page's tag include before the SearchFragment is built from
     * that page, then replaces the main container and adds to the back stack under "-1", so back
     * returns here.
     */
    private void openSearch() {
        HomeActivity.showActionbarSearchView();

        if(feed instanceof BasePage && feedMeta != null) {
            ((BasePage)feed).setTagInclude(feedMeta.getSearch());
        }

        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container,
                        SearchFragment.newInstance(feed),
                        "SearchFragment")
                .addToBackStack("-1").commit();
    }

    /**
     * Stores the checked filters, reads them back as the active set, and for home feeds and video
     * lists starts a fresh load with a new FeedMeta. That meta is sorted by created date,
     * descending, with the page's tags. Other page types only have their filters stored.
     */
    @Override public void onFiltersSaved(final List<BaseFilter> checkedFilters) {

        Timber.d("onfilterdrawercallback, checked filters "+checkedFilters);

        SharedPreferencesManager.storeFiltersForPage(HomeActivity.getInstance(), SonyMobileApplication.getContext(), feed.getPageHash(), checkedFilters);
        // get checked filters for this page
        final List<BaseFilter> activeFilters = Utilities.getCheckedFilters(SonyMobileApplication.getContext(), feed.getPageHash());

        isUserFiltered = !activeFilters.isEmpty();

        if(((BasePage)feed).getType()==BasePage.PageType.HOMEFEED) {
            Timber.d("get filtered homefeed...");
            feedMeta = new FeedMeta(FeedService.SortBy.CREATED,
                    "DESC",
                    feed.getTagInclude(),
                    feed.getTagExclude(),
                    feed);

            feedMeta.setIsInited(false);

            if(!activeFilters.isEmpty()){

                final List<FeedService.ContentType> tmpTypes = new ArrayList<>();
                for(BaseFilter filter : activeFilters)
                    tmpTypes.add(filter.getContentType());

                // Types are set only when filters are active, so clearing every filter loads with
                // the meta's own types.
                feedMeta.setTypes(tmpTypes);

            }

            // The service must get the new meta before requestContent, since it reads its own meta
            // for the request.
            feedService.setMeta(feedMeta);
            requestContent();
            // The flag is set after requestContent, so its empty-channel path does not change it;
            // it keeps refresh and paging off until results arrive.
            loadingInProgress = true;

            loadingLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            errorMsg.setVisibility(View.GONE);
        }
        else if(((BasePage)feed).getType()==BasePage.PageType.VIDEOLIST) {
            Timber.d("get filtered videofeed...");
            feedMeta = new FeedMeta(FeedService.SortBy.CREATED,
                    "DESC",
                    feed.getTagInclude(),
                    feed.getTagExclude(),
                    feed);

            feedMeta.setIsInited(false);

            if(!activeFilters.isEmpty()){

                final List<FeedService.VideoType> tmpTypes = new ArrayList<>();
                for(BaseFilter filter : activeFilters)
                    tmpTypes.add(filter.getVideoType());

                feedMeta.setVideoTypes(tmpTypes);

            }

            feedService.setMeta(feedMeta);
            requestContent();
            loadingInProgress = true;

            loadingLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            errorMsg.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the drawer back to the stored filters and recomputes isUserFiltered from them. When the
     * activity is gone, or nothing is stored, it resets the drawer and clears the flag.
     */
    @Override public void onFiltersDiscarded() {

        Timber.d("onFiltersDiscarded ");

        final List<BaseFilter> activeFilters;

        if(getActivity()!=null) {
            activeFilters = SharedPreferencesManager.getFiltersForHash(SonyMobileApplication.getContext(),
                    feed.getPageHash());
            Timber.d("Restore to: "+activeFilters);
        }
        else
            activeFilters = null;

        if(activeFilters!=null) {
            HomeActivity.getFilterDrawerFragment().populateDrawer(activeFilters,
                    feed);
            isUserFiltered = !activeFilters.isEmpty();
        }
        else
        {
            HomeActivity.getFilterDrawerFragment().resetDrawer();

            isUserFiltered = false;
        }
    }

    @Override
    public void handleSuccess(FavoriteService.FavoriteAction action, String detail) {
        Timber.d("Fav success: "+action+" "+detail);
    }

    /**
     * Redrawing item 0 lets the first row show its favorite state again after a failed action.
     */
    @Override
    public void handleFailure(FavoriteService.FavoriteAction action, String detail) {
        Timber.d("Fav failure: "+action+" "+detail);

        if(adapter2!=null)
        {
            adapter2.notifyItemChanged(0);
        }
    }

    @Override
    public void handleAuthError() {
        Timber.d("Fav auth error");
        Toast.makeText(SonyMobileApplication.getContext(), HomeActivity.getTranslation(SonyMobileApplication.getContext(),
        R.string.please_login, "please_login"), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void myFavoritesStored() {
        //unused
    }


    /**
     * True for every page type except video lists; only the tablet thumbnail layout uses it.
     */
    private boolean hasRoadBlock()
    {
        return !(feed instanceof VideoListPage);
    }

    /**
     * Precedence: the cache argument if present, then false for video lists, otherwise on unless a
     * search is active.
     */
    final boolean isCacheEnabled()
    {
        if(getArguments().containsKey(BUNDLE_KEY_CACHE))
            return getArguments().getBoolean(BUNDLE_KEY_CACHE);

        if(feed instanceof VideoListPage)
            return false;

        return !HomeActivity.isUserSearched();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Timber.d("onSaveInstanceState111111111");
        // A fixed entry goes in before super, so the saved bundle always has at least one entry.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    /**
     * Only adapters created by later initFeed calls get this listener; an adapter already attached
     * keeps its old one.
     */
    public void setListener(ItemsChanged it){
        this.mListener = it;
    }

}
