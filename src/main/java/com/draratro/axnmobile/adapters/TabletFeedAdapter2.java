/*
 * Supplies a tablet RecyclerView with a sorted list of content thumbnails mixed with headers,
 * separators and ads, and makes wide rows span every column in a staggered grid. Content the
 * design can't show is filtered out. The list is sorted with the given comparator on construction
 * and in most insert paths, and full refreshes are posted to the main looper. When the first entry
 * is a three-block header, entries 2..8 are drawn inside that header's row, so getItemCount and
 * getItem skip them while the change listener receives them. The header row can also show a
 * now-playing block built from schedule items, and a loading text switched from outside.
 */
package com.draratro.axnmobile.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.axnmobile.SonyMobileApplication;
import com.draratro.axnmobile.adapters.FeedAdapter.HeaderViewHolder;
import com.draratro.axnmobile.adapters.FeedAdapter.ThreeBlockViewHolder;
import com.draratro.axnmobile.adapters.FeedAdapter.ViewHolder;
import com.draratro.axnmobile.model.AppJsonModels.BasicDesign;
import com.draratro.axnmobile.model.AppJsonModels.ScheduleItem;
import com.draratro.axnmobile.model.Thumbnails.AdThumbnail;
import com.draratro.axnmobile.model.Thumbnails.ContentThumbnail;
import com.draratro.axnmobile.services.FavoriteService;
import com.draratro.axnmobile.services.FeedService.ViewType;
import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.ui.fragments.FeedFragment;
import com.draratro.axnmobile.utils.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

import static com.draratro.axnmobile.adapters.FeedAdapter.inflateConvertView;
import static com.draratro.axnmobile.adapters.ScheduleAdapter.populateScheduledElement;
import static com.draratro.axnmobile.adapters.ScheduleAdapter.setActive;
import static com.draratro.axnmobile.adapters.ScheduleAdapter.setNext;
import static com.draratro.axnmobile.adapters.ScheduleAdapter.setNormal;
import static com.draratro.axnmobile.services.FeedService.ViewType.VIEW_TYPE_COLUMN_AD;

public class TabletFeedAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This order is applied on construction and after most insertions; prepend and
     * prependAfterHeader leave it unapplied.
     */
    private final Comparator<ContentThumbnail> sorting;
    private Context context;
    private BasicDesign design;
    private List<ContentThumbnail> items;
    /**
     * Adapter positions whose ad has already been populated, so binding the same ad row again
     * skips reloading it.
     */
    private Set<Integer> loadedAdPositions;
    private boolean showLoadingText = false;
    private FragmentManager fragmentManager;
    /**
     * Passed to the three-block holder and to populateElement as the context for image loading.
     */
    private Fragment glideContext;
    private boolean showNowplaying;
    private List<ScheduleItem> nowPlayingItems;
    private FavoriteService favoriteService;
    private FeedFragment.ItemsChanged mChangeListener;
    /**
     * Main-looper handler used to post notifyDataSetChanged, so the refresh runs on the UI thread
     * whatever thread changed the list.
     */
    private final Handler handler;

    public TabletFeedAdapter2(Context context, List<ContentThumbnail> items, BasicDesign design, FragmentManager fragmentManager, List<ScheduleItem> nowPlayingItems, FavoriteService favoriteService, boolean showNowplaying, Fragment glideContext, Comparator<ContentThumbnail> sorting) {
        this.context = context;
        this.design = design;
        this.sorting = sorting;
        this.fragmentManager = fragmentManager;
        this.nowPlayingItems = nowPlayingItems;
        this.favoriteService = favoriteService;
        this.showNowplaying = showNowplaying;
        this.glideContext = glideContext;
        this.loadedAdPositions = new HashSet<>();
        handler = new Handler(Looper.getMainLooper());

        // Remove unsupported items
        this.items = Utilities.removeNotSupportedContents(items, design);
        // Sorts the filtered list in place; the resulting order decides which entries fall into
        // the three-block range 2..8.
        Collections.sort(this.items, sorting);

        if (this.items.size() > 0) {
            if (mChangeListener != null) {
                int takeSize = items.size() > 8 ? 8 : items.size();
                if (takeSize < 1) {
                    return;
                }
                // Hands at most seven entries starting at index 1 to the listener, then drops them
                // from the list. With 12 items this is subList(1, 8), entries 1..7.
                mChangeListener.setFirstRelatedElements(this.items.subList(1, takeSize));
                this.items.removeAll(this.items.subList(1, takeSize));
            }
        }

        // The refresh is posted rather than called directly, so it runs on the main thread after
        // construction returns.
        handler.post(this::notifyDataSetChanged);
        Timber.d("mItems: " + items.size());
    }

    @Override
    public int getItemViewType(int position) {
        switch (items.get(position).getViewType()) {
            case VIEW_TYPE_L:
                return 0;
            case VIEW_TYPE_M:
                return 1;
            case VIEW_TYPE_S_LEFT:
                return 2;
            case VIEW_TYPE_S_RIGHT:
                return 3;
            case VIEW_TYPE_ROADBLOCK_AD:
                return position + 10;
            case VIEW_TYPE_HEADER:
                return 5;
            case VIEW_TYPE_SEPARATOR:
                return 6;
            case VIEW_TYPE_CONTENT:
                return 7;
            case VIEW_TYPE_XL:
                return 8;
            case THREE_BLOCK_HEADER:
                return 9;
            case VIEW_TYPE_COLUMN_AD:
                return position + 1000;
            default:
                return -1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reverses getItemViewType: 10..999 becomes a roadblock ad and 1000 or more a column ad.
        // Any other unknown code, including -1, falls back to the L layout.
        ViewType type;
        Timber.d("onCreateViewHolder: " + viewType);
        if (viewType == 0) {
            type = ViewType.VIEW_TYPE_L;
        } else if (viewType == 1) {
            type = ViewType.VIEW_TYPE_M;
        } else if (viewType == 2) {
            type = ViewType.VIEW_TYPE_S_LEFT;
        } else if (viewType == 3) {
            type = ViewType.VIEW_TYPE_S_RIGHT;
        } else if ((viewType >= 10) && (viewType < 1000)) {
            type = ViewType.VIEW_TYPE_ROADBLOCK_AD;
        } else if (viewType == 5) {
            type = ViewType.VIEW_TYPE_HEADER;
        } else if (viewType == 6) {
            type = ViewType.VIEW_TYPE_SEPARATOR;
        } else if (viewType == 7) {
            type = ViewType.VIEW_TYPE_CONTENT;
        } else if (viewType == 8) {
            type = ViewType.VIEW_TYPE_XL;
        } else if (viewType == 9) {
            type = ViewType.THREE_BLOCK_HEADER;
        } else if (viewType >= 1000) {
            type = ViewType.VIEW_TYPE_COLUMN_AD;
        } else {
            type = ViewType.VIEW_TYPE_L;
        }
        Timber.d("onCreateViewHolder: " + type + " ");
        View layout = inflateConvertView(LayoutInflater.from(context), type, parent);
        // Headers and three-block headers need their own holder classes; every other type uses
        // FeedAdapter's generic ViewHolder.
        if (type == ViewType.VIEW_TYPE_HEADER) {
            return new HeaderViewHolder(layout, design);
        } else if (type == ViewType.THREE_BLOCK_HEADER) {
            return new ThreeBlockViewHolder(layout, design, glideContext);
        } else {
            return new ViewHolder(type, layout, design);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Timber.d("onBindViewHolder: " + position + " " + getItem(position).getTitle());
        final ContentThumbnail item = getItem(position);
        final View itemView = holder.itemView;
        // In a staggered grid, header, XL and roadblock rows span all columns; other layout
        // managers skip this step.
        if (itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView
                    .getLayoutParams();
            layoutParams.setFullSpan(item.getViewType() == ViewType.VIEW_TYPE_HEADER || item.getViewType() == ViewType
                    .VIEW_TYPE_XL || item.getViewType() == ViewType.VIEW_TYPE_ROADBLOCK_AD);
            itemView.setLayoutParams(layoutParams);

        }
        // The now-playing block is filled only when it is enabled and schedule items exist, and it
        // is hidden when disabled. The loading text follows showLoadingText, which
        // toggleHeaderLoadingText sets.
        if (item.getViewType() == ViewType.VIEW_TYPE_HEADER && holder instanceof HeaderViewHolder) {
            if (showNowplaying) {
                if (nowPlayingItems != null && !nowPlayingItems.isEmpty()) {
                    populateTabletNowPlaying(((HeaderViewHolder) holder).nowPlayingContainer, ((HeaderViewHolder) holder)
                            .nowPlayingHolder, ((HeaderViewHolder) holder).nextPlayingHolder, favoriteService);
                }
            } else {
                ((HeaderViewHolder) holder).nowPlayingContainer.setVisibility(View.GONE);
            }
            if (showLoadingText) {
                ((HeaderViewHolder) holder).loadingText.setVisibility(View.VISIBLE);
            } else {
                ((HeaderViewHolder) holder).loadingText.setVisibility(View.GONE);
            }
        } else if (item.getViewType() == ViewType.VIEW_TYPE_SEPARATOR) {
            ((ViewHolder) holder).title.setText(item.getTitle());
        } else if (item.getViewType() == ViewType.VIEW_TYPE_ROADBLOCK_AD || item.getViewType() == VIEW_TYPE_COLUMN_AD) {
            // Each ad position is populated only once; later binds of the same position keep the
            // ad that is already loaded.
            if (!loadedAdPositions.contains(position)) {
                FeedAdapter.populateAdElement(this.context, ((ViewHolder) holder).container, (ViewHolder) holder, (AdThumbnail) item, this.design, true,
                        this.fragmentManager);
                loadedAdPositions.add(position);
            }
        } else if (item.getViewType() == ViewType.THREE_BLOCK_HEADER) {
            // Passes entries 2..8 to the three-block holder. subList throws when the list holds
            // fewer than two items, and that exception is only logged.
            try {
                ((ThreeBlockViewHolder) holder).setFirstRelatedElements(items.subList(2, Math.min(items.size(), 9)));
            } catch (Exception e) {
                Timber.d(e);
            }
        } else if (item.getViewType() != ViewType.VIEW_TYPE_ROADBLOCK_AD && item.getViewType() != VIEW_TYPE_COLUMN_AD &&
                item.getViewType() != ViewType.VIEW_TYPE_HEADER && item.getViewType() != ViewType.VIEW_TYPE_SEPARATOR) {
            // Every remaining content type is drawn by FeedAdapter.populateElement with the item
            // resolved through getItem, so the three-block offset applies.
            FeedAdapter.populateElement(SonyMobileApplication.getContext(), ((ViewHolder) holder).container,
                    (ViewHolder) holder, design, this.getItem(position), fragmentManager, false, position, glideContext);
        }
    }

    @Override
    public int getItemCount() {
        // In three-block mode, entries 2..8 live inside the header row, so they are not counted.
        // 12 items give 5 rows; 8 or fewer give 2. An empty list has no rows.
        if (!items.isEmpty() && items.get(0).getViewType() == ViewType.THREE_BLOCK_HEADER) {
            int size = items.size() - 7;
            return size < 2 ? 2 : size;
        }
        return items.size();
    }

    public void setNowPlayingItems(List<ScheduleItem> nowPlayingItems) {
        // Only row 0 is redrawn, which is where the header holding the now-playing block is
        // expected.
        this.nowPlayingItems = nowPlayingItems;
        notifyItemChanged(0);
    }

    /**
     * Synchronized with prependAllAfterHeader, so two batch inserts on the same adapter don't
     * interleave.
     */
    public synchronized void addAll(List<ContentThumbnail> items) {
        // Remove unsupported items
        List<ContentThumbnail> filteredItems = Utilities.removeNotSupportedContents(items, design);
        if (filteredItems.size() > 0) {
            if (this.mChangeListener != null) {
                int takeSize;
                // With a listener, the batch is appended without sorting and entries 2..8 are sent
                // again; 5 items send subList(2, 5). Without a listener, the batch is appended and
                // the whole list is sorted.
                this.items.addAll(filteredItems);
                takeSize = this.items.size() > 9 ? 9 : this.items.size();
                if (takeSize < 2) {
                    return;
                }
                this.mChangeListener.setFirstRelatedElements(this.items.subList(2, takeSize));
            } else {
                this.items.addAll(filteredItems);
                Collections.sort(this.items, sorting);
            }
        }
        handler.post(this::notifyDataSetChanged);
    }

    public void add(ContentThumbnail item) {
        if (this.mChangeListener != null) {
            int takeSize;
            items.add(item);
            // Re-filters the whole list and replaces the field with the result, then sorts it.
            // With a listener, entries 2..8 are then sent, which needs at least two items.
            items = Utilities.removeNotSupportedContents(items, design);
            Collections.sort(items, sorting);
            takeSize = items.size() > 9 ? 9 : items.size();
            if (takeSize < 2) {
                return;
            }
            this.mChangeListener.setFirstRelatedElements(items.subList(2, takeSize));
        } else {
            items.add(item);
            items = Utilities.removeNotSupportedContents(items, design);
            Collections.sort(items, sorting);
        }
        handler.post(this::notifyDataSetChanged);
    }

    /**
     * Inserts after the two leading entries, then re-sorts. The refresh is posted to the main
     * thread.
     */
    public synchronized void prependAllAfterHeader(List<ContentThumbnail> items) {
        List<ContentThumbnail> filteredItems = Utilities.removeNotSupportedContents(items, design);
        if (this.mChangeListener != null) {
            int takeSize;
            // addAll(2, ...) needs at least two items already in the list, otherwise it throws
            // IndexOutOfBoundsException.
            this.items.addAll(2, filteredItems);
            Collections.sort(this.items, sorting);
            takeSize = this.items.size() > 9 ? 9 : this.items.size();
            if (takeSize < 2) {
                return;
            }
            this.mChangeListener.setFirstRelatedElements(this.items.subList(2, takeSize));
        } else {
            // The insert index is min(2, size - 1) when that is positive, else 0. An empty or
            // one-item list inserts at 0, two items at 1, and five items at 2. The sort that
            // follows sets the final order.
            int prependItemPos = Math.min(2, this.items.size() - 1) > 0 ? Math.min(2, this.items.size() - 1) : 0;
            this.items.addAll(prependItemPos, filteredItems);
            Collections.sort(this.items, sorting);
        }
        handler.post(this::notifyDataSetChanged);
    }

    public void prependAfterHeader(ContentThumbnail item) {
        // Inserts at index 1 without filtering or sorting, and notifies the single-row insert at
        // once instead of posting it.
        items.add(1, item);
        notifyItemInserted(1);
    }

    public void prepend(ContentThumbnail item) {
        // Inserts at the front without filtering or sorting, and notifies the insert immediately.
        items.add(0, item);
        notifyItemInserted(0);
    }

    public void populateTabletNowPlaying(View nowPlayingContainer, ScheduleAdapter.ScheduleViewHolder nowPlayingHolder, ScheduleAdapter
            .ScheduleViewHolder nextPlayingHolder, FavoriteService favoriteService) {
        Timber.d("populateTabletNowPlaying...");
        // Does nothing unless schedule items and a HomeActivity instance exist, since the channel
        // name is read from that activity. The container becomes visible only on this path.
        if (nowPlayingItems != null && HomeActivity.getInstance() != null) {
            boolean showNextElementLabel = false;
            // First element is now playing or next showing (if no now playing)
            if (!nowPlayingItems.isEmpty()) {
                ScheduleItem item = nowPlayingItems.get(0);
                populateScheduledElement(SonyMobileApplication.getContext(), null, nowPlayingHolder, item, 0, design,
                        fragmentManager, false, Utilities.isPhone(SonyMobileApplication.getContext()), true, Utilities.getChannelNameById
                                (HomeActivity.getInstance().getChannelId()), favoriteService, true, Utilities.isTablet(SonyMobileApplication
                                .getContext()), false);
                // A show that is playing now is marked active. Otherwise the first entry is
                // upcoming, so it gets the next label and the second entry is labelled as well.
                if (item.isNowPlaying()) {
                    setActive(SonyMobileApplication.getContext(), design, nowPlayingHolder, item, Utilities.isTablet(SonyMobileApplication
                            .getContext()));
                } else {
                    setNormal(SonyMobileApplication.getContext(), design, nowPlayingHolder, Utilities.isTablet(SonyMobileApplication
                            .getContext()));
                    setNext(SonyMobileApplication.getContext(), nowPlayingHolder);
                    showNextElementLabel = true;
                }
            }
            // The second schedule entry is shown only on tablets, and only when there are at least
            // two entries.
            if (Utilities.isTablet(SonyMobileApplication.getContext())) {
                if (nowPlayingItems.size() > 1) {
                    ScheduleItem item = nowPlayingItems.get(1);
                    populateScheduledElement(SonyMobileApplication.getContext(), null, nextPlayingHolder, item, 0, design,
                            fragmentManager, false, true, true, Utilities.getChannelNameById
                                    (HomeActivity.getInstance().getChannelId()), favoriteService, true, Utilities.isTablet(SonyMobileApplication
                                    .getContext()), false);
                    setNormal(SonyMobileApplication.getContext(), design, nextPlayingHolder, Utilities.isTablet(SonyMobileApplication
                            .getContext()));

                    if (showNextElementLabel) {
                        setNext(SonyMobileApplication.getContext(), nextPlayingHolder);
                    }
                    // Posted so that both containers have been laid out before their heights are
                    // read; the larger height is only logged.
                    nextPlayingHolder.container.post(new Runnable() {
                        @Override
                        public void run() {
                            if (Utilities.isTablet(SonyMobileApplication.getContext())) {
                                Timber.d("Bigger height: " + Math.max(nowPlayingHolder.container.getHeight(), nextPlayingHolder
                                        .container.getHeight()));
                            }
                        }
                    });
                }
            }
            nowPlayingContainer.setVisibility(View.VISIBLE);
        }
    }

    public void toggleHeaderLoadingText(boolean show) {
        // The state is stored so that later binds of the header keep it; row 0 is refreshed to
        // show it now.
        showLoadingText = show;
        notifyItemChanged(0);
    }

    public ContentThumbnail getItem(int position) {
        // In three-block mode, positions 0 and 1 map directly, and any position p from 2 upward
        // maps to item p + 7, skipping entries 2..8. For example, position 2 returns item 9. An
        // empty list throws here.
        if (items.get(0).getViewType() == ViewType.THREE_BLOCK_HEADER && position > 1) {
            return items.get(position + 7);
        } else {
            return items.get(position);
        }
    }

    public void remove(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void replaceAll(List<ContentThumbnail> newItems) {
        // Copies newItems into a new list the adapter owns, sorts it and refreshes at once; no
        // unsupported-content filtering happens here.
        items = new ArrayList<>(newItems);
        Collections.sort(items, sorting);
        notifyDataSetChanged();
    }

    public boolean containsItem(ContentThumbnail contentThumbnail) {
        // Relies on ContentThumbnail equality and checks every stored item, including those drawn
        // inside the three-block header.
        return items.contains(contentThumbnail);
    }

    /**
     * Sends entries 2..8 to the listener, at most seven: subList(2, min(size, 9)). With 5 items it
     * sends entries 2..4. An empty list sends nothing.
     */
    public void setChangeListener(FeedFragment.ItemsChanged mChangeListener) {
        this.mChangeListener = mChangeListener;
        if (this.mChangeListener != null) {
            int takeSize = items.size() > 9 ? 9 : items.size();
            if (takeSize < 1) {
                return;
            }
            // Math.min(2, takeSize) keeps the start no greater than the end, so a single item
            // yields subList(1, 1), which is an empty range.
            this.mChangeListener.setFirstRelatedElements(items.subList(Math.min(2, takeSize), takeSize));
        }
    }
}
