/*
 * Binds a VideoViewHolder's title text and background image to views found in a row, failing when
 * either is absent; unbind releases both references and the holder.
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

public class VideoCollectionPagerAdapter$VideoViewHolder_ViewBinding implements Unbinder {
  private VideoCollectionPagerAdapter.VideoViewHolder target;

  @UiThread
  public VideoCollectionPagerAdapter$VideoViewHolder_ViewBinding(
      VideoCollectionPagerAdapter.VideoViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, and the
    // quoted field name appears in that error.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.background = Utils.findRequiredViewAsType(source, com.draratro.axnmobile.R.id.image, "field 'background'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoCollectionPagerAdapter.VideoViewHolder target = this.target;
    // A second unbind throws, because the first call clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.background = null;
  }
}
