/*
 * Shows one video collection as a horizontal carousel. Building the view inflates its layout,
 * binds the children and shows the loading layout. setVideoCollection then starts a service
 * request, and the service answers through handleVideoCollection, noVideoItemsInCollection or
 * onNetworkError, which replace the loading state with the list or an error. The adapter gets a
 * preview slice capped at the service's thumbnail limit plus the full list. The more-episodes
 * button opens a subpage fragment using the design, first item and collection stored earlier, so
 * setDesign and setVideoCollection must run before the callback or click.
 */
package com.draratro.axnmobile.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.NetworkResponse;
import com.draratro.axnmobile.R;
import com.draratro.axnmobile.SonyMobileApplication;
import com.draratro.axnmobile.adapters.VideoCollectionPagerAdapter;
import com.draratro.axnmobile.model.AppJsonModels.BasicDesign;
import com.draratro.axnmobile.model.AppJsonModels.VideoCollection;
import com.draratro.axnmobile.model.ContentJsonModels.VideoItem;
import com.draratro.axnmobile.model.GeneralContentWrapper;
import com.draratro.axnmobile.services.FeedService;
import com.draratro.axnmobile.services.VideoCollectionService;
import com.draratro.axnmobile.services.VideoCollectionServiceListener;
import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.ui.fragments.TwoModeContentSubpageFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoCollectionPager extends ConstraintLayout implements VideoCollectionServiceListener {

  private VideoCollection mVideoCollection;
  private GeneralContentWrapper mCollectionItem;
  private VideoCollectionPagerAdapter mAdapter;
  private LinearLayoutManager mCarouselLayoutManager;

  @BindView(R.id.collection_title)
  AppCompatTextView mCollectionTitle;
  @BindView(R.id.more_episodes)
  Button mMoreEpisodesButton;
  @BindView(R.id.collectionPager)
  RecyclerView mCollection;
  @BindView(sony.networks.ce.R.id.loading_layout)
  View mLoadingLayout;
  @BindView(R.id.error_msg)
  TextView mError;
  @BindView(R.id.progress)
  ProgressBar mProgress;



  private BasicDesign mDesign;
  private VideoCollectionService videoCollectionService;

  public VideoCollectionPager(Context context) {
    super(context);

    init();
  }

  public VideoCollectionPager(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);

    init();
  }

  public VideoCollectionPager(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    init();
  }

  /**
   * Every constructor calls this; binding has to follow inflate so the bound fields point at the
   * freshly inflated children.
   */
  private void init() {
    inflate(getContext(), R.layout.item_collection_pager, this);
    ButterKnife.bind(this);

    mCollection.setHasFixedSize(true);

    mCarouselLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
    mCollection.setLayoutManager(mCarouselLayoutManager);

    // loading layout visibility;
    mLoadingLayout.setVisibility(VISIBLE);
  }

  /**
   * A null or empty item list shows the error and stops without any request; otherwise collections
   * must hold at least one entry, since its first element sets the preview limit. Only the first
   * item and its collection are kept for the more-episodes page.
   */
  public void setVideoCollection(List<GeneralContentWrapper> items, List<VideoCollection> collections) {

    if(items == null || items.size() == 0) {
      mError.setVisibility(VISIBLE);
      mProgress.setVisibility(GONE);
      return;
    }

    videoCollectionService = new VideoCollectionService(this, SonyMobileApplication.getContext(), collections, false, true);
    videoCollectionService.MAX_THUMBNAIL_COUNT = collections.get(0).getPreviewCount();

    mCollectionItem = items.get(0);
    mVideoCollection = mCollectionItem.getVideoCollection();
    // No result is returned here; the outcome arrives later through one of the listener callbacks
    // in this class.
    videoCollectionService.requestVideoCollections(0L);
  }

  public void setDesign(BasicDesign design) {
    this.mDesign = design;
  }

  /**
   * Sorts the video items in place by their natural order, wraps them, and shows at most the
   * preview limit. For example, with 12 usable items and a limit of 5, the adapter gets items 0 to
   * 4 as the preview, all 12 as the full list, and the button is shown.
   */
  @Override
  public void handleVideoCollection(VideoCollection videoCollection, long channelID) {

    if(videoCollection.getVideoItems() != null) {
      Collections.sort(videoCollection.getVideoItems());
    }
    List<GeneralContentWrapper> items = createItems(videoCollection.getVideoItems(), channelID);

    int previewCount = Math.min(items.size(), videoCollectionService.MAX_THUMBNAIL_COUNT);
    // subList is a live view of items, so the preview and full list share the same wrapper
    // objects.
    mAdapter = new VideoCollectionPagerAdapter(mDesign, items.subList(0, previewCount), items);
    mCollection.setAdapter(mAdapter);

    // This test counts the raw video items, before entries without a video type are dropped by
    // createItems. The button is only ever made visible here, never hidden again.
    if(videoCollection.getVideoItems() != null && videoCollection.getVideoItems().size() > videoCollectionService.MAX_THUMBNAIL_COUNT) {
      mMoreEpisodesButton.setVisibility(VISIBLE);
    }

    mLoadingLayout.setVisibility(GONE);

    mAdapter.notifyDataSetChanged();
  }

  public void setTitle(String title) {
    mCollectionTitle.setText(title);
  }

  /**
   * A null list yields an empty result. Items whose video type is null are skipped, and each kept
   * item is tagged with the channel id passed in by the callback.
   */
  private List<GeneralContentWrapper> createItems(List<VideoItem> videoItems, long channelID) {
    List<GeneralContentWrapper> items = new ArrayList<>();

    if(videoItems == null) {
      return items;
    }

    for (VideoItem videoItem : videoItems) {
      if (videoItem.getVideoType() == null) {
        continue;
      }

      GeneralContentWrapper generalContentWrapper = new GeneralContentWrapper(videoItem, FeedService.ContentType.VIDEO);
      generalContentWrapper.setChannelID(channelID);

      items.add(generalContentWrapper);
    }

    return items;
  }

  /**
   * Leaves the same state as a network error: progress hidden, error text shown, loading layout
   * visible.
   */
  @Override
  public void noVideoItemsInCollection(VideoCollection videoCollection) {
    mProgress.setVisibility(INVISIBLE);
    mError.setVisibility(VISIBLE);
    mLoadingLayout.setVisibility(VISIBLE);
  }

  /**
   * Opens the subpage on top of the current content. It uses the activity's static fragment
   * manager and puts the transaction on the back stack so Back returns to the carousel.
   * commitAllowingStateLoss lets the commit go through even after state was saved, at the cost of
   * it being lost on restore.
   */
  @OnClick(R.id.more_episodes)
  public void showMoreEpisodes(View view) {
    Bundle bundle = new Bundle();

    bundle.putSerializable("menu_element", mDesign);

    Fragment fragment = new TwoModeContentSubpageFragment();

    bundle.putSerializable("content", mCollectionItem);
    bundle.putSerializable("collection", mVideoCollection);

    fragment.setArguments(bundle);

    HomeActivity.getStaticFragmentManager().beginTransaction()
            .add(R.id.container, fragment)
            .addToBackStack("-1")
            .commitAllowingStateLoss();
  }

  @Override
  public void onNetworkError(NetworkResponse error) {
    mProgress.setVisibility(INVISIBLE);
    mError.setVisibility(VISIBLE);
    mLoadingLayout.setVisibility(VISIBLE);
  }
}
