/*
 * Shows one page of search results in the show-all pager as a vertical list of thumbnails, with an
 * empty view when the list has none. setList replaces the list and updates the empty view if it
 * exists. onViewCreated repeats that check for a list set before the view was built. The inner
 * adapter builds rows through FeedAdapter with white, padded text areas and fills them with
 * FeedAdapter.populateElement.
 */
package com.draratro.axnmobile.ui.fragments.search;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draratro.axnmobile.R;
import com.draratro.axnmobile.adapters.FeedAdapter;
import com.draratro.axnmobile.model.Thumbnails.ContentThumbnail;
import com.draratro.axnmobile.services.FeedService;
import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

public class SearchPagerItem extends Fragment {

    @BindView(R.id.recyclerList) RecyclerView recyclerView;
    @BindView(R.id.emptyView) View emptyView;

    /**
     * Starts empty, so onViewCreated shows the empty view when no list has been set.
     */
    private List<ContentThumbnail> list = new ArrayList<>();

    public List<ContentThumbnail> getList() {
        return list;
    }

    /**
     * emptyView is null before binding and after unbinding, so visibility changes only while the
     * view exists.
     */
    public void setList(List<ContentThumbnail> list) {
        if (emptyView != null) {
            if (list.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
        this.list = list;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.search_pager_item, container, false);
        ButterKnife.bind(this, v);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new Adapter());
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (list.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private class Adapter extends RecyclerView.Adapter<FeedAdapter.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            // The enum ordinal serves as the view type so that onCreateViewHolder can turn it back
            // with values()[viewType]; both calls depend on the same ViewType order.
            FeedService.ViewType type = list.get(position).getViewType();
            return type.ordinal();
        }

        @NonNull
        @Override
        public FeedAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            FeedService.ViewType type = FeedService.ViewType.values()[viewType];
            LayoutInflater layoutInflater = LayoutInflater.from((getContext()));
            View view = FeedAdapter.inflateConvertView(layoutInflater, type, parent);
            FeedAdapter.ViewHolder viewHolder =
                    new FeedAdapter.ViewHolder(type, view, HomeActivity.getInstance().getHomeFeed());
            viewHolder.title.setTextColor(getContext().getColor(R.color.darkText));
            viewHolder.description.setTextColor(getContext().getColor(R.color.text_80));
            viewHolder.text_container.setBackgroundResource(R.color.white);
            viewHolder.triangle.setBackgroundResource(R.color.white);
            // For example, 8 dp gives 8 dp on the sides of each row and half of it, 4 dp, above
            // and below, while the text container gets the full 8 dp on every side.
            final int padding = Utilities.dpToPx(getContext(), 8);
            final int halfPadding = padding / 2;
            view.setPadding(padding, halfPadding, padding, halfPadding);
            viewHolder.text_container.setPadding(padding, padding, padding, padding);
            // Margins can be reset only when the layout params support them, and requestLayout
            // applies the change.
            if (viewHolder.description.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) viewHolder.description.getLayoutParams())
                        .setMargins(0, 0, 0, 0);
                viewHolder.description.requestLayout();
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull FeedAdapter.ViewHolder holder, int position) {
            ContentThumbnail co = list.get(position);
            // Binding is passed to FeedAdapter along with the home feed and this fragment, so
            // search rows are filled the same way as feed rows.
            FeedAdapter.populateElement(getContext(), holder.itemView, holder,
                    HomeActivity.getInstance().getHomeFeed(), co, getFragmentManager(), true,
                    position, SearchPagerItem.this);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }
}
