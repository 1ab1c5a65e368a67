/*
 * Shows a page of video collections in one ListView. Each collection first gets a header row and
 * progress placeholder rows, and these are swapped for real thumbnails as a VideoCollectionService
 * reports each collection back. onCreate builds the service from the page's collections.
 * onCreateView sorts them, builds the placeholder adapter and records in collectionLastPosMap
 * where each collection's rows end, and onStart then starts the request. handleVideoCollection
 * uses that map to find the rows to replace, so the map must be filled before any result arrives.
 * The map is kept across recreation through the saved instance state, and a local broadcast forces
 * the list to redraw.
 */
package com.draratro.axnmobile.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.draratro.axnmobile.R;
import com.draratro.axnmobile.SonyMobileApplication;
import com.draratro.axnmobile.adapters.FeedAdapter;
import com.draratro.axnmobile.adapters.VideoCollectionAdapter;
import com.draratro.axnmobile.model.AppJsonModels.BasePage;
import com.draratro.axnmobile.model.AppJsonModels.BasicDesign;
import com.draratro.axnmobile.model.AppJsonModels.Feed;
import com.draratro.axnmobile.model.AppJsonModels.ThreeBlockPage;
import com.draratro.axnmobile.model.AppJsonModels.VideoCollection;
import com.draratro.axnmobile.model.AppJsonModels.VideoCollectionsPage;
import com.draratro.axnmobile.model.ContentJsonModels.VideoItem;
import com.draratro.axnmobile.model.GeneralContentWrapper;
import com.draratro.axnmobile.model.Thumbnails.ContentThumbnail;
import com.draratro.axnmobile.model.Thumbnails.PlaceholderThumbnail;
import com.draratro.axnmobile.model.Thumbnails.SeparatorThumbnail;
import com.draratro.axnmobile.services.AnalyticsService;
import com.draratro.axnmobile.services.FeedService;
import com.draratro.axnmobile.services.FontService;
import com.draratro.axnmobile.services.HTTPService;
import com.draratro.axnmobile.services.ParamWrapper;
import com.draratro.axnmobile.services.VideoCollectionService;
import com.draratro.axnmobile.services.VideoCollectionServiceListener;
import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.ui.ItemSelectListener;
import com.draratro.axnmobile.ui.fragments.search.SearchFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

import static com.draratro.axnmobile.services.FeedService.ViewType.VIEW_TYPE_S_LEFT_VIDEO;
import static com.draratro.axnmobile.services.FeedService.ViewType.VIEW_TYPE_S_LEFT_VIDEO_PROGRESS;

/**
 * Receives the service's collection callbacks and is also passed to the adapter as its listener;
 * feed is inherited, since it is not declared here.
 */
public class PhoneVideoCollectionFragment extends LabeledFragment implements VideoCollectionServiceListener, ItemSelectListener {

    /**
     * Page collections in sorted order. Set only in onCreateView and still null if that method
     * returned early, which onStart checks. Entries are replaced by the loaded instances in
     * handleVideoCollection.
     */
    private ArrayList<VideoCollection> collections;
    private BasicDesign design;
    private ListView listView;
    private VideoCollectionService videoCollectionService;
    private View main;
    /**
     * Decides whether onStart requests content; onCreateView resets it to false each time the view
     * is built.
     */
    private boolean isInited = false;
    private FeedAdapter adapter;

    private final static String LOGTAG = "axn-videocollectionfeed";
    /**
     * Maps a collection's unique id to the adapter index of its last placeholder row. For example,
     * a collection with its header at 0 and three placeholders maps to 3. Collections built with
     * no placeholder rows get no entry.
     */
    private HashMap<Integer, Integer> collectionLastPosMap;
    private GeneralContentWrapper currentSelectedVideoItem;
    /**
     * Redraws every row when a "premium_login" local broadcast arrives. It is registered in
     * onStart and unregistered in onDestroyView, and it does nothing before the adapter exists.
     */
    private BroadcastReceiver listener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                adapter.notifyDataSetInvalidated();
            }
        }
    };
    private TextView errorMsg;
    private ProgressBar progressBar;
    private View loadingLayout;
    /**
     * Counts collections delivered through handleVideoCollection since the last requestContent
     * call.
     */
    private int loadedCollections = 0;
    private static final String BUNDLE_KEY_POS_MAP = "pos-map";
    private ProgressBar containerProgress;

    @Override public void displayItem(GeneralContentWrapper content) {
    }

    @Override public void onNetworkError(NetworkResponse e) {
    }

    @Override public void onStart() {
        super.onStart();
        // collections is null when onCreateView returned before wiring up the list, so nothing is
        // requested and the receiver is not registered.
        if (collections == null) {
            return;
        }
        Timber.d("VideoCollectionFragment lifecycle: start, inited: " + isInited + " collection: " + collections.size());
        if (!isInited) {
            requestContent();
        }

        // register broadcast listener
        LocalBroadcastManager.getInstance(SonyMobileApplication.getContext()).registerReceiver(listener, new IntentFilter("premium_login"));
    }

    @Override public void onResume() {
        super.onResume();
        // Image loads tied to this fragment are paused in onPause and resumed here, so thumbnails
        // load only while the fragment is resumed.
        Glide.with(this).resumeRequests();
    }
    @Override public void onPause() {
        super.onPause();
        Glide.with(this).pauseRequests();
    }

    @Override public void onStop() {
        super.onStop();
        Timber.d("VideoCollectionFragment lifecycle: stop ");
        // Cancels pending HTTP requests tagged with this fragment so no late response reaches a
        // stopped page.
        HTTPService.getInstance(SonyMobileApplication.getContext()).cancelRequestbyTag(this);
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    private void requestContent() {
        Timber.d("Request content for " + ((BasePage)feed).getType());
        // An empty collection list goes straight to the message screen instead of making a
        // request.
        if (!((VideoCollectionsPage) feed).getCollections().isEmpty()) {
            videoCollectionService.requestVideoCollections(0L);
        } else {
            showEmptyScreen();
        }
        // Reset so the count covers only collections delivered for this request.
        loadedCollections = 0;
    }

    /**
     * Unregisters the receiver that onStart registered.
     */
    @Override public void onDestroyView() {
        // unregister broadcast listener
        LocalBroadcastManager.getInstance(SonyMobileApplication.getContext()).unregisterReceiver(listener);

        super.onDestroyView();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        Timber.d("VideoCollectionFragment lifecycle: oncreate ");
        super.onCreate(savedInstanceState);
        // Built before any view exists, from the same collection list that onCreateView later
        // sorts; this fragment receives its callbacks.
        videoCollectionService = new VideoCollectionService(this, SonyMobileApplication.getContext(), ((VideoCollectionsPage)feed).getCollections(), true, true);

        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }


    @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("VideoCollectionFragment lifecycle: onCreateView ");
        main = inflater.inflate(R.layout.fragment_phone_video_collection, container, false);

        // if homeActivity is null return a view to avoid error
        if (HomeActivity.getInstance() == null) {
            // Without a HomeActivity instance, only the bare layout is returned with nothing wired
            // up. collections stays null, which makes onStart skip loading.
            HomeActivity.reloadInstance(getActivity());
            return main;
        }
        HomeActivity.setCurrentPageHash(feed.getPageHash());

        if (savedInstanceState != null) {
            // Restores the map saved in onSaveInstanceState; on a fresh start it stays null and an
            // empty map is created below.
            collectionLastPosMap = (HashMap<Integer, Integer>)savedInstanceState.get(BUNDLE_KEY_POS_MAP);

        }
        if (collectionLastPosMap == null) {
            collectionLastPosMap = new HashMap<>();
        }
        design = (BasicDesign) getArguments().get("menu_element");
        isInited = false;
        collections = (ArrayList<VideoCollection>) ((VideoCollectionsPage)feed).getCollections();
        // Sorted before the placeholders are built, so the row positions in the map follow the
        // sorted order.
        Collections.sort(collections);

        loadingLayout = main.findViewById(sony.networks.ce.R.id.loading_layout);

        errorMsg = (TextView)loadingLayout.findViewById(R.id.error_msg);
        FontService fontService = FontService.getInstace(SonyMobileApplication.getContext());
        errorMsg.setTypeface(fontService.getGothamBook());

        progressBar = (ProgressBar) loadingLayout.findViewById(R.id.progress);
        // The error text stays hidden until showEmptyScreen shows it.
        errorMsg.setVisibility(View.GONE);

        containerProgress = (ProgressBar) main.findViewById(R.id.container_progress);

        listView = (ListView)main.findViewById(R.id.listview_container).findViewById(R.id.listview);
        // Lets the list take part in the nested scrolling of an enclosing scroll parent.
        ViewCompat.setNestedScrollingEnabled(listView, true);
        initFeed();

        return main;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_search) {
            openSearch();
            // The analytics event records the page title as the screen the search was opened from.
            AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "search_btn_clicked", new ParamWrapper("fromScreen", ((BasePage) feed).getTitle()));
            return true;
        } else if (id == R.id.action_filter) {
            // The filter button toggles the filter drawer; opening it also closes the navigation
            // drawer.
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

    private void openSearch() {
        HomeActivity.showActionbarSearchView();
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Added to the back stack so Back returns to this page; design is the "menu_element"
        // argument cast to Feed.
        ft.replace(R.id.container, SearchFragment.newInstance((Feed) design), "SearchFragment").addToBackStack("-1").commit();
    }

    private void showEmptyScreen() {
        Timber.d("Show empty screen");
        // Reuses the loading layout for the message: the spinner is hidden and the translated
        // "nothing_to_load" text is shown in its place.
        loadingLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        progressBar.invalidate();
        errorMsg.setText(HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.nothing_to_load, "nothing_to_load"));
        errorMsg.setVisibility(View.VISIBLE);
    }

    private void initFeed() {
        // Skipped when detached, since the adapter needs the activity's fragment manager.
        if (getActivity() == null) { return; }

        // First create empty thumbnails with declared placeholder count
        adapter = new VideoCollectionAdapter(SonyMobileApplication.getContext(), R.layout.list_element_l, generatePlaceholderThumbnails(collections), getFragmentManager(), feed, (ListView)listView, this, this);

        listView.setAdapter(adapter);
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops any existing items before this page adds its own search menu.
        menu.clear();
        FragmentActivity activity = getActivity();
        if(activity == null) return;

        if(feed != null)
            inflater.inflate(R.menu.search, menu);
        // A ThreeBlockPage, or a page inside a ViewPager, gets only the search menu and leaves the
        // action bar as it is.
        if(feed instanceof ThreeBlockPage) return;
        if(getView().getParent() instanceof ViewPager) return;
        // Setting titles and action bar defined by sending page
        if(getFragmentManager() != null && getActivity().getSupportFragmentManager().findFragmentById(R.id.container) == this) {
            // Only the fragment that currently fills R.id.container styles the action bar. A
            // "title" argument is shown as the title; otherwise an empty title is passed with the
            // flag set to true.
            if(getArguments().containsKey("title")) {
                HomeActivity.applyActionbarDesign(activity, (BasicDesign)getArguments().getSerializable("menu_element"), getArguments().getString("title"), false);
            } else {
                HomeActivity.applyActionbarDesign(activity, (BasicDesign)getArguments().getSerializable("menu_element"), "", true);
            }
        }
    }

    /**
     * Called once per loaded collection. It swaps the collection's header and placeholder rows for
     * real rows, at the position recorded by generatePlaceholderThumbnails.
     */
    @Override public void handleVideoCollection(VideoCollection collection, long l) {
        Timber.d("handleVideoCollection: " + collection);

        // Every entry equal to the delivered collection is replaced, not only the first, so later
        // lookups see the loaded data.
        for (int i = 0; i < collections.size(); i++) {
            if (collections.get(i).equals(collection)) {
                collections.set(i, collection);
            }
        }

        // lastPos is the index of the collection's last placeholder row, recorded when the
        // placeholders were built.
        Integer lastPos = collectionLastPosMap.get(collection.getUniqueId());
        Timber.d("replace items from lastpos " + lastPos + " - " + collection.getPlaceholderCount() + " (" + collection.getTitle() + ")");
        List<ContentThumbnail> items = generateContentThumbnails(collection);
        // Start index worked through: with the header at 0 and placeholders at 1..3, lastPos is 3.
        // With a real placeholder count of 3, the replacement starts at 0, so the generated header
        // lands on the old header row.
        adapter.replacePlaceholderItems(items, lastPos - collection.getRealPlaceholderCount());

        loadedCollections ++;
    }


    /**
     * Logs a non-fatal exception tagged with the collection's text, only when a Crashlytics
     * instance exists; the list itself is not changed.
     */
    @Override public void noVideoItemsInCollection(VideoCollection videoCollection) {
        if (Crashlytics.getInstance() != null) {
            Crashlytics.getInstance().core.setString("Collection", videoCollection.toString());
            Crashlytics.getInstance().core.logException(new IllegalStateException("No video items in collection"));
        }
    }

    /**
     * Builds the header row plus item rows for one loaded collection. The collection type picks
     * the header label and where the items come from.
     */
    private List<ContentThumbnail> generateContentThumbnails(VideoCollection collection) {
        List<ContentThumbnail> generatedAdapterItems = new ArrayList<>();

        VideoCollection.TYPE type = collection.getType();
        // FRESHEST and AZ collections keep their items in the given order, capped at the
        // placeholder count, and each item is tagged with the collection's channel id.
        if (type != null && (collection.getType() == VideoCollection.TYPE.FRESHEST_COLLECTIONS || collection.getType() == VideoCollection.TYPE.AZ_COLLECTIONS)) {
            generatedAdapterItems.add(new SeparatorThumbnail(collection.getTitle(), collection,
                    HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.video_collection_all_collection, "video_collection_all_collection")));

            List<GeneralContentWrapper> collectionItems = collection.getCollections();
            for (int i = 0; i < collectionItems.size() && i < collection.getPlaceholderCount(); i++) {
                collectionItems.get(i).setChannelID(collection.getChannelId());
                generatedAdapterItems.add(new ContentThumbnail(collectionItems.get(i), VIEW_TYPE_S_LEFT_VIDEO));
            }
        } else if (collection.getType() != null && collection.getType() == VideoCollection.TYPE.COLLECTIONS) {
            generatedAdapterItems.add(new SeparatorThumbnail(collection.getTitle(), collection,
                    HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.video_collection_all_collection, "video_collection_all_collection")));

            // COLLECTIONS reads the sorted item list instead, with the same cap.
            List<GeneralContentWrapper> collectionItems = collection.getSortedCollections();
            for (int i = 0; i < collectionItems.size() && i < collection.getPlaceholderCount(); i++) {
                collectionItems.get(i).setChannelID(collection.getChannelId());
                generatedAdapterItems.add(new ContentThumbnail(collectionItems.get(i), VIEW_TYPE_S_LEFT_VIDEO));
            }
        } else {
            generatedAdapterItems.add(new SeparatorThumbnail(collection.getTitle(), collection,
                    HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.all_videos, "all_videos")));


            // Other types always give exactly getRealPlaceholderCount rows after the header. If
            // wrapping an item throws, such as reading past the end of the video list, a
            // placeholder fills that slot. For example, a count of 4 with 2 videos gives 2 content
            // rows, then 2 placeholders.
            for (int i = 0; i < collection.getRealPlaceholderCount(); i++) {
                try {
                    GeneralContentWrapper w = new GeneralContentWrapper(collection.getVideoItems().get(i), FeedService.ContentType.VIDEO);
                    w.setChannelID(collection.getChannelId());
                    generatedAdapterItems.add(new ContentThumbnail(w, VIEW_TYPE_S_LEFT_VIDEO));
                } catch (Exception e) {
                    generatedAdapterItems.add(new PlaceholderThumbnail(VIEW_TYPE_S_LEFT_VIDEO));
                }
            }
        }
        return generatedAdapterItems;
    }

    /**
     * Builds the first adapter rows: for each collection, a header followed by progress
     * placeholders. COLLECTIONS uses its placeholder count, and every other type uses its preview
     * count. For example, counts of 2 and 3 give rows 0 to 2 and 3 to 6, and the map records 2 and
     * 6.
     */
    private List<ContentThumbnail> generatePlaceholderThumbnails(List<VideoCollection> cols) {
        int lastPos = 0;
        List<ContentThumbnail> generatedAdapterItems = new ArrayList<>();
        for (VideoCollection collection : cols) {
            Timber.d("generate placeholders for " + collection + " placeholders: " + collection.getPlaceholderCount());
            if (collection.getType() != null && collection.getType() == VideoCollection.TYPE.COLLECTIONS) {
                generatedAdapterItems.add(new SeparatorThumbnail(collection.getTitle(), collection,
                        HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.video_collection_all_collection, "video_collection_all_collection")));
                lastPos ++;
                for (int i = 0; i < collection.getPlaceholderCount(); i++) {
                    generatedAdapterItems.add(new PlaceholderThumbnail(VIEW_TYPE_S_LEFT_VIDEO_PROGRESS));
                    // put runs once per placeholder, so the value left in the map is the index of
                    // the last placeholder.
                    collectionLastPosMap.put(collection.getUniqueId(), lastPos);
                    lastPos++;
                }
            } else {
                generatedAdapterItems.add(new SeparatorThumbnail(collection.getTitle(), collection,
                        HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.all_videos, "all_videos")));
                lastPos++;

                for (int i = 0; i < collection.getPreviewCount(); i++) {
                    generatedAdapterItems.add(new PlaceholderThumbnail(VIEW_TYPE_S_LEFT_VIDEO_PROGRESS));
                    collectionLastPosMap.put(collection.getUniqueId(), lastPos);
                    lastPos++;
                }
            }
        }

        for (Integer i: collectionLastPosMap.keySet()) {
            Timber.d("Last pos for " + i + " is: " + String.valueOf(collectionLastPosMap.get(i)));
        }

        return generatedAdapterItems;
    }

    /**
     * Scans the collections in order and returns the first one holding a video with this id, or
     * null when none does.
     */
    private VideoCollection getVideoCollectionForVideoId(String videoId) {
        for (VideoCollection collection : collections) {
            for (VideoItem item : collection.getVideoItems()) {
                if (item.getId().equals(videoId)) {
                    return collection;
                }
            }
        }
        return null;
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        // Saved so that onCreateView gets the position map back when the fragment is recreated.
        outState.putSerializable(BUNDLE_KEY_POS_MAP, collectionLastPosMap);
        super.onSaveInstanceState(outState);
    }
}
