/*
 * Assigns SearchFragment's view fields from the inflated layout by id and sends clicks on the
 * show_all view to showAll. unbind reverses both steps.
 */
package com.draratro.axnmobile.ui.fragments.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.axnmobile.R;

public class SearchFragment_ViewBinding implements Unbinder {
  private SearchFragment target;

  /**
   * Kept so that unbind can detach the click listener again.
   */
  private View view2131362277;

  @UiThread
  public SearchFragment_ViewBinding(final SearchFragment target, View source) {
    this.target = target;

    View view;
    target.infoMessage = Utils.findRequiredView(source, R.id.info_message, "field 'infoMessage'");
    target.emptyMessage = Utils.findRequiredView(source, R.id.empty_message, "field 'emptyMessage'");
    target.listLayout = Utils.findRequiredView(source, R.id.list_layout, "field 'listLayout'");
    target.pagerLayout = Utils.findRequiredView(source, R.id.pager_layout, "field 'pagerLayout'");
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'recyclerView'", RecyclerView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.feedPager, "field 'pager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.show_all, "method 'showAll'");
    view2131362277 = view;
    // DebouncingOnClickListener ignores a repeat click that arrives before the first one is
    // handled, so a quick double tap calls showAll once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.showAll(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchFragment target = this.target;
    // The target is cleared before the fields, so a second unbind call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment's view fields are null and must not be used until the next bind.
    target.infoMessage = null;
    target.emptyMessage = null;
    target.listLayout = null;
    target.pagerLayout = null;
    target.recyclerView = null;
    target.tabLayout = null;
    target.pager = null;

    view2131362277.setOnClickListener(null);
    view2131362277 = null;
  }
}
