/*
 * Assigns SearchPagerItem's recycler view and empty view from its layout by id. unbind sets both
 * back to null.
 */
package com.draratro.axnmobile.ui.fragments.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.axnmobile.R;

public class SearchPagerItem_ViewBinding implements Unbinder {
  private SearchPagerItem target;

  @UiThread
  public SearchPagerItem_ViewBinding(SearchPagerItem target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerList, "field 'recyclerView'", RecyclerView.class);
    target.emptyView = Utils.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchPagerItem target = this.target;
    // The target is cleared first, so a second unbind call throws here instead of touching the
    // fragment again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.emptyView = null;
  }
}
