/*
 * Builds and runs the app's side navigation drawer. It turns the current instance's pages into
 * menu rows (a separator for each NavigationSeparator page, a page entry otherwise) and shows them
 * in a ListView. It opens and closes the drawer through the DrawerLayout and container view that
 * setUp supplies, so setUp must run before openDrawer or closeDrawer. Choosing a row pops sub-page
 * back-stack entries, records the selection and closes the drawer with either loadOnClose or
 * updateOnClose set. Only the selected position survives a restart, through onSaveInstanceState
 * and onCreate.
 */
package com.draratro.axnmobile.ui.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.draratro.axnmobile.R;
import com.draratro.axnmobile.SonyMobileApplication;
import com.draratro.axnmobile.adapters.NavigationDrawerAdapter;
import com.draratro.axnmobile.model.AppJsonModels.BasePage;
import com.draratro.axnmobile.model.AppJsonModels.Instance;
import com.draratro.axnmobile.model.AppJsonModels.NavigationSeparator;
import com.draratro.axnmobile.model.MenuListElement;
import com.draratro.axnmobile.model.MenuListSeparator;
import com.draratro.axnmobile.services.AnalyticsService;
import com.draratro.axnmobile.services.CacheService;
import com.draratro.axnmobile.services.ParamWrapper;
import com.draratro.axnmobile.ui.HomeActivity;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class NavigationDrawerFragment extends Fragment {

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    private ListView mDrawerListView;
    private View mFragmentContainerView;

    /**
     * Assigned only through setDrawerLayout, normally from setUp; it stays null until then, which
     * is why isDrawerOpen and selectItem test it before use.
     */
    private DrawerLayout mDrawerLayout;
    private ImageView mCloseButton;
    /**
     * A row index that counts separator rows too, because it goes straight to setItemChecked and
     * is compared with ListView click positions.
     */
    private int mCurrentSelectedPosition = 0;
    /**
     * -1 means no sub-entry; selectItem compares this together with the position to tell a
     * reselection from a new choice.
     */
    private int mCurrentSelectedSubPosition = -1;

    private NavigationDrawerAdapter adapter;
    /**
     * Set to true by selectItem when a different entry is chosen and by openDrawer after an
     * instance switch; this class never clears it and only exposes it through isLoadOnClose.
     */
    private boolean loadOnClose = false;
    /**
     * Set to true only when the already selected entry is chosen again; like loadOnClose, it is
     * never cleared here.
     */
    private boolean updateOnClose = false;

    public NavigationDrawerFragment() {
    }

    /**
     * Unlike setCurrentSelectedPosition, this keeps the sub-position and also checks the row, so
     * onCreateView must have created the list first.
     */
    public void setmCurrentSelectedPosition(int mCurrentSelectedPosition) {
        Timber.d("currentposition set from outside: " + mCurrentSelectedPosition);
        this.mCurrentSelectedPosition = mCurrentSelectedPosition;
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the main position is saved, so after a restore the sub-position is back to -1.
        if (savedInstanceState != null) {
            setCurrentSelectedPosition(savedInstanceState.getInt(STATE_SELECTED_POSITION));
        }
    }

    public void openDrawer() {
        getDrawerLayout().openDrawer(getFragmentContainerView());
        HomeActivity.hideActionbarSearchView();
        HomeActivity.changeHomeIcon(SonyMobileApplication.getContext().getResources().getDrawable(R.drawable.close));

        // A pending new instance replaces the current one when the drawer opens. Cached content
        // belongs to the old instance, so it is dropped, and the selection returns to the first
        // entry so it is loaded on close. The menu then lists the new instance's pages.
        if (HomeActivity.getNewInstance() != null) {
            Timber.d("Replace HomeActivity.getInstance() with HomeActivity.getNewInstance()");
            HomeActivity.switchInstance(getContext());
            CacheService.getInstance(SonyMobileApplication.getContext()).dropContentCache();
            setCurrentSelectedPosition(0);
            setLoadOnClose(true);
            adapter = new NavigationDrawerAdapter(getContext(), getMenuElements(HomeActivity.getInstance()), this, mDrawerListView);
            mDrawerListView.setAdapter(adapter);
            mDrawerListView.setItemChecked(getCurrentSelectedPosition(), true);
        }
        AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "menu_opened", new ParamWrapper("screen_name",  "Menu"));

    }

    public void closeDrawer() {
        getDrawerLayout().closeDrawer(getFragmentContainerView());
        HomeActivity.changeHomeIcon(SonyMobileApplication.getContext().getResources().getDrawable(R.drawable.menu));
        AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "menu_closed", new ParamWrapper("screen_name", "Menu"));
    }

    /**
     * Each page produces exactly one element in the same order, so row positions equal indexes
     * into getPages(); the click handler relies on this to look up the page hash.
     */
    private List<MenuListElement> getMenuElements(Instance instance) {
        final List<MenuListElement> elements = new ArrayList<>();
        for (BasePage page : instance.getPages()) {
            if (page instanceof NavigationSeparator) {
                elements.add(new MenuListSeparator(page.getTitle()));
            } else {
                elements.add(new MenuListElement(MenuListElement.MenuListElementType.PAGE, page));
            }
        }

        return elements;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mDrawerListView = (ListView) rootView.findViewById(R.id.drawer_list);
        mCloseButton = (ImageView) rootView.findViewById(R.id.close);

        mDrawerListView.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The hash comes from the instance's page list at the clicked row, which works
                    // only because getMenuElements keeps rows and pages aligned one to one.
                    AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "menu_item_selected", new ParamWrapper("id", HomeActivity.getInstance().getPages().get(position).getPageHash()), new ParamWrapper("screen_name", "Menu"));
                    AnalyticsService.setScreenName(SonyMobileApplication.getContext(), getActivity(), adapter.getItem(position).getPage().getType().getSerializedName());
                    selectItem(position, -1);
                }
            });

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
            }
        });

        // With no instance loaded, the activity is asked to reload one and the list gets no
        // adapter here.
        if (HomeActivity.getInstance() == null) {
            HomeActivity.reloadInstance(getActivity());
        } else {
            List<MenuListElement> elements = getMenuElements(HomeActivity.getInstance());
            adapter = new NavigationDrawerAdapter(getContext(), elements, this, mDrawerListView);
            mDrawerListView.setAdapter(adapter);

            // The saved position is checked and selected, but the list is then scrolled back to
            // the top whatever that position is.
            mDrawerListView.setItemChecked(getCurrentSelectedPosition(), true);
            mDrawerListView.setSelection(getCurrentSelectedPosition());
            mDrawerListView.smoothScrollToPosition(0);
            Timber.d("current selection: " + mDrawerListView.getSelectedItem() + " " + mDrawerListView.getSelectedView() + " " + mDrawerListView.getSelectedItemPosition());
        }
        return rootView;
    }

    /**
     * Returns false before setUp has supplied a drawer layout, instead of touching a null field.
     */
    public boolean isDrawerOpen() {
        return getDrawerLayout() != null && getDrawerLayout().isDrawerOpen(getFragmentContainerView());
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // The id is searched in the activity's view hierarchy, so this must run after the activity
        // has set its content layout.
        setFragmentContainerView(getActivity().findViewById(fragmentId));
        setDrawerLayout(drawerLayout);

        // set a custom shadow that overlays the main content when the drawer opens
        getDrawerLayout().setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
    }

    /**
     * A subPosition of -1 marks a top-level entry, matching what the click listener passes.
     */
    public void selectItem(int position, int subPosition) {
        Timber.d("Selected item: " + position + " (current: " + getCurrentSelectedPosition() + ")");

        FragmentManager fm = getFragmentManager();

        if (fm != null) {
            // The loop pops while the activity reports a sub-page, at most as many times as there
            // were entries at the start, and stops on the first exception. Example: three entries
            // where isOnSubPage is true for counts 3 and 2 but false for 1 gives two pops.
            int subPages = fm.getBackStackEntryCount();
            int tries = 0;
            while (HomeActivity.isOnSubPage(fm.getBackStackEntryCount()) && tries < subPages) {
                Timber.d("go back from subpage");
                try {
                    fm.popBackStackImmediate();
                    tries++;
                } catch (Exception ex) {
                    Timber.e(ex, ex.getClass().toString());
                    break;
                }
            }

        }

        // The search view is cleared and hidden for both outcomes below, before the drawer starts
        // closing.
        HomeActivity.cleanActionbarSearchView();
        HomeActivity.hideActionbarSearchView();

        // Choosing the current entry again changes no selection; it only flags an update and
        // closes the drawer.
        if (position == mCurrentSelectedPosition && subPosition == mCurrentSelectedSubPosition) {
            Timber.d("closeButton drawer with trigger update");
            if (getDrawerLayout() != null) {
                setUpdateOnClose(true);
                getDrawerLayout().closeDrawer(getFragmentContainerView());
            }
        } else {
            // A new choice stores both indexes, checks the row and refreshes the adapter so the
            // rows redraw, then flags a load and closes.
            mCurrentSelectedPosition = position;
            mCurrentSelectedSubPosition = subPosition;
            if (mDrawerListView != null) {
                mDrawerListView.setItemChecked(position, true);
                adapter.notifyDataSetChanged();
            }

            if (getDrawerLayout() != null) {
                Timber.d("closeButton and load...");
                setLoadOnClose(true);
                getDrawerLayout().closeDrawer(getFragmentContainerView());
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_SELECTED_POSITION, getCurrentSelectedPosition());
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Opens a SchedulePageFragment on the instance's home feed with position -1 and the favourite
     * flag set, then checks the first row; mCurrentSelectedPosition is left unchanged.
     */
    public void moveToMySchedule(Long instanceId) {
        SchedulePageFragment newFragment = new SchedulePageFragment();
        Bundle args = new Bundle();
        args.putSerializable("menu_element", HomeActivity.getInstance().getHomeFeed());
        args.putSerializable("position", -1);
        args.putBoolean("isfav", true);
        newFragment.setArguments(args);

        HomeActivity.changeFragment(newFragment, -1);

        mDrawerListView.setItemChecked(0, true);
    }

    public int getCurrentSelectedPosition() {
        return mCurrentSelectedPosition;
    }

    /**
     * Resetting the sub-position to -1 means a later selectItem(position, -1) for the same row
     * counts as a reselection and only triggers an update.
     */
    public void setCurrentSelectedPosition(int currentSelectedPosition) {
        mCurrentSelectedPosition = currentSelectedPosition;
        mCurrentSelectedSubPosition = -1;
    }

    public int getCurrentSelectedSubPosition() {
        return mCurrentSelectedSubPosition;
    }

    public boolean isLoadOnClose() {
        return loadOnClose;
    }

    public void setLoadOnClose(boolean loadOnClose) {
        this.loadOnClose = loadOnClose;
    }

    public boolean isUpdateOnClose() {
        return updateOnClose;
    }

    public void setUpdateOnClose(boolean updateOnClose) {
        this.updateOnClose = updateOnClose;
    }

    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    public void setDrawerLayout(DrawerLayout mDrawerLayout) {
        this.mDrawerLayout = mDrawerLayout;
    }

    public View getFragmentContainerView() {
        return mFragmentContainerView;
    }

    public void setFragmentContainerView(View mFragmentContainerView) {
        this.mFragmentContainerView = mFragmentContainerView;
    }
}
