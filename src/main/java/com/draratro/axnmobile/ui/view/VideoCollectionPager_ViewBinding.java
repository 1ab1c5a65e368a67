/*
 * Binds the pager's six child views and wires the more-episodes button to showMoreEpisodes through
 * a debounced click listener. unbind clears every field and removes that listener, and may be
 * called only once.
 */
package com.draratro.axnmobile.ui.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.axnmobile.R;

public class VideoCollectionPager_ViewBinding implements Unbinder {
  private VideoCollectionPager target;

  /**
   * Holds the button separately so unbind can still remove its listener after the target's field
   * has been nulled.
   */
  private View view2131362129;

  @UiThread
  public VideoCollectionPager_ViewBinding(VideoCollectionPager target) {
    this(target, target);
  }

  @UiThread
  public VideoCollectionPager_ViewBinding(final VideoCollectionPager target, View source) {
    this.target = target;

    View view;
    target.mCollectionTitle = Utils.findRequiredViewAsType(source, R.id.collection_title, "field 'mCollectionTitle'", AppCompatTextView.class);
    // One lookup serves both the field and the click handler; castView then checks the type
    // against Button.
    view = Utils.findRequiredView(source, R.id.more_episodes, "field 'mMoreEpisodesButton' and method 'showMoreEpisodes'");
    target.mMoreEpisodesButton = Utils.castView(view, R.id.more_episodes, "field 'mMoreEpisodesButton'", Button.class);
    view2131362129 = view;
    // Butter Knife's debouncing listener drops rapid repeat clicks, so a double tap does not add
    // the subpage fragment twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showMoreEpisodes(clickedView);
      }
    });
    target.mCollection = Utils.findRequiredViewAsType(source, R.id.collectionPager, "field 'mCollection'", RecyclerView.class);
    target.mLoadingLayout = Utils.findRequiredView(source, sony.networks.ce.R.id.loading_layout, "field 'mLoadingLayout'");
    target.mError = Utils.findRequiredViewAsType(source, R.id.error_msg, "field 'mError'", TextView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoCollectionPager target = this.target;
    // A second unbind finds the target cleared and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCollectionTitle = null;
    target.mMoreEpisodesButton = null;
    target.mCollection = null;
    target.mLoadingLayout = null;
    target.mError = null;
    target.mProgress = null;

    // Removing the listener drops the button's reference to the pager through the anonymous class.
    view2131362129.setOnClickListener(null);
    view2131362129 = null;
  }
}
