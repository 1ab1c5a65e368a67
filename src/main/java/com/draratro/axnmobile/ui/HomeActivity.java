/*
 * Hosts every page of the app in one container under a toolbar, with the pages menu drawer on the
 * left and the filter drawer on the right. The loaded instance must exist before the screen is
 * built; without it the start screen is opened again. Closing the menu drawer after a choice runs
 * loadSelectedPage, then loadPage, which picks a fragment from getNextFragment and shows it with
 * changeFragment above the home page. The current activity, the toolbar views, the search item and
 * both drawers sit in static fields that fragments read through static helpers. pageDepth,
 * together with the back-stack count, tells a menu page apart from its sub pages.
 */
package com.draratro.axnmobile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.axnmobile.R;
import com.draratro.axnmobile.adapters.ScheduleAdapter;
import com.draratro.axnmobile.model.AppJsonModels.AdvertisingSpace;
import com.draratro.axnmobile.model.AppJsonModels.BasePage;
import com.draratro.axnmobile.model.AppJsonModels.BasicDesign;
import com.draratro.axnmobile.model.AppJsonModels.ContentPage;
import com.draratro.axnmobile.model.AppJsonModels.Feed;
import com.draratro.axnmobile.model.AppJsonModels.Image;
import com.draratro.axnmobile.model.AppJsonModels.Instance;
import com.draratro.axnmobile.model.AppJsonModels.ScheduleItem;
import com.draratro.axnmobile.model.AppJsonModels.VideoCollectionPage;
import com.draratro.axnmobile.model.ContentJsonModels.FeedMeta;
import com.draratro.axnmobile.model.GeneralContentWrapper;
import com.draratro.axnmobile.services.CastVideoService;
import com.draratro.axnmobile.services.FeedService;
import com.draratro.axnmobile.services.RegistrationIntentService;
import com.draratro.axnmobile.services.SharedPreferencesManager;
import com.draratro.axnmobile.services.VideoPlaylistService;
import com.draratro.axnmobile.services.sptApi.SptAnalytics;
import com.draratro.axnmobile.services.sptApi.requests.SPTInstallationRequest;
import com.draratro.axnmobile.ui.fragments.AboutFragment;
import com.draratro.axnmobile.ui.fragments.AlphabeticalFeedFragment;
import com.draratro.axnmobile.ui.fragments.ContentSubpageFragment;
import com.draratro.axnmobile.ui.fragments.FAQFragment;
import com.draratro.axnmobile.ui.fragments.FavoritesFragment;
import com.draratro.axnmobile.ui.fragments.FeedFragment;
import com.draratro.axnmobile.ui.fragments.FilterDrawerFragment;
import com.draratro.axnmobile.ui.fragments.HomeFragment;
import com.draratro.axnmobile.ui.fragments.NavigationDrawerFragment;
import com.draratro.axnmobile.ui.fragments.PhoneVideoCollectionFragment;
import com.draratro.axnmobile.ui.fragments.PreferencesFragment;
import com.draratro.axnmobile.ui.fragments.ScheduleFragment;
import com.draratro.axnmobile.ui.fragments.SchedulePageFragment;
import com.draratro.axnmobile.ui.fragments.ThreeBlockFragment;
import com.draratro.axnmobile.ui.fragments.TwoModeContentSubpageFragment;
import com.draratro.axnmobile.ui.util.DeviceDetailsUtil;
import com.draratro.axnmobile.ui.util.NavigationInterceptor;
import com.draratro.axnmobile.ui.videoplayer.VideoPlayerActivity;
import com.draratro.axnmobile.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * The main screen: a toolbar, the page container and two drawers, the pages menu on the left and
 * the filters on the right. The loaded instance and the action-bar parts are kept statically, as
 * the fragments reach them through static calls.
 */
public class HomeActivity extends BaseActivity {

    /**
     * Back-stack name of the settings page, which PreferencesFragment listens for.
     */
    private static final int SETTINGS_POSITION = -2;

    /**
     * Null until the start screen sets it; onCreate and reloadInstance treat null as "not loaded".
     */
    private static Instance instance;
    /**
     * A refreshed instance kept aside until switchInstance makes it the live one.
     */
    private static Instance newInstance;
    /**
     * The live HomeActivity, whose fragment manager changeFragment and moveToPage use; it is set
     * only after the instance check in onCreate passes.
     */
    private static HomeActivity current;
    /**
     * These views are looked up again in each onCreate, so the static helpers always act on the
     * views of the last created screen.
     */
    private static Toolbar toolbar;
    private static TextView actionbarTitle;
    private static ImageView actionbarLogo;
    /**
     * Filled in onPrepareOptionsMenu and null while no fragment has put the search action in the
     * menu.
     */
    private static MenuItem searchItem;
    private static SearchView searchView;
    private static View filterDone;
    private static NavigationDrawerFragment navigationDrawerFragment;
    private static FilterDrawerFragment filterDrawerFragment;
    private static String currentPageHash;
    /**
     * Kept here for the fragments to read back through getCurrentScrollState.
     */
    private static int currentScrollState;
    private static boolean userSearched;
    /**
     * Back-stack depth of the page chosen last from the menu; deeper entries are its sub pages.
     */
    private static int pageDepth;

    /**
     * Kept per activity, unlike the static fields; onBackPressed asks it before the normal back
     * handling.
     */
    private NavigationInterceptor navigationInterceptor;

    /**
     * Checks for the instance first, then builds the toolbar, the two drawers and their listeners,
     * and on a fresh start also shows the home page and sends the analytics calls.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The return matters: the rest of onCreate reads instance, and no views or static fields
        // are set for this screen before the start screen replaces it.
        if (instance == null) {
            reloadInstance(this);
            return;
        }
        current = this;
        setContentView(R.layout.activity_home);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        actionbarTitle = (TextView) findViewById(R.id.toolbar_title);
        actionbarLogo = (ImageView) findViewById(R.id.toolbar_logo);
        filterDone = findViewById(R.id.filter_done);
        // true applies the checked filters; the back key closes the same drawer with false, which
        // discards them.
        filterDone.setOnClickListener(v -> filterDrawerFragment.closeDrawer(true));
        setSupportActionBar(toolbar);
        // The title is drawn in the toolbar's own TextView, so the built-in title is turned off to
        // avoid showing it twice.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.menu);
        toolbar.setNavigationOnClickListener(v -> {
            if (navigationDrawerFragment.isDrawerOpen()) {
                navigationDrawerFragment.closeDrawer();
            } else {
                navigationDrawerFragment.openDrawer();
            }
        });

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        FragmentManager fm = getSupportFragmentManager();
        navigationDrawerFragment = (NavigationDrawerFragment) fm.findFragmentById(R.id.navigation_drawer);
        navigationDrawerFragment.setUp(R.id.navigation_drawer, drawerLayout);
        filterDrawerFragment = (FilterDrawerFragment) fm.findFragmentById(R.id.filter_drawer);
        filterDrawerFragment.setUp(findViewById(R.id.filter_drawer), drawerLayout);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                // Closing the filter drawer leaves the menu icon and the page as they are, so the
                // method returns early.
                if (drawerView.getId() == R.id.filter_drawer) {
                    filterDrawerFragment.onClosed();
                    return;
                }
                // Undoes the close icon set in onDrawerOpened.
                changeHomeIcon(getResources().getDrawable(R.drawable.menu));
                // A new choice loads its page; choosing the shown page again reloads it.
                if (navigationDrawerFragment.isLoadOnClose() || navigationDrawerFragment.isUpdateOnClose()) {
                    // Both flags are cleared before loading, so a later close without a new choice
                    // does not load the page again.
                    navigationDrawerFragment.setLoadOnClose(false);
                    navigationDrawerFragment.setUpdateOnClose(false);
                    loadSelectedPage();
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                if (drawerView.getId() == R.id.navigation_drawer) {
                    changeHomeIcon(getResources().getDrawable(R.drawable.close));
                }
            }
        });
        // Lowers pageDepth when entries are popped below it and never raises it. For example, with
        // pageDepth 1 and the back stack popped to 0, pageDepth becomes 0, so isOnSubPage(0) stays
        // false.
        fm.addOnBackStackChangedListener(() -> pageDepth = Math.min(pageDepth, fm.getBackStackEntryCount()));

        // On a restore the fragment manager brings back the container and the back stack itself,
        // so the home page, the intent extras and the analytics run only on a fresh start.
        if (savedInstanceState == null) {
            pageDepth = 0;
            // commitNow puts the home fragment in place at once, so any page opened from the
            // intent extras just after this is placed above it.
            fm.beginTransaction().replace(R.id.container, getNextFragment(instance.getHomeFeed(), 0)).commitNow();
            openExtras(getIntent());
            // Analytics: the installation (its id is kept on the first start) and the session are
            // sent, and the calls kept while the analytics API could not be reached are sent again.
            DeviceDetailsUtil.getDeviceData((deviceInfo, error) -> SptAnalytics.sendInstallation(new SPTInstallationRequest(
                    SharedPreferencesManager.getInstallationId(), deviceInfo.manufacturer, deviceInfo.model)));
            SptAnalytics.startSession();
            SptAnalytics.manageStoredSessions();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A running screen that receives a new intent opens its extras the same way onCreate does.
        openExtras(intent);
    }

    /**
     * A push notification hands on the hash of the page to open, a schedule alarm the programme
     * to show.
     */
    private void openExtras(Intent intent) {
        if (intent.hasExtra("pageLink")) {
            moveToPage(String.valueOf(intent.getSerializableExtra("pageLink")));
        }
        if (intent.hasExtra("schedule-item")) {
            ScheduleItem item = (ScheduleItem) intent.getSerializableExtra("schedule-item");
            // Opens the programme's details through the schedule adapter, using the instance's
            // schedule page.
            ScheduleAdapter.moveToDetails(this, item, instance.getSchedulePage(), item.getTitle(), true,
                    getSupportFragmentManager());
        }
    }

    @Override
    protected void onDestroy() {
        // A newer HomeActivity may already have set current, for example after reloadInstance, so
        // the field is cleared only when it still points at this one.
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        // The fragments inflate the search menu; its items are kept for the static helpers.
        searchItem = menu.findItem(R.id.action_search);
        searchView = searchItem == null ? null : (SearchView) searchItem.getActionView();
        return result;
    }

    @Override
    public void onBackPressed() {
        // Back closes the menu drawer first, then the filter drawer, discarding its checks, then
        // lets the interceptor step back; only after that does the default pop the back stack or
        // close the screen.
        if (navigationDrawerFragment.isDrawerOpen()) {
            navigationDrawerFragment.closeDrawer();
        } else if (filterDrawerFragment.isDrawerOpen()) {
            filterDrawerFragment.closeDrawer(false);
        } else if (navigationInterceptor != null && navigationInterceptor.canGoBack()) {
            navigationInterceptor.backPressed();
        } else {
            super.onBackPressed();
        }
    }

    public void setNavigationInterceptor(NavigationInterceptor navigationInterceptor) {
        this.navigationInterceptor = navigationInterceptor;
    }

    /**
     * Loads the page chosen in the menu: a sub position picks among the page's published sub
     * menus.
     */
    private void loadSelectedPage() {
        int position = navigationDrawerFragment.getCurrentSelectedPosition();
        int subPosition = navigationDrawerFragment.getCurrentSelectedSubPosition();
        BasePage page = instance.getPages().get(position);
        // A negative sub position means the top-level page itself. Otherwise it counts only
        // published sub menus: with sub menus [A unpublished, B, C] and sub position 1, C is
        // loaded.
        if (subPosition >= 0) {
            List<BasePage> published = new ArrayList<>();
            for (BasePage subPage : page.submenus) {
                if (subPage.isPublished()) {
                    published.add(subPage);
                }
            }
            page = published.get(subPosition);
        }
        loadPage(page, position);
    }

    /**
     * Shows a page of the menu on top of the home page, which stays below it on the back stack.
     */
    private void loadPage(BasePage page, int position) {
        FragmentManager fm = getSupportFragmentManager();
        // Pops every entry, so the chosen page lands directly above the home page, whose first
        // fragment was added without a back-stack entry.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // A home-feed page replaces the container without an entry, so back leaves the app rather
        // than returning to a menu page.
        if (page.getType() == BasePage.PageType.HOMEFEED) {
            fm.beginTransaction().replace(R.id.container, getNextFragment(page, 0)).commit();
            pageDepth = 0;
        } else {
            // Settings are named -2 so they never match a menu position, which is an index of 0 or
            // more; Favorites uses -1 for the same reason.
            int name = page.getType() == BasePage.PageType.SETTINGS ? SETTINGS_POSITION : position;
            changeFragment(getNextFragment(page, name), name);
            // The single entry just added is the menu page; any entry above it counts as a sub
            // page.
            pageDepth = 1;
        }
    }

    public static Instance getInstance() {
        return instance;
    }

    public static void setInstance(Instance instance) {
        HomeActivity.instance = instance;
    }

    public static Instance getNewInstance() {
        return newInstance;
    }

    public static void setNewInstance(Instance newInstance) {
        HomeActivity.newInstance = newInstance;
    }

    /**
     * Replaces the instance with the refreshed one, with its push topic and filters.
     */
    public static void switchInstance(Context context) {
        if (newInstance == null) {
            return;
        }
        // The push topic changes only when both instances exist and their topic ids differ. On the
        // first switch, with instance still null, no subscription is touched here.
        if (instance != null && !instance.getTopicID().equals(newInstance.getTopicID())) {
            RegistrationIntentService.unsubscribeTopic(context, instance.getTopicID());
            RegistrationIntentService.subscribeTopic(newInstance.getTopicID());
        }
        instance = newInstance;
        newInstance = null;
        // Stored filters are dropped on every switch, whether or not the topic changed.
        SharedPreferencesManager.dropAllStoredFilter(context);
    }

    /**
     * Without an instance, e.g. after the process was restarted, the start screen loads it again.
     */
    public static void reloadInstance(Activity activity) {
        Timber.d("No instance, reloading");
        Intent intent = new Intent(activity, SplashActivity.class);
        // The start screen begins a new task and clears the old one, and finish removes this
        // screen as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * The server's translation of key, else the string resource.
     */
    public static String getTranslation(Context context, int resId, String key) {
        if (instance != null) {
            return instance.getTranslation(context, resId, key);
        }
        // With no instance and a resId of 0 the result is an empty string.
        return resId != 0 ? context.getString(resId) : "";
    }

    /**
     * Maps each page type to the fragment made for it.
     */
    public static Fragment getNextFragment(BasePage page, int position) {
        // The bundle is filled for every type, but a home feed returns early with
        // HomeFragment.newInstance and never gets these arguments.
        Bundle args = new Bundle();
        args.putSerializable("menu_element", page);
        args.putInt("position", position);
        Fragment fragment;
        switch (page.getType()) {
            case HOMEFEED:
                return HomeFragment.newInstance(page);
            case THREEBLOCK:
                fragment = ThreeBlockFragment.newInstance();
                // Three-block pages show the newest content first, filtered by the page's include
                // and exclude tags; the cast means these pages must be Feeds.
                args.putSerializable("meta", new FeedMeta(FeedService.SortBy.CREATED, "DESC",
                        page.getTagInclude(), page.getTagExclude(), (Feed) page));
                break;
            case SHOWLIST:
            case TV_SHOW:
                // Show lists and TV-show pages share an alphabetical feed sorted by title,
                // ascending.
                fragment = new AlphabeticalFeedFragment();
                args.putSerializable("meta", new FeedMeta(FeedService.SortBy.TITLE, "ASC",
                        page.getTagInclude(), page.getTagExclude(), (Feed) page));
                break;
            case VIDEO_COLLECTIONS:
                fragment = new PhoneVideoCollectionFragment();
                break;
            case SCHEDULE:
                fragment = new ScheduleFragment();
                break;
            case ABOUT:
                fragment = new AboutFragment();
                break;
            case FAQ:
                fragment = new FAQFragment();
                break;
            case SETTINGS:
                fragment = new PreferencesFragment();
                // The settings page has no design of its own; it takes the home feed's, as in
                // SettingsHelperActivity.
                args.putSerializable("menu_element", instance.getHomeFeed());
                break;
            case CONTENT:
            case VIDEO_COLLECTION:
                // The content comes from a ContentPage, or otherwise from the page cast to
                // VideoCollectionPage.
                GeneralContentWrapper item = page instanceof ContentPage
                        ? ((ContentPage) page).getItem() : ((VideoCollectionPage) page).getItem();
                args.putSerializable("content", item);
                args.putString("title", page.getTitle());
                args.putSerializable("adcontent", ((AdvertisingSpace) page).getPublicAdContents());
                if (item.getContentType() == FeedService.ContentType.VIDEO_COLLECTION) {
                    // The collection is added only for video-collection content.
                    args.putSerializable("collection", item.getVideoCollection());
                }
                // Movies and series get ContentSubpageFragment; every other content type gets the
                // two-mode fragment.
                if (item.getContentType() == FeedService.ContentType.MOVIE
                        || item.getContentType() == FeedService.ContentType.SERIES) {
                    fragment = new ContentSubpageFragment();
                } else {
                    fragment = new TwoModeContentSubpageFragment();
                }
                break;
            default:
                // Any type not listed above falls back to a plain feed, newest first, with the
                // page's tags.
                fragment = new FeedFragment();
                args.putSerializable("meta", new FeedMeta(FeedService.SortBy.CREATED, "DESC",
                        page.getTagInclude(), page.getTagExclude(), (Feed) page));
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the fragment in the container; the back-stack entry is named with the menu position,
     * which the pages compare with their own.
     */
    public static void changeFragment(Fragment fragment, int position) {
        // Works through current, so it needs a HomeActivity that got past the instance check;
        // commit runs the change later, not at once.
        current.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(String.valueOf(position))
                .commit();
    }

    public static void moveToPage(String pageHash) {
        // Two hashes are not pages of the instance: My Schedule opens through the menu drawer, and
        // Favorites opens above the current page with the home feed's design and position -1.
        if (SchedulePageFragment.mySchedulePageHash.equals(pageHash)) {
            navigationDrawerFragment.moveToMySchedule(null);
            return;
        }
        if (FavoritesFragment.normalPageHash.equals(pageHash)) {
            FavoritesFragment favorites = new FavoritesFragment();
            Bundle args = new Bundle();
            args.putSerializable("menu_element", instance.getHomeFeed());
            favorites.setArguments(args);
            changeFragment(favorites, -1);
            return;
        }
        BasePage page = instance.getPagebyHash(pageHash);
        int position = instance.getPages().indexOf(page);
        // An unknown hash, or a page that is not in the top-level list, for example a sub menu, is
        // logged and ignored.
        if (page == null || position < 0) {
            Timber.d("No page for hash " + pageHash);
            return;
        }
        // Both selection setters of the drawer are called before the page loads, so the menu shows
        // the page that is opened.
        navigationDrawerFragment.setCurrentSelectedPosition(position);
        navigationDrawerFragment.setmCurrentSelectedPosition(position);
        current.loadPage(page, position);
    }

    public static boolean isOnSubPage(int backStackEntryCount) {
        // True for entries deeper than the menu page. With pageDepth 1, a count of 2 gives true
        // and a count of 1 gives false.
        return backStackEntryCount > pageDepth;
    }

    public static boolean isUserSearched() {
        return userSearched;
    }

    public static void setIsUserSearched(boolean searched) {
        userSearched = searched;
    }

    public static void setCurrentPageHash(String pageHash) {
        currentPageHash = pageHash;
    }

    public static void setCurrentScrollState(int scrollState) {
        currentScrollState = scrollState;
    }

    public static int getCurrentScrollState() {
        return currentScrollState;
    }

    public static void applyActionbarDesign(FragmentActivity activity, BasicDesign design) {
        // The short form shows the logo and no title.
        applyActionbarDesign(activity, design, null, true);
    }

    /**
     * Colours the action bar from the design and shows the title, or the instance's logo in its
     * place when showLogo is set.
     */
    public static void applyActionbarDesign(FragmentActivity activity, BasicDesign design, String title, boolean showLogo) {
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (design == null || actionBar == null) {
            return;
        }
        actionBar.setBackgroundDrawable(new ColorDrawable(design.getMainColor()));
        // Only the live HomeActivity has the custom title and logo views, so any other activity
        // gets just the colour and, when no logo is wanted, the standard title.
        if (activity != current) {
            if (!showLogo) {
                actionBar.setTitle(title);
            }
            return;
        }
        actionbarTitle.setTextColor(design.getTxtColor());
        // The title is visible only when the logo is not.
        setActionbarTitle(title, !showLogo);
        Image logo = instance.getActionBarLogo();
        // The logo shows only when it is wanted and the instance has one; Picasso loads it from
        // its URL into the toolbar.
        actionbarLogo.setVisibility(showLogo && logo != null ? View.VISIBLE : View.GONE);
        if (showLogo && logo != null) {
            Utilities.getSharedPicasso(activity).load(logo.getUrl()).into(actionbarLogo);
        }
    }

    public static void setActionbarTitle(String title, boolean visible) {
        // Acts on the title view of the last created screen.
        actionbarTitle.setText(title);
        actionbarTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static TextView getActionbarTitle() {
        return actionbarTitle;
    }

    public static Toolbar getToolbar() {
        return toolbar;
    }

    public static void changeHomeIcon(Drawable icon) {
        toolbar.setNavigationIcon(icon);
    }

    public static SearchView getSearchView() {
        return searchView;
    }

    public static MenuItem getSearchItem() {
        return searchItem;
    }

    public static void showActionbarSearchView() {
        // Both calls do nothing while no search item is in the menu.
        if (searchItem != null) {
            searchItem.expandActionView();
        }
    }

    public static void hideActionbarSearchView() {
        if (searchItem != null) {
            searchItem.collapseActionView();
        }
    }

    public static void cleanActionbarSearchView() {
        if (searchView != null) {
            // false sets the empty query without submitting it.
            searchView.setQuery("", false);
        }
    }

    /**
     * While the filter drawer is open, the action bar shows the button that applies the checked
     * filters; closing the drawer any other way discards them.
     */
    public static void showActionbarFilter() {
        filterDone.setVisibility(View.VISIBLE);
    }

    public static void hideActionbarFilter() {
        filterDone.setVisibility(View.GONE);
    }

    public static FilterDrawerFragment getFilterDrawerFragment() {
        return filterDrawerFragment;
    }

    public static NavigationDrawerFragment getNavigationDrawerFragment() {
        return navigationDrawerFragment;
    }

    public static void startVideoPlayback(Context context, GeneralContentWrapper item) {
        // A single item plays as a one-entry playlist.
        List<GeneralContentWrapper> playlist = new ArrayList<>();
        playlist.add(item);
        startVideoPlayback(context, item, playlist);
    }

    /**
     * Plays item with the others of the list as its playlist: on the cast device when one is
     * connected, else in the player.
     */
    public static void startVideoPlayback(Context context, GeneralContentWrapper item, List<GeneralContentWrapper> playlist) {
        // The playlist is reset and filled from the list, the item is appended if missing, and
        // playback seeks to the item's index. For example, list [A, B] with item C gives [A, B, C]
        // and seeks to 2.
        VideoPlaylistService playlistService = VideoPlaylistService.getInstance().resetPlaylist();
        playlistService.addAllVideo(playlist);
        if (!playlist.contains(item)) {
            playlistService.addVideo(item);
        }
        playlistService.seekTo(playlistService.getAllVideo().indexOf(item));

        CastVideoService castVideoService = CastVideoService.getInstance(context);
        // A connected cast device receives only the item; the local player starts with the item as
        // its "content" extra.
        if (castVideoService.isCastConnected()) {
            castVideoService.sendMediaToCast(item);
        } else {
            Intent intent = new Intent(context, VideoPlayerActivity.class);
            intent.putExtra("content", item);
            if (!(context instanceof Activity)) {
                // Android needs a new task to start an activity from a context that is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
