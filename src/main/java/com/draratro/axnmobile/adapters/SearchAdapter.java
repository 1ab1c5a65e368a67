/*
 * Shows search results as a RecyclerView list of content thumbnails and opens the item the user
 * taps. setData swaps the list and forces a full refresh. ButterKnife wires each created holder,
 * and all holders share one click listener. bind stores the row's item in the row view's tag so
 * that the listener can read it back on a tap. A tap passes the item, the current HomeActivity's
 * home feed and the fragment manager to FeedAdapter.openContentThumbnail, then logs an analytics
 * event that carries the item id.
 */
package com.draratro.axnmobile.adapters;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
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
import com.draratro.axnmobile.model.Thumbnails.ContentThumbnail;
import com.draratro.axnmobile.services.AnalyticsService;
import com.draratro.axnmobile.services.ParamWrapper;
import com.draratro.axnmobile.ui.HomeActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {
    private final FragmentManager fragmentManager;
    /**
     * One listener serves every row, so it depends on bind having set the row's tag to its
     * ContentThumbnail before any tap.
     */
    private final View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ContentThumbnail item = (ContentThumbnail)v.getTag();
            FeedAdapter.openContentThumbnail(v.getContext(), HomeActivity.getInstance().getHomeFeed(), fragmentManager, item);
            AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "search_item_clicked", new ParamWrapper("id", item.getId()));
        }
    };
    private List<ContentThumbnail> data;

    public SearchAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setData(List<ContentThumbnail> data) {
        this.data = data;
        // A full refresh is used because the new list may differ in size and order from the old
        // one.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // A null list, before the first setData, shows no rows.
        return data == null ? 0 : data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(sony.networks.ce.R.id.title)
        TextView title;
        @BindView(R.id.desc)
        TextView desc;
        @BindView(sony.networks.ce.R.id.thumbnail)
        ImageView image;
        @BindView(R.id.icon)
        ImageView icon;

        private ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(onClick);
        }

        protected void bind(int position) {
            ContentThumbnail content = data.get(position);
            // Setting the tag on every bind keeps taps pointing at the right item after the holder
            // is recycled for another position.
            itemView.setTag(content);
            // Picasso loads the thumbnail asynchronously and shows the error drawable if loading
            // fails.
            Picasso.with(itemView.getContext())
                    .load(content.getThumbnailUrl())
                    .error(R.drawable.error_bg)
                    .into(image);
            icon.setImageResource(content.getIconResource());
            title.setText(content.getTitle());
            desc.setText(content.getShortDescription());
        }
    }
}
