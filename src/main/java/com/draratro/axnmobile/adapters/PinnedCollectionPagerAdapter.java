/*
 * Shows at most five pinned thumbnails as RecyclerView cards, each with a title, an optional icon
 * and a background image, and routes taps on them. Every bind attaches a new click listener that
 * remembers the bound position. On a tap, that listener looks up the item at the position and
 * either opens it through FeedAdapter.moveToDrupalContent or switches HomeActivity to the page
 * whose hash matches the item's target.
 */
package com.draratro.axnmobile.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draratro.axnmobile.R;
import com.draratro.axnmobile.model.AppJsonModels.BasePage;
import com.draratro.axnmobile.model.AppJsonModels.BasicDesign;
import com.draratro.axnmobile.model.AppJsonModels.PinnedContent;
import com.draratro.axnmobile.model.Thumbnails.PinnedThumbnail;
import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.ui.view.HalfView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PinnedCollectionPagerAdapter
        extends RecyclerView.Adapter<PinnedCollectionPagerAdapter.VideoViewHolder> {
    private final BasicDesign mDesign;
    private List<PinnedThumbnail> mItems;

    public PinnedCollectionPagerAdapter(BasicDesign design, List<PinnedThumbnail> items) {
        mDesign = design;
        mItems = items;

    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The cast requires the root of pager_item_pinned to be a HalfView; any other root throws
        // ClassCastException.
        HalfView view = (HalfView) LayoutInflater.from(parent.getContext()).inflate(R.layout.pager_item_pinned, parent, false);

        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        PinnedThumbnail item = mItems.get(position);
        holder.title.setText(item.getTitle());

        // An icon resource of 0 means the item has no icon; GONE hides the container and frees its
        // space.
        if (item.getIconResource() != 0) {
            holder.iconContainer.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(item.getIconResource());
        } else {
            holder.iconContainer.setVisibility(View.GONE);
        }

        // A null URL shows the placeholder directly. Otherwise Picasso uses the same placeholder
        // while loading and on error.
        if(item.getThumbnailUrl() != null) {
            Picasso.with(holder.title.getContext()).load(item.getThumbnailUrl())
                    .placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(holder.background);
        }
        else {
            holder.background.setImageResource(R.drawable.placeholder);
        }
        // The position is fixed when the row is bound; the item itself is read from mItems only
        // when the user taps.
        holder.itemView.setOnClickListener(new ItemClickedListener(position));
}

    @Override
    public int getItemCount() {
        // Only the first five items are shown: a list of 8 reports 5, while a list of 3 reports 3.
        if(mItems!=null && mItems.size()<=5){
            return mItems.size();
        }
        return 5;
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so the item at a given index always has the same id.
        return position;
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        @BindView(sony.networks.ce.R.id.title)
        TextView title;
        @BindView(R.id.image)
        ImageView background;
        @BindView(R.id.icon_container)
        View iconContainer;
        @BindView(R.id.icon)
        ImageView icon;

        public VideoViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    class ItemClickedListener implements View.OnClickListener {
        private final int mPosition;

        public ItemClickedListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // The item is fetched at tap time using the position stored at bind time.
            PinnedThumbnail contentThumbnail = mItems.get(mPosition);
            if (contentThumbnail != null) {
                // Drupal content opens through the feed adapter's shared navigation, using this
                // adapter's design and the activity's static fragment manager.
                if (contentThumbnail.getPinnedType() == PinnedContent.PinnedType.DRUPAL_CONTENT) {
                    FeedAdapter.moveToDrupalContent(
                            v.getContext(),
                            contentThumbnail.getContentItem(),
                            mDesign,
                            true,
                            HomeActivity.getStaticFragmentManager());
                }
                else{
                    // Page navigation needs a live HomeActivity; without one, the tap does
                    // nothing.
                    if(HomeActivity.getInstance()!=null){
                        // The target is resolved to a page by its hash. The next fragment is built
                        // for that page's position plus one, and the same index is passed to
                        // changeFragment.
                        BasePage pagebyHash = HomeActivity.getInstance().getPagebyHash(contentThumbnail.getTarget());
                        HomeActivity.changeFragment(
                                HomeActivity.getNextFragment(
                                pagebyHash,
                                    pagebyHash.getPosition() + 1),
                                pagebyHash.getPosition() + 1);
                        }
                }

            }
        }
    }
}
