/*
 * Looks up the icon, title, arrow, expandable layout and sub-menu container of a drawer row and
 * stores them on the holder. `unbind` clears all five, and a second `unbind` throws. Each lookup
 * fails at once if its view is missing from the row layout. The arrow is kept as a plain `View`
 * because it is only rotated, shown, hidden and clicked.
 */
package com.draratro.axnmobile.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.axnmobile.R;

import net.cachapa.expandablelayout.ExpandableLayout;

public class NavigationDrawerAdapter$ItemHolder_ViewBinding implements Unbinder {
  private NavigationDrawerAdapter.ItemHolder target;

  @UiThread
  public NavigationDrawerAdapter$ItemHolder_ViewBinding(NavigationDrawerAdapter.ItemHolder target,
      View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.nav_title, "field 'title'", TextView.class);
    target.arrow = Utils.findRequiredView(source, R.id.arrow, "field 'arrow'");
    target.expandableLayout = Utils.findRequiredViewAsType(source, R.id.expandable_layout, "field 'expandableLayout'", ExpandableLayout.class);
    target.subMenuContainer = Utils.findRequiredViewAsType(source, R.id.sub_menu_container, "field 'subMenuContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NavigationDrawerAdapter.ItemHolder target = this.target;
    // The target is cleared before its fields, so calling `unbind` again always throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.title = null;
    target.arrow = null;
    target.expandableLayout = null;
    target.subMenuContainer = null;
  }
}
