/*
 * Hosts a checkable list of filters inside a navigation drawer and reports the result through
 * FilterDrawerCallbacks. The owner calls setUp with the drawer views, populateDrawer with the
 * filters and setCallbacks with a listener. Clicks toggle each filter's checked flag in place.
 * closeDrawer records whether to save and closes the drawer, and onClosed then passes the
 * adapter's filters to onFiltersSaved or calls onFiltersDiscarded.
 */
package com.draratro.axnmobile.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draratro.axnmobile.R;
import com.draratro.axnmobile.SonyMobileApplication;
import com.draratro.axnmobile.adapters.FilterAdapter;
import com.draratro.axnmobile.model.AppJsonModels.BaseFilter;
import com.draratro.axnmobile.model.AppJsonModels.BasicDesign;
import com.draratro.axnmobile.ui.HomeActivity;

import java.util.List;

import timber.log.Timber;

/**
 * Fragment showing a drawer with a checkable list of filters.
 */
public class FilterDrawerFragment extends Fragment {

    private FilterDrawerCallbacks callbacks;
    private ListView drawerListView;

    /**
     * Set by closeDrawer and read by onClosed, which resets it to false after reporting.
     */
    private boolean saveFilters = false;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_filter_drawer, container, false);
        drawerListView = (ListView) view.findViewById(R.id.filter_list);
        // Lets views inside the rows take focus.
        drawerListView.setItemsCanFocus(true);
        return view;
    }

    public void onClosed() {
        if (callbacks != null) {
            // Without callbacks nothing is reported and the flag is left as it is.
            if (saveFilters) callbacks.onFiltersSaved(((FilterAdapter) drawerListView.getAdapter()).getItems());
            else callbacks.onFiltersDiscarded();
            saveFilters = false;
        }
    }

    /**
     * Sets the views this fragment uses to open and close the drawer.
     *
     * @param fragmentContainerView The view holding this fragment.
     * @param drawerLayout          The DrawerLayout containing this fragment's UI.
     */
    public void setUp(View fragmentContainerView, DrawerLayout drawerLayout) {
        mFragmentContainerView = fragmentContainerView;
        mDrawerLayout = drawerLayout;
    }

    public void populateDrawer(List<BaseFilter> filtersSought, BasicDesign appDesign) {
        // The adapter and click listener are installed only when the application context is
        // available.
        if (SonyMobileApplication.getContext() != null) {
            drawerListView.setAdapter(new FilterAdapter(SonyMobileApplication.getContext(), R.layout.filter_list_element, R.id.label, filtersSought, appDesign));
            drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Timber.d("Item clicked...");
                    BaseFilter item = ((FilterAdapter) drawerListView.getAdapter()).getItem(position);
                    // The filter object itself is toggled, so the adapter's list holds the new
                    // state that onClosed later reports. invalidateViews redraws the rows.
                    item.toggleChecked();
                    drawerListView.invalidateViews();
                }
            });
        }
    }

    public void resetDrawer() {
        List<BaseFilter> items = ((FilterAdapter) drawerListView.getAdapter()).getItems();
        for (BaseFilter bf : items) {
            // Every filter is unchecked in place, and the notify below redraws the list.
            bf.setIsChecked(false);
        }
        ((FilterAdapter) drawerListView.getAdapter()).notifyDataSetChanged();
    }

    public void setCallbacks(FilterDrawerCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void closeDrawer(boolean saveFilters) {
        this.saveFilters = saveFilters;
        mDrawerLayout.closeDrawer(mFragmentContainerView);
        // The action bar filter is hidden on close and shown again by openDrawer.
        HomeActivity.hideActionbarFilter();
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(mFragmentContainerView);
        HomeActivity.showActionbarFilter();
    }

    public boolean isDrawerOpen() {
        // Returns false before setUp has supplied the drawer.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Adds a fixed entry before the superclass saves its state, so the saved bundle always
        // holds at least this key.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    /**
     * Notified when the drawer closes, with or without saving the filters.
     */
    public interface FilterDrawerCallbacks {
        /**
         * Receives the adapter's own filter list with its current checked flags.
         */
        void onFiltersSaved(List<BaseFilter> currentFilters);
        void onFiltersDiscarded();
    }
}
