/*
 * Shows the detail page for one content item: a header with the item itself, an optional ad, and a
 * grid of related items below it. onCreateView takes the item from the arguments and builds the
 * page with initView. If the item is missing or only partly loaded, it first fetches it by id
 * through ContentService, and handleElement then calls initView. initView fills the header through
 * inflateMainContent and then asks for two lists of related items. They arrive through
 * handleRelatedElements in either order and are merged by populateRelatedContainer, with
 * duplicates removed. Series and movies also get their schedule through scheduleServiceCallback,
 * and open and exit interactions are reported per content type.
 */
package com.draratro.axnmobile.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.bumptech.glide.Glide;
import com.draratro.axnmobile.R;
import com.draratro.axnmobile.SonyMobileApplication;
import com.draratro.axnmobile.adapters.ContentSubpageAdapter;
import com.draratro.axnmobile.adapters.FeedAdapter;
import com.draratro.axnmobile.adapters.GalleryPagerAdapter;
import com.draratro.axnmobile.adapters.ScheduleAdapter;
import com.draratro.axnmobile.model.AppJsonModels.AdContent;
import com.draratro.axnmobile.model.AppJsonModels.BasicDesign;
import com.draratro.axnmobile.model.AppJsonModels.ContentPage;
import com.draratro.axnmobile.model.AppJsonModels.Feed;
import com.draratro.axnmobile.model.AppJsonModels.ScheduleItem;
import com.draratro.axnmobile.model.GeneralContentWrapper;
import com.draratro.axnmobile.model.Thumbnails.AdThumbnail;
import com.draratro.axnmobile.model.Thumbnails.ContentThumbnail;
import com.draratro.axnmobile.services.AgeRestrictionService;
import com.draratro.axnmobile.services.AnalyticsService;
import com.draratro.axnmobile.services.CastVideoService;
import com.draratro.axnmobile.services.ContentService;
import com.draratro.axnmobile.services.ContentServiceListener;
import com.draratro.axnmobile.services.ExpandableGalleryManager;
import com.draratro.axnmobile.services.FavoriteService;
import com.draratro.axnmobile.services.FavoriteServiceListener;
import com.draratro.axnmobile.services.FeedService;
import com.draratro.axnmobile.services.HTTPService;
import com.draratro.axnmobile.services.NetworkStatusService;
import com.draratro.axnmobile.services.ParamWrapper;
import com.draratro.axnmobile.services.RelatedContentService;
import com.draratro.axnmobile.services.RelatedContentServiceListener;
import com.draratro.axnmobile.services.ScheduleService;
import com.draratro.axnmobile.services.ScheduleServiceListener;
import com.draratro.axnmobile.services.VideoPlaylistService;
import com.draratro.axnmobile.services.sptApi.SptAnalytics;
import com.draratro.axnmobile.services.sptApi.requests.SPTAppInteractionRequest;
import com.draratro.axnmobile.ui.DynamicHeightViewPager;
import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.ui.fragments.search.SearchFragment;
import com.draratro.axnmobile.ui.videoplayer.VideoPlayerActivity;
import com.draratro.axnmobile.utils.Utilities;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import timber.log.Timber;

/**
 * Content page fragment, displays details about the provided content.
 */
public class ContentSubpageFragment extends BaseSubpageFragment implements ContentServiceListener, ScheduleServiceListener,
        FavoriteServiceListener, RelatedContentServiceListener {

    /**
     * The item on display. It comes from the "content" argument or from handleElement after a
     * fetch, and it is set to null when it is only partly loaded so the full record gets
     * requested. It is also the key under which the gallery is registered with
     * ExpandableGalleryManager.
     */
    private GeneralContentWrapper item;

    /**
     * Created in onCreate with this fragment as its listener. It is passed to each schedule row so
     * that favourite actions there report back to handleSuccess, handleFailure and
     * handleAuthError.
     */
    protected FavoriteService favoriteService;

    /**
     * The gallery page shown last. It stays null until the first delayed page-selection callback
     * runs and is set nowhere else, so it is always null for content types other than galleries.
     */
    private GeneralContentWrapper currentGalleryItem;

    @Override
    public void onStart() {
        super.onStart();
        Timber.d("ContentSubpageFragment lifecycle: start " + item);
    }

    @Override
    public void onStop() {
        super.onStop();
        Timber.d("ContentSubpageFragment lifecycle: stop " + item);
        // Cancels pending HTTP requests tagged with this fragment once it stops being visible.
        HTTPService.getInstance(SonyMobileApplication.getContext()).cancelRequestbyTag(this);
    }

    @Override
    public void onPause() {
        // Pauses Glide loads tied to this fragment while it is in the background; onResume starts
        // them again.
        Glide.with(this).pauseRequests();
        super.onPause();
    }

    @Override
    public void onResume() {
        Glide.with(this).resumeRequests();
        super.onResume();
        // The search view may not exist, hence the null check. Clearing focus keeps a search field
        // left focused from holding focus on this page.
        if (HomeActivity.getSearchView() != null) {
            HomeActivity.getSearchView().clearFocus();
        }

        // The flag is cleared before the dialog is shown, so a later resume doesn't show the
        // dialog again.
        if (showAgeRestrictionDialogOnResume) {
            showAgeRestrictionDialogOnResume = false;
            showAgeRestrictionDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onOptionsItemSelected is not called for the search and filter actions.
        setHasOptionsMenu(true);

        favoriteService = new FavoriteService(SonyMobileApplication.getContext(), this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Search swaps this page for the search page. Filter toggles the filter drawer, and
        // opening it also closes the navigation drawer so both are never open at once. Both cases
        // return true to consume the click.
        int id = item.getItemId();

        if (id == R.id.action_search) {
            openSearch();
            // Only galleries ever set currentGalleryItem, and only after a page has been selected.
            // For other types the search event is not tracked at all.
            if (currentGalleryItem != null) {
                AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "search_btn_clicked", new ParamWrapper("fromScreen", currentGalleryItem.getTitle()));
            }
            return true;
        } else if (id == R.id.action_filter) {
            if (HomeActivity.getFilterDrawerFragment().isDrawerOpen()) {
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
     * Starts search
     */
    private void openSearch() {
        // Replaces the container with a search page and adds the swap to the back stack under
        // "-1", so Back returns here. The design must be a Feed here, or the cast throws.
        HomeActivity.showActionbarSearchView();
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, SearchFragment.newInstance((Feed) design), SearchFragment.class.getSimpleName()).addToBackStack("-1").commit();

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is kept because initView and populateSchedule inflate the header and the
        // schedule rows later, after a fetch may have finished.
        this.inflater = inflater;

        mainView = inflater.inflate(R.layout.fragment_contentsubpage, container, false);
        // When the activity singleton is gone, the activity is asked to reload and the bare layout
        // is returned without any setup.
        if (HomeActivity.getInstance() == null) {
            HomeActivity.reloadInstance(getActivity());
            return mainView;
        }

        // Restores the pager position and the cached related lists. When both lists come back
        // non-null, requestRelatedContent fills the grid from them instead of asking again.
        if (savedInstanceState != null) {
            savedPagerPos = savedInstanceState.getInt("pager-pos");
            // restore states
            ownTypeRelatedContents = (ArrayList<GeneralContentWrapper>) savedInstanceState.get("own-related");
            generalTypeRelatedContents = (ArrayList<GeneralContentWrapper>) savedInstanceState.get("general-related");
        }

        // handleElement writes a fetched item back under this same key, so a recreated view finds
        // the full item and needs no fetch.
        item = (GeneralContentWrapper) getArguments().getSerializable("content");

        // Sends the open interaction for video, gallery and news items. Other content types send
        // none.
        if (item != null) {
            switch (item.getContentType()) {
                case VIDEO:
                    SptAnalytics.sendInteraction(new SPTAppInteractionRequest("content_video_link", item.getId(), item.getTitle(), "click"));
                    break;
                case GALLERY:
                    SptAnalytics.sendInteraction(new SPTAppInteractionRequest("content_gallery_link", item.getId(), item.getTitle(), "click"));
                    break;
                case NEWS:
                    SptAnalytics.sendInteraction(new SPTAppInteractionRequest("content_article_link", item.getId(), item.getTitle(), "click"));
                    break;
            }
        }

        Timber.d("ContentSubpageFragment lifecycle: onCreateView " + item);
        design = (BasicDesign) getArguments().getSerializable("menu_element");

        // The loading layout stays visible, with the "nothing to load" text, until initView hides
        // it. If the fetch yields no item it remains on screen.
        mainView.findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
        ((TextView) mainView.findViewById(R.id.loading_layout).findViewById(R.id.error_msg)).setText(HomeActivity.getTranslation(SonyMobileApplication.getContext(),
                R.string.nothing_to_load, "nothing_to_load"));

        // An explicit title argument takes precedence over the design's action bar styling.
        if (getArguments().getString("title") != null) {
            HomeActivity.setActionbarTitle(getArguments().getString("title"), true);
        } else {
            HomeActivity.applyActionbarDesign(getActivity(), design);
        }

        // Defaults to 0 when the argument is absent. It is used only for the content fetch below.
        long channelId = getArguments().getLong("channelId", 0);

        shareButton = (FloatingActionButton) mainView.findViewById(R.id.share_button);

        // A partly loaded item is dropped so the branch below fetches the full record by itemId.
        // Without an itemId, that leads to the exception.
        if (item != null && item.isPartiallyLoaded()) {
            // Partially loaded item, so we load the full info now
            item = null;
        }

        String contentId = getArguments().getString("itemId");
        if (item != null) {
            initView();
        } else if (contentId != null) {
            // mpx is true only when the design is a ContentPage whose content type is MPX. A null
            // content type or any other design gives false.
            boolean mpx = (design instanceof ContentPage) && ((ContentPage) design).getContentType() != null
                    && ((((ContentPage) design).getContentType() == ContentPage.ContentType.MPX)) ? true : false;

            ContentService contentService = new ContentService(SonyMobileApplication.getContext(), this);
            contentService.requestContent(HomeActivity.getInstance(), contentId, mpx, true, channelId);
        } else {
            // With neither a usable item nor an id there is nothing to fetch or show, so creation
            // fails at once.
            throw new IllegalStateException("Nothing to show...");
        }

        super.onCreateView(inflater, container, savedInstanceState);
        return mainView;
    }

    /**
     * Requests related content items
     */
    private void requestRelatedContent() {
        // When both related lists are cached, as after a state restore, the grid is filled from
        // them. If either one is missing, both are requested again, and the answers arrive in
        // handleRelatedElements marked with a response flag.
        if (item != null) {
            if (ownTypeRelatedContents == null || generalTypeRelatedContents == null) {
                RelatedContentService relatedContentService = new RelatedContentService(this, item);
                relatedContentService.requestTwoTypeRelatedContent(item.getChannelID());
            } else {
                populateRelatedContainer();
            }


            // Only series and movies ask for related schedule entries. The answer comes back
            // through scheduleServiceCallback.
            if (item.getContentType() == FeedService.ContentType.SERIES || item.getContentType() == FeedService.ContentType.MOVIE) {
                ScheduleService service = new ScheduleService(this, SonyMobileApplication.getContext());
                service.requestRelatedScheduledItems(item.getId(), item.getChannelID(), true);
            }
        }
    }

    /**
     * Inflates view from item
     */
    private void initView() {

        Timber.d("Init view, item: " + item);

        // The age check runs on the item itself. The dialog is shown over the page that is built
        // below.
        if (AgeRestrictionService.checkAgeRestriction(item)) {
            showAgeRestrictionDialog();
        }

        mainView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
        listView = (AbsListView) mainView.findViewById(R.id.listview);

        // When scrolling comes to rest the visible rows are redrawn, and every scroll state is
        // passed on to HomeActivity.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Timber.d("onScrollStateChanged: " + scrollState);
                if (scrollState == SCROLL_STATE_IDLE) {
                    Timber.d("Exited from fling");
                    view.invalidateViews();
                }

                HomeActivity.setCurrentScrollState(scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // The header is inflated without a parent because the grid adds it as a header view. It
        // holds the main content, the related separator, the ad slot and the related loading text.
        View header = inflater.inflate(R.layout.list_element_content_header, null);
        inflateMainContent(header, item);

        relatedSeparator = header.findViewById(R.id.separator_main_container);
        ((TextView) relatedSeparator.findViewById(R.id.title)).setText(HomeActivity.getTranslation(SonyMobileApplication.getContext(),
                R.string.related_separator, "related_separator"));

        // When ads are passed, one is picked at random for the roadblock slot. With three ads,
        // nextInt(3) yields an index from 0 to 2.
        ArrayList<AdContent> adcontents = (ArrayList<AdContent>) getArguments().get("adcontent");
        Timber.d("adcontents: " + adcontents);
        if (adcontents != null && !adcontents.isEmpty()) {
            // add ad element
            Random r = new Random();
            View adMainContainer = header.findViewById(R.id.ad_main_container);
            FeedAdapter.ViewHolder viewHolder = new FeedAdapter.ViewHolder(FeedService.ViewType.VIEW_TYPE_ROADBLOCK_AD, adMainContainer, design);
            FeedAdapter.populateAdElement(SonyMobileApplication.getContext(), adMainContainer,
                    viewHolder,
                    new AdThumbnail(adcontents.get(r.nextInt(adcontents.size())), FeedService.ViewType.VIEW_TYPE_ROADBLOCK_AD), design, true, getFragmentManager());
            adMainContainer.setVisibility(View.VISIBLE);
        }

        ((GridViewWithHeaderAndFooter) listView).addHeaderView(header);

        // The adapter starts empty. Related thumbnails are appended to it later by
        // handleRelatedElements and populateRelatedContainer.
        adapter = new ContentSubpageAdapter(SonyMobileApplication.getContext(), R.layout.list_element_content_header, new ArrayList<ContentThumbnail>(), getFragmentManager());
        listView.setAdapter(adapter);

        // The share button starts out on the item. For galleries it is set up again for each
        // selected page.
        initShareButton(item);

        // This comes last because the related callbacks use the adapter, the separator and the
        // loading text, all of which are set up above.
        requestRelatedContent();

    }

    @Override
    public void onDestroy() {
        Timber.d("ContentSubpageFragment lifecycle: ondestroy " + item);
        // The gallery registered for this item in inflateMainContent is removed from the shared
        // manager.
        super.onDestroy();
        ExpandableGalleryManager.getInstance().removeGallery(item);

        // The exit interactions mirror the open ones from onCreateView. For a gallery, the exit
        // reports the page last shown and falls back to the item itself.
        if (item != null) {
            switch (item.getContentType()) {
                case VIDEO:
                    SptAnalytics.sendInteraction(new SPTAppInteractionRequest("content_video_exit", item.getId(), item.getTitle(), "click"));
                    break;
                case GALLERY:
                    // no page may have been selected yet
                    GeneralContentWrapper galleryItem = currentGalleryItem != null ? currentGalleryItem : item;
                    SptAnalytics.sendInteraction(new SPTAppInteractionRequest("content_gallery_exit", galleryItem.getId(), galleryItem.getTitle(), "click"));
                    break;
                case NEWS:
                    SptAnalytics.sendInteraction(new SPTAppInteractionRequest("content_article_exit", item.getId(), item.getTitle(), "click"));
                    break;
            }
        }

    }

    @Override
    public synchronized void handleRelatedElements(ArrayList<GeneralContentWrapper> relatedContent, RelatedContentService.ResponseFlag flag) {
        Timber.d("handle elements, hide loading text");

        // After the fragment is detached, the answer is dropped.
        if (getActivity() == null) {
            // no activity anymore, abort mission
            return;
        }

        if (!relatedContent.isEmpty()) {
            // For MPX items each non-empty answer is appended at once, minus the item itself, with
            // no caching and no own/general merge.
            if (item.isMpx()) {
                List<GeneralContentWrapper> filtered = new ArrayList<>();
                for (GeneralContentWrapper wrapper : relatedContent) {
                    if (!wrapper.equals(item)) {
                        filtered.add(wrapper);
                    }
                }
                if (!filtered.isEmpty()) {
                    List<ContentThumbnail> thumbnails = Utilities.generatePhoneLayoutThumbnails(SonyMobileApplication.getContext(), null, null, filtered, false, false, false, false, null);
                    for (ContentThumbnail thumbnail : thumbnails) {
                        adapter.add(thumbnail);
                    }
                    relatedSeparator.setVisibility(View.VISIBLE);
                }
                loadingText.setVisibility(View.GONE);
            } else if (flag == RelatedContentService.ResponseFlag.GENERAL_TYPE_RESPONSE) {
                Timber.d("General typed related content items: " + relatedContent.size());
                // A copy is cached so populateRelatedContainer can merge it if the own-type list
                // arrives later.
                generalTypeRelatedContents = new ArrayList<>(relatedContent);

                // general vs own related content call
                if (ownTypeRelatedContents != null) {
                    List<GeneralContentWrapper> filtered = new ArrayList<>();
                    for (GeneralContentWrapper wrapper : generalTypeRelatedContents) {
                        Timber.d("general type related content item: " + wrapper + " equals: " + wrapper.equals(item) + " contains: " + ownTypeRelatedContents.contains(wrapper));
                        if (!wrapper.equals(item) && !ownTypeRelatedContents.contains(wrapper)) {
                            filtered.add(wrapper);
                        }
                    }

                    if (!filtered.isEmpty()) {
                        List<ContentThumbnail> thumbnails = Utilities.generatePhoneLayoutThumbnails(SonyMobileApplication.getContext(), null, null, filtered, false, false, false, false, null);
                        for (ContentThumbnail thumbnail : thumbnails) {
                            adapter.add(thumbnail);
                        }
                        relatedSeparator.setVisibility(View.VISIBLE);
                    }
                }
            } else if (flag == RelatedContentService.ResponseFlag.OWN_TYPE_RESPONSE) {
                Timber.d("Own typed related content items: " + relatedContent.size());
                // The cached own-type list never contains the item itself, because items are
                // compared with equals.
                ownTypeRelatedContents = new ArrayList<>();
                for (GeneralContentWrapper wrapper : relatedContent) {
                    Timber.d("general type related content item: " + wrapper + " equals: " + wrapper.equals(item));
                    if (!wrapper.equals(item)) {
                        ownTypeRelatedContents.add(wrapper);
                        // add own type related gallery images into the already existing gallery
                        if (item.getContentType() == FeedService.ContentType.GALLERY) {
                            ExpandableGalleryManager.getInstance().addImageToGallery(item, wrapper);
                            pagerAdapter.notifyDataSetChanged();
                            Timber.d("pagerAdapter dataset changed");
                        }
                    }
                }

                // own vs general related content call
                populateRelatedContainer();
            }
        } else {
            // An empty own-type response is cached as an empty list, so general-type items can
            // still be shown. An empty general-type response only hides the loading text.
            if (!item.isMpx() && flag == RelatedContentService.ResponseFlag.OWN_TYPE_RESPONSE) {
                ownTypeRelatedContents = new ArrayList<>();
                populateRelatedContainer();
            }
            loadingText.setVisibility(View.GONE);
        }
    }

    /**
     * Fill the container with elements after related content request is ready.
     */
    private void populateRelatedContainer() {
        // This requires ownTypeRelatedContents to be non-null, and both callers guarantee that.
        // The own-type items are added first, then the general-type items without the item and
        // without anything already in the own-type list. The loading text is always hidden at the
        // end, even when nothing was added.
        if (!ownTypeRelatedContents.isEmpty()) {
            List<ContentThumbnail> thumbnails = Utilities.generatePhoneLayoutThumbnails(SonyMobileApplication.getContext(), null, null, ownTypeRelatedContents, false, false, false, false, null);
            for (ContentThumbnail thumbnail : thumbnails) {
                adapter.add(thumbnail);
            }
            relatedSeparator.setVisibility(View.VISIBLE);
        }

        if (generalTypeRelatedContents != null) {
            List<GeneralContentWrapper> filtered = new ArrayList<>();
            for (GeneralContentWrapper wrapper : generalTypeRelatedContents) {
                Timber.d("general type related content item: " + wrapper + " equals: " + wrapper.equals(item) + " contains: " + ownTypeRelatedContents.contains(wrapper));
                if (!wrapper.equals(item) && !ownTypeRelatedContents.contains(wrapper)) {
                    filtered.add(wrapper);
                }
            }

            if (!filtered.isEmpty()) {
                List<ContentThumbnail> thumbnails = Utilities.generatePhoneLayoutThumbnails(SonyMobileApplication.getContext(), null, null, filtered, false, false, false, false, null);
                for (ContentThumbnail thumbnail : thumbnails) {
                    adapter.add(thumbnail);
                }
                relatedSeparator.setVisibility(View.VISIBLE);
            }
        }

        loadingText.setVisibility(View.GONE);
    }

    /**
     * The item parameter shadows the field. The branches are checked in order: gallery, then
     * series or movie, then any item with playable media, then news. A series with media therefore
     * takes the series branch, and news is reached only when the item has no playable media. The
     * title is set last, for every type.
     */
    private void inflateMainContent(View view, final GeneralContentWrapper item) {
        Timber.d("inflateMainContent...");
        final TextView title = (TextView) view.findViewById(R.id.title);
        final TextView description = (TextView) view.findViewById(R.id.description);
        final TextView body = (TextView) view.findViewById(R.id.body);

        View thumbnailContainer = view.findViewById(R.id.thumbnail_container);
        View carouselContainer = view.findViewById(R.id.carousel_container);
        // Kept in a field because the related-content handlers hide it once their answers have
        // been handled.
        loadingText = view.findViewById(R.id.related_content_loading_text);

        // Galleries show the carousel in place of the single thumbnail, and all other types the
        // reverse.
        if (item.getContentType() == FeedService.ContentType.GALLERY) {
            thumbnailContainer.setVisibility(View.GONE);
            carouselContainer.setVisibility(View.VISIBLE);
        } else {
            thumbnailContainer.setVisibility(View.VISIBLE);
            carouselContainer.setVisibility(View.GONE);
        }

        if (item.getContentType() == FeedService.ContentType.GALLERY) {
            Timber.d("Item type gallery...");
            // The gallery is registered under the item. getCount asks the manager each time, so
            // pages added later for own-type related items extend the pager.
            ExpandableGalleryManager.getInstance().createGallery(item);
            pager = (DynamicHeightViewPager) carouselContainer.findViewById(R.id.pager);
            pagerAdapter = new GalleryPagerAdapter(getChildFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    // Each page fragment gets the gallery item, the design and its position, and
                    // works out its own page from these.
                    GalleryPagerFragment pager = new GalleryPagerFragment();
                    Bundle args = new Bundle();
                    args.putSerializable("content", item);
                    args.putSerializable("menu_element", design);
                    args.putInt("pos", position);
                    pager.setArguments(args);

                    return pager;
                }

                @Override
                public int getCount() {
                    return ExpandableGalleryManager.getInstance().getGallery(item).size();
                }
            };

            pager.setAdapter(pagerAdapter);
            // The pager is registered with the manager, and the position saved in the instance
            // state is restored.
            ExpandableGalleryManager.getInstance().addPagerToGallery(item, pager);
            pager.setCurrentItem(savedPagerPos);

            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(final int position) {

                    // The header is updated 500 ms after a page is selected. The first callback
                    // only records the page item, so no age check runs for it. Later callbacks run
                    // the age check only when the page item differs from the one before.
                    pager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            GeneralContentWrapper tempItem = ExpandableGalleryManager.getInstance().getGallery(item).getItemForPosition(position);

                            if (currentGalleryItem == null) {
                                currentGalleryItem = tempItem;
                            }

                            if (!tempItem.equals(currentGalleryItem)) {
                                if (AgeRestrictionService.checkAgeRestriction(tempItem)) {
                                    showAgeRestrictionDialog();
                                }
                                currentGalleryItem = tempItem;
                            }

                            // The title, description, action bar title and share button all follow
                            // the page that is currently selected.
                            title.setText(currentGalleryItem.getTitle());
                            description.setText(currentGalleryItem.getShortDescription());

                            HomeActivity.setActionbarTitle(currentGalleryItem.getTitle(), true);

                            initShareButton(currentGalleryItem);
                        }
                    }, 500);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // The gallery item's own description shows until the first page callback replaces it.
            description.setText(item.getShortDescription());
        } else if (item.getContentType() == FeedService.ContentType.SERIES || item.getContentType() == FeedService.ContentType.MOVIE) {

            Timber.d("Item type tv show...");
            // The thumbnail is loaded only when there is a URL and a network connection. The
            // isAdded check guards the Glide call that is bound to this fragment.
            if (item.getThumbnailUrl() != null && NetworkStatusService.getInstance(SonyMobileApplication.getContext()).isConnected()) {
                ImageView img = (ImageView) view.findViewById(R.id.thumbnail);
                if (isAdded()) {
                    Glide.with(ContentSubpageFragment.this).load(item.getThumbnailUrl()).error(R.drawable.error_bg).into(img);
                }
            }

            body.setMovementMethod(LinkMovementMethod.getInstance());

            // The long description is preferred, and the short one is used when the long one is
            // null. Html.fromHtml(...).toString() reduces the markup to plain text.
            String shortDesc = item.getShortDescription();
            String longDesc = item.getLongDescription();
            if (shortDesc != null || longDesc != null) {
                body.setText(Html.fromHtml(longDesc == null ? shortDesc : longDesc).toString());
            }

        } else if (item.hasPlayableMedia()) {

            Timber.d("Item type video...");

            // The playlist is emptied and then seeded with this item. The click handler rewinds it
            // with setToFirst so playback starts at the beginning.
            VideoPlaylistService.getInstance().resetPlaylist();
            addToPlaylist(item);

            // The playtime gets a minute mark appended: 42 becomes "42'".
            if (item.getPlaytimeMinutes() != null) {
                ((TextView) view.findViewById(R.id.playtime)).setText(item.getPlaytimeMinutes() + "'");
            }

            View seasonInfo = view.findViewById(R.id.show_info);

            Timber.d("season: " + item.getSeason() + " episode: " + item.getEpisode());
            // The season and episode row shows only when both are nonzero. Season 2, episode 5
            // shows "2." and "5.".
            if (item.getSeason() != 0 && item.getEpisode() != 0) {
                seasonInfo.setVisibility(View.VISIBLE);
                ((TextView) seasonInfo.findViewById(R.id.season_num)).setText(String.valueOf(item.getSeason()) + ".");
                ((TextView) seasonInfo.findViewById(R.id.episode_num)).setText(String.valueOf(item.getEpisode()) + ".");
            }

            thumbnailContainer.findViewById(R.id.video_play_icon).setVisibility(View.VISIBLE);
            thumbnailContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When a cast session is connected the item is sent there, and the local
                    // player activity is not started.
                    if (CastVideoService.getInstance(SonyMobileApplication.getContext()).isCastConnected()) {
                        CastVideoService.getInstance(SonyMobileApplication.getContext()).sendMediaToCast(item);
                    } else {
                        Intent intent = new Intent(ContentSubpageFragment.this.getContext(), VideoPlayerActivity.class);
                        intent.putExtra("content", item);
                        // make sure the playlist starts from beginning
                        VideoPlaylistService.getInstance().setToFirst();
                        intent.putExtra("menu_element", design);
                        startActivity(intent);
                    }
                }
            });

            if (item.getThumbnailUrl() != null && NetworkStatusService.getInstance(SonyMobileApplication.getContext()).isConnected()) {
                ImageView img = (ImageView) thumbnailContainer.findViewById(R.id.thumbnail);
                if (isAdded()) {
                    Glide.with(ContentSubpageFragment.this).load(item.getThumbnailUrl().toString()).error(R.drawable.error_bg).into(img);
                }
            }

            // For videos the description view is hidden and the text goes into the body.
            description.setVisibility(View.GONE);

            String shortDesc = item.getShortDescription();
            String longDesc = item.getLongDescription();
            // The body is filled only when a short description exists. The long description still
            // takes precedence over it.
            if (shortDesc != null) {
                body.setText(Html.fromHtml(longDesc == null ? shortDesc : longDesc).toString());
            }

        } else if (item.getContentType() == FeedService.ContentType.NEWS) {
            Timber.d("Item type news...");
            WebView articleWebView = (WebView) view.findViewById(R.id.article_body);
            // JavaScript is enabled for the article. Every link the page navigates to opens
            // through ACTION_VIEW in a new task, and returning true keeps the WebView itself from
            // loading it. If the activity is already gone, the click is ignored.
            articleWebView.getSettings().setJavaScriptEnabled(true);
            articleWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.startActivity(i);
                    }
                    return true;
                }
            });

            if (item.getThumbnailUrl() != null && NetworkStatusService.getInstance(SonyMobileApplication.getContext()).isConnected()) {
                ImageView img = (ImageView) thumbnailContainer.findViewById(R.id.thumbnail);
                if (isAdded()) {
                    Glide.with(ContentSubpageFragment.this).load(item.getThumbnailUrl().toString()).error(R.drawable.error_bg).into(img);
                }

            }

            if (item.getBody() != null) {

                // The article body is wrapped in a full HTML document whose style block comes from
                // the bundled article stylesheet.
                StringBuilder result = new StringBuilder();
                result.append("<HTML>");
                result.append("<HEAD>");
                result.append("<STYLE>");
                result.append(Utilities.getAsset(SonyMobileApplication.getContext(), "html/article-style.css"));
                result.append("</STYLE>");
                result.append("</HEAD>");
                result.append("<body>");
                result.append(item.getBody());
                result.append("</body>");
                result.append("</HTML>");

                // the color placeholder may appear in the stylesheet as well as in the body
                String html = result.toString().replaceAll("\\%mainColor\\%", String.format("#%06X", 16777215));

                Timber.d("baseurl: " + HomeActivity.getInstance().getContentServiceAuthority(HomeActivity.getInstance().getChannelId()));
                articleWebView.loadDataWithBaseURL(
                        "http://" + HomeActivity.getInstance().getContentServiceAuthority(HomeActivity.getInstance().getChannelId()),
                        html,
                        "text/html", "utf-8", null);
            }

            // The WebView carries the article, so both text views are hidden.
            description.setVisibility(View.GONE);
            body.setVisibility(View.GONE);
        }

        // The title is set for every content type, but only when the item has one.
        if (item.getTitle() != null) {
            title.setText(item.getTitle());
        }
    }

    @Override
    public void handleElement(GeneralContentWrapper content, ContentService.RequestType reqType, String contentType) {
        Timber.d("Handle element: " + content);
        if (content != null) {
            item = content;
            getArguments().putSerializable("content", item);
            initView();
        } else {
            Toast.makeText(SonyMobileApplication.getContext(), "Error", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Populates scheduled items
     *
     * @param scheduleItems list of schedule items
     */
    private void populateSchedule(List<ScheduleItem> scheduleItems) {
        // Schedule rows are appended each time this runs. A missing container, a null list or an
        // empty list changes nothing.
        Timber.d("populateSchedule...");

        ViewGroup mainScheduleContainer = (ViewGroup) mainView.findViewById(R.id.related_schedule_container);
        if (mainScheduleContainer != null && scheduleItems != null && !scheduleItems.isEmpty()) {
            mainScheduleContainer.setVisibility(View.VISIBLE);

            // The first pass inflates and styles one row per schedule entry. The second pass fills
            // the rows in the same order, using the view holders collected here.
            List<ScheduleAdapter.ScheduleViewHolder> viewHolders = new ArrayList<>();
            for (int i = 0; i < scheduleItems.size(); i++) {
                Timber.d("inflate schedule item: " + i);
                ScheduleAdapter.ScheduleViewHolder viewHolder = new ScheduleAdapter.ScheduleViewHolder ();
                viewHolders.add(viewHolder);

                View scheduleContainer = inflater.inflate(R.layout.schedule_list_element, mainScheduleContainer, false);
                // The row's horizontal padding is removed, and its vertical padding is kept.
                scheduleContainer.setPadding(0, scheduleContainer.getPaddingTop(), 0, scheduleContainer.getPaddingBottom());
                ScheduleAdapter.findAndDesignScheduledElements(SonyMobileApplication.getContext(), design, scheduleContainer, viewHolder, false);
                mainScheduleContainer.addView(scheduleContainer);
            }

            for (int i = 0; i < scheduleItems.size(); i++) {
                if (i < viewHolders.size()) {
                    ScheduleAdapter.ScheduleViewHolder viewHolder = viewHolders.get(i);
                    ScheduleItem scheduleItem = scheduleItems.get(i);
                    ScheduleAdapter.populateScheduledElement(SonyMobileApplication.getContext(), listView, viewHolder, scheduleItem, 0, design, getFragmentManager(), false, false, true, null, favoriteService, false, false, false);
                    // Calendar.before compares instants, so the UTC calendar and the local
                    // calendar compare correctly. Entries that have already started are marked
                    // active. Future entries are drawn normally and show their date.
                    GregorianCalendar now = new GregorianCalendar(TimeZone.getDefault());
                    Calendar scheduleCal = new GregorianCalendar(Utilities.getUTCTimeZone());
                    scheduleCal.setTime(scheduleItem.getScheduleTime());
                    if (scheduleCal.before(now)) {
                        ScheduleAdapter.setActive(SonyMobileApplication.getContext(), design, viewHolder, scheduleItem, false);
                    } else {
                        ScheduleAdapter.setNormal(SonyMobileApplication.getContext(), design, viewHolder, false);
                        ScheduleAdapter.setDateForScheduledElement(scheduleItem, viewHolder);
                    }
                }
            }
        }

    }

    @Override
    public void onNetworkError(NetworkResponse response) {
        // Any network error shows the translated "no internet connection" toast and leaves the
        // page as it is.
        Toast.makeText(SonyMobileApplication.getContext(), HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.no_internet_connection,
                "no_internet_connection"), Toast.LENGTH_LONG).show();
    }

    @Override
    public void scheduleServiceCallback(Long channelId, ArrayList<ScheduleItem> scheduledContents) {
        Timber.d("Related scheduled items: " + scheduledContents.size());
        // The related schedule entries for a series or movie, requested in requestRelatedContent,
        // arrive here.
        populateSchedule(scheduledContents);
    }

    @Override
    public void handleSuccess(FavoriteService.FavoriteAction action, String id) {
        Timber.d("Fav success: " + action + " " + id);
    }

    @Override
    public void handleFailure(FavoriteService.FavoriteAction action, String id) {
        Timber.d("Fav failure: " + action + " " + id);
        // On a failed favourite action the grid rows are redrawn, so the favourite state they show
        // is drawn again.
        listView.invalidateViews();
    }

    @Override
    public void handleAuthError() {
        Timber.d("Fav auth error");
        // An auth error from the favourite service asks the user to log in with a short toast.
        Toast.makeText(SonyMobileApplication.getContext(), HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.please_login,
                "please_login"), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void myFavoritesStored() {

    }
}
