/*
 * Shows one content item (a video, series or movie, gallery, news article or video collection) as
 * a grid whose header holds the main content and whose rows hold related items or the videos of a
 * collection. onCreateView reads the arguments and takes one of three paths: a collection is
 * fetched through VideoCollectionService and arrives in handleVideoCollection, then
 * applyFiltersAndInit; a fully loaded item goes straight to initView; otherwise the item is
 * fetched by URI through ContentService and arrives in handleElement. Related items arrive later
 * in handleRelatedElements, which appends rows to the shared adapter and, for galleries, adds
 * images to the ExpandableGalleryManager entry that backs the header carousel. The fields
 * parentItem, collection, selectedItem, adapter and the two related lists are shared state across
 * these callbacks. The filter drawer callbacks rebuild the collection list from the filters stored
 * under the collection's hash.
 */
package com.draratro.axnmobile.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.bumptech.glide.Glide;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.draratro.axnmobile.R;
import com.draratro.axnmobile.SonyMobileApplication;
import com.draratro.axnmobile.adapters.ContentSubpageAdapter;
import com.draratro.axnmobile.adapters.FeedAdapter;
import com.draratro.axnmobile.adapters.GalleryPagerAdapter;
import com.draratro.axnmobile.model.AppJsonModels.AdContent;
import com.draratro.axnmobile.model.AppJsonModels.BaseFilter;
import com.draratro.axnmobile.model.AppJsonModels.BasicDesign;
import com.draratro.axnmobile.model.AppJsonModels.ContentPage;
import com.draratro.axnmobile.model.AppJsonModels.Feed;
import com.draratro.axnmobile.model.AppJsonModels.VideoCollection;
import com.draratro.axnmobile.model.ContentJsonModels.VideoItem;
import com.draratro.axnmobile.model.GeneralContentWrapper;
import com.draratro.axnmobile.model.Thumbnails.AdThumbnail;
import com.draratro.axnmobile.model.Thumbnails.ContentThumbnail;
import com.draratro.axnmobile.model.Thumbnails.SeparatorThumbnail;
import com.draratro.axnmobile.services.AgeRestrictionService;
import com.draratro.axnmobile.services.AnalyticsService;
import com.draratro.axnmobile.services.CastVideoService;
import com.draratro.axnmobile.services.ContentService;
import com.draratro.axnmobile.services.ContentServiceListener;
import com.draratro.axnmobile.services.ExpandableGalleryManager;
import com.draratro.axnmobile.services.FeedService;
import com.draratro.axnmobile.services.FeedServiceListener;
import com.draratro.axnmobile.services.FontService;
import com.draratro.axnmobile.services.HTTPService;
import com.draratro.axnmobile.services.NetworkStatusService;
import com.draratro.axnmobile.services.ParamWrapper;
import com.draratro.axnmobile.services.RelatedContentService;
import com.draratro.axnmobile.services.RelatedContentServiceListener;
import com.draratro.axnmobile.services.SharedPreferencesManager;
import com.draratro.axnmobile.services.VideoCollectionService;
import com.draratro.axnmobile.services.VideoCollectionServiceListener;
import com.draratro.axnmobile.services.VideoPlaylistService;
import com.draratro.axnmobile.services.sptApi.SptAnalytics;
import com.draratro.axnmobile.services.sptApi.requests.SPTAppInteractionRequest;
import com.draratro.axnmobile.ui.DynamicHeightViewPager;
import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.ui.fragments.search.SearchFragment;
import com.draratro.axnmobile.ui.videoplayer.VideoPlayerActivity;
import com.draratro.axnmobile.ui.view.CellularDataWarningDialog;
import com.draratro.axnmobile.utils.TwoModeContentComparator;
import com.draratro.axnmobile.utils.Utilities;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import timber.log.Timber;

/**
 * Displays content pages. The ContentSubpageFragment can display subpages for
 * all types of content(video, image, article). Gallery items are shown in a
 * carousel above the related content.
 */

public class TwoModeContentSubpageFragment extends BaseSubpageFragment implements FeedServiceListener, ContentServiceListener, RelatedContentServiceListener,
        VideoCollectionServiceListener, FilterDrawerFragment.FilterDrawerCallbacks {

    /**
     * Argument key for the channel id, read with getInt in onCreateView and passed to
     * ContentService when the item is fetched by URI.
     */
    public static final String ARG_CHANNEL = "channel";
    /**
     * Argument key for a serialized VideoCollection; when it is present, onCreateView starts the
     * collection path even if a content item is also given.
     */
    public static final String ARG_COLLECTION = "collection";
    public static final String VIDEOTYPE_FILTER = "videotype-filter";

    /**
     * Local broadcast action the receiver below is registered for; on receipt, the premium badge
     * in the current header is hidden.
     */
    public static final String PREMIUM_LOGIN = "premium_login";
    /**
     * Text inside the loading layout, reused for the nothing_to_load message and, from
     * noFilterResults, for the no_filter_results message.
     */
    private TextView errorMsg;
    private View loadingLayout;
    private ProgressBar progressBar;
    private VideoCollectionService videoCollectionService;
    /**
     * Non-null switches the fragment into collection mode; it comes from the arguments or from
     * handleElement when the fetched item wraps a collection.
     */
    private VideoCollection collection;
    /**
     * Id of the item to fetch, used only when neither a collection nor a parent item is available.
     */
    private String itemUri;
    /**
     * Filters shown in the drawer, loaded from preferences under the collection's filter hash with
     * the translated defaults as fallback; applyFiltersAndInit calls isEmpty on it, so it must be
     * set before a collection response is handled.
     */
    private List<BaseFilter> filters;
    private int channelId;
    /**
     * Header view currently attached to the grid, kept so a rebuilt header replaces it instead of
     * stacking, and so the premium receiver can reach its icons.
     */
    private View oldHeader;
    /**
     * Main item shown in the header; set to null in onCreateView when only partially loaded, so it
     * is fetched again and replaced in handleElement.
     */
    private GeneralContentWrapper parentItem;
    /**
     * In collection mode, wraps the first video that has a title; its channel id is copied onto
     * every collection row, and while it is non-null playVideo casts it instead of parentItem.
     */
    private GeneralContentWrapper selectedItem;
    /**
     * Gallery item the carousel currently shows; onPageSelected compares each new page against it
     * to decide whether the list row and header text must change.
     */
    private GeneralContentWrapper currentItem;

    /**
     * Clears the premium badge and its background in the attached header when the PREMIUM_LOGIN
     * broadcast arrives, then tells the adapter to refresh its rows; nothing happens until a
     * header has been attached.
     */
    private BroadcastReceiver listener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(oldHeader != null ) {
                ImageView premiumIcon = (ImageView) oldHeader.findViewById(R.id.icon_premium);
                View premiumIconBackground = oldHeader.findViewById(R.id.icon_premium_background);
                premiumIcon.setVisibility(View.GONE);
                premiumIconBackground.setVisibility(View.GONE);
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                    adapter.notifyDataSetInvalidated();
                }
            }
        }
    };

    /**
     * Registers the premium receiver with the LocalBroadcastManager of the application context,
     * filtered on PREMIUM_LOGIN.
     */
    @Override
    public void onStart() {
        super.onStart();

        Timber.d("TwoModeContentSubpageFragment lifecycle: start " + parentItem + " " + collection);

        LocalBroadcastManager.getInstance(SonyMobileApplication.getContext()).registerReceiver(listener,
                new IntentFilter(PREMIUM_LOGIN));

    }

    /**
     * Cancels every HTTPService request tagged with this fragment instance.
     */
    @Override
    public void onStop() {
        super.onStop();

        Timber.d("TwoModeContentSubpageFragment lifecycle: stop " + parentItem + " " + collection);

        HTTPService.getInstance(SonyMobileApplication.getContext()).cancelRequestbyTag(this);
    }

    /**
     * Pauses Glide loads tied to this fragment, forwards the pause to the cast service and then
     * removes every attached GalleryPagerFragment child.
     */
    @Override
    public void onPause() {
        Glide.with(this).pauseRequests();
        super.onPause();
        CastVideoService.getInstance(SonyMobileApplication.getContext()).onPause();


        // Removing the gallery pages here matters to onResume, which refreshes the pager adapter
        // only when no GalleryPagerFragment is attached.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for(Fragment fragment: fragments) {
            if(fragment instanceof GalleryPagerFragment) {
                getChildFragmentManager().beginTransaction().remove(fragment).commit();
            }
        }
    }

    /**
     * Unregisters the premium receiver before the view hierarchy is torn down.
     */
    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(SonyMobileApplication.getContext()).unregisterReceiver(listener);

        super.onDestroyView();
    }

    /**
     * Resumes Glide loads, clears search focus, shows a deferred age dialog and refreshes the
     * gallery carousel.
     */
    @Override
    public void onResume() {

        Timber.d("TwoModeContentSubpageFragment lifecycle: onResume " + parentItem + " " + collection);
        Glide.with(this).resumeRequests();
        super.onResume();

        // The activity's search view is static and may be absent, hence the null check before
        // clearing its focus.
        if(HomeActivity.getSearchView() != null) {
            HomeActivity.getSearchView().clearFocus();
        }

        // The flag is reset before the dialog is shown, so one deferred request produces exactly
        // one dialog.
        if(showAgeRestrictionDialogOnResume) {
            showAgeRestrictionDialogOnResume = false;
            showAgeRestrictionDialog();
        }

        // so we first check if the adapter for the expandable gallery is not null
        // and then check that we do not have a running expandable gallery
        if(pagerAdapter != null) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            for(Fragment fragment: fragments) {
                if(fragment instanceof GalleryPagerFragment) {
                    return;
                }
            }
            pagerAdapter.notifyDataSetChanged();
        }
        CastVideoService.getInstance(SonyMobileApplication.getContext()).onResume();
    }

    /**
     * Turns on the options menu and creates the VideoCollectionService once per fragment, with
     * this fragment as its listener, so requestCollectionContent can reuse it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Timber.d("TwoModeContentSubpageFragment lifecycle: onCreate " + parentItem + " " + collection);
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        videoCollectionService = new VideoCollectionService(this, SonyMobileApplication.getContext(), null, false, false);
    }

    /**
     * Becomes true at the end of onCreateView; the invalidateOptionsMenu call there rebuilds the
     * menu so the cast button can appear.
     */
    private boolean showCast;
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        //Cast only for video
        if(parentItem != null && parentItem.getContentType() == FeedService.ContentType.VIDEO) {
            if(showCast) {
                CastButtonFactory.setUpMediaRouteButton(getContext().getApplicationContext(), menu,
                        R.id.media_route_menu_item);
            }
        }

    }

    /**
     * Initializes the data. - Requests the data from the HTTP service by
     * initializing the ContentService - Applies saved filters in case of video
     * collection - Initializes the ShareButton
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores the pager position and both related lists; when both lists come back,
        // requestRelatedContent fills the rows from them without a network request.
        if(savedInstanceState != null) {
            savedPagerPos = savedInstanceState.getInt("pager-pos");
            ownTypeRelatedContents = (ArrayList<GeneralContentWrapper>) savedInstanceState.get("own-related");
            generalTypeRelatedContents = (ArrayList<GeneralContentWrapper>) savedInstanceState.get("general-related");
        }

        parentItem = (GeneralContentWrapper) getArguments().getSerializable("content");
        channelId = getArguments().getInt(ARG_CHANNEL);
        collection = (VideoCollection) getArguments().getSerializable(ARG_COLLECTION);
        // Reconciles channel ids: a non-zero collection id wins and is copied to the item,
        // otherwise a non-zero item id is copied to the collection. Example: collection 0, item 7
        // gives both 7; collection 4, item 7 gives both 4; both 0 stays unchanged.
        if(collection != null && parentItem != null) {
            if(collection.getChannelId() != 0) {
                parentItem.setChannelID(collection.getChannelId());
            } else if(parentItem.getChannelID() != 0) {
                collection.setChannelId(parentItem.getChannelID());
            }
        }
        itemUri = getArguments().getString("itemId");
        Timber.d("TwoModeContentSubpageFragment lifecycle: onCreateView " + parentItem + " " + collection);

        // The view is inflated before the activity check, so even the early return below hands
        // back a layout.
        mainView = inflater.inflate(R.layout.fragment_two_mode_contentsubpage, container, false);

        // Without a HomeActivity instance the activity is asked to reload and the bare layout is
        // returned, skipping all data setup.
        if(HomeActivity.getInstance() == null) {
            HomeActivity.reloadInstance(getActivity());
            return mainView;
        }

        // The design element from the arguments drives the drawer, action bar, ads and the search
        // fragment.
        design = (BasicDesign) getArguments().getSerializable("menu_element");

        // In collection mode the drawer shows the stored or default filters, and this fragment
        // receives onFiltersSaved and onFiltersDiscarded.
        if(collection != null) {
            filters = SharedPreferencesManager.getFiltersForHash(SonyMobileApplication.getContext(), collection.getFilterHash());
            if(filters == null) {
                filters = HomeActivity.getInstance().getTranslatedVideoCollectionFilters(SonyMobileApplication.getContext());
            }
            HomeActivity.getFilterDrawerFragment().populateDrawer(filters, design);
            HomeActivity.getFilterDrawerFragment().setCallbacks(this);
        }

        // The loading layout stays visible until initView, applyFiltersAndInit or initPortraitView
        // hides it; its message is preset to nothing_to_load.
        loadingLayout = mainView.findViewById(sony.networks.ce.R.id.loading_layout);
        loadingLayout.setVisibility(View.VISIBLE);
        errorMsg = (TextView) loadingLayout.findViewById(R.id.error_msg);
        errorMsg.setTypeface(FontService.getInstace(SonyMobileApplication.getContext()).getGothamBook());
        errorMsg.setText(HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.nothing_to_load, "nothing_to_load"));
        progressBar = (ProgressBar) loadingLayout.findViewById(R.id.progress);

        // The action bar is touched only when this fragment is the one in R.id.container; an
        // explicit title argument wins over the design.
        if(getFragmentManager() != null
                && getActivity().getSupportFragmentManager().findFragmentById(R.id.container) == this) {
            if(getArguments().getString("title") != null) {
                HomeActivity.setActionbarTitle(getArguments().getString("title"), true);
            } else {
                HomeActivity.applyActionbarDesign(getActivity(), design);
            }
        }

        shareButton = (FloatingActionButton) mainView.findViewById(R.id.share_button);

        //a partially loaded parent item is requested again
        if(parentItem != null && parentItem.isPartiallyLoaded()) {
            parentItem = null;
        }
        // Order matters: a collection is chosen first, then a loaded parent item, then a fetch by
        // URI; with none of these the fragment cannot render and throws.
        if(collection != null) {
            requestCollectionContent();
        } else if(parentItem != null) {
            initView();
        } else {
            if(itemUri != null) {
                requestContent();
            } else {
                //No parent item was provided.
                throw new IllegalStateException("Nothing to show...");
            }
        }
        // Runs after the data path has started; casting is initialised with parentItem, which is
        // null here when the item still has to be fetched.
        super.onCreateView(inflater, container, savedInstanceState);
        CastVideoService.getInstance(SonyMobileApplication.getContext()).initializeCasting(parentItem, false);
        showCast = true;
        getActivity().invalidateOptionsMenu();

        return mainView;
    }

    /**
     * The MPX flag is true only when the design is a ContentPage whose content type is MPX; the
     * reply arrives in handleElement.
     */
    private void requestContent() {
        boolean isContentTypeMpx = design instanceof ContentPage
                && ((ContentPage) design).getContentType() != null
                && (((ContentPage) design).getContentType() == ContentPage.ContentType.MPX);
        new ContentService(SonyMobileApplication.getContext(), this).requestContent(HomeActivity.getInstance(), itemUri, isContentTypeMpx, true,
                channelId);
    }

    /**
     * Converts the collection's video type labels to VideoType values; the reply arrives in
     * handleVideoCollection or noVideoItemsInCollection.
     */
    private void requestCollectionContent() {
        videoCollectionService.requestVideosOfCollection(collection, true, collection
                .getChannelId(), FeedService.matchLabelsToType(collection.getVideoTypes()).toArray(new FeedService.VideoType[0]));
    }

    /**
     * Requests the related contents from the HTTPService
     *
     * @param channelId
     */
    private void requestRelatedContent(long channelId, GeneralContentWrapper contentItem) {


        // The service is bound to the item the related content is for; every reply is delivered to
        // handleRelatedElements with a ResponseFlag.
        RelatedContentService relatedContentService = new RelatedContentService(TwoModeContentSubpageFragment.this, contentItem);
        // An item gets related content of its own type and of the general types. In collection
        // mode, where applyFiltersAndInit asks for it, only the general types are requested.
        if(collection == null) {
            if(loadingText != null) {
                loadingText.setVisibility(View.VISIBLE);
            }
            if(parentItem != null) {
                // Both lists restored from saved state are rendered directly, with gallery images
                // added to the carousel; if only one list is present, both types are requested
                // again.
                if(ownTypeRelatedContents != null && generalTypeRelatedContents != null) {
                    populateRelatedContainer(true);
                } else {
                    relatedContentService.requestTwoTypeRelatedContent(channelId);
                }
            }
        }
        if(collection != null) {
            relatedContentService.requestSingleRelatedContent(channelId);
        }
    }

    /**
     * Single item setup: initPortraitView must run first, because it creates the adapter, the
     * separator and the loading text that the related content handlers write to.
     */
    private void initView() {
        if(AgeRestrictionService.checkAgeRestriction(parentItem)) {
            showAgeRestrictionDialog();
        }
        shareButton.setVisibility(View.VISIBLE);
        initPortraitView();
        initShareButton(parentItem);
        // The channel comes from the parent item when there is one, otherwise from the collection.
        long channel = parentItem != null ? parentItem.getChannelID() : collection.getChannelId();
        requestRelatedContent(channel, parentItem);
        loadingLayout.setVisibility(View.GONE);
    }
    
    /**
     * Picks the default video, applies the checked filters and builds the collection grid;
     * relatedrefreshable decides whether related content is requested again for the new adapter.
     */
    private void applyFiltersAndInit(final VideoCollection collection, boolean relatedrefreshable) {
        VideoItem defaultItem = new VideoItem();
        if(AgeRestrictionService.checkAgeRestriction(collection)) {
            showAgeRestrictionDialog();
        }
        shareButton.setVisibility(View.GONE);

        List<VideoItem> collectionItems = collection.getVideoItems();
        List<VideoItem> filteredCollectionItems = new ArrayList<>();

        // The default video is the first one with a non-null title; if no video has a title, the
        // empty VideoItem created above is kept.
        for(VideoItem candidate : collection.getVideoItems()) {
            if(candidate.getTitle() != null) {
                defaultItem = candidate;
                break;
            }
        }

        // The default video is wrapped as the selected item with the collection's channel and put
        // on the playlist.
        selectedItem = new GeneralContentWrapper(defaultItem, FeedService.ContentType.VIDEO);
        selectedItem.setChannelID(collection.getChannelId());
        addToPlaylist(selectedItem);

        if(filters.isEmpty()) { //empty -> no filters applied
            collectionItems = collection.getVideoItems();
        } else {
            // The checked filters are read back from preferences rather than from the filters
            // field. An item is kept only if it has at least one video type and its first type
            // matches a checked filter. Example: types [FULL_EPISODE], [CLIP] and an empty list
            // with FULL_EPISODE checked keep only the first item.
            List<BaseFilter> currentFilters = Utilities.getCheckedFilters(SonyMobileApplication.getContext(),
                    collection.getFilterHash());
            for(VideoItem item : collection.getVideoItems()) {
                if(item.getVideoType() != null && !item.getVideoType().isEmpty()) {
                    if(Utilities.filtersContainsType(
                            currentFilters, FeedService.getVideoType(item.getVideoType().get(0)))) {
                        filteredCollectionItems.add(item);
                    }
                }
            }
            collectionItems = filteredCollectionItems;
        }
        // When nothing passes the filters, noFilterResults shows its message over the list and the
        // grid keeps whatever it showed before.
        if (collectionItems.isEmpty()) {
            noFilterResults();
        } else {
            loadingLayout.setVisibility(View.GONE);
            initPortraitView(collectionItems);
            // Related content is requested whenever relatedrefreshable is set, so a newly built
            // adapter gets the related items again.
            if(relatedrefreshable) {
                long channel = parentItem != null ? parentItem.getChannelID() : collection.getChannelId();
                requestRelatedContent(channel, new GeneralContentWrapper(collection.getVideoCollectionItem(), FeedService.ContentType.VIDEO_COLLECTION));
            }
        }
    }

    /**
     * Sorts the given list in place with TwoModeContentComparator, so the caller's list is
     * reordered, then builds the header, season selector, ad and grid adapter.
     */
    private void initPortraitView(final List<VideoItem> collectionItems) {
        Timber.d("Init view, item: " + selectedItem);

        Collections.sort(collectionItems, new TwoModeContentComparator());

        // Hides the loading layout as soon as the list is about to be filled.
        mainView.findViewById(sony.networks.ce.R.id.loading_layout).setVisibility(View.GONE);

        listView = (AbsListView) mainView.findViewById(R.id.listview);
        // When a fling stops, the visible rows are redrawn; every state change is also recorded in
        // HomeActivity.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Timber.d("onScrollStateChanged: " + scrollState);
                // Redraw the visible views once the fling has ended
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    Timber.d("Exited from fling");
                    view.invalidateViews();
                }

                HomeActivity.setCurrentScrollState(scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //nothing to do here
            }
        });
        if(listView != null) {
            ViewCompat.setNestedScrollingEnabled(listView, true);
            listView.invalidate();
            listView.requestLayout();
        }
        // The header is inflated without a parent and attached to the grid further down.
        View header = inflater.inflate(R.layout.list_element_content_header_2, null);

        // In collection mode parentItem is often null, so the main content of the header is filled
        // only when there is one.
        if(parentItem != null) {
            inflateMainContent(header, parentItem);
        }

        // In collection mode the separator's title is hidden and the season spinner with its arrow
        // takes its place.
        relatedSeparator = header.findViewById(R.id.separator_main_container);
        final AppCompatTextView title = (AppCompatTextView) relatedSeparator.findViewById(sony.networks.ce.R.id.title);
        title.setVisibility(View.GONE);
        final Spinner selector = (Spinner) relatedSeparator.findViewById(R.id.season_selector);
        final ImageView arrow = (ImageView) relatedSeparator.findViewById(R.id.arrow);

        final Map<String, List<VideoItem>> videoCategories = createVideoCategories(collectionItems);

        // The dropdown starts with the translated select text, followed by the category keys in
        // TreeMap order. The spinner and arrow show only for three or more entries, meaning two or
        // more categories. Example: a single season gives two entries and a hidden selector.
        String emptyListText = HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.select_text, "select_text");
        List<String> dropDownElements = new ArrayList<>(videoCategories.keySet());
        dropDownElements.add(0, emptyListText);
        final ArrayAdapter<String> dropdownMenuAdapter = new ArrayAdapter<>(SonyMobileApplication.getContext(),
                R.layout.list_separator_element, new ArrayList<>(dropDownElements));
        selector.setVisibility(dropDownElements.size() < 3 ? View.GONE : View.VISIBLE);
        arrow.setVisibility(dropDownElements.size() < 3 ? View.GONE : View.VISIBLE);
        // Position 0 means the select entry and shows every collection item; any other position
        // shows that category's list. Each choice rebuilds the playlist and sets a brand new
        // adapter that holds only video rows, so related rows added earlier are no longer shown.
        selector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                List<VideoItem> items;
                if(position > 0) {
                    items = videoCategories.get(dropdownMenuAdapter.getItem(position));
                } else {
                    items = collectionItems;
                }

                clearPlaylist();
                for(VideoItem item: items) {
                    addToPlaylist(new GeneralContentWrapper(item, FeedService.ContentType.VIDEO));
                }

                adapter = new ContentSubpageAdapter(SonyMobileApplication.getContext(), R.layout.list_element_content_header_2,
                        generatePortraitCollectionThumbnails(items), getFragmentManager());
                listView.setAdapter(adapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        selector.setAdapter(dropdownMenuAdapter);
        relatedSeparator.setVisibility(View.VISIBLE);

        // An ad is chosen among published entries only: the first published ad is taken and each
        // later published one replaces it with a coin flip. Example: with published A, B and C, C
        // wins half the time, B and A a quarter each.
        ArrayList<AdContent> adContents = (ArrayList<AdContent>) getArguments().get("adcontent");
        Timber.d("adcontents: " + adContents);
        if(adContents != null && !adContents.isEmpty()) {
            Random random = new Random();
            AdContent selectedAd = null;
            for(AdContent candidateAd : adContents) {
                if(candidateAd.isPublished() && (selectedAd == null || random.nextBoolean())) {
                    selectedAd = candidateAd;
                }
            }
            if(selectedAd != null) {
                View adContainer = header.findViewById(R.id.ad_main_container);
                FeedAdapter.ViewHolder mainHolder = new FeedAdapter.ViewHolder(FeedService.ViewType.VIEW_TYPE_ROADBLOCK_AD, adContainer, design);
                FeedAdapter.populateAdElement(SonyMobileApplication.getContext(), adContainer, mainHolder, new AdThumbnail(selectedAd,
                        FeedService.ViewType.VIEW_TYPE_ROADBLOCK_AD), design, true, getFragmentManager());
                adContainer.setVisibility(View.VISIBLE);
            }
        }
        // The previous header is removed before the new one is added, so a rebuild does not stack
        // headers; if the list is not a GridViewWithHeaderAndFooter, the cast fails, the error is
        // logged and no header is attached.
        try {
            if(oldHeader != null) {
                ((GridViewWithHeaderAndFooter) listView).removeHeaderView(oldHeader);
            }
            ((GridViewWithHeaderAndFooter) listView).addHeaderView(header);
            oldHeader = header;
        } catch(ClassCastException ex) {
            Timber.e(ex, "Tried to cast Listview to GridViewWithHeaderAndFooter");
        }

        // The first adapter shows every given item; related rows are appended later by
        // handleRelatedElements.
        adapter = new ContentSubpageAdapter(SonyMobileApplication.getContext(), R.layout.list_element_content_header_2,
                generatePortraitCollectionThumbnails(collectionItems), getFragmentManager());
        listView.setAdapter(adapter);
    }

    /**
     * Groups full episodes under a key made of the season number, a dot and the translated season
     * word, and all other videos under the translated other_videos label. getVideoType is
     * dereferenced without a null check, so each item needs a non-null type list. The TreeMap
     * sorts the keys as strings.
     */
    private Map<String, List<VideoItem>> createVideoCategories(List<VideoItem> collectionItems) {
        Map<String, List<VideoItem>> videoCategories = new TreeMap<>();

        String other = HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.other_videos, "other_videos");
        for(VideoItem item: collectionItems) {
            if(!item.getVideoType().isEmpty()
                    && FeedService.getVideoType(item.getVideoType().get(0)) == FeedService.VideoType.FULL_EPISODE) {
                String seasonKey = String.valueOf(item.getEpisode().getSeasonNumber()) + ". ";
                seasonKey += HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.season, "season");
                if(!videoCategories.containsKey(seasonKey)) {
                    videoCategories.put(seasonKey, new ArrayList<VideoItem>());
                }
                videoCategories.get(seasonKey).add(item);
            } else {
                if(!videoCategories.containsKey(other)) {
                    videoCategories.put(other, new ArrayList<VideoItem>());
                }
                videoCategories.get(other).add(item);
            }
        }
        return videoCategories;
    }

    /**
     * Clears the playlist and rebuilds it in list order while building one thumbnail per item.
     * Only when selectedItem is set are the items queued and given its channel id. Thumbnails use
     * VIEW_TYPE_M on phones and VIEW_TYPE_L otherwise.
     */
    private List<ContentThumbnail> generatePortraitCollectionThumbnails(List<VideoItem> items) {
        List<ContentThumbnail> collectionThumbnails = new ArrayList<>();
        GeneralContentWrapper curr;
        clearPlaylist();
        for(int i = 0; i < items.size(); i++) {
            curr = new GeneralContentWrapper(items.get(i), FeedService.ContentType.VIDEO);
            if(selectedItem != null) {
                addToPlaylist(curr);
                curr.setChannelID(selectedItem.getChannelID());
            }
            collectionThumbnails.add(
                    new ContentThumbnail(curr, Utilities.isPhone(SonyMobileApplication.getContext()) ? FeedService.ViewType.VIEW_TYPE_M
                            : FeedService.ViewType.VIEW_TYPE_L));
        }
        return collectionThumbnails;
    }

    /**
     * Single item header and grid: the header shows the main content under a related separator,
     * and the adapter starts empty until related content arrives.
     */
    private void initPortraitView() {
        Timber.d("initPortraitView, item: " + parentItem);

        listView = (AbsListView) mainView.findViewById(R.id.listview);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Timber.d("onScrollStateChanged: " + scrollState);
                // Redraw the visible views once the fling has ended
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    Timber.d("Exited from fling");
                    view.invalidateViews();
                }

                HomeActivity.setCurrentScrollState(scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //nothing to do here
            }
        });
        if(listView != null) {
            ViewCompat.setNestedScrollingEnabled(listView, true);
            listView.invalidate();
            listView.requestLayout();
        }
        View header = inflater.inflate(R.layout.list_element_content_header_2, null);

        inflateMainContent(header, parentItem);
        relatedSeparator = header.findViewById(R.id.separator_main_container);
        AppCompatTextView title = (AppCompatTextView) relatedSeparator.findViewById(sony.networks.ce.R.id.title);
        // Unlike collection mode, the arrow is hidden and the separator keeps its title, set to
        // the translated related_separator text.
        ImageView arrow = (ImageView) relatedSeparator.findViewById(R.id.arrow);
        arrow.setVisibility(View.GONE);
        title.setText(HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.related_separator, "related_separator"));

        ArrayList<AdContent> adContents = (ArrayList<AdContent>) getArguments().get("adcontent");
        Timber.d("adcontents: " + adContents);
        // One ad is drawn uniformly with nextInt(size) from all given entries; there is no
        // published check here, unlike in collection mode.
        if(adContents != null && !adContents.isEmpty()) {
            Random random = new Random();
            View adContainer = header.findViewById(R.id.ad_main_container);
            FeedAdapter.ViewHolder mainHolder = new FeedAdapter.ViewHolder(FeedService.ViewType.VIEW_TYPE_ROADBLOCK_AD, adContainer, design);
            FeedAdapter.populateAdElement(SonyMobileApplication.getContext(), adContainer, mainHolder, new AdThumbnail(adContents.get(random.nextInt(adContents.size())),
                    FeedService.ViewType.VIEW_TYPE_ROADBLOCK_AD), design, true, getFragmentManager());
            adContainer.setVisibility(View.VISIBLE);
        }
        try {
            if(oldHeader != null) {
                ((GridViewWithHeaderAndFooter) listView).removeHeaderView(oldHeader);
            }
            ((GridViewWithHeaderAndFooter) listView).addHeaderView(header);
            oldHeader = header;
        } catch(ClassCastException ex) {
            Timber.e(ex, "Tried to cast Listview to GridViewWithHeaderAndFooter");
        }

        // Starts with no rows; handleRelatedElements and populateRelatedContainer append to this
        // adapter.
        adapter = new ContentSubpageAdapter(SonyMobileApplication.getContext(), R.layout.list_element_content_header_2, new ArrayList<ContentThumbnail>(),
                getFragmentManager());
        listView.setAdapter(adapter);
        // The runnable is posted to the list, so it runs after the adapter change is queued on the
        // view.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(HomeActivity.getCurrentScrollState());
            }
        });
    }

    /**
     * The gallery entry for the parent item is dropped from the manager singleton; when there is
     * no parent item, nothing is removed.
     */
    @Override
    public void onDestroy() {
        Timber.d("TwoModeContentSubpageFragment lifecycle: ondestroy " + parentItem + " " + collection);
        super.onDestroy();
        if(parentItem != null) {
            ExpandableGalleryManager.getInstance().removeGallery(getParentItemForGallery());
        }
    }

    /**
     * Merges related items into the grid. Collection mode, MPX items and other items take separate
     * branches, and only the last uses the own-type and general-type flags. A detached fragment
     * ignores the response.
     */
    @Override
    public synchronized void handleRelatedElements(ArrayList<GeneralContentWrapper> elements,
            RelatedContentService.ResponseFlag flag) {
        Timber.d("handle elements, hide loading text");
        if(getActivity() == null) {
            return;
        }

        if(!elements.isEmpty()) {
            // Collection mode: the related rows exclude the collection itself, the selected video
            // and any item already in the adapter as an L thumbnail; a separator row goes before
            // them.
            if(collection != null) {
                ownTypeRelatedContents = new ArrayList<>();
                generalTypeRelatedContents = new ArrayList<>();

                for(GeneralContentWrapper related : elements) {
                    if(!collection.getVideoCollectionItem().equals(related)
                            && !related.equals(selectedItem)
                            && !adapter.contains(new ContentThumbnail(related, FeedService.ViewType.VIEW_TYPE_L))) {
                        generalTypeRelatedContents.add(related);
                    }
                }

                adapter.add(new SeparatorThumbnail(HomeActivity.getTranslation(SonyMobileApplication.getContext(),
                        R.string.related_separator, "related_separator")));
                adapter.addAll(Utilities.generateRelatedContentThumbnails(generalTypeRelatedContents, true));
                if(loadingText != null) {
                    loadingText.setVisibility(View.GONE);
                }
            } else if(parentItem.isMpx()) {
                List<GeneralContentWrapper> elementsCopy = new ArrayList<>();
                for(final GeneralContentWrapper candidateContent : elements) {
                    if(!candidateContent.equals(parentItem)) {
                        elementsCopy.add(candidateContent);
                    }
                }

                if(!elementsCopy.isEmpty()) {
                    for(final ContentThumbnail relatedThumb : Utilities.generateRelatedContentThumbnails(elementsCopy, true)) {
                        adapter.add(relatedThumb);
                    }
                    relatedSeparator.setVisibility(View.VISIBLE);
                }
                if(loadingText != null) {
                    loadingText.setVisibility(View.GONE);
                }
            } else {
                // Own-type rows always come first whatever order the replies take. A general reply
                // that arrives first is only stored; the later own reply calls
                // populateRelatedContainer, which adds own rows and then the stored general rows.
                // If the own reply came first, only the general items not already in it are added
                // here.
                if(flag == RelatedContentService.ResponseFlag.GENERAL_TYPE_RESPONSE) {
                    Timber.d("General typed related content items: " + elements.size());
                    generalTypeRelatedContents = new ArrayList<>(elements);
                    if(ownTypeRelatedContents != null) {
                        List<GeneralContentWrapper> elementsCopy = new ArrayList<>();
                        for(final GeneralContentWrapper candidateContent : generalTypeRelatedContents) {
                            Timber.d("general type related content item: " + candidateContent + " equals: "
                                    + candidateContent.equals(parentItem) + " contains: " + ownTypeRelatedContents.contains(candidateContent));
                            if(!candidateContent.equals(parentItem) && !ownTypeRelatedContents.contains(candidateContent)) {
                                elementsCopy.add(candidateContent);

                                // Gallery images from the general list join the carousel only when
                                // both the parent and the candidate are galleries; pagerAdapter
                                // exists because inflateMainContent builds it for gallery parents.
                                if(parentItem.getContentType() == FeedService.ContentType.GALLERY
                                        && candidateContent.getContentType() == FeedService.ContentType.GALLERY) {
                                    ExpandableGalleryManager.getInstance().addImageToGallery(getParentItemForGallery(), candidateContent);
                                    pagerAdapter.notifyDataSetChanged();
                                    Timber.d("pagerAdapter dataset changed");
                                }

                            }
                        }
                        if(!elementsCopy.isEmpty()) {
                            for(final ContentThumbnail relatedThumb : Utilities.generateRelatedContentThumbnails(elementsCopy, true)) {
                                adapter.add(relatedThumb);
                            }
                            relatedSeparator.setVisibility(View.VISIBLE);
                        }
                    }
                } else if(flag == RelatedContentService.ResponseFlag.OWN_TYPE_RESPONSE) {
                    Timber.d("Own typed related content items: " + elements.size());
                    // Every own item other than the parent joins the carousel when the parent is a
                    // gallery; populateRelatedContainer is then called with false so these images
                    // are not added twice.
                    ownTypeRelatedContents = new ArrayList<>();
                    for(final GeneralContentWrapper candidateContent : elements) {
                        Timber.d("general type related content item: " + candidateContent + " equals: " + candidateContent.equals(parentItem));
                        if(!candidateContent.equals(parentItem)) {
                            ownTypeRelatedContents.add(candidateContent);
                            if(parentItem.getContentType() == FeedService.ContentType.GALLERY) {
                                ExpandableGalleryManager.getInstance().addImageToGallery(getParentItemForGallery(), candidateContent);
                                pagerAdapter.notifyDataSetChanged();
                                Timber.d("pagerAdapter dataset changed");

                            }
                        }
                    }
                    populateRelatedContainer(false);
                }
            }
        } else {
            // An empty own-type response is kept as an empty list, so general-type items can
            // still be shown.
            if(collection == null && !parentItem.isMpx() && flag == RelatedContentService.ResponseFlag.OWN_TYPE_RESPONSE) {
                // The empty list stands in for the own reply, so a general list that arrived
                // earlier still gets rendered.
                ownTypeRelatedContents = new ArrayList<>();
                populateRelatedContainer(false);
            }
            if(loadingText != null) {
                loadingText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * ownTypeRelatedContents must not be null here. Gallery images from the own list are added
     * only when includeGalleryCarousel is true.
     */
    private void populateRelatedContainer(boolean includeGalleryCarousel) {

        // Own rows are added first; their images join the carousel only when the flag is set.
        // General rows skip the parent and anything already in the own list. Example: own [A, B]
        // and general [B, C, parent] give rows A, B, C.
        if(!ownTypeRelatedContents.isEmpty()) {
            for(final ContentThumbnail relatedThumb : Utilities.generateRelatedContentThumbnails(ownTypeRelatedContents, true)) {
                adapter.add(relatedThumb);
                if(includeGalleryCarousel && parentItem.getContentType() == FeedService.ContentType.GALLERY
                        && relatedThumb.getContentItem().getContentType() == FeedService.ContentType.GALLERY) {
                    ExpandableGalleryManager.getInstance().addImageToGallery(getParentItemForGallery(), relatedThumb.getContentItem());
                    pagerAdapter.notifyDataSetChanged();
                    Timber.d("pagerAdapter dataset changed");
                }
            }
            relatedSeparator.setVisibility(View.VISIBLE);
        }
        if(generalTypeRelatedContents != null) {
            List<GeneralContentWrapper> elementsCopy = new ArrayList<>();
            for(final GeneralContentWrapper candidateContent : generalTypeRelatedContents) {
                Timber.d("general type related content item: " + candidateContent + " equals: "
                        + candidateContent.equals(parentItem) + " contains: " + ownTypeRelatedContents.contains(candidateContent));
                if(!candidateContent.equals(parentItem) && !ownTypeRelatedContents.contains(candidateContent)) {
                    elementsCopy.add(candidateContent);
                }
            }
            if(!elementsCopy.isEmpty()) {
                for(final ContentThumbnail relatedThumb : Utilities.generateRelatedContentThumbnails(elementsCopy, true)) {
                    adapter.add(relatedThumb);
                    // General gallery images join the carousel whatever includeGalleryCarousel
                    // says, whenever both the parent and the item are galleries.
                    if(parentItem.getContentType() == FeedService.ContentType.GALLERY
                            && relatedThumb.getContentItem().getContentType() == FeedService.ContentType.GALLERY) {
                        ExpandableGalleryManager.getInstance().addImageToGallery(getParentItemForGallery(), relatedThumb.getContentItem());
                        pagerAdapter.notifyDataSetChanged();
                        Timber.d("pagerAdapter dataset changed");

                    }
                }
                relatedSeparator.setVisibility(View.VISIBLE);
            }

        }
        if(loadingText != null) {
            loadingText.setVisibility(View.GONE);
        }
    }

    /**
     * Populates the Main fields of the Fragment and the WebView. The logic
     * contains the handling of the ContentTypes.
     *
     * @param view
     * @param item
     */
    private void inflateMainContent(View view, final GeneralContentWrapper item) {
        Timber.d("inflateMainContent...");
        // Create Gallery
        if(getParentItemForGallery() != null) {
            ExpandableGalleryManager.getInstance().createGallery(getParentItemForGallery());
        }
        final AppCompatTextView title = (AppCompatTextView) view.findViewById(sony.networks.ce.R.id.title);
        final TextView description = (TextView) view.findViewById(sony.networks.ce.R.id.description);
        final ImageView premiumIcon = (ImageView) view.findViewById(R.id.icon_premium);
        final View premiumIconBackground = view.findViewById(R.id.icon_premium_background);
        premiumIcon.setVisibility(View.GONE);
        premiumIconBackground.setVisibility(View.GONE);
        final WebView articleBody = (WebView) view.findViewById(R.id.article_body);
        final View thumbnailContainer = view.findViewById(R.id.thumbnail_container);
        final View carouselContainer = view.findViewById(R.id.carousel_container);
        // The loading text belongs to the newest header; requestRelatedContent shows it and the
        // related handlers hide it again.
        loadingText = view.findViewById(R.id.related_content_loading_text);
        loadingText.setVisibility(View.GONE);

        // Galleries show the carousel in place of the single thumbnail; every other type shows the
        // thumbnail.
        if(item.getContentType() == FeedService.ContentType.GALLERY) {
            thumbnailContainer.setVisibility(View.GONE);
            carouselContainer.setVisibility(View.VISIBLE);
        } else {
            thumbnailContainer.setVisibility(View.VISIBLE);
            carouselContainer.setVisibility(View.GONE);
        }

        // The long description is used unless empty, otherwise the short one; null becomes empty
        // text, and anything else is rendered from HTML.
        String descriptionText = TextUtils.isEmpty(item.getLongDescription()) ? item.getShortDescription() : item.getLongDescription();
        description.setText(descriptionText == null ? "" : Html.fromHtml(descriptionText));

        // For collections, a non-empty watch message replaces the description; as in the other
        // branches, the thumbnail loads only when online and while the fragment is added.
        if(item.getContentType() == FeedService.ContentType.VIDEO_COLLECTION) {
            if(!TextUtils.isEmpty(item.getVideoCollection().getVideoCollectionItem().getWatchMessage())) {
                String watchMessage = item.getVideoCollection().getVideoCollectionItem().getWatchMessage();

                description.setText(watchMessage == null ? "" : Html.fromHtml(watchMessage));
            }
            if(item.getThumbnailUrl() != null && NetworkStatusService.getInstance(SonyMobileApplication.getContext()).isConnected()) {
                ImageView thumbnailView = (ImageView) thumbnailContainer.findViewById(sony.networks.ce.R.id.thumbnail);
                if(isAdded()) {
                    Glide.with(this).load(item.getThumbnailUrl()).error(R.drawable.error_bg).into(thumbnailView);
                }
            }
        } else if(item.getContentType() == FeedService.ContentType.GALLERY) {
            Timber.d("Item type gallery...");

            // Related lists restored from saved state fill the gallery before the pager is built,
            // so the first page count already includes them.
            if(ownTypeRelatedContents != null) {
                for(GeneralContentWrapper relContent : ownTypeRelatedContents) {
                    if(relContent.getContentType() == FeedService.ContentType.GALLERY) {
                        ExpandableGalleryManager.getInstance().getGallery(getParentItemForGallery()).addItem(relContent);
                    }
                }
            }

            if(generalTypeRelatedContents != null) {
                for(GeneralContentWrapper relContent : generalTypeRelatedContents) {
                    if(relContent.getContentType() == FeedService.ContentType.GALLERY) {
                        ExpandableGalleryManager.getInstance().getGallery(getParentItemForGallery()).addItem(relContent);
                    }
                }
            }

            // Initialize the pager adapter for the content carousel
            pager = (DynamicHeightViewPager) carouselContainer.findViewById(R.id.pager);
            // The page count is read live from the gallery entry, so a notifyDataSetChanged picks
            // up added images. Each page is a new GalleryPagerFragment given the parent, design,
            // position and the previous/next listener.
            pagerAdapter = new GalleryPagerAdapter(getChildFragmentManager()) {

                @Override
                public int getCount() {
                    if(ExpandableGalleryManager.getInstance().getGallery(getParentItemForGallery()) != null) {
                        return ExpandableGalleryManager.getInstance().getGallery(getParentItemForGallery()).size();
                    }
                    return 0;
                }

                @Override
                public Fragment getItem(int position) {
                    GalleryPagerFragment fragment = new GalleryPagerFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("content", getParentItemForGallery());
                    bundle.putSerializable("menu_element", design);
                    bundle.putInt("pos", position);
                    fragment.setArguments(bundle);
                    fragment.setListener(pagerListener);
                    return fragment;
                }

            };
            // The pager is registered with the gallery entry in the manager before the page
            // listener and adapter are set.
            ExpandableGalleryManager.getInstance().addPagerToGallery(getParentItemForGallery(), pager);
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                // This method will be invoked when a new page becomes selected.
                @Override
                public void onPageSelected(int position) {

                    // currentItem takes the first selected image when it is unset or not a
                    // gallery. When the new page differs, the age check runs, the two items' L
                    // thumbnails are swapped in the adapter and the new item's row is checked;
                    // title, description, action bar and share button always follow the shown
                    // image.
                    if(ExpandableGalleryManager.getInstance().getGallery(getParentItemForGallery()) != null) {
                        GeneralContentWrapper newItem = ExpandableGalleryManager.getInstance().getGallery(getParentItemForGallery())
                                .getItemForPosition(position);
                        if(currentItem == null || currentItem.getContentType() != FeedService.ContentType.GALLERY) {
                            currentItem = newItem;
                        }
                        if(newItem != null) {
                            Timber.d("new: " + newItem.getId() + " current: " + currentItem.getId());
                            if(!newItem.equals(currentItem)) {
                                if(AgeRestrictionService.checkAgeRestriction(newItem)) {
                                    showAgeRestrictionDialog();
                                }

                                adapter.replace(new ContentThumbnail(newItem, FeedService.ViewType.VIEW_TYPE_L), new ContentThumbnail(currentItem,
                                        FeedService.ViewType.VIEW_TYPE_L));

                                currentItem = newItem;
                                int viewIndex = adapter.getPosition(currentItem);
                                listView.setItemChecked(viewIndex, true);
                            }

                            title.setText(currentItem.getTitle());
                            description.setText(currentItem.getDescription());
                            HomeActivity.setActionbarTitle(currentItem.getTitle(), true);
                            initShareButton(currentItem);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
            });
            pager.setAdapter(pagerAdapter);
            // Restores the page saved under pager-pos; it is 0 when no state was saved.
            pager.setCurrentItem(savedPagerPos);

        } else if(item.getContentType() == FeedService.ContentType.SERIES || item.getContentType() == FeedService.ContentType.MOVIE) {

            Timber.d("Item type tv show...");

            if(item.getThumbnailUrl() != null && NetworkStatusService.getInstance(SonyMobileApplication.getContext()).isConnected()) {
                ImageView thumbnailView = (ImageView) view.findViewById(sony.networks.ce.R.id.thumbnail);
                if(isAdded()) {
                    Glide.with(this).load(item.getThumbnailUrl()).error(R.drawable.error_bg).into(thumbnailView);
                }
            }
        } else if(item.hasPlayableMedia()) {
            Timber.d("Item type video...");
            VideoPlaylistService.getInstance().resetPlaylist();
            addToPlaylist(item);
            ProgressBar progressHorizontal = (ProgressBar) thumbnailContainer.findViewById(R.id.progress_bar_horizontal);
            View playIcon = thumbnailContainer.findViewById(R.id.video_play_icon);
            playIcon.setVisibility(View.VISIBLE);

            if(Utilities.isVideoCached(item.getId())) {
                progressHorizontal.setVisibility(View.VISIBLE);
                int val = Utilities.getProgressMaximumValue(item.getId());
                Integer prog = Utilities.getProgressValue(item.getId());
                progressHorizontal.setMax(val);
                progressHorizontal.setProgress(prog.intValue());
            }

            // A click shows the cellular data warning when needed. Otherwise paywalled items play
            // directly, and free ones first send a content_video_start interaction for the parent
            // item and, if set, for the collection.
            thumbnailContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(CellularDataWarningDialog.needShow(getContext())) {
                        showWifiDialog();
                    } else {
                        if(item.hasPayWall()) {
                            playVideo();
                        } else {

                            if(parentItem != null) {
                                SptAnalytics.sendInteraction(new SPTAppInteractionRequest("content_video_start", parentItem.getId(), parentItem.getTitle(), "click"));
                            }
                            if(collection != null) {
                                SptAnalytics.sendInteraction(new SPTAppInteractionRequest("content_video_start", String.valueOf(collection.getDrupalId()), collection.getTitle(), "click"));
                            }
                            playVideo();
                        }
                    }
                }
            });

            if(item.getThumbnailUrl() != null && NetworkStatusService.getInstance(SonyMobileApplication.getContext()).isConnected()) {
                ImageView thumbnailView = (ImageView) thumbnailContainer.findViewById(sony.networks.ce.R.id.thumbnail);
                if(isAdded()) {
                    Glide.with(this).load(item.getThumbnailUrl()).error(R.drawable.error_bg).into(thumbnailView);
                }
            }
        } else if(item.getContentType() == FeedService.ContentType.NEWS) {

            Timber.d("Item type news...");

            // JavaScript is enabled for the article; every link the page tries to open goes to a
            // new WebViewFragment, and returning true stops the article view from loading it.
            articleBody.getSettings().setJavaScriptEnabled(true);
            articleBody.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    HomeActivity.changeFragment(WebViewFragment.newInstance(url), 1);
                    return true;
                }
            });
            if(item.getThumbnailUrl() != null && NetworkStatusService.getInstance(SonyMobileApplication.getContext()).isConnected()) {
                ImageView thumbnailView = (ImageView) thumbnailContainer.findViewById(sony.networks.ce.R.id.thumbnail);
                if(isAdded()) {
                    Glide.with(this).load(item.getThumbnailUrl().toString()).error(R.drawable.error_bg).into(thumbnailView);
                }
            }
            if(item.getBody() != null) {
                articleBody.setVisibility(View.VISIBLE);
                // The body is wrapped in an HTML page with the article stylesheet inlined, and
                // each %mainColor% placeholder becomes the primary color as #RRGGBB. The 0xFFFFFF
                // mask drops the alpha byte, so 0xFF1A2B3C becomes #1A2B3C.
                final String dataString = ("<HTML><HEAD><STYLE>"
                        + Utilities.getAsset(SonyMobileApplication.getContext(), "html/article-style.css")
                        + "</STYLE></HEAD><body>"
                        + item.getBody()
                        + "</body></HTML>")
                        .replaceAll(
                                "\\%mainColor\\%",
                                String.format("#%06X", (0xFFFFFF & getContext().getColor(R.color.primaryColor))));
                Timber.d("baseurl: "
                        + HomeActivity.getInstance().getContentServiceAuthority(item.getChannelID()));
                // The base URL is built from the content service authority of the item's channel,
                // so relative links and resources in the body resolve against it.
                articleBody.loadDataWithBaseURL(
                        "http://"
                                + HomeActivity.getInstance().getContentServiceAuthority(item.getChannelID()), dataString,
                        "text/html", "utf-8", null);
            }
        }

        // The title is set last and only when present; for galleries onPageSelected overwrites it
        // as pages change.
        if(item.getTitle() != null) {
            title.setText(item.getTitle());
        }

        view.setVisibility(View.VISIBLE);
    }

    /**
     * With a cast session, the selected collection video is sent, or the parent item when no video
     * is selected. Without one, the video player starts with selectedItem as its content extra
     * after the playlist is moved to its first entry.
     */
    private void playVideo() {
        if(CastVideoService.getInstance(SonyMobileApplication.getContext()).isCastConnected()) {
            if(selectedItem != null) {//Cast only for video collections
                CastVideoService.getInstance(SonyMobileApplication.getContext()).sendMediaToCast(selectedItem);
            } else  {//Cast for the other videos
                CastVideoService.getInstance(SonyMobileApplication.getContext()).sendMediaToCast(parentItem);
            }

        } else {
            final Intent myIntent = new Intent(getContext(), VideoPlayerActivity.class);
            myIntent.putExtra("content", selectedItem);
            VideoPlaylistService.getInstance().setToFirst();
            startActivity(myIntent);
        }
    }

    /**
     * Returns the parent item, or else a new collection-typed wrapper built on every call; one of
     * parentItem and collection must be non-null.
     */
    private GeneralContentWrapper getParentItemForGallery() {
        if(parentItem != null) {
            return parentItem;
        } else {
            return new GeneralContentWrapper(collection.getVideoCollectionItem(), FeedService.ContentType.VIDEO_COLLECTION);
        }
    }

    /**
     * Both bounds are strict: with first 3 and last 8 visible, position 3 and 8 give false and 4
     * gives true.
     */
    private boolean positionIsVisible(AbsListView list, int position) {
        return list.getFirstVisiblePosition() < position && list.getLastVisiblePosition() > position;
    }

    /**
     * Feed prepends are ignored on this page.
     */
    @Override
    public void prependtoFeed(List<GeneralContentWrapper> elements) {
        // do nothing
    }

    /**
     * A fetched item becomes the parent. If it wraps a collection, collection mode starts with the
     * stored or default filters and the videos are requested as well. The item is saved in the
     * arguments under content before initView builds the header; a null result only shows an Error
     * toast.
     */
    @Override
    public void handleElement(GeneralContentWrapper parsedItem, ContentService.RequestType requestType, String requestId) {
        Timber.d("Handle element: " + parsedItem);
        if(parsedItem != null) {
            parentItem = parsedItem;
            if(parentItem.getVideoCollection() != null) {
                collection = parentItem.getVideoCollection();
                filters = SharedPreferencesManager.getFiltersForHash(SonyMobileApplication.getContext(), collection.getFilterHash());
                if(filters == null) {
                    filters = HomeActivity.getInstance().getTranslatedVideoCollectionFilters(SonyMobileApplication.getContext());
                }
                requestCollectionContent();
            }
            getArguments().putSerializable("content", parsedItem);
            initView();
        } else {
            Toast.makeText(SonyMobileApplication.getContext(), "Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only logged; the loading text is left as it is.
     */
    @Override
    public void nothingToLoad(final String message) {
        Timber.d("No related content hide loading text");
    }

    /**
     * Any network error shows the translated no_internet_connection toast.
     */
    @Override
    public void onNetworkError(NetworkResponse response) {
        Toast.makeText(SonyMobileApplication.getContext(),
                HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.no_internet_connection, "no_internet_connection"),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setNewStoriesLoadingTextVisibility(final boolean visible) {
        // Not used
    }

    /**
     * Search opens the search fragment and logs the screen title from the parent, else the
     * collection, else null. The filter action toggles the drawer, and opening it also closes the
     * navigation drawer.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.action_search) {
            openSearch();
            AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "search_btn_clicked",
                    new ParamWrapper("fromScreen", parentItem != null ? parentItem.getTitle() : collection != null ? collection.getTitle() : null));
            return true;
        } else if(id == R.id.action_filter) {
            if(HomeActivity.getFilterDrawerFragment().isDrawerOpen()) {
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
     * design must be a Feed, or the cast throws; the search fragment replaces the container and is
     * put on the back stack.
     */
    private void openSearch() {
        HomeActivity.showActionbarSearchView();

        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, SearchFragment.newInstance((Feed) design), "SearchFragment")
                .addToBackStack("-1")
                .commit();
    }

    /**
     * Filters are stored under the collection's hash and applied again. Related content is
     * requested again. A collection must be set.
     */
    @Override
    public void onFiltersSaved(List<BaseFilter> filters) {
        // The new filters are stored under the collection's hash and applyFiltersAndInit reads
        // them back; the parameter hides the filters field, which keeps its earlier value.
        Timber.d("onfilterdrawercallback, checked filters " + filters);
        SharedPreferencesManager.storeFiltersForPage(HomeActivity.getInstance(), SonyMobileApplication.getContext(),
                collection.getFilterHash(), filters);

        Utilities.getCheckedFilters(SonyMobileApplication.getContext(), collection.getFilterHash());

        applyFiltersAndInit(collection, true);
    }

    @Override
    public void onFiltersDiscarded() {
        // Restores the drawer to the filters stored for the collection, or resets it when none are
        // stored or the fragment is detached.
        Timber.d("onFiltersDiscarded ");
        List<BaseFilter> filters = null;
        if(getActivity() != null) {
            filters = SharedPreferencesManager.getFiltersForHash(SonyMobileApplication.getContext(), collection.getFilterHash());
            Timber.d("Restore to: " + filters);
        }
        if(filters != null) {
            HomeActivity.getFilterDrawerFragment().populateDrawer(filters, design);
        } else {
            HomeActivity.getFilterDrawerFragment().resetDrawer();
        }
    }

    /**
     * Posts to the UI thread, then shows the loading layout without its spinner and with the
     * no_filter_results message.
     */
    public void noFilterResults() {
        Activity activity = getActivity();
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    progressBar.invalidate();
                    StringBuilder msg = new StringBuilder(
                            HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.no_filter_results, "no_filter_results"));
                    errorMsg.setText(msg.toString());
                    errorMsg.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Sorts the videos of the collection held by the fragment in their natural order, then filters
     * them and builds the grid with a related content request.
     */
    @Override
    public void handleVideoCollection(VideoCollection videoCollection, long id) {
        Timber.d("handleVideoCollection: " + collection);
        Collections.sort(collection.getVideoItems());
        applyFiltersAndInit(collection, true);
    }

    /**
     * The loading layout stays visible from onCreateView; only the spinner is hidden and the
     * nothing_to_load message shown.
     */
    @Override
    public void noVideoItemsInCollection(VideoCollection videoCollection) {
        progressBar.setVisibility(View.GONE);
        progressBar.invalidate();
        errorMsg.setText(HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.nothing_to_load, "nothing_to_load"));
        errorMsg.setVisibility(View.VISIBLE);
    }

    /**
     * Listener for the gallery pages to move the pager of this Fragment to the
     * previous or next page.
     */
    private GalleryPagerFragment.Listener pagerListener = new GalleryPagerFragment.Listener() {

        // Moves the carousel one page back with animation; ViewPager clamps the index, so page 0
        // stays at 0. The pager exists only once a gallery header has been built.
        @Override
        public void previousPage() {
            pager.setCurrentItem(pager.getCurrentItem() - 1, true);
        }

        @Override
        public void nextPage() {
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        }

    };

    /**
     * Shows the cellular data warning in the child fragment manager without a tag.
     */
    public void showWifiDialog() {
        new CellularDataWarningDialog(getActivity()).show(getChildFragmentManager(), null);
    }

	/**
	 * Paged feed results are not used on this page.
	 */
	@Override
	public void handleElements(String requestTag, ArrayList<GeneralContentWrapper> elements,
			boolean hasMorePages) {
	}

	/**
	 * Cache replacement notices are not used on this page.
	 */
	@Override
	public void prepareToReplaceOldCachedItems(
			List<GeneralContentWrapper> newItems) {
	}
}
