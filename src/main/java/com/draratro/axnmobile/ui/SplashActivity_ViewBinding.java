/*
 * Binds SplashActivity's background image and debug text fields to their layout views, failing
 * with the quoted field description when a view is missing or has the wrong type. No click
 * listeners are registered, so unbind only sets both fields to null. A second unbind throws
 * IllegalStateException.
 */
package com.draratro.axnmobile.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.axnmobile.R;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target) {
    // Views are looked up from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    target.splashScreenBackground = Utils.findRequiredViewAsType(source, R.id.splashScreenBackground, "field 'splashScreenBackground'", ImageView.class);
    target.debugInfo = Utils.findRequiredViewAsType(source, R.id.debugInfo, "field 'debugInfo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.splashScreenBackground = null;
    target.debugInfo = null;
  }
}
