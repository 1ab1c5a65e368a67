/*
 * Puts search results into tabs: tab 0 shows every thumbnail, then one tab for each of NEWS, VIDEO
 * and GALLERY shows only items of that content type. setData replaces the list and notifies the
 * pager, and getItemPosition forces every page to be rebuilt so the new data appears. Tab titles
 * come from HomeActivity translations.
 */
package com.draratro.axnmobile.ui.fragments.search;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.draratro.axnmobile.R;
import com.draratro.axnmobile.SonyMobileApplication;
import com.draratro.axnmobile.model.Thumbnails.ContentThumbnail;
import com.draratro.axnmobile.services.FeedService;
import com.draratro.axnmobile.ui.HomeActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PagerAdapter extends FragmentStatePagerAdapter {

    /**
     * This order sets the tabs after "all": position = index + 1.
     */
    private List<FeedService.ContentType> items = new ArrayList<>();
    private List<ContentThumbnail> thumbnails;


    PagerAdapter(FragmentManager fm) {
        super(fm);
        items.add(FeedService.ContentType.NEWS);
        items.add(FeedService.ContentType.VIDEO);
        items.add(FeedService.ContentType.GALLERY);
    }


    public void setData(List<ContentThumbnail> elements) {
        thumbnails = elements;
        notifyDataSetChanged();
    }


    @Override
    public CharSequence getPageTitle(int position) {

        if (position == 0) {
            return HomeActivity.getInstance().getTranslation(SonyMobileApplication.getContext(), R.string.all, "all");
        }

        // For example, position 2 maps to items[1], VIDEO; its resource entry name is passed as
        // the key, as "all" is for tab 0.
        int resId = items.get(position - 1).pagerLabelId();
        String key = SonyMobileApplication.getContext().getResources().getResourceEntryName(resId);
        return HomeActivity.getInstance().getTranslation(SonyMobileApplication.getContext(), resId, key);
    }


    @Override
    public int getCount() {
        // Three content types plus the "all" tab gives 4 pages.
        return items.size() + 1;
    }


    @Override
    public Fragment getItem(int position) {

        SearchPagerItem fragment = new SearchPagerItem();

        // setData must run before pages are built: tab 0 would get a null list, and filter throws
        // on a null list.
        if (position == 0) {
            // The "all" tab gets the same list instance, not a copy.
            fragment.setList(thumbnails);
        } else {
            fragment.setList(filter(items.get(position - 1)));
        }

        return fragment;
    }


    private List<ContentThumbnail> filter(FeedService.ContentType type) {

        // Filtering works on a copy so the shared list given to tab 0 is left unchanged; every
        // thumbnail needs a non-null content item.
        List<ContentThumbnail> result = new ArrayList<>(thumbnails);

        Iterator<ContentThumbnail> iterator = result.iterator();
        while (iterator.hasNext()) {

            if (iterator.next().getContentItem().getContentType() != type) {
                iterator.remove();
            }
        }

        return result;
    }


    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged
        // instead of keeping pages with stale lists.
        return POSITION_NONE;
    }
}
