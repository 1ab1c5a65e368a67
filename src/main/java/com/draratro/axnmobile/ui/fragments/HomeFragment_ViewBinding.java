/*
 * Binds HomeFragment's offers RecyclerView, feed ViewPager and TabLayout fields to views found by
 * id in the inflated layout; unbind clears them again.
 */
package com.draratro.axnmobile.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.axnmobile.R;

public class HomeFragment_ViewBinding implements Unbinder {
    private HomeFragment target;

    @UiThread
    public HomeFragment_ViewBinding(HomeFragment target, View source) {
        this.target = target;

        // Each lookup throws IllegalStateException when the id is missing or the view has a
        // different type.
        target.mOffersPager = Utils.findRequiredViewAsType(source, R.id.offersPager, "field 'mOffersPager'", RecyclerView.class);
        target.mFeedPager = Utils.findRequiredViewAsType(source, R.id.feedPager, "field 'mFeedPager'", ViewPager.class);
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabLayout'", TabLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HomeFragment target = this.target;
        // A second unbind throws, because target was nulled by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mOffersPager = null;
        target.mFeedPager = null;
        target.mTabLayout = null;
    }
}
