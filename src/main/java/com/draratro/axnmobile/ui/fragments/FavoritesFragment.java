/*
 * Shows the user's favorites as a pull-to-refresh list on phones or a staggered grid elsewhere. On
 * first start it asks FavoriteService for the stored favorites. myFavoritesStored keeps the
 * entries not flagged for the schedule, and requestContent issues content requests whose replies
 * arrive one by one in handleElement. handleElement counts replies against the kept favorites and
 * finishes the load on the last one. A refresh sets the current items aside and merges the new
 * replies with them. The fetched lists survive recreation through the instance state, and a back
 * stack listener prunes items that were unfavorited elsewhere.
 */
package com.draratro.axnmobile.ui.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.bumptech.glide.Glide;
import com.draratro.axnmobile.R;
import com.draratro.axnmobile.SonyMobileApplication;
import com.draratro.axnmobile.adapters.TabletFeedAdapter2;
import com.draratro.axnmobile.model.AppJsonModels.FavoriteItem;
import com.draratro.axnmobile.model.GeneralContentWrapper;
import com.draratro.axnmobile.model.Thumbnails.ContentThumbnail;
import com.draratro.axnmobile.services.ContentService;
import com.draratro.axnmobile.services.ContentServiceListener;
import com.draratro.axnmobile.services.FavoriteService;
import com.draratro.axnmobile.services.FavoriteServiceListener;
import com.draratro.axnmobile.services.FeedService;
import com.draratro.axnmobile.services.FontService;
import com.draratro.axnmobile.services.HTTPService;
import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.utils.CreatedComparator;
import com.draratro.axnmobile.utils.UrlBuilder;
import com.draratro.axnmobile.utils.Utilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class FavoritesFragment extends LabeledFragment implements ContentServiceListener, FavoriteServiceListener {

    /**
     * Page key handed to HomeActivity.setCurrentPageHash each time the view is built.
     */
    public static final String normalPageHash = "favorites";
    /**
     * Bundle key for favoriteItems, written in onSaveInstanceState and read back in onCreate.
     */
    private static final String ARG_FAV_ITEMS = "fav-items";
    /**
     * Bundle key for favContentItems, written and read the same way as the key above.
     */
    private static final String ARG_FAV_CONTENT_ITEMS = "fav-content-items";
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private ContentService contentService;
    private FavoriteService favoriteService;
    /**
     * Favorites left after myFavoritesStored skips schedule entries; handleElement treats its size
     * as the number of replies that ends a load.
     */
    private HashSet<FavoriteItem> favoriteItems;
    /**
     * Content for the favorites, in arrival order or in merged order after a refresh; it is saved
     * with the instance state and rebuilt into thumbnails on restore.
     */
    private ArrayList<GeneralContentWrapper> favContentItems;
    private ProgressBar progressBar;
    private View loadingLayout;
    private TextView errorMsg;
    /**
     * Number of handleElement calls in the current load; it goes back to 0 once it equals the size
     * of favoriteItems.
     */
    private int handledElements = 0;
    /**
     * True from a pull-to-refresh until the last reply; while it is set, replies are collected
     * without touching the adapter.
     */
    private boolean isUpdate = false;
    /**
     * Snapshot taken at refresh time, which the merge edits in place so that items already shown
     * keep their relative order.
     */
    private ArrayList<GeneralContentWrapper> oldFavContentItems;

    private TabletFeedAdapter2 adapter2;
    /**
     * Set once a load completes or saved state is shown; after that onStart fetches nothing, and
     * only then does the back stack listener prune.
     */
    private boolean isInited;

    private FragmentManager.OnBackStackChangedListener backStackChangedListener;

    /**
     * Set when onCreate finds saved state, so onStart rebuilds the list from favContentItems
     * instead of fetching it; onStart clears it once used.
     */
    private boolean isRestored = false;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both collections go in as Serializable, and onCreate casts them back from the same keys.
        outState.putSerializable(ARG_FAV_ITEMS, favoriteItems);
        outState.putSerializable(ARG_FAV_CONTENT_ITEMS, favContentItems);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("FavoritesFragment lifecycle: onCreate");
        setHasOptionsMenu(true);
        // Both services get this fragment as their listener, so favorite results reach
        // myFavoritesStored and content replies reach handleElement.
        this.favoriteService = new FavoriteService(getContext(), this);
        this.contentService = new ContentService(getContext(), this);

        if (savedInstanceState != null) {
            favoriteItems = (HashSet) savedInstanceState.get(ARG_FAV_ITEMS);
            favContentItems = (ArrayList) savedInstanceState.get(ARG_FAV_CONTENT_ITEMS);
            isRestored = true;
        } else {
            favoriteItems = new HashSet<>();
            favContentItems = new ArrayList<>();
        }
        oldFavContentItems = new ArrayList<>();
        backStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Timber.d("onBackStackChanged...");
                // Prunes only when the top back stack entry is named "-1", the adapter exists and
                // the first load is done. Every item with a long id that is no longer favorited
                // for the current channel is removed.
                if (getFragmentManager() != null && getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName().equals("-1") && adapter2 != null && isInited) {
                    for (int i = 0; i < adapter2.getItemCount(); i++) {
                        ContentThumbnail item = adapter2.getItem(i);
                        if (item.getLongId() != null && !FavoriteService.isFavorited(item.getLongId(), HomeActivity.getInstance().getChannelId())) {
                            adapter2.remove(i);
                            // Step back one index, because a removal shifts the later items down.
                            // For example, removing index 2 of 5 moves the old index 3 into slot
                            // 2, which must be checked next.
                            i--;
                        }
                    }
                    // Pruning can empty the list, and the empty-state message then takes its
                    // place.
                    if (adapter2.getItemCount() == 0) {
                        showEmptyScreen();
                    }
                }
            }
        };
        // The same listener object is removed in onDestroy, so it must stay in this field.
        getFragmentManager().addOnBackStackChangedListener(backStackChangedListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, and this guard limits loading to the
        // first start.
        if (!isInited) {
            if (isRestored) {
                // adapter2 and loadingLayout already exist at this point, because onCreateView
                // runs before onStart.
                List<ContentThumbnail> tList = Utilities.generatePhoneLayoutThumbnails(SonyMobileApplication.getContext(), null, null, favContentItems, true, false, false, false, null);
                adapter2.addAll(tList);
                loadingLayout.setVisibility(View.GONE);
                isRestored = false;
                isInited = true;
            } else {
                // The fetched favorites come back through myFavoritesStored.
                FavoriteService.requestMyFavorites(getContext(), this);
            }
        }
        Timber.d("FavoritesFragment lifecycle: onStart ");
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d("FavoritesFragment lifecycle: onResume ");
        // Image loads are paused in onPause and resumed here, so they run only while the fragment
        // is in the foreground.
        Glide.with(this).resumeRequests();
    }

    @Override
    public void onPause() {
        super.onPause();
        Glide.with(this).pauseRequests();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels HTTP requests tagged with this fragment, so no replies arrive after stop.
        // isInited can still be false, and the next onStart then fetches again.
        HTTPService.getInstance(SonyMobileApplication.getContext()).cancelRequestbyTag(this);
        Timber.d("FavoritesFragment lifecycle: onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getFragmentManager().removeOnBackStackChangedListener(backStackChangedListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Timber.d("FavoritesFragment lifecycle: onCreateView");
        final View view = inflater.inflate(R.layout.fragment_favorites, container, false);

        // Without a HomeActivity instance it asks for a reload and returns the bare layout. No
        // fields, adapter or listeners are set up on that path.
        if (HomeActivity.getInstance() == null) {
            HomeActivity.reloadInstance(getActivity());
            return view;
        }
        HomeActivity.setCurrentPageHash(normalPageHash);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh keeps the shown items aside, empties the live list for the new
                // replies and flags the load as an update for handleElement.
                oldFavContentItems = new ArrayList(favContentItems);
                favContentItems.clear();
                isUpdate = true;
                FavoriteService.requestMyFavorites(getContext(), FavoritesFragment.this);
            }
        });

        loadingLayout = swipeRefreshLayout.findViewById(sony.networks.ce.R.id.loading_layout);
        errorMsg = (TextView) loadingLayout.findViewById(R.id.error_msg);
        errorMsg.setTypeface(FontService.getInstace(SonyMobileApplication.getContext()).getGothamBook());
        errorMsg.setVisibility(View.GONE);
        progressBar = (ProgressBar) loadingLayout.findViewById(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);

        recyclerView = (RecyclerView) swipeRefreshLayout.findViewById(R.id.listview_container).findViewById(R.id.full_width_list);
        recyclerView.setHasFixedSize(true);
        // No item animator, so bulk replaceAll and remove calls redraw without animation.
        recyclerView.setItemAnimator(null);

        RecyclerView.LayoutManager llm;

        // Phones get a single column, and other devices a vertical staggered grid with the column
        // count taken from resources.
        if (Utilities.isPhone(SonyMobileApplication.getContext())) {
            llm = new LinearLayoutManager(SonyMobileApplication.getContext());
        } else {
            llm = new StaggeredGridLayoutManager(
                    SonyMobileApplication.getContext().getResources().getInteger(R.integer.feed_grid_columns),
                    StaggeredGridLayoutManager.VERTICAL);
        }

        recyclerView.setLayoutManager(llm);
        // The adapter starts empty. It is filled by handleElement on a first load, by onStart on
        // restore and by replaceAll after a refresh merge.
        adapter2 = new TabletFeedAdapter2(SonyMobileApplication.getContext(), new ArrayList<ContentThumbnail>(), feed, getFragmentManager(), null, null, false, this, new CreatedComparator());
        recyclerView.swapAdapter(adapter2, false);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The first child's top minus the padding. For example, top 8 and padding 8 give
                // 0, so the list sits at its top; a negative value means it has scrolled.
                int topRowVerticalPosition =
                        (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 :
                                recyclerView.getChildAt(0).getTop() - recyclerView.getPaddingTop();
                // Pull-to-refresh is enabled only when an item is fully visible and the list is
                // scrolled to its top, so scrolling up inside the list doesn't trigger a refresh.
                swipeRefreshLayout.setEnabled(getFirstVisiblePosition() >= 0 && topRowVerticalPosition >= 0);
            }
        });
        applyDesign();
        return view;
    }

    /**
     * Returns the adapter position of the first fully visible item, or RecyclerView.NO_POSITION
     * (-1) when none is fully visible. For the staggered grid it uses the first span's value.
     */
    private int getFirstVisiblePosition() {
        int firstPos = 0;

        if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            // A null argument lets the layout manager allocate the array, with one entry per span.
            int[] values = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPositions(null);
            firstPos = values[0];
        } else if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            firstPos = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        } else {
            firstPos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }
        return firstPos;
    }

    private void applyDesign() {
        Timber.d("applyDesign: " + feed);
        swipeRefreshLayout.setBackground(new ColorDrawable(getResources().getColor(R.color.darkText)));
        HomeActivity.applyActionbarDesign(getActivity(), feed);
        HomeActivity.setActionbarTitle(HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.favorites, "favorites"), true);
    }

    private void showEmptyScreen() {
        Timber.d("Show empty screen");
        // The loading layout doubles as the empty state: the spinner is hidden, the message is
        // shown and any refresh spinner is stopped.
        loadingLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        progressBar.invalidate();
        errorMsg.setText(HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.no_favorite_contents, "no_favorite_contents"));
        errorMsg.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * An MPX favorite is requested only when the channel has an exclusive MPX feed, with one
     * request. Other types get one request for each URI in the map UrlBuilder returns.
     */
    private void requestContent() {
        for (FavoriteItem item : favoriteItems) {
            if (item.getContentType() == FeedService.ContentType.MPX) {
                if (HomeActivity.getInstance() != null && HomeActivity.getInstance().hasExclusiveMpxFeed()) {
                    String uri = UrlBuilder.getExclusiveMpxURI(HomeActivity.getInstance(), String.valueOf(item.getId()), HomeActivity.getInstance().getChannelId());
                    contentService.requestFavoriteContent(uri, true, item, true, 0L);
                }
            } else {
                Map<Long, String> uris = UrlBuilder.getContentURI(HomeActivity.getInstance(), String.valueOf(item.getId()));
                for (Long id : uris.keySet()) {
                    contentService.requestFavoriteContent(uris.get(id), false, item, true, 0L);
                }
            }
        }

    }

    @Override
    public void handleElement(final GeneralContentWrapper generalContentWrapper, ContentService.RequestType type, String s) {
        Timber.d("handleElement: " + generalContentWrapper + " " + type + " " + s);
        // A null wrapper adds nothing, but it still counts toward handledElements below, so the
        // load can finish.
        if (generalContentWrapper != null) {
            loadingLayout.setVisibility(View.GONE);
            favContentItems.add(generalContentWrapper);

            // During a refresh the adapter keeps its old items until the merge below replaces them
            // in one step.
            if (!isUpdate)
                adapter2.add(new ContentThumbnail(generalContentWrapper, FeedService.ViewType.VIEW_TYPE_L));
        }

        handledElements++;
        // Equality with the size of favoriteItems marks the last expected reply of this load.
        if (handledElements == favoriteItems.size()) {

            if (isUpdate) {

                // Merge step 1 drops old items that were not returned again. For example, old
                // [A,B,C] with replies [C,D] leaves [C].
                Iterator<GeneralContentWrapper> it = oldFavContentItems.iterator();
                while (it.hasNext()) {
                    GeneralContentWrapper o = it.next();
                    if (!favContentItems.contains(o)) {
                        Timber.d("remove on update");
                        it.remove();
                    }
                }
                for (GeneralContentWrapper o : favContentItems) {
                    if (!oldFavContentItems.contains(o)) {
                        Timber.d("add on update: " + o);
                        // Merge step 2 puts newly returned items at the front, so the example
                        // becomes [D,C].
                        oldFavContentItems.add(0, o);
                    }
                }

                // A copy, so the live list and the snapshot don't share one object before the next
                // refresh replaces the snapshot.
                favContentItems = new ArrayList<GeneralContentWrapper>(oldFavContentItems);
                List<ContentThumbnail> tList = Utilities.generatePhoneLayoutThumbnails(SonyMobileApplication.getContext(), null, null, favContentItems, true, false, false, false, null);
                adapter2.replaceAll(tList);
                isUpdate = false;
            }

            isInited = true;
            swipeRefreshLayout.setRefreshing(false);
            // The counter is reset so the next load, such as a later refresh, counts from zero.
            handledElements = 0;
        }
    }

    @Override
    public void handleAuthError() {
    }

    @Override
    public void handleFailure(FavoriteService.FavoriteAction favoriteAction, String s) {
    }

    @Override
    public void handleSuccess(FavoriteService.FavoriteAction favoriteAction, String s) {
    }

    /**
     * A failed content request shows the error in place of the spinner. The loading layout is
     * still hidden by the first item that does arrive.
     */
    @Override
    public void onNetworkError(NetworkResponse networkResponse) {
        progressBar.setVisibility(View.GONE);
        errorMsg.setText(HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.no_internet_connection, "no_internet_connection"));
        errorMsg.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // Clearing the menu leaves this page with no options items.
        menu.clear();
    }

    @Override
    public void myFavoritesStored() {
        Timber.d("favorites updated, load them...");
        // Cleared first, so favorites removed since the last fetch don't linger.
        favoriteItems.clear();
        for (FavoriteItem item : FavoriteService.getMyFavorites()) {
            Timber.d("Favorite item: " + item);
            // Entries flagged for the schedule are left out of this page.
            if (item.showInMySchedule()) {
                continue;
            } else {
                favoriteItems.add(item);
            }
        }
        // With nothing left to show, no requests are made and the empty message appears instead.
        if (favoriteItems.isEmpty()) {
            showEmptyScreen();
        } else {
            requestContent();
        }
    }
}
