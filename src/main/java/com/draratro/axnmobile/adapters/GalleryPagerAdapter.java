package com.draratro.axnmobile.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.draratro.axnmobile.ui.DynamicHeightViewPager;

/**
 * Base for gallery pagers whose height follows the current page: when the primary page changes, it
 * asks the DynamicHeightViewPager to measure that page's view.
 */
public abstract class GalleryPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Starts at -1 so the first primary page always triggers a measure.
     */
    private int mCurrentPosition = -1;

    public GalleryPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (position != mCurrentPosition) {
            Fragment fragment = (Fragment) object;
            DynamicHeightViewPager pager = (DynamicHeightViewPager) container;
            // The position is recorded only once the fragment has a view, so a page without a view
            // yet is measured on a later call.
            if (fragment != null && fragment.getView() != null) {
                mCurrentPosition = position;
                pager.measureCurrentView(fragment.getView());
            }
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports every page as changed so the pager rebuilds pages after a data change.
        return FragmentStatePagerAdapter.POSITION_NONE;
    }
}
