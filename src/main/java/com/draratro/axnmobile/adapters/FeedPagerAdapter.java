/*
 * Supplies the home slider's pages: at construction it keeps only pages flagged for the slider
 * that are neither separators nor the home feed, then sorts them by BasePage's own ordering. Each
 * position's fragment is built once by HomeActivity.getNextFragment and cached in a SparseArray,
 * so getItem and getPage return the same instance afterwards. Titles and count come from the
 * filtered list.
 */
package com.draratro.axnmobile.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.draratro.axnmobile.model.AppJsonModels.BasePage;
import com.draratro.axnmobile.model.AppJsonModels.Instance;
import com.draratro.axnmobile.ui.HomeActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FeedPagerAdapter extends FragmentStatePagerAdapter {

    private List<BasePage> items;
    private SparseArray<Fragment> pages;

    public FeedPagerAdapter(FragmentManager fm, Instance instance) {
        super(fm);
        pages = new SparseArray<>();
        items = new ArrayList<>();
        // A page is kept only when all three conditions hold; e.g. a home feed page flagged for
        // the slider is still dropped.
        for (BasePage page : instance.getPages()){
            if (!page.getType().equals(BasePage.PageType.SEPARATOR)
                    && !page.getType().equals(BasePage.PageType.HOMEFEED)
                    && page.isHomeSlider())
            items.add(page);
        }

        Collections.sort(items);
    }

    public List<BasePage> getItems() {
        return items;
    }

    @Override
    public Fragment getItem(int position) {
        // The first request for a position creates and caches its fragment; later requests reuse
        // it, so getNextFragment runs once per position.
        if (pages.get(position) == null) {
            final BasePage page = items.get(position);
            Fragment nextFragment = HomeActivity.getNextFragment(page, 0);
            pages.append(position, nextFragment);
            return nextFragment;
        } else {
            return pages.get(position);
        }
    }

    /**
     * Returns null for a position whose fragment getItem has not yet created.
     */
    public Fragment getPage(int position) {
        return pages.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged and
        // rebuild it.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).getTitle();
    }

    @Override
    public int getCount() {
        return items.size();
    }

}
