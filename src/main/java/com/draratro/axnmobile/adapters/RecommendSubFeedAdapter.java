/*
 * Lays out up to seven recommended items in a RecyclerView on top of TabletFeedAdapter2, mixing
 * medium rows with left- and right-aligned small rows. getItemViewType picks a layout code from
 * the position, and onCreateViewHolder turns that code into a layout; binding is inherited. This
 * class keeps its own copy of the items for counting and choosing types, while the superclass
 * receives the original list together with a CreatedComparator.
 */
package com.draratro.axnmobile.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.axnmobile.R;
import com.draratro.axnmobile.model.AppJsonModels.BasicDesign;
import com.draratro.axnmobile.model.AppJsonModels.ScheduleItem;
import com.draratro.axnmobile.model.Thumbnails.ContentThumbnail;
import com.draratro.axnmobile.services.FavoriteService;
import com.draratro.axnmobile.services.FeedService;
import com.draratro.axnmobile.utils.CreatedComparator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RecommendSubFeedAdapter extends TabletFeedAdapter2 {

    private CopyOnWriteArrayList<ContentThumbnail> mItems;
    private final BasicDesign mDesign;

    public RecommendSubFeedAdapter(Context context, List<ContentThumbnail> data, BasicDesign design, FragmentManager fragmentManager, List<ScheduleItem> scheduleItems, FavoriteService favoriteService, boolean openInSonyHref, Fragment fragment) {
        super(context, data, design, fragmentManager, scheduleItems, favoriteService, openInSonyHref, fragment, new CreatedComparator());
        mDesign = design;
        // The copy is taken once, so later changes to the passed list are not seen by getItemCount
        // or getItemViewType.
        mItems = new CopyOnWriteArrayList<>(data);
    }

    @NonNull
    @Override
    public FeedAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
        View view;
        FeedService.ViewType viewType;
        // Although the parameter is named position, it receives the code from getItemViewType: 1
        // is small-left, 2 is small-right, and 0 or anything else is medium. Every holder is typed
        // VIEW_TYPE_M whatever its layout.
        switch (position) {

            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_element_s_left, parent, false);
                viewType = FeedService.ViewType.VIEW_TYPE_M;
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_element_s_right, parent, false);
                viewType = FeedService.ViewType.VIEW_TYPE_M;
                break;
            case 0:
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_element_m, parent, false);
                viewType = FeedService.ViewType.VIEW_TYPE_M;
                break;
        }
        return new FeedAdapter.ViewHolder(viewType, view, mDesign);


    }

    @Override
    public int getItemCount() {
        // Only the first seven items are shown: 10 items report 7, while 4 report 4.
        if(mItems!=null && mItems.size()<=7){
            return mItems.size();
        }
        return 7;
    }

    @Override
    public int getItemViewType(int position) {

        // size is the last index of the whole copied list, not of the capped count. With 5 items,
        // positions 0 and 4 give 0, positions 1 and 3 give 1, and position 2 gives 2. With 10
        // items, the last shown position 6 is not 9, so it falls through to 2.
        int size = mItems.size()-1;

        if(position == 0 || position == size) {
            return 0;
        }
        if(position%2 == 1){
            return 1;
        }

        return 2;
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids stay stable as long as the row order does.
        return position;
    }

}
