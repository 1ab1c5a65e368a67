/*
 * Vertical list of related content thumbnails under a title, with a loading layout shown until
 * non-empty items arrive. init inflates R.layout.item_related_sublist into the view and binds
 * fields through RelatedSubList_ViewBinding. setDesign and setGlideContext store values that
 * setItems reads when it builds a new RecommendSubFeedAdapter, so call them first. Each setItems
 * call replaces the adapter.
 */
package com.draratro.axnmobile.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draratro.axnmobile.R;
import com.draratro.axnmobile.adapters.RecommendSubFeedAdapter;
import com.draratro.axnmobile.model.AppJsonModels.BasicDesign;
import com.draratro.axnmobile.model.Thumbnails.ContentThumbnail;
import com.draratro.axnmobile.ui.HomeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Related list of feeds
 */

public class RelatedSubList extends ConstraintLayout{

    private RecommendSubFeedAdapter mAdapter;

    @BindView(R.id.collectionPager)
    RecyclerView mCollection;

    @BindView(R.id.collection_title)
    AppCompatTextView mCollectionTitle;

    @BindView(sony.networks.ce.R.id.loading_layout)
    View mLoadingLayout;

    private LinearLayoutManager mCarouselLayoutManager;
    private BasicDesign mDesign;
    private Fragment glideContext;

    public RelatedSubList(Context context) {
        super(context);
        init();
    }

    public RelatedSubList(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RelatedSubList(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        inflate(getContext(), R.layout.item_related_sublist, this);
        ButterKnife.bind(this);

        mCollection.setHasFixedSize(true);
        // The one-argument LinearLayoutManager stacks items vertically. Turning off nested
        // scrolling keeps the list from taking part in nested scrolling with an enclosing
        // scrolling parent.
        mCarouselLayoutManager = new LinearLayoutManager(getContext());
        mCollection.setLayoutManager(mCarouselLayoutManager);
        mCollection.setNestedScrollingEnabled(false);

        mLoadingLayout.setVisibility(VISIBLE);
    }

    public void setTitle(String title){
        mCollectionTitle.setText(title);
    }

    /**
     * Set items related to the feed we are viewing
     * @param contentThumbnails ContentThumbnails related to the feed we are viewing
     */
    public void setItems(List<ContentThumbnail> contentThumbnails) {
        // The adapter is attached at once, unlike PinnedPager's posted attach. It receives the
        // stored design, the stored glide fragment and the fragment manager from
        // HomeActivity.getStaticFragmentManager.
        mAdapter = new RecommendSubFeedAdapter(getContext(), contentThumbnails,
                mDesign,
                HomeActivity.getStaticFragmentManager(),
                new ArrayList<>(),
                null,
                false,
                glideContext);
        mCollection.setAdapter(mAdapter);

        // An empty list leaves the loading layout showing. Only a non-empty list hides it.
        if(contentThumbnails.size() > 0) {
            mLoadingLayout.setVisibility(GONE);
        }
    }

    public void setDesign(BasicDesign design) {
        mDesign = design;
    }

    public void setGlideContext(Fragment glideContext) {
        this.glideContext = glideContext;
    }
}
