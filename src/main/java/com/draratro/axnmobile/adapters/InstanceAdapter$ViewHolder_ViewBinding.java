/*
 * Looks up the name text and checkmark view of a country row and stores them on the holder;
 * `unbind` clears both, and a second `unbind` throws.
 */
package com.draratro.axnmobile.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.axnmobile.R;

public class InstanceAdapter$ViewHolder_ViewBinding implements Unbinder {
  private InstanceAdapter.ViewHolder target;

  @UiThread
  public InstanceAdapter$ViewHolder_ViewBinding(InstanceAdapter.ViewHolder target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    // The checkmark is looked up as a plain `View` with no type check, because only its visibility
    // is used.
    target.checked = Utils.findRequiredView(source, R.id.checked, "field 'checked'");
  }

  @Override
  @CallSuper
  public void unbind() {
    InstanceAdapter.ViewHolder target = this.target;
    // Clearing the target first makes any repeated `unbind` fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.checked = null;
  }
}
