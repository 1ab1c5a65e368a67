/*
 * Binds the pager, badge view and Done button fields of TipsAndTricksActivity, failing with the
 * quoted field description when a view is missing or has the wrong type. Debounced clicks on Done
 * are routed to skip(). unbind clears the three fields and the click listener on the view kept in
 * view2131361977. It may run once; a second call throws IllegalStateException.
 */
package com.draratro.axnmobile.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.axnmobile.R;
import com.draratro.axnmobile.ui.util.pager.PagerBageView;

public class TipsAndTricksActivity_ViewBinding implements Unbinder {
  private TipsAndTricksActivity target;

  private View view2131361977;

  @UiThread
  public TipsAndTricksActivity_ViewBinding(TipsAndTricksActivity target) {
    // Views are looked up from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TipsAndTricksActivity_ViewBinding(final TipsAndTricksActivity target, View source) {
    this.target = target;

    View view;
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    target.badgeView = Utils.findRequiredViewAsType(source, R.id.badge_view, "field 'badgeView'", PagerBageView.class);
    // One lookup serves both the done field and the skip() click handler.
    view = Utils.findRequiredView(source, R.id.done, "field 'done' and method 'skip'");
    target.done = Utils.castView(view, R.id.done, "field 'done'", Button.class);
    view2131361977 = view;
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
    TipsAndTricksActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pager = null;
    target.badgeView = null;
    target.done = null;

    // Removing the listener drops its reference to the activity through target.
    view2131361977.setOnClickListener(null);
    view2131361977 = null;
  }
}
