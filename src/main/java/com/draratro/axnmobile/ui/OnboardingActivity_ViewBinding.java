/*
 * Connects OnboardingActivity's annotated fields and click handlers to views in its layout, and
 * removes them again on unbind. The constructor looks up the grid and the Next button; Utils fails
 * with the quoted field description when a view is missing or has the wrong type. Clicks on Next
 * and Skip go through debouncing listeners to next() and skip(). The two view fields keep the
 * clicked views so unbind can detach their listeners, and unbind may run only once.
 */
package com.draratro.axnmobile.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.axnmobile.R;

public class OnboardingActivity_ViewBinding implements Unbinder {
  private OnboardingActivity target;

  private View view2131362171;

  private View view2131362279;

  @UiThread
  public OnboardingActivity_ViewBinding(OnboardingActivity target) {
    // Without an explicit root, views are searched from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OnboardingActivity_ViewBinding(final OnboardingActivity target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerList, "field 'recyclerView'", RecyclerView.class);
    // One lookup serves both the next field and the next() click handler, as its description
    // string says.
    view = Utils.findRequiredView(source, R.id.next, "field 'next' and method 'next'");
    target.next = Utils.castView(view, R.id.next, "field 'next'", Button.class);
    // Kept so unbind can remove this listener later.
    view2131362171 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.skip, "method 'skip'");
    view2131362279 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.skip(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OnboardingActivity target = this.target;
    // A second unbind throws, because target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.next = null;

    // Removing the listeners drops the anonymous listeners, which reference the activity through
    // target.
    view2131362171.setOnClickListener(null);
    view2131362171 = null;
    view2131362279.setOnClickListener(null);
    view2131362279 = null;
  }
}
