/*
 * Looks up the title text view and background image view of an offer row and stores them on the
 * holder; `unbind` clears both, and a second `unbind` throws.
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

public class HomeOffersAdapter$OfferViewHolder_ViewBinding implements Unbinder {
  private HomeOffersAdapter.OfferViewHolder target;

  @UiThread
  public HomeOffersAdapter$OfferViewHolder_ViewBinding(HomeOffersAdapter.OfferViewHolder target,
      View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // The background id comes from the app's own `R` class, while the title id comes from the `R`
    // class imported at the top.
    target.background = Utils.findRequiredViewAsType(source, com.draratro.axnmobile.R.id.image, "field 'background'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeOffersAdapter.OfferViewHolder target = this.target;
    // The target is cleared before its fields, so every later `unbind` call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.background = null;
  }
}
