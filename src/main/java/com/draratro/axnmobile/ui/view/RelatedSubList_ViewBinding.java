/*
 * Fills and clears RelatedSubList's three @BindView fields. ButterKnife.bind(this) in
 * RelatedSubList's init reaches this class, and unbind sets the same fields back to null.
 */
package com.draratro.axnmobile.ui.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.axnmobile.R;

public class RelatedSubList_ViewBinding implements Unbinder {
  private RelatedSubList target;

  @UiThread
  public RelatedSubList_ViewBinding(RelatedSubList target) {
    // The list inflates its layout into itself, so it is both the target and the view searched.
    this(target, target);
  }

  @UiThread
  public RelatedSubList_ViewBinding(RelatedSubList target, View source) {
    this.target = target;

    // Each lookup fails immediately if the id is absent or the view has another type, so
    // item_related_sublist must contain all three views.
    target.mCollectionTitle = Utils.findRequiredViewAsType(source, R.id.collection_title, "field 'mCollectionTitle'", AppCompatTextView.class);
    target.mCollection = Utils.findRequiredViewAsType(source, R.id.collectionPager, "field 'mCollection'", RecyclerView.class);
    target.mLoadingLayout = Utils.findRequiredView(source, sony.networks.ce.R.id.loading_layout, "field 'mLoadingLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    RelatedSubList target = this.target;
    // Unbinding twice throws, because target is nulled the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCollectionTitle = null;
    target.mCollection = null;
    target.mLoadingLayout = null;
  }
}
