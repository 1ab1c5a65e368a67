/*
 * Binds InstanceSelectorActivity's recyclerView, next and progress fields to views found by id,
 * and throws if any of them is missing. It routes clicks on Next to target.next through a
 * debouncing listener. unbind clears those fields and the listener, and only one call is allowed.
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

public class InstanceSelectorActivity_ViewBinding implements Unbinder {
  private InstanceSelectorActivity target;

  private View view2131362171;

  @UiThread
  public InstanceSelectorActivity_ViewBinding(InstanceSelectorActivity target) {
    // Looks the views up under the window's decor view, so the content view must already be set,
    // as initSelector does before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InstanceSelectorActivity_ViewBinding(final InstanceSelectorActivity target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerList, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.next, "field 'next' and method 'next'");
    target.next = Utils.castView(view, R.id.next, "field 'next'", Button.class);
    // Keeps the Next view so unbind can still detach its listener after target.next has been
    // nulled.
    view2131362171 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.next(clicked);
      }
    });
    target.progress = Utils.findRequiredView(source, R.id.progress, "field 'progress'");
  }

  @Override
  @CallSuper
  public void unbind() {
    InstanceSelectorActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any second unbind hit the exception above.
    this.target = null;

    target.recyclerView = null;
    target.next = null;
    target.progress = null;

    view2131362171.setOnClickListener(null);
    view2131362171 = null;
  }
}
