/*
 * Fills the title, description, thumbnail and icon fields of a SearchAdapter.ViewHolder from its
 * item view, and nulls them again on unbind so the holder keeps no view references after release.
 * Each lookup uses ButterKnife's required-view helper, which fails with a message naming the field
 * when an id is absent or the view has the wrong type.
 */
package com.draratro.axnmobile.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import sony.networks.ce.R;

public class SearchAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SearchAdapter.ViewHolder target;

  @UiThread
  public SearchAdapter$ViewHolder_ViewBinding(SearchAdapter.ViewHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.desc = Utils.findRequiredViewAsType(source, com.draratro.axnmobile.R.id.desc, "field 'desc'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'image'", ImageView.class);
    target.icon = Utils.findRequiredViewAsType(source, com.draratro.axnmobile.R.id.icon, "field 'icon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first means a second unbind hits the exception above instead of clearing
    // the fields again.
    this.target = null;

    target.title = null;
    target.desc = null;
    target.image = null;
    target.icon = null;
  }
}
