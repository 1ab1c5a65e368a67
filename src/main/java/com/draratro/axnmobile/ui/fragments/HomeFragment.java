/*
 * Builds the home screen: an auto-advancing horizontal offers carousel above a tabbed ViewPager of
 * feed pages. onCreateView wires the adapters, snapping and listeners. onResume starts the
 * five-second carousel timer and registers this fragment as the activity's back-navigation
 * interceptor, and onPause undoes both. pagerHistory is a stack of visited feed pages with the
 * current one first; onPageSelected feeds it, and canGoBack and backPressed consume it, so the
 * back key steps through earlier tabs before leaving the screen. Tapping an offer asks
 * ContentService for its content, and the reply arrives in handleElement, which opens it.
 */
package com.draratro.axnmobile.ui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.NetworkResponse;
import com.draratro.axnmobile.R;
import com.draratro.axnmobile.SonyMobileApplication;
import com.draratro.axnmobile.adapters.FeedAdapter;
import com.draratro.axnmobile.adapters.FeedPagerAdapter;
import com.draratro.axnmobile.adapters.HomeOffersAdapter;
import com.draratro.axnmobile.model.AppJsonModels.BasePage;
import com.draratro.axnmobile.model.AppJsonModels.CarouselItem;
import com.draratro.axnmobile.model.AppJsonModels.HomeFeedPage;
import com.draratro.axnmobile.model.GeneralContentWrapper;
import com.draratro.axnmobile.services.AnalyticsService;
import com.draratro.axnmobile.services.ContentService;
import com.draratro.axnmobile.services.ContentServiceListener;
import com.draratro.axnmobile.services.ParamWrapper;
import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.ui.util.LinePagerIndicatorDecoration;
import com.draratro.axnmobile.ui.util.NavigationInterceptor;
import com.draratro.axnmobile.utils.UrlBuilder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * This class is responsible for handling drupal pages of the type
 * designs.HomeFeedPage
 */

public class HomeFragment extends Fragment implements HomeOffersAdapter.OnPageSelectedListener, ContentServiceListener, NavigationInterceptor  {

    /**
     * Passed to HomeActivity.setCurrentPageHash each time the view is created.
     */
    public final static String pageHash = "home";
    @BindView(R.id.offersPager)
    RecyclerView mOffersPager;
    @BindView(R.id.feedPager)
    ViewPager mFeedPager;

    @BindView(R.id.tabs)
    TabLayout mTabLayout;

    /**
     * Kept so onDestroy can remove exactly the instance registered in onCreate.
     */
    private FragmentManager.OnBackStackChangedListener backStackChangedListener;
    /**
     * Taken from HomeActivity in onCreate rather than from the arguments; null when no
     * HomeActivity instance exists.
     */
    private HomeFeedPage mDesign;
    private int menuPosition;
    private FeedPagerAdapter mFeedPagerAdapter;
    private ContentService mContentService;
    /**
     * Holds the carousel timer subscription; clear() cancels it but leaves the container usable
     * for the next add.
     */
    private CompositeDisposable pagerDispoasable = new CompositeDisposable();
    private LinearLayoutManager mOffersLayoutManager;
    private PagerSnapHelper mSnapHelper;
    /**
     * Stack of visited feed page indexes with the current page at the head; it outlives
     * onDestroyView, so a recreated view can restore the page.
     */
    private LinkedList<Integer> pagerHistory = new LinkedList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContentService = new ContentService(getContext(), this);
        // Arguments built by newInstance carry no "position" key, so getInt falls back to 0 for
        // them.
        menuPosition = getArguments().getInt("position");
        mDesign = HomeActivity.getInstance() != null ? HomeActivity.getInstance().getHomeFeed() : null;
        backStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                Timber.d("onBackStackChanged...");
                FragmentManager manager = getFragmentManager();
                int topPosition = 0;
                if (manager != null) {
                    int counter = manager.getBackStackEntryCount();
                    Timber.d("entrycount: " + counter);
                    if (counter > 0) {
                        // Back stack entry names must be integer strings, because parseInt throws
                        // on any other name; with an empty back stack the top position stays 0.
                        topPosition = Integer.parseInt(manager.getBackStackEntryAt(counter - 1).getName());
                    }
                    Timber.d("backstack top position: " + topPosition);
                    // Re-applies the home action bar only when the entry now on top belongs to
                    // this menu slot.
                    if (topPosition == menuPosition) {
                        HomeActivity.applyActionbarDesign(getActivity(), mDesign);

                    }

                }

            }
        };
        getFragmentManager().addOnBackStackChangedListener(backStackChangedListener);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        HomeActivity.setCurrentPageHash(pageHash);
        View result = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.bind(this, result);
        // Without a HomeActivity instance the activity is reloaded and the bare layout is returned
        // with no adapters attached.
        if (HomeActivity.getInstance() == null) {
            HomeActivity.reloadInstance(getActivity());
            return result;
        }
        HomeFeedPage menuElement = (HomeFeedPage) getArguments().get("menu_element");

        if (mDesign != null) {
            HomeActivity.applyActionbarDesign(getActivity(), mDesign, "", true);
        }



        mFeedPagerAdapter = new FeedPagerAdapter(getFragmentManager(), HomeActivity.getInstance());


        mOffersPager.setHasFixedSize(true);
        mOffersPager.setItemViewCacheSize(5);
        mOffersPager.setAdapter(new HomeOffersAdapter(getActivity(), HomeActivity.getInstance(), this));
        mOffersLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mOffersPager.setLayoutManager(mOffersLayoutManager);
        // Snapping makes each fling settle on one whole offer, so
        // findFirstCompletelyVisibleItemPosition in the timer normally names the offer being
        // shown.
        mSnapHelper = new PagerSnapHelper();
        mSnapHelper.attachToRecyclerView(mOffersPager);

        mOffersPager.addItemDecoration(new LinePagerIndicatorDecoration());
        // The page listener is attached before the adapter is set and before the restoring
        // setCurrentItem below, so that call can reach onPageSelected.
        mFeedPager.addOnPageChangeListener(onPageChangeListener);

        mFeedPager.setAdapter(mFeedPagerAdapter);
        // Keeps one feed page alive on each side of the current one.
        mFeedPager.setOffscreenPageLimit(1);
        // The pager does not save or restore its own state with the view hierarchy; the selected
        // page is restored from pagerHistory instead.
        mFeedPager.setSaveFromParentEnabled(false);


        // On view recreation, reselect the saved head and keep it in place. onPageSelected, if it
        // fires, keeps it as head, e.g. [2,0] select 2, pop 2, push 2 → [2,0].
        if (!pagerHistory.isEmpty() && mFeedPager != null) {
            mFeedPager.setCurrentItem(pagerHistory.peek());
        } else {
            // First creation seeds the stack with the initial page, e.g. [0].
            pagerHistory.push(mFeedPager.getCurrentItem());
        }
        mTabLayout.setupWithViewPager(mFeedPager);
        mTabLayout.setSelectedTabIndicatorColor(getContext().getColor(R.color.primaryColor));
        mTabLayout.addOnTabSelectedListener(onTabSelectedListener);
        mOffersPager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                // Dragging cancels the timer so it does not scroll against the user. Reaching
                // idle, including after an automatic scroll, restarts it with a fresh five-second
                // delay.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (pagerDispoasable != null) {
                        pagerDispoasable.clear();
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    initCarouselSwitching();
                }
            }
        });
        return result;
    }


    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Collapses a repeated selection of the head page and otherwise pushes the new page
            // above the old head. E.g. from [0], selecting 3 pops 0, pushes 0 and pushes 3, giving
            // [3,0]; selecting 3 again leaves [3,0]. An empty stack is treated as if page 0 were
            // the head.
            int previousPosition;
            if (pagerHistory.isEmpty()) {
                previousPosition = 0;
            } else {
                previousPosition = pagerHistory.pop();

            }
            if (previousPosition == position) {
                pagerHistory.push(position);
            } else {
                pagerHistory.push(previousPosition);
                pagerHistory.push(position);
            }

            // Only the selected page contributes options menu items.
            invalidateFragmentMenus(position);
            // A ThreeBlockFragment page has its onResume run again each time it becomes the
            // selected page.
            if (((FeedPagerAdapter) mFeedPager.getAdapter()).getPage(position) instanceof ThreeBlockFragment) {
                ((FeedPagerAdapter) mFeedPager.getAdapter()).getPage(position).onResume();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Logs the tab with the home page hash, the tab text and the type of the feed item at
            // the same index as the tab.
            AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "selected_swipe_item",
                    new ParamWrapper("id", mDesign.getPageHash()),
                    new ParamWrapper("title", String.valueOf(tab.getText())),
                    new ParamWrapper("type", mFeedPagerAdapter.getItems().get(tab.getPosition()).getType().name()));
            AnalyticsService.setScreenName(SonyMobileApplication.getContext(), getActivity(), mDesign.getType().name());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Enables the options menu on the page at position and disables it on every other created
     * page, then asks the activity to rebuild its menu. Pages not yet created (null) are skipped,
     * and position -1 disables all of them.
     */
    private void invalidateFragmentMenus(int position) {
        for (int i = 0; i < mFeedPager.getAdapter().getCount(); i++) {
            Fragment page = ((FeedPagerAdapter) mFeedPager.getAdapter()).getPage(i);
            if (page != null) {
                page.setHasOptionsMenu(i == position);
            }
        }
        getActivity().invalidateOptionsMenu();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passes -1 so no feed page keeps a menu once the view is gone.
        invalidateFragmentMenus(-1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The timer and the interceptor are paired with onPause, so they run only while this
        // fragment is resumed.
        initCarouselSwitching();
        addNavigationInterceptor();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pagerDispoasable != null) {
            pagerDispoasable.clear();
        }
        removeNavigationInterceptor();
        Timber.d("Pager disposed");
    }

    @Override
    public void onNetworkError(NetworkResponse response) {

    }

    /**
     * A failed cast or a null activity is logged instead of thrown; removeNavigationInterceptor
     * handles failures the same way.
     */
    private void addNavigationInterceptor() {
        try {
            ((HomeActivity) getActivity()).setNavigationInterceptor(this);
        } catch (Exception ex) {
            Timber.d(ex);
        }
    }

    private void removeNavigationInterceptor() {
        try {
            ((HomeActivity) getActivity()).setNavigationInterceptor(null);
        } catch (Exception ex) {
            Timber.d(ex);
        }
    }

    private void initCarouselSwitching() {


        // With no offers, no timer is started.
        if (mOffersPager.getAdapter().getItemCount() == 0) {
            return;
        }
        // Clearing first keeps at most one timer running, since both onResume and the idle scroll
        // state call here.
        if (pagerDispoasable != null) {
            pagerDispoasable.clear();
        }


        // Advance the offers carousel every 5 seconds, wrapping to the first item
        pagerDispoasable.add(Observable.interval(5, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(time -> {
                    // If no item is completely visible the call returns -1, so target becomes 0.
                    // E.g. with 4 offers and item 3 shown, target 4 wraps to 0.
                    int target = mOffersLayoutManager.findFirstCompletelyVisibleItemPosition() + 1;
                    if (target >= mOffersPager.getAdapter().getItemCount()) {
                        target = 0;
                    }
                    Timber.d("Pager animate to: %d", target);
                    mOffersPager.smoothScrollToPosition(target);

                }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            // Removes the listener registered in onCreate so it does not outlive the fragment.
            manager.removeOnBackStackChangedListener(backStackChangedListener);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void offerContentSelected(CarouselItem carouselItem) {
        // The response comes back asynchronously through handleElement.
        mContentService.requestContent(HomeActivity.getInstance(),
                UrlBuilder.getContentURI(HomeActivity.getInstance(), String.valueOf(carouselItem.getContentID()), carouselItem.getChannelID()),
                false, false, carouselItem.getChannelID()
        );
    }

    @Override
    public void handleElement(GeneralContentWrapper elementWrapper, ContentService.RequestType requestType, String errorMsg) {

        // Opens the content whether or not errorMsg is set; requestType is not consulted.
        FeedAdapter.moveToDrupalContent(getContext(), elementWrapper, mDesign, true, getFragmentManager());
    }

    @Override
    public boolean canGoBack() {
        // Intercepts back only while a HomeFragment occupies the container. It drops the current
        // head and reports whether an earlier page remains, popping even when it returns false.
        // E.g. from [2,0] it leaves [0] and returns true; backPressed then pops 0 and selects it,
        // and onPageSelected pushes 0 back, giving [0]. From [0] it empties the stack and returns
        // false.
        boolean frameIsHome = (getActivity().getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        if (!frameIsHome) return false;
        if (!pagerHistory.isEmpty()) pagerHistory.pop();
        return pagerHistory.size() >= 1;
    }

    @Override
    public void backPressed() {
        // Relies on canGoBack having left at least one entry, because pop on an empty LinkedList
        // throws NoSuchElementException.
        mFeedPager.setCurrentItem(pagerHistory.pop());
    }


    public static HomeFragment newInstance(BasePage page) {
        Bundle bundle = new Bundle();
        // Stored under the key that onCreateView reads back.
        bundle.putSerializable("menu_element", page);
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

}
