/*
 * Shows a week of TV schedule as tabs over a ViewPager: Today, Tomorrow, then five translated
 * weekday names starting two days ahead. Each tab is a SchedulePageFragment that receives the
 * design, the channel list from HomeActivity and its position as the day index. The calendar menu
 * item opens a DatePickerDialog; the chosen date goes into the static customDate and appears as
 * one extra tab. invalidatePager and myFavoritesStored both call notifyDataSetChanged. That copies
 * selectedChannel into the existing pages, and because getItemPosition returns POSITION_NONE, the
 * pages are then rebuilt.
 */
package com.draratro.axnmobile.ui.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.NetworkResponse;
import com.draratro.axnmobile.R;
import com.draratro.axnmobile.SonyMobileApplication;
import com.draratro.axnmobile.model.AppJsonModels.BasePage;
import com.draratro.axnmobile.model.AppJsonModels.BasicDesign;
import com.draratro.axnmobile.model.AppJsonModels.Channel;
import com.draratro.axnmobile.services.AnalyticsService;
import com.draratro.axnmobile.services.FavoriteService;
import com.draratro.axnmobile.services.FavoriteServiceListener;
import com.draratro.axnmobile.services.ParamWrapper;
import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.utils.Utilities;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import timber.log.Timber;

public class ScheduleFragment extends Fragment implements DatePickerDialog.OnDateSetListener, FavoriteServiceListener {

    public static final String BUNDLE_KEY_CHANNELS = "channels";
    public static final String BUNDLE_KEY_DAY = "day";
    private static final String LOGTAG = "axn-schedule";
    private BasicDesign design;

    private List<String> tabLabels = new ArrayList<String>();
    /**
     * Static, so it is shared by all instances and survives fragment re-creation while the process
     * lives. It is null until a date is picked and is read elsewhere through getCustomDate.
     */
    private static Date customDate = null;
    private TabLayout tabLayout;
    private ViewPager pager;
    /**
     * Set by invalidatePager. It is copied into each page when the page is created and again on
     * every notifyDataSetChanged.
     */
    private Channel selectedChannel;


    public static Date getCustomDate() {
        return customDate;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same early exit as in onCreateView. The menu flag and the favorites request are
        // skipped.
        if (HomeActivity.getInstance() == null) {
            HomeActivity.reloadInstance(getActivity());
            return;
        }
        setHasOptionsMenu(true);
        FavoriteService.requestMyFavorites(getContext(), this);
    }

    /**
     * Adds the offset to today's date in the default time zone and formats it as "dd-MM". Adding
     * by DAY_OF_YEAR rolls over month and year ends correctly.
     */
    private String getFormattedDate(int amountToAdd) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, amountToAdd);
        Date newDate = cal.getTime();
        SimpleDateFormat format = new SimpleDateFormat("dd-MM");
        String stringDate = format.format(newDate);
        return stringDate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("ScheduleFragment lifecycle onCreateView...");

        View rootView = inflater.inflate(R.layout.fragment_schedule, container, false);

        if (HomeActivity.getInstance() == null) {
            HomeActivity.reloadInstance(getActivity());
            // The inflated layout is returned without a pager or tabs configured.
            return rootView;
        }

        // Starts two days ahead because today and tomorrow have fixed labels. The loop then adds
        // five day names, giving seven tabs at positions 0 to 6.
        Calendar cal = new GregorianCalendar();
        cal.add(Calendar.DAY_OF_YEAR, 2);


        tabLabels = new ArrayList<String>();
        tabLabels.add(HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.today, "today"));
        tabLabels.add(HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.tomorrow, "tomorrow"));

        for (int x = 0; x < 5; x++) {
            String day = Utilities.getTranslatedDay(SonyMobileApplication.getContext(), HomeActivity.getInstance(), cal);
            tabLabels.add(day);
            cal.add(Calendar.DAY_OF_YEAR, 1);
        }


        design = (BasicDesign) getArguments().get("menu_element");
        // The cast requires the "menu_element" argument to be a BasePage.
        HomeActivity.setCurrentPageHash(((BasePage) design).getPageHash());

        pager = (ViewPager) rootView.findViewById(R.id.pager);

        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public Fragment getItem(int pos) {
                Timber.d("getitem for position " + pos);
                // FragmentPagerAdapter calls getItem only when no fragment is registered for a
                // position. The position doubles as the day index, and the channel list is read
                // from HomeActivity at that moment.
                SchedulePageFragment schedulePageFragment = new SchedulePageFragment();
                Bundle args = new Bundle();
                args.putSerializable("menu_element", design);
                args.putSerializable(BUNDLE_KEY_CHANNELS, getChannels());
                args.putSerializable(BUNDLE_KEY_DAY, pos);
                schedulePageFragment.setArguments(args);
                schedulePageFragment.selectedChannel = selectedChannel;
                return schedulePageFragment;
            }

            @Override
            public int getCount() {
                return tabLabels.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Positions past the label list get a placeholder title instead of an index error.
                if (position < tabLabels.size()) {
                    return tabLabels.get(position);
                } else {
                    return "oops";
                }
            }

            @Override
            public void notifyDataSetChanged() {
                updateSelectedChannelInExistsFragment();
                super.notifyDataSetChanged();
            }

            private void updateSelectedChannelInExistsFragment() {
                // instantiateItem returns the fragment already registered for a position, or
                // creates one through getItem. Either way, each page holds the current
                // selectedChannel before super refreshes the pager.
                for (int position = 0; position < tabLabels.size(); position++) {
                    Object fragment = instantiateItem(pager, position);
                    if (fragment instanceof SchedulePageFragment) {
                        ((SchedulePageFragment) fragment).selectedChannel = selectedChannel;
                    }
                }
            }

            // Forces all pages to be rebuilt on notifyDataSetChanged
            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int pos) {
                Timber.d("page selected: " + pos);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        checkSelectedTab();


        return rootView;
    }

    private void checkSelectedTab() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Positions 0 to 6 map to a day offset equal to the position and are reported as
                // "dd-MM". A custom date tab at position 7 or later sends no event.
                switch (tab.getPosition()) {
                    case 0:
                        AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "schedule_view_changed", new ParamWrapper("day", getFormattedDate(0)));
                        break;
                    case 1:
                        AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "schedule_view_changed", new ParamWrapper("day", getFormattedDate(1)));
                        break;
                    case 2:
                        AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "schedule_view_changed", new ParamWrapper("day", getFormattedDate(2)));
                        break;
                    case 3:
                        AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "schedule_view_changed", new ParamWrapper("day", getFormattedDate(3)));
                        break;
                    case 4:
                        AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "schedule_view_changed", new ParamWrapper("day", getFormattedDate(4)));
                        break;
                    case 5:
                        AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "schedule_view_changed", new ParamWrapper("day", getFormattedDate(5)));
                        break;
                    case 6:
                        AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "schedule_view_changed", new ParamWrapper("day", getFormattedDate(6)));
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * The channel must not be null, because its name is read for analytics. pager is null before
     * onCreateView has run. An IllegalStateException from the refresh is logged and not rethrown.
     */
    public void invalidatePager(Channel channel) {
        Timber.d("invalidatePager...");
        selectedChannel = channel;
        AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "schedule_view_changed", new ParamWrapper("channel", channel.getChannelName()));
        try {
            if (pager != null) {
                pager.getAdapter().notifyDataSetChanged();
            }
        } catch (IllegalStateException e) {
            Timber.e(e, "illegal state");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        // The schedule menu is inflated into a cleared menu, so it holds only this fragment's
        // items. The calendar item then gets a translated title.
        inflater.inflate(R.menu.schedule, menu);
        MenuItem calendarMenuItem = menu.findItem(R.id.action_calendar);
        calendarMenuItem.setTitle(HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.action_calendar, "action_calendar"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_calendar) {
            Calendar now = Calendar.getInstance();
            // The dialog reopens on the last custom date. Otherwise it opens seven days ahead, the
            // first day not covered by the fixed tabs.
            if (customDate != null) {
                now.setTime(customDate);
            } else {
                now.add(Calendar.DAY_OF_YEAR, 7);
            }
            DatePickerDialog dpd = DatePickerDialog.newInstance(this,
                    now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH),
                    now.get(Calendar.DAY_OF_MONTH));
            dpd.setFirstDayOfWeek(Calendar.MONDAY);
            dpd.setAccentColor(getContext().getColor(R.color.primaryColor));
            dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private ArrayList<Channel> getChannels() {
        // Requires a HomeActivity instance at call time. It is called from getItem, whenever a
        // page is built.
        return HomeActivity.getInstance().getChannels();
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Only one custom tab is kept. A custom tab already shown after the seven day tabs is
        // replaced here.
        if (customDate != null && tabLabels.size() > 7) {
            tabLabels.remove(tabLabels.size() - 1);
        }
        // A new GregorianCalendar holds the current time of day; only year, month and day are
        // replaced.
        Calendar calendar = new GregorianCalendar();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        customDate = calendar.getTime();

        // The label shows an abbreviated month and day without the year.
        tabLabels.add(DateUtils.formatDateTime(getContext(), customDate.getTime(), DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH));

        // Rebuilds the tab strip and pages so the new label appears. The custom page receives the
        // day index 7.
        pager.getAdapter().notifyDataSetChanged();
        pager.setCurrentItem(tabLabels.size() + 1, true);

        Calendar now = new GregorianCalendar();
    }

    /**
     * This callback and the error callbacks below do nothing. Only myFavoritesStored reacts to
     * FavoriteService.
     */
    @Override
    public void handleSuccess(FavoriteService.FavoriteAction favoriteAction, String result) {

    }

    @Override
    public void handleFailure(FavoriteService.FavoriteAction favoriteAction, String errorMessage) {

    }

    @Override
    public void handleAuthError() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void myFavoritesStored() {
        // Favorites can arrive before onCreateView has set up the pager. Later arrivals refresh
        // every page.
        if (pager != null) {
            pager.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onNetworkError(NetworkResponse response) {
    }
}
