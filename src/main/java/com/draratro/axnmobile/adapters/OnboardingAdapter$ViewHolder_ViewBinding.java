/*
 * Binds the four views of one onboarding row to its holder's fields by resource id, and clears
 * them again on unbind. The constructor looks each view up under the row's root and stores it in
 * the holder. unbind nulls both the target and its fields and may succeed only once.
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

public class OnboardingAdapter$ViewHolder_ViewBinding implements Unbinder {
  private OnboardingAdapter.ViewHolder target;

  @UiThread
  public OnboardingAdapter$ViewHolder_ViewBinding(OnboardingAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each required lookup fails if the id is absent under source, so the row layout has to
    // contain all four ids; title and image must also be of the requested widget types.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, com.draratro.axnmobile.R.id.image, "field 'image'", ImageView.class);
    target.checked = Utils.findRequiredView(source, com.draratro.axnmobile.R.id.checked, "field 'checked'");
    target.layer = Utils.findRequiredView(source, com.draratro.axnmobile.R.id.layer, "field 'layer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    OnboardingAdapter.ViewHolder target = this.target;
    // A null target means unbind already ran, so a second call throws rather than silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.image = null;
    target.checked = null;
    target.layer = null;
  }
}
