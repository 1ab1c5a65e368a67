/*
 * Fills the three view fields of a FeedAdapter.ThreeBlockViewHolder from the given view tree and
 * sets them back to null on unbind. Each lookup throws an exception naming the field if the id is
 * missing or the view has another type, so the constructor never leaves one of these fields null.
 */
package com.draratro.axnmobile.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draratro.axnmobile.R;
import com.draratro.axnmobile.ui.view.PinnedPager;
import com.draratro.axnmobile.ui.view.RelatedSubList;
import com.draratro.axnmobile.ui.view.VideoCollectionPager;

public class FeedAdapter$ThreeBlockViewHolder_ViewBinding implements Unbinder {
  private FeedAdapter.ThreeBlockViewHolder target;

  @UiThread
  public FeedAdapter$ThreeBlockViewHolder_ViewBinding(FeedAdapter.ThreeBlockViewHolder target,
      View source) {
    this.target = target;

    target.mVideocollection = Utils.findRequiredViewAsType(source, R.id.videoCollection, "field 'mVideocollection'", VideoCollectionPager.class);
    target.mSubList = Utils.findRequiredViewAsType(source, R.id.relatedSublist, "field 'mSubList'", RelatedSubList.class);
    target.mPinnedPager = Utils.findRequiredViewAsType(source, R.id.pinnedCollection, "field 'mPinnedPager'", PinnedPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedAdapter.ThreeBlockViewHolder target = this.target;
    // Unbind may run only once: the first call nulls target, so any later call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideocollection = null;
    target.mSubList = null;
    target.mPinnedPager = null;
  }
}
