/*
 * Shows one page of a TV schedule: either the programmes of one channel for one day, or the user's
 * favourite programmes ("my schedule") across all channels. The host's arguments fix the mode and,
 * in day mode, the day offset and channel list; onCreateView builds the views, works out the date,
 * and either reuses items restored from saved state or calls requestContent. ScheduleService
 * answers through scheduleServiceCallback, which stores the items in rawItems, and initList turns
 * them into a ScheduleAdapter. A floating button opens a channel sheet, and picking a channel
 * re-runs the request through selectChannel. In favourite mode the results of every channel are
 * cached in favorites, and isInitied decides whether that cache is used or all channels are
 * requested again.
 */
package com.draratro.axnmobile.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.gordonwong.materialsheetfab.MaterialSheetFab;
import com.draratro.axnmobile.R;
import com.draratro.axnmobile.SonyMobileApplication;
import com.draratro.axnmobile.adapters.ScheduleAdapter;
import com.draratro.axnmobile.model.AppJsonModels.BasicDesign;
import com.draratro.axnmobile.model.AppJsonModels.Channel;
import com.draratro.axnmobile.model.AppJsonModels.ScheduleItem;
import com.draratro.axnmobile.model.AppJsonModels.ScheduleSeparator;
import com.draratro.axnmobile.services.AnalyticsService;
import com.draratro.axnmobile.services.FavoriteService;
import com.draratro.axnmobile.services.FavoriteServiceListener;
import com.draratro.axnmobile.services.FontService;
import com.draratro.axnmobile.services.ParamWrapper;
import com.draratro.axnmobile.services.ScheduleService;
import com.draratro.axnmobile.services.ScheduleServiceListener;
import com.draratro.axnmobile.ui.AxnFAB;
import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.ui.util.NetworkErrorHandler;
import com.draratro.axnmobile.utils.Utilities;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import timber.log.Timber;

/**
 * Acts as the listener for its own ScheduleService and FavoriteService and for network errors, so
 * all results and failures come back through the callback methods below.
 */
public class SchedulePageFragment extends Fragment implements NetworkErrorHandler, ScheduleServiceListener, FavoriteServiceListener {
    private static final String LOGTAG = "axn-schedulepage";
    /**
     * These keys are written in onSaveInstanceState and read back in onCreateView to decide
     * whether the saved items can be shown without a new request.
     */
    private static final String BUNDLE_KEY_RAW_ITEMS = "scheduleitems";
    private static final String BUNDLE_KEY_CHANNEL = "saved_channel";
    private static final String BUNDLE_KEY_DAY = "saved_day";
    /**
     * Read both in onCreate and in onCreateOptionsMenu; the page is in favourite mode only when
     * the key is present and true.
     */
    public static final String BUNDLE_KEY_ISFAV = "isfav";
    
    /**
     * Passed to HomeActivity.setCurrentPageHash when this page shows favourites.
     */
    public static final String mySchedulePageHash = "mySchedule";
    
    private boolean isFavoriteSchedule = false;
    /**
     * Items of the selected channel that initList renders; replaced by each accepted callback
     * result and saved across state changes.
     */
    private ArrayList<ScheduleItem> rawItems;
    /**
     * Only drives favourite mode: once true, requestContent reads the favorites cache instead of
     * requesting every channel. myFavoritesStored resets it to false.
     */
    private boolean isInitied;

    /**
     * Date whose schedule is requested in day mode; favourite-mode requests do not use it.
     */
    private Date day;
    private ScheduleService scheduleService;
    private FavoriteService favoriteService;
    private AxnFAB channelChanger;
    private MaterialSheetFab<AxnFAB> animatedFabManager;
    private List<Channel> channels;
    /**
     * Channel id to favourite items, filled by scheduleServiceCallback in favourite mode and
     * cleared by myFavoritesStored.
     */
    private Map<Long, ArrayList<ScheduleItem>> favorites = new HashMap<Long, ArrayList<ScheduleItem>>();

    /**
     * Null until a channel is picked; requestContent falls back to the first of HomeActivity's
     * channel ids.
     */
    public Channel selectedChannel;

    private View mainView;

    private ListView listView;
    private BasicDesign design;
    private View loadingLayout;
    private TextView errorMsg;
    private ProgressBar progressSpinner;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Day offset from today. Values 0 to 6 are added to the current date, and 7 or more selects
     * ScheduleFragment's custom date. It stays 0 in favourite mode, which never reads the "day"
     * argument.
     */
    private int schedulePageIndex;

    public SchedulePageFragment() {
        
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        
        // In favourite mode the "day" and "channels" arguments are not read, so channels stays
        // null here.
        if (getArguments().containsKey(BUNDLE_KEY_ISFAV) && getArguments().getBoolean(BUNDLE_KEY_ISFAV)) {
            isFavoriteSchedule = true;
            HomeActivity.setCurrentPageHash(mySchedulePageHash);
        } else {
            schedulePageIndex = getArguments().getInt("day");
            channels = (ArrayList<Channel>) getArguments().get("channels");
        }
        // Both services get this fragment as their listener, so their results arrive in the
        // callback methods.
        scheduleService = new ScheduleService(this, SonyMobileApplication.getContext());
        favoriteService = new FavoriteService(SonyMobileApplication.getContext(),this);
        Timber.d("SchedulePageFragment lifecycle onCreate " +
                                      schedulePageIndex + ", Channels: "+channels);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("SchedulePageFragment lifecycle onCreateView " +
                                      schedulePageIndex + " selectedchannel: "+selectedChannel);

        mainView = inflater.inflate(R.layout.fragment_schedulepage, container, false);

        // Without a HomeActivity instance, the bare layout is returned before any view is wired or
        // content requested.
        if (HomeActivity.getInstance() == null) {
            HomeActivity.reloadInstance(this.getActivity());
            return mainView;
        }
        
        swipeRefreshLayout = (SwipeRefreshLayout) mainView.findViewById(R.id.swipe_layout);
        // Pull-to-refresh starts enabled only for favourites; the scroll listener installed in
        // initList re-evaluates it while scrolling.
        swipeRefreshLayout.setEnabled(isFavoriteSchedule);
        
        swipeRefreshLayout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh reloads the favourites; FavoriteService then calls myFavoritesStored,
                // which clears the cache and requests again.
                FavoriteService.requestMyFavorites(getContext(), SchedulePageFragment.this);
            }
        });
        
        if (selectedChannel != null) {
            setChannelNameInActionBar(selectedChannel.getChannelName());
        }
        design = (BasicDesign) getArguments().get("menu_element");

        loadingLayout = mainView.findViewById(R.id.loadingLayout);
        // The loading layout stays visible until a non-empty result arrives. It also holds the
        // error message that showEmptyScreen displays.
        loadingLayout.setVisibility(View.VISIBLE);

        progressSpinner = (ProgressBar) loadingLayout.findViewById(R.id.progress);
        errorMsg = (TextView) loadingLayout.findViewById(R.id.error_msg);
        errorMsg.setTypeface(FontService.getInstace(SonyMobileApplication.getContext()).getGothamBook());
        errorMsg.setVisibility(View.GONE);

        listView = (ListView) mainView.findViewById(R.id.schedule_list);
        // Example: index 2 gives today plus two days, keeping the current time of day.
        if (schedulePageIndex < 7) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_YEAR, schedulePageIndex);
            day = cal.getTime();
        }
        else {
            day = ScheduleFragment.getCustomDate();
        }

        Timber.d( "date for "+schedulePageIndex+": " + new SimpleDateFormat().format(day));

        // Both flags default to true, so a fresh creation without saved state always requests
        // content.
        boolean isChannelChanged = true;
        boolean isDateChanged = true;
        if (savedInstanceState != null) {

            Timber.d("Savedinstance: rawitems: "+savedInstanceState.get(BUNDLE_KEY_RAW_ITEMS)
                                           + " day: "+savedInstanceState.get(BUNDLE_KEY_DAY)
                                           + " channel: "+savedInstanceState.get(BUNDLE_KEY_CHANNEL));

            rawItems = (ArrayList<ScheduleItem>) savedInstanceState.get(BUNDLE_KEY_RAW_ITEMS);
            
            if (savedInstanceState.containsKey(BUNDLE_KEY_DAY) && savedInstanceState.get(BUNDLE_KEY_DAY) != null) {
                // Dates are compared by Date.equals, which means an exact millisecond match.
                isDateChanged = !savedInstanceState.get(BUNDLE_KEY_DAY).equals(day);
            }
            // The channel is compared only when one is already selected; otherwise the flag stays
            // true and a request follows.
            if (savedInstanceState.containsKey(BUNDLE_KEY_CHANNEL) && selectedChannel != null) {
                isChannelChanged = !savedInstanceState.get(BUNDLE_KEY_CHANNEL).equals(selectedChannel);
            }
        }

        // Saved items are reused only when neither the day nor the channel differs.
        if (rawItems != null && !isDateChanged && !isChannelChanged) {
            initList();
        }
        else {
            // selectedChannel is null on this path, so selectChannel does not ask the parent to
            // invalidate its pager; it does set the title and request content.
            if (selectedChannel == null && channels != null && !channels.isEmpty()){
                selectChannel(channels.get(0));
            }
            requestContent(false);
        }
        mainView.setFocusableInTouchMode(true);
        mainView.requestFocus();
        // Back first closes an open channel sheet and consumes the key only in that case.
        // Otherwise it returns false so normal Back handling goes on.
        mainView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return hideSheet();
                }
                return false;
            }
        });

        initChannelChanger();
        return mainView;
    }

    /**
     * The button-to-sheet animation, with its dim overlay, is created only when there is more than
     * one channel to switch between.
     */
    private void initChannelChanger() {
        Timber.d( "initChannelChanger: "+channels);
        channelChanger = (AxnFAB) mainView.findViewById(R.id.channel_change);
        View fabSheet = mainView.findViewById(R.id.fab_sheet);
        View dimOverlay = mainView.findViewById(R.id.dim_overlay);
        
        // With zero or one channel there is nothing to switch to, so the button and overlay are
        // hidden and animatedFabManager stays null.
        if (channels == null || channels.size() <= 1) {
            channelChanger.hide();
            dimOverlay.setVisibility(View.GONE);
        }
        else {
            // The sheet colour and the button colour are handed to MaterialSheetFab for its morph
            // animation.
            int sheetColor = SonyMobileApplication.getContext().getResources().getColor(R.color.white);
            int fabColor = getResources().getColor(R.color.primaryColor);

            animatedFabManager = new MaterialSheetFab<AxnFAB>(channelChanger, fabSheet, dimOverlay, sheetColor, fabColor);
            animatedFabManager.showFab();
            
            final ChannelListAdapter adapter = new ChannelListAdapter(SonyMobileApplication.getContext(), R.layout.channel_list_element, R.id.label, channels);
            ListView channelList = (ListView) fabSheet.findViewById(R.id.channel_list);
            channelList.setAdapter(adapter);

            channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Timber.d( adapter.getItem(position).getChannelName() + " clicked");
                    //Hide sheet if isfavsched
                    if (isFavoriteSchedule) {
                        // Favourite mode closes the sheet explicitly here. In day mode,
                        // selectChannel instead tells the parent ScheduleFragment about the new
                        // channel.
                        hideSheet();
                    }
                    selectChannel(adapter.getItem(position));
                }

            });
            channelChanger.show();
        }

        // The click listener is attached in both branches. When animatedFabManager is null, a
        // click only logs.
        channelChanger.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Timber.d( "FAB clicked...");
                if (animatedFabManager != null) {
                    animatedFabManager.showSheet();
                }
            }
        });
    }

    /**
     * Saving items, day and channel lets onCreateView skip the network request when none of them
     * changed.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Timber.d( "SchedulePageFragment lifecycle onSaveInstanceState " +
                                      schedulePageIndex);
        outState.putSerializable(BUNDLE_KEY_RAW_ITEMS, rawItems);
        outState.putSerializable(BUNDLE_KEY_DAY, day);
        outState.putSerializable(BUNDLE_KEY_CHANNEL, selectedChannel);
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
            "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Timber.d( "SchedulePageFragment lifecycle onActivityCreated " +
                                      schedulePageIndex);
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onPause() {
        Timber.d( "SchedulePageFragment lifecycle onpause " + schedulePageIndex);
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void scheduleServiceCallback(Long channelId, ArrayList<ScheduleItem> rawItems) {
        Timber.d( "scheduleServiceCallback " + channelId + " " + rawItems);

            if (isFavoriteSchedule) {
                favorites.put(channelId, rawItems);

                // An empty result for the selected channel shows the empty message, while results
                // for other channels are only stored in the cache.
                if (rawItems.isEmpty() && channelId.equals(selectedChannel.getChannelID())) {
                    Timber.d("no items");
                    showEmptyScreen();
                } else if (!rawItems.isEmpty() && channelId.equals(selectedChannel.getChannelID())) {
                    Timber.d("Selected channel has items: " + rawItems.size());
                    this.rawItems = rawItems;
                    initList();
                    // Setting the flag lets later channel switches read from favorites instead of
                    // requesting every channel again.
                    isInitied = true;
                    loadingLayout.setVisibility(View.GONE);
                }
            } else if (selectedChannel == null || channelId.equals(selectedChannel.getChannelID())) {
                if (rawItems.isEmpty()) {
                    showEmptyScreen();

                } else {
                    if (loadingLayout != null) {
                        loadingLayout.setVisibility(View.GONE);
                    }
                    this.rawItems = rawItems;
                    initList();
                }
            }

    }

    /**
     * Reuses the loading layout and swaps its spinner for a translated message chosen by mode. It
     * also stops the refresh indicator, so a pull-refresh that returns nothing does not keep
     * spinning.
     */
    private void showEmptyScreen() {
        Timber.d("Show empty screen");
        loadingLayout.setVisibility(View.VISIBLE);
        progressSpinner.setVisibility(View.GONE);
        errorMsg.setVisibility(View.VISIBLE);
        if (isFavoriteSchedule) {
            errorMsg.setText(HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.no_favorite_shows,"no_favorite_shows"));
        } else {
            errorMsg.setText(HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.no_items, "no_items"));
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Builds the adapter in one of three ways: grouped by day with separators for favourites,
     * cropped to current and upcoming programmes for today, or unchanged for any other date. The
     * favourite branch reads rawItems.get(0), so it needs at least one item.
     */
    public void initList() {
        Timber.d( "Init schedule list: " + rawItems.size() + " "+schedulePageIndex);
        if (HomeActivity.getInstance() != null) {
            swipeRefreshLayout.setRefreshing(false);
            if (isFavoriteSchedule) {
                ArrayList<ScheduleItem> sortedFavorites = new ArrayList<ScheduleItem>();
                
                // The first item's day separator is added before the loop, and its first iteration
                // matches that day, so no duplicate appears. Example: Mon 20:00, Mon 22:00, Tue
                // 08:00 becomes [Mon, 20:00, 22:00, Tue, 08:00]. A new separator is added whenever
                // the day differs from the previous item's day, so unordered items would repeat
                // days.
                Calendar last = new GregorianCalendar();
                last.setTime(rawItems.get(0).getScheduleTime());
                sortedFavorites.add(createSeparator(last));
                
                for (int i = 0; i < rawItems.size(); i++) {
                    ScheduleItem item = rawItems.get(i);
                    
                    Calendar cur = new GregorianCalendar();
                    cur.setTime(item.getScheduleTime());
                    
                    if (!isOnSameDay(cur, last)) {
                        last = cur;
                        sortedFavorites.add(createSeparator(cur));
                    }
                    sortedFavorites.add(item);
                }
                String title = HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.my_schedule, "my_schedule")
                                                                        +" (" + (selectedChannel != null ? selectedChannel.getChannelName() : null) + ")";
                
                ScheduleAdapter adapter = new ScheduleAdapter(SonyMobileApplication.getContext(), R.layout.schedule_list_element, sortedFavorites, listView, design, false, getFragmentManager(), true,title, isOnHomeChannel(), isFavoriteSchedule);
                listView.setAdapter(adapter);
            }
            else if (DateUtils.isToday(day.getTime())) {
                Calendar nowCal = new GregorianCalendar(TimeZone.getDefault());
                Timber.d("now: "+new SimpleDateFormat().format(nowCal.getTime())+" "+nowCal.getTimeZone());

                List<ScheduleItem> croppedList = new ArrayList<ScheduleItem>();
                for (int i = 0; i < rawItems.size(); i++) {
                    ScheduleItem si = rawItems.get(i);

                    // The calendars use UTC, but before() and after() compare absolute instants,
                    // so the zone does not affect the result.
                    Calendar startCal = new GregorianCalendar(Utilities.getUTCTimeZone());
                    startCal.setTime(si.getScheduleTime());
                    Timber.d( "start: "+new SimpleDateFormat().format(startCal.getTime())+ " "+startCal.getTimeZone());

                    // An item ends when the next item starts. The last item ends at its start plus
                    // getSlot() minutes; for example, 23:30 with a slot of 30 ends at 00:00.
                    Calendar endCal = new GregorianCalendar(Utilities.getUTCTimeZone());
                    if (i + 1 < rawItems.size())
                        endCal.setTime(rawItems.get(i + 1).getScheduleTime());
                    else {
                        endCal.setTime(si.getScheduleTime());
                        endCal.add(Calendar.MINUTE, si.getSlot());
                    }
                    Timber.d( "end: "+new SimpleDateFormat().format(endCal.getTime())+"  "+endCal.getTimeZone());

                    // Example at 21:15 with items at 20:00, 21:00 and 22:00: 20:00 ended at 21:00
                    // and is skipped, 21:00 is playing, so 20:00 is inserted first and flagged as
                    // previous, and 22:00 is appended by the next branch. Because the comparisons
                    // are strict, an item starting exactly now is kept without a previous item.
                    if (startCal.before(nowCal) && endCal.after(nowCal)) {
                        if (i > 0) {
                            ScheduleItem prevPlaying = rawItems.get(i - 1);
                            Timber.d( "prevplaying: "+prevPlaying.getTitle()+" "+new SimpleDateFormat().format(prevPlaying.getScheduleTime()));
                            prevPlaying.setIsPrevPlaying( true);
                            // Inserting at index 0 keeps the previous programme ahead of the
                            // current one.
                            croppedList.add(0, prevPlaying);
                        }
                        croppedList.add(si);
                        Timber.d( "nowplaying: "+si.getTitle() + " "+new SimpleDateFormat().format(si.getScheduleTime()));
                    }
                    else if (endCal.after(nowCal)) {
                        croppedList.add(si);
                    }
                }
                
                Timber.d("Cropped list: " + croppedList.size());
                listView.setAdapter(new ScheduleAdapter(SonyMobileApplication.getContext(), R.layout.schedule_list_element, 
                                                            croppedList, listView, design, true, getParentFragment().getFragmentManager(), true, 
                                                            selectedChannel != null ? selectedChannel.getChannelName() : null, isOnHomeChannel(), isFavoriteSchedule));    
            }
            else {
                listView.setAdapter(new ScheduleAdapter(SonyMobileApplication.getContext(), R.layout.schedule_list_element, rawItems, listView, design, true, getParentFragment().getFragmentManager(), true, selectedChannel != null ? selectedChannel.getChannelName() : null, isOnHomeChannel(), isFavoriteSchedule));
            }
        }
        
        // Scrolling down, when the first visible index grows, hides the channel button; scrolling
        // up shows it again only if there are several channels. lastPos starts at 0 each time
        // initList installs a new listener.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int lastPos = 0;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (lastPos < firstVisibleItem) {
                    channelChanger.hide();
                }
                else if (lastPos > firstVisibleItem && channels != null && channels.size() > 1) {
                    channelChanger.show();
                }
                lastPos = firstVisibleItem;
                // Pull-to-refresh is enabled only in favourite mode and only while the list sits
                // at its very top, so the pull gesture does not fight list scrolling.
                swipeRefreshLayout.setEnabled(isFavoriteSchedule ? (listView.getFirstVisiblePosition() != 0 || listView.getScrollY() != 0) ? false : true : false);
            }
        });
        // Set in every mode, not only after a favourites load.
        isInitied = true;
    }

    /**
     * Linear search over HomeActivity's channel ids. Comparing longValue() avoids comparing Long
     * objects by identity. Needs a selected channel.
     */
    private boolean isOnHomeChannel() {
        for (Long id : HomeActivity.getInstance().getChannelIds()) {
            if (selectedChannel.getChannelID().longValue() == id.longValue()) {
                return true;
            }
        }
        return false;
    }


    /**
     * Equal year and day of year, each read in its calendar's own time zone.
     */
    private boolean isOnSameDay(Calendar cur, Calendar last) {
        return cur.get(Calendar.YEAR) == last.get(Calendar.YEAR) && cur.get(Calendar.DAY_OF_YEAR) == last.get(Calendar.DAY_OF_YEAR);
    }


    /**
     * The label is "today" or "tomorrow" when those match, and each of these also logs an
     * analytics event; any other day gets a translated weekday plus the date in the translated
     * short format.
     */
    private ScheduleSeparator createSeparator(Calendar cal) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.short_date_format, "short_date_format"));
        
        Calendar tomorrow = new GregorianCalendar();
        // add() rolls over month and year ends, so 31 December yields 1 January of the next year.
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        
        if (isOnSameDay(new GregorianCalendar(), cal)) {
            AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "schedule_view_changed", 
                    new ParamWrapper("day", HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.today, "today")));
            return new ScheduleSeparator(HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.today, "today"));
        }
        else if (isOnSameDay(tomorrow, cal)) {
            AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "schedule_view_changed", 
                    new ParamWrapper("day", HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.tomorrow, "tomorrow")));
            return new ScheduleSeparator(HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.tomorrow, "tomorrow"));
        }
        return new ScheduleSeparator( (Utilities.getTranslatedDay(SonyMobileApplication.getContext(), HomeActivity.getInstance(), cal) + " (" + dateFormat.format(cal.getTime())+")") );
    }
    
    @Override
    public void onNetworkError( NetworkResponse response) {
        Timber.e("Network error...");
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE) {
            showEmptyScreen();
        }
    }
    
    @Override
    public void myFavoritesStored() {
        isInitied = false;
        favorites.clear();
        requestContent(true);  
    }
    
    /**
     * The parent pager is invalidated only when switching away from an existing channel in day
     * mode, never for the first selection.
     */
    private void selectChannel(Channel chan) {
        Timber.d("Channel " + chan.getChannelName() + " selected");
        
        boolean triggerPagerRefresh = selectedChannel != null;
        selectedChannel = chan;
        if (!isFavoriteSchedule && triggerPagerRefresh) {
            ((ScheduleFragment)getParentFragment()).invalidatePager(selectedChannel);
        }
        
        setChannelNameInActionBar(selectedChannel.getChannelName());
        requestContent(false);
    }

    /**
     * Favourite mode shows the translated "my schedule" title with the channel in parentheses when
     * one is given; day mode shows the channel name alone.
     */
    public void setChannelNameInActionBar(String channelName) {
        if (isFavoriteSchedule) {
            StringBuilder title = new StringBuilder(HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.my_schedule, "my_schedule"));
            if (channelName != null) {
                title.append(" (");
                title.append(channelName);
                title.append(")");
            }
            HomeActivity.setActionbarTitle(title.toString(), true);
        } else {
            HomeActivity.setActionbarTitle(channelName, true);
        }
    }

    /**
     * Public entry for loading another date for the current channel; it goes through the same
     * request path.
     */
    public void requestContent(Date day) {
        this.day = day;
        requestContent(false);
    }
    
    /**
     * showToastIfCalled is forwarded only to getMySchedule; day-mode requests ignore it.
     */
    private void requestContent(boolean showToastIfCalled) {
        if (selectedChannel == null) {
            // The fallback takes the first of HomeActivity's channel ids, so that list must not be
            // empty.
            selectedChannel = HomeActivity.getInstance().getInstanceChannelById((HomeActivity.getInstance().getChannelIds().get(0)));
        }
        if (scheduleService == null) {
            scheduleService = new ScheduleService(this, SonyMobileApplication.getContext());
        }
        if (isFavoriteSchedule) {
            // Before initialisation, this resets the cache and shows the empty message at once
            // when there are no favourites; otherwise it requests the favourites of every channel.
            if(!isInitied) {
                Timber.d("MySchedule not inited, request all channels...");
                favorites = new HashMap<Long, ArrayList<ScheduleItem>>();
                //If favorite list is empty, show empty msg immidiately
                if (FavoriteService.getMyFavorites() == null || FavoriteService.getMyFavorites().isEmpty()) {
                    showEmptyScreen();
                } else {
                    for (Long channelId : HomeActivity.getInstance().getChannelIds()) {
                        scheduleService.getMySchedule(channelId, showToastIfCalled, true);
                    }
                }
                
            }
            else {
                // Reads the cache for the selected channel. An empty cached list brings back the
                // spinner and requests that channel again; otherwise the list is built directly.
                Timber.d("MySchedule is inited, callback with preloaded channel data: "+favorites.get(selectedChannel.getChannelID()));
                rawItems = (ArrayList<ScheduleItem>) favorites.get(selectedChannel.getChannelID());
                if (rawItems.isEmpty()) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    progressSpinner.setVisibility(View.VISIBLE);
                    errorMsg.setVisibility(View.GONE);
                    scheduleService.getMySchedule(selectedChannel.getChannelID(), showToastIfCalled, true);
                } else {
                    loadingLayout.setVisibility(View.GONE);
                    initList();
                }
            }
        }
        else {
            // A single request for the date and channel; the answer comes back through
            // scheduleServiceCallback.
            scheduleService.getSchedule(day, selectedChannel.getChannelID(), true);
        }
    }
    
    /**
     * Rows for the channel sheet. Each row reuses convertView when it is given, sets the channel
     * name in the Gotham Book font, and loads the icon with Picasso.
     */
    public static class ChannelListAdapter extends ArrayAdapter<Channel> {

        private Context context;
        private int resource;
        private int textResource;
        private LayoutInflater inflater;

        public ChannelListAdapter(Context context, int resource, int textResource, List<Channel> objects) {
            super(context, resource, textResource, objects);
            this.context = context;
            this.resource = resource;
            this.textResource = textResource;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(resource, parent, false);
            }
            Channel c = getItem(position);
            ((TextView) convertView.findViewById(textResource)).setText(c.getChannelName());
            ((TextView) convertView.findViewById(textResource)).setTypeface(FontService.getInstace(context).getGothamBook());
            // noFade() shows the loaded icon without Picasso's fade-in, which matters when
            // recycled rows are rebound.
            Picasso.with(context).load(c.getIconURL()).noFade().into(((ImageView) convertView.findViewById(R.id.icon)));
            return convertView;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Favourite mode clears the options menu, using the same argument test as onCreate.
        if (getArguments().containsKey(BUNDLE_KEY_ISFAV) && getArguments().getBoolean(BUNDLE_KEY_ISFAV)) {
            menu.clear();
        }
    }

    /**
     * The result tells the Back key handler whether a sheet was actually closed, and so whether to
     * consume the key.
     */
    public boolean hideSheet() {
        if (animatedFabManager != null && animatedFabManager.isSheetVisible()) {
            animatedFabManager.hideSheet();
            return true;
        }
        return false;
    }
    
    /**
     * These listener callbacks have empty bodies, so auth errors and favourite add or remove
     * results cause no change on this page.
     */
    @Override
    public void handleAuthError() {
        
    }

    @Override
    public void handleSuccess(FavoriteService.FavoriteAction action, String channelId) {
        
    }

    @Override
    public void handleFailure(FavoriteService.FavoriteAction action, String channelId) {
        
    }
    
}
