/*
 * Connects GalleryPagerFragment's annotated fields and click methods to the views of its inflated
 * layout. The constructor looks up each required view and assigns it to the target's field. For
 * the left, right and thumbnail views it also installs a DebouncingOnClickListener that forwards
 * to previousPage, nextPage or thumbnailClick. Those three views are kept in fields so unbind can
 * detach their listeners. unbind nulls every bound field and may run only once.
 */
package com.draratro.axnmobile.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.axnmobile.R;

public class GalleryPagerFragment_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind, where it doubles as the marker that the bindings are already gone.
   */
  private GalleryPagerFragment target;

  /**
   * Views with click listeners are held so unbind can remove those listeners.
   */
  private View view2131362346;

  private View view2131362098;

  private View view2131362231;

  @UiThread
  public GalleryPagerFragment_ViewBinding(final GalleryPagerFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent from the layout; the quoted description names the field in the
    // error message.
    target.pager_buttons = Utils.findRequiredView(source, R.id.pager_buttons, "field 'pager_buttons'");
    view = Utils.findRequiredView(source, R.id.left, "field 'leftArrow' and method 'previousPage'");
    target.leftArrow = view;
    view2131362098 = view;
    // The debouncing listener drops clicks that arrive in quick succession, so one tap turns a
    // page at most once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.previousPage(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.right, "field 'rightArrow' and method 'nextPage'");
    target.rightArrow = view;
    view2131362231 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextPage(p0);
      }
    });
    target.currentIndex = Utils.findRequiredViewAsType(source, R.id.gallery_index_current, "field 'currentIndex'", TextView.class);
    target.pageCount = Utils.findRequiredViewAsType(source, R.id.gallery_index_count, "field 'pageCount'", TextView.class);
    target.imageTitle = Utils.findRequiredViewAsType(source, R.id.image_title, "field 'imageTitle'", TextView.class);
    target.caption = Utils.findRequiredViewAsType(source, R.id.image_caption, "field 'caption'", TextView.class);
    view = Utils.findRequiredView(source, sony.networks.ce.R.id.thumbnail, "field 'thumbnail' and method 'thumbnailClick'");
    // Checks that the view really is an ImageView before assigning it.
    target.thumbnail = Utils.castView(view, sony.networks.ce.R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    view2131362346 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.thumbnailClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GalleryPagerFragment target = this.target;
    // A second call fails here, because target was nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pager_buttons = null;
    target.leftArrow = null;
    target.rightArrow = null;
    target.currentIndex = null;
    target.pageCount = null;
    target.imageTitle = null;
    target.caption = null;
    target.thumbnail = null;

    view2131362098.setOnClickListener(null);
    view2131362098 = null;
    view2131362231.setOnClickListener(null);
    view2131362231 = null;
    view2131362346.setOnClickListener(null);
    view2131362346 = null;
  }
}
