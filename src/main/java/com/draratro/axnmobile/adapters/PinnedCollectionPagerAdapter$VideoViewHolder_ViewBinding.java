/*
 * Binds the title, background image, icon container and icon of one pinned pager card to its
 * holder's fields by resource id, and clears them on unbind. The background field is bound from
 * the image id. unbind nulls the target and each field and may succeed only once.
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

public class PinnedCollectionPagerAdapter$VideoViewHolder_ViewBinding implements Unbinder {
  private PinnedCollectionPagerAdapter.VideoViewHolder target;

  @UiThread
  public PinnedCollectionPagerAdapter$VideoViewHolder_ViewBinding(PinnedCollectionPagerAdapter.VideoViewHolder target,
      View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // The holder names this field background, but the view it gets is the one with the image id.
    target.background = Utils.findRequiredViewAsType(source, com.draratro.axnmobile.R.id.image, "field 'background'", ImageView.class);
    target.iconContainer = Utils.findRequiredView(source, com.draratro.axnmobile.R.id.icon_container, "field 'iconContainer'");
    // Every lookup here is required, so the card layout must contain all four ids, and the icon
    // must be an ImageView.
    target.icon = Utils.findRequiredViewAsType(source, com.draratro.axnmobile.R.id.icon, "field 'icon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PinnedCollectionPagerAdapter.VideoViewHolder target = this.target;
    // A null target means the bindings were already released, so a repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.background = null;
    target.iconContainer = null;
    target.icon = null;
  }
}
