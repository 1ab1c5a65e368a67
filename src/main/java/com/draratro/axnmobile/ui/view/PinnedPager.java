/*
 * Horizontal carousel of pinned entries, with a loading layout shown until items arrive. init
 * inflates R.layout.item_collection_pager into the view itself and binds the fields through
 * PinnedPager_ViewBinding. setDesign must come before setPinnedContents, because the adapter is
 * built with whatever design is stored at that moment. setPinnedContents turns each PinnedContent
 * into a PinnedThumbnail, then either hides the whole view or attaches the adapter.
 */
package com.draratro.axnmobile.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draratro.axnmobile.R;
import com.draratro.axnmobile.adapters.PinnedCollectionPagerAdapter;
import com.draratro.axnmobile.model.AppJsonModels.BasicDesign;
import com.draratro.axnmobile.model.AppJsonModels.PinnedContent;
import com.draratro.axnmobile.model.Thumbnails.PinnedThumbnail;
import com.draratro.axnmobile.services.FeedService;

import java.util.ArrayList;
import java.util.List;

/**
 * Carousel containing all entries pinned for the collection/feed we are viewing
 * If the list of pinned entries is empty the view will hide itself
 */

public class PinnedPager extends ConstraintLayout{

    private PinnedCollectionPagerAdapter mAdapter;

    @BindView(R.id.collectionPager)
    RecyclerView mCollection;

    @BindView(R.id.collection_title)
    AppCompatTextView mCollectionTitle;

    @BindView(sony.networks.ce.R.id.loading_layout)
    View mLoadingLayout;


    private LinearLayoutManager mCarouselLayoutManager;
    private BasicDesign mDesign;

    public PinnedPager(Context context) {
        super(context);
        init();
    }

    public PinnedPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinnedPager(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        inflate(getContext(), R.layout.item_collection_pager, this);
        ButterKnife.bind(this);

        // Fixed size tells the RecyclerView that adapter changes don't alter its own size. The
        // non-reversed HORIZONTAL manager places items in a single row.
        mCollection.setHasFixedSize(true);
        mCarouselLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mCollection.setLayoutManager(mCarouselLayoutManager);

        mLoadingLayout.setVisibility(VISIBLE);
    }

    public void setTitle(String title){
        mCollectionTitle.setText(title);
    }

    public void setPinnedContents(List<PinnedContent> pinnedContents) {
        mAdapter = new PinnedCollectionPagerAdapter(mDesign, createItems(pinnedContents));
        // When the adapter reports no items, the whole carousel goes GONE. The loading layout
        // stays visible inside it, so a later non-empty call still hides it.
        if(mAdapter.getItemCount() == 0){
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            // Attaching the adapter and hiding the loading layout are posted together to the UI
            // thread's queue, so they run after this call returns rather than during it.
            mLoadingLayout.post(() -> {
                mCollection.setAdapter(mAdapter);
                mLoadingLayout.setVisibility(GONE);
            });
        }
    }

    public void setDesign(BasicDesign design) {
        mDesign = design;
    }

    private List<PinnedThumbnail> createItems(List<PinnedContent> pinnedContents) {
        List<PinnedThumbnail> thumbnails = new ArrayList<>();
        // A null list throws NullPointerException here. Every item gets
        // FeedService.ViewType.VIEW_TYPE_M.
        for(PinnedContent pinnedContent : pinnedContents){
            thumbnails.add(new PinnedThumbnail(getContext(), pinnedContent, FeedService.ViewType.VIEW_TYPE_M));
        }

        return thumbnails;
    }
}
