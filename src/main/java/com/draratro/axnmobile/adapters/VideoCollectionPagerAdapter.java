/*
 * Backs a RecyclerView of at most five video tiles taken from the front of mItems, each showing a
 * title and a Picasso-loaded thumbnail. When the video has no title, the tile falls back to a
 * season and episode label built by setTitleForVideos. Tapping a tile starts playback of that
 * item, with mAllItems passed along as the full list.
 */
package com.draratro.axnmobile.adapters;

import android.content.Context;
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
import com.draratro.axnmobile.SonyMobileApplication;
import com.draratro.axnmobile.model.AppJsonModels.BasicDesign;
import com.draratro.axnmobile.model.GeneralContentWrapper;
import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.ui.view.HalfView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class VideoCollectionPagerAdapter extends RecyclerView.Adapter<VideoCollectionPagerAdapter.VideoViewHolder> {

    private final BasicDesign mDesign;
    private List<GeneralContentWrapper> mItems;
    /**
     * Only the shown items come from mItems; this list is handed to playback unchanged on every
     * click.
     */
    private final List<GeneralContentWrapper> mAllItems;

    public VideoCollectionPagerAdapter(BasicDesign design, List<GeneralContentWrapper> items, List<GeneralContentWrapper> allItems) {
        mDesign = design;
        mItems = items;
        mAllItems = allItems;
    }

    @NonNull
    @Override public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The row layout's root must be a HalfView, or this cast fails.
        HalfView root = (HalfView) LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.pager_item_video, viewGroup, false);
        return new VideoViewHolder(root);
    }

    @Override public void onBindViewHolder(@NonNull VideoViewHolder videoViewHolder, int position) {
        GeneralContentWrapper wrapper = mItems.get(position);
        if(wrapper.getVideoItem().getTitle() != null) {
            videoViewHolder.title.setText(wrapper.getTitle());
        }
        else {
            videoViewHolder.title.setText(setTitleForVideos(wrapper.getVideoItem().getEpisode().getSeasonNumber(), wrapper.getVideoItem().getEpisode().getEpisodeNumber(),
                    videoViewHolder.itemView.getContext()));
        }
        // A null URL sets the placeholder directly; otherwise Picasso shows the placeholder while
        // loading and again on error.
        if (wrapper.getThumbnailUrl() != null) {
            Picasso.with(videoViewHolder.title.getContext())
                    .load(wrapper.getThumbnailUrl())
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .into(videoViewHolder.background);
        } else {
            videoViewHolder.background.setImageResource(R.drawable.placeholder);
        }
        // A fresh listener per bind captures this position and reads the item from mItems only at
        // click time.
        videoViewHolder.itemView.setOnClickListener(new ItemClickedListener(position));
    }

    /**
     * Builds "s. season e. episode" from translated words; with the translations "season" and
     * "episode", s=2 and e=5 give "2. season 5. episode". Season 0 with a nonzero episode gives
     * the number joined directly to the word, as in "3episode". Episode 0 with a nonzero season
     * gives an empty title, and both zero keep the full form.
     */
    private String setTitleForVideos(int s, int e, Context context) {
        String full_title = String.valueOf(s) + ". ".concat(HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.season, "season")) + " ".concat(String.valueOf(e) + ". ".concat(HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.episode, "episode")));
        if (s == 0 && e != 0) {
                full_title = String.valueOf(e).concat(HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.episode, "episode"));
        } else if (e == 0 && s != 0) {
            full_title = "";
        }
        return full_title;
    }

    class ItemClickedListener implements View.OnClickListener {

        private final int mPosition;

        public ItemClickedListener(int position) {
            mPosition = position;
        }

        @Override public void onClick(View view) {
            GeneralContentWrapper wrapper = mItems.get(mPosition);
            // A null entry is ignored, so no playback starts.
            if (wrapper == null) return;
            HomeActivity.startVideoPlayback(view.getContext(), wrapper, mAllItems);
        }
    }

    // Shows at most five items
    @Override public int getItemCount() {
        return mItems != null && mItems.size() <= 5 ? mItems.size() : 5;
    }

    @Override public long getItemId(int position) {
        return position;
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {

        /**
         * The title id comes from a different R class than the image id; both must exist in the
         * row layout for binding to succeed.
         */
        @BindView(sony.networks.ce.R.id.title)
        TextView title;
        @BindView(R.id.image)
        ImageView background;

        public VideoViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
