/*
 * Feeds a list of video-collection rows in which each ContentThumbnail becomes either a separator
 * row (a title and an "all" button) or a content cell. Content cells are filled by
 * populateVideoCollectionItem in landscape and by the inherited populateElement otherwise. Row
 * views are recycled through holders stored as view tags, and a recycled cell's image load is
 * cleared when it moves to another position. Tapping a content cell opens a
 * TwoModeContentSubpageFragment. Tapping a separator's button goes through moveToAll, which picks
 * the fragment and its arguments from the collection's type and records a page_opened analytics
 * event before adding the fragment to the container on the back stack.
 */
package com.draratro.axnmobile.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.draratro.axnmobile.R;
import com.draratro.axnmobile.SonyMobileApplication;
import com.draratro.axnmobile.model.AppJsonModels.AdvertisingSpace;
import com.draratro.axnmobile.model.AppJsonModels.BasePage;
import com.draratro.axnmobile.model.AppJsonModels.BasicDesign;
import com.draratro.axnmobile.model.AppJsonModels.PinnedContent;
import com.draratro.axnmobile.model.AppJsonModels.VideoCollection;
import com.draratro.axnmobile.model.AppJsonModels.VideoCollectionsPage;
import com.draratro.axnmobile.model.AppJsonModels.VideoListPage;
import com.draratro.axnmobile.model.ContentJsonModels.FeedMeta;
import com.draratro.axnmobile.model.GeneralContentWrapper;
import com.draratro.axnmobile.model.Thumbnails.ContentThumbnail;
import com.draratro.axnmobile.model.Thumbnails.PinnedThumbnail;
import com.draratro.axnmobile.model.Thumbnails.PlaceholderThumbnail;
import com.draratro.axnmobile.model.Thumbnails.SeparatorThumbnail;
import com.draratro.axnmobile.services.AnalyticsService;
import com.draratro.axnmobile.services.FeedService;
import com.draratro.axnmobile.services.ParamWrapper;
import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.ui.ItemSelectListener;
import com.draratro.axnmobile.ui.fragments.FeedFragment;
import com.draratro.axnmobile.ui.fragments.ManualFeedFragment;
import com.draratro.axnmobile.ui.fragments.TwoModeContentSubpageFragment;
import com.draratro.axnmobile.ui.view.AutoTranslateButton;
import com.draratro.axnmobile.utils.Utilities;

import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class VideoCollectionAdapter extends FeedAdapter {

    /**
     * Receives the content item of any cell whose position is checked in the list; when null, that
     * notification is skipped.
     */
    private ItemSelectListener callback;

    /**
     * Passes a fixed false flag and the given list view up to FeedAdapter; the listener is the
     * only state this subclass adds.
     */
    public VideoCollectionAdapter(Context context, int resource, List<ContentThumbnail> objects, FragmentManager fragmentManager, BasicDesign design, AbsListView GMV, ItemSelectListener callback, Fragment fragment) {
        super(context, resource, objects, fragmentManager, false, GMV, design, fragment);
        this.callback = callback;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per FeedService.ViewType constant, so the count follows that enum and
        // every index returned by getItemViewType must stay below it.
        return FeedService.ViewType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // Gives each listed view type a fixed index so a recycled view is only reused for an item
        // of the same layout; a type not listed yields -1.
        switch (getItem(position).getViewType()) {
            case VIEW_TYPE_L:
                return 0;
            case VIEW_TYPE_M:
                return 1;
            case VIEW_TYPE_S_LEFT:
                return 2;
            case VIEW_TYPE_S_RIGHT:
                return 3;
            case VIEW_TYPE_ROADBLOCK_AD:
                return 4;
            case VIEW_TYPE_HEADER:
                return 5;
            case VIEW_TYPE_SEPARATOR:
                return 6;
            case VIEW_TYPE_CONTENT:
                return 7;
            default:
                return -1;
        }
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ContentThumbnail contentThumbnail = getItem(position);
        final FeedService.ViewType viewType = contentThumbnail.getViewType();
        FeedAdapter.ViewHolder viewHolder = null;
        SeparatorViewHolder sepViewHolder = null;

        // A new row is inflated from the separator layout or, for every other type, through
        // inflateConvertView, and its holder is stored as the view tag so later calls can reuse
        // it.
        if (view == null) {
            Timber.d("Create convertview..." + viewType + " " + contentThumbnail);
            if (viewType == FeedService.ViewType.VIEW_TYPE_SEPARATOR) {
                view = inflater.inflate(R.layout.list_element_video_collection_separator, parent, false);
                sepViewHolder = new SeparatorViewHolder(view, design);
                view.setTag(sepViewHolder);
            } else {
                view = inflateConvertView(inflater, viewType, parent);
                viewHolder = new ViewHolder(viewType, view, design);
                view.setTag(viewHolder);
            }
        } else {
            Timber.d("already have convertview... " + viewType + " " + contentThumbnail);
            if (viewType == FeedService.ViewType.VIEW_TYPE_SEPARATOR) {
                // The cast relies on getItemViewType keeping separators and content cells in
                // different types, so a recycled view carries the holder class that matches
                // viewType.
                sepViewHolder = (SeparatorViewHolder) view.getTag();
            } else {
                viewHolder = (FeedAdapter.ViewHolder) view.getTag();
            }
            if (viewHolder != null) {
                // When a recycled cell is shown at a new position, its image load is cleared so
                // the previous item's picture does not linger; separators leave viewHolder null
                // and skip this.
                if (viewHolder.position != position && viewHolder.thumbnail != null) {
                    Glide.clear(viewHolder.thumbnail);
                }
            }
        }
        // Position and type are refreshed on every bind because populateVideoCollectionItem reads
        // holder.position to look up the checked state.
        if (viewHolder != null) {
            viewHolder.position = position;
            viewHolder.type = viewType;
        }

        if (viewType == FeedService.ViewType.VIEW_TYPE_SEPARATOR) {
            populateVideoCollectionSeparator(sepViewHolder, (SeparatorThumbnail) contentThumbnail, design, fragmentManager, contentThumbnail.getContentItem());

        } else {
            // Landscape uses this class's own population with selection handling; portrait uses
            // FeedAdapter.populateElement with the shared Glide context.
            if (Utilities.isLandscape(SonyMobileApplication.getContext())) {
                populateVideoCollectionItem(context, listView, view, viewHolder, design, contentThumbnail, fragmentManager, false, position);
            } else {
                populateElement(context, view, viewHolder, design, contentThumbnail, fragmentManager, false, position, glideContext);
            }
        }
        return view;
    }

    /**
     * Fills a content cell in this order: play and error icons, a progress bar from stored
     * progress, a Glide thumbnail, type and premium badges, title and description, a click
     * handler, and finally the selected or unselected look taken from the list's checked state.
     */
    private void populateVideoCollectionItem(final Context context, AbsListView GMV, final View thumbnailView, ViewHolder holder, final BasicDesign design, final ContentThumbnail contentThumbnail, final FragmentManager fragmentManager, boolean isFavoriteFragment, final int position) {
        // A placeholder keeps the cell's space in the layout but hides its container; none of the
        // other views are touched in that case.
        if (contentThumbnail instanceof PlaceholderThumbnail) {
            Timber.d("populate placeholder: " + position);
            holder.container.setVisibility(View.INVISIBLE);
        } else {
            Timber.d("popululateElement: " + contentThumbnail.getTitle() + " is pinned: " + contentThumbnail.isPinned());
            holder.container.setVisibility(View.VISIBLE);

            final FeedService.ViewType viewType = contentThumbnail.getViewType();

            // Only items with playable media get a clickable thumbnail that starts playback
            // directly, which is separate from the whole-cell click set further down.
            if (contentThumbnail.hasPlayableMedia()) {
                holder.videoPlayIcon.setVisibility(View.VISIBLE);
                holder.thumbnailContainer.setClickable(true);
                holder.thumbnailContainer.setOnClickListener(v -> HomeActivity.startVideoPlayback(context, contentThumbnail.getContentItem()));

                holder.errorIcon.setVisibility(View.GONE);
            } else {
                holder.videoPlayIcon.setVisibility(View.GONE);
                holder.thumbnailContainer.setClickable(false);
            }

            // The progress bar is made visible only for playable items whose video is cached under
            // the content item's id.
            if (contentThumbnail.hasPlayableMedia() && Utilities.isVideoCached(contentThumbnail.getContentItem().getId())) {
                holder.horizontalProgress.setVisibility(View.VISIBLE);
            }

            holder.iconBackground.setBackground(new ColorDrawable(context.getResources().getColor(R.color.darkText)));
            // Max and current value both come from stored progress for the item's id; for example,
            // a max of 100 and a value of 40 fills the bar 40 percent.
            holder.horizontalProgress.setMax(Utilities.getProgressMaximumValue(contentThumbnail.getContentItem().getId()));
            holder.horizontalProgress.setProgress(Utilities.getProgressValue(contentThumbnail.getContentItem().getId()).intValue());
            String url = contentThumbnail.getThumbnailUrl();
            ViewHolder finalHolder = holder;
            // On failure the listener puts the item's icon in the error slot, visible only when
            // there is no play icon, and returns true so Glide does not apply the error drawable
            // itself. On success it hides the error icon and returns false so Glide still draws
            // the image.
            Glide.with(glideContext).load(url).error(R.drawable.error_bg).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    finalHolder.errorIcon.setImageResource(contentThumbnail.getIconResource());
                    finalHolder.errorIcon.setVisibility(contentThumbnail.hasPlayableMedia() ? View.GONE : View.VISIBLE);
                    return true;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    finalHolder.errorIcon.setVisibility(View.GONE);
                    return false;
                }
            }).into(holder.thumbnail);

            // The cast assumes every pinned thumbnail is a PinnedThumbnail. A pinned item with a
            // non-null pinned type other than DRUPAL_CONTENT that targets a URL hides the type
            // icon and its background; every other item shows both, brought in front of the
            // thumbnail.
            if (contentThumbnail.isPinned()) {
                PinnedThumbnail pinnedThumbnail = (PinnedThumbnail) contentThumbnail;
                PinnedContent.PinnedType pinnedType = pinnedThumbnail.getPinnedType();
                if (pinnedType != null && pinnedType != PinnedContent.PinnedType.DRUPAL_CONTENT && pinnedThumbnail.getTargetType() == PinnedContent.TargetType.URL) {
                    holder.icon.setVisibility(View.GONE);
                    holder.iconBackground.setVisibility(View.GONE);
                } else {
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.iconBackground.bringToFront();
                    holder.icon.bringToFront();
                    holder.iconBackground.setVisibility(View.VISIBLE);
                }
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                holder.iconBackground.bringToFront();
                holder.icon.bringToFront();
                holder.iconBackground.setVisibility(View.VISIBLE);
            }

            if (contentThumbnail.isPremium()) {
                holder.iconPremium.setVisibility(View.VISIBLE);
                holder.iconPremiumBackground.setVisibility(View.VISIBLE);
            } else {
                holder.iconPremium.setVisibility(View.GONE);
                holder.iconPremiumBackground.setVisibility(View.GONE);
            }

            holder.title.setText(contentThumbnail.getTitle());
            // Line counts are only known after layout, so the title's count is read in a posted
            // runnable. A small left or right cell whose title wraps allows one description line,
            // and every other case allows two; for example, a two-line title in VIEW_TYPE_S_LEFT
            // gives one.
            holder.title.post(new Runnable() {
                @Override
                public void run() {
                    int finalDescLineCount = (((viewType == FeedService.ViewType.VIEW_TYPE_S_LEFT || viewType == FeedService.ViewType.VIEW_TYPE_S_RIGHT) &&
                            holder.title.getLineCount() > 1) ? 1 : 2);
                    // The description is set in a second post, so it runs only after the title's
                    // line count has decided its max lines.
                    holder.description.post(new Runnable() {
                        @Override
                        public void run() {
                            if (finalDescLineCount <= 0) {
                                holder.description.setVisibility(View.GONE);
                            } else {
                                holder.description.setVisibility(View.VISIBLE);
                                holder.description.setMaxLines(finalDescLineCount);
                                holder.description.setText(contentThumbnail.getShortDescription());
                            }
                        }
                    });
                }
            });

            // A zero icon resource leaves whatever image the icon view already holds.
            if (contentThumbnail.getIconResource() != 0) {
                holder.icon.setImageResource(contentThumbnail.getIconResource());
            }
            // A click anywhere on the cell opens the item's detail subpage with the design, the
            // content item and its video collection; advertising designs also pass their public ad
            // contents.
            thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (contentThumbnail != null) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("menu_element", design);
                        bundle.putSerializable("content", contentThumbnail.getContentItem());
                        bundle.putSerializable("collection", contentThumbnail.getContentItem().getVideoCollection());

                        if (design instanceof AdvertisingSpace) {
                            bundle.putSerializable("adcontent", ((AdvertisingSpace) design).getPublicAdContents());
                        }
                        Fragment fragment = new TwoModeContentSubpageFragment();
                        fragment.setArguments(bundle);
                        // commit throws IllegalStateException if it runs after the host has saved
                        // its state, whereas moveToAll uses commitAllowingStateLoss.
                        fragmentManager.beginTransaction().add(R.id.container, fragment).addToBackStack("-1").commit();
                    }
                }
            });
            // The checked state is read at holder.position, which getView set to this position; a
            // checked cell pushes its content to the callback on every bind.
            if (GMV.isItemChecked(holder.position)) {
                setSelected(design, holder);
                if (callback != null)
                    callback.displayItem(contentThumbnail.getContentItem());
            } else {
                setUnscelected(design, holder);
            }
        }
    }

    /**
     * Sets the separator title and wires its button; the design must be a VideoCollectionsPage,
     * because the click handler casts it.
     */
    public static void populateVideoCollectionSeparator(SeparatorViewHolder holder, final SeparatorThumbnail obj, final BasicDesign design, final FragmentManager fragmentManager, final GeneralContentWrapper content) {
        holder.title.setText(obj.getTitle());
        holder.allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prefer the page's own collection entry so the channel id is carried over
                for (GeneralContentWrapper item : ((VideoCollectionsPage) design).getCollectionItems()) {
                    // Any entry with missing collection data throws here, is logged and skipped,
                    // and the search moves on; the first entry whose collection id equals the
                    // separator's wins.
                    try {
                        if (item.getVideoCollection().getVideoCollectionItem().getId().equals(obj.getCollection().getVideoCollectionItem().getId())) {
                            GeneralContentWrapper wrapper = new GeneralContentWrapper(item.getVideoCollection().getVideoCollectionItem(), FeedService.ContentType.VIDEO_COLLECTION);
                            wrapper.setChannelID(item.getChannelID());
                            moveToAll(obj, design, fragmentManager, wrapper);
                            return;
                        }
                    } catch (Exception e) {
                        Timber.d("Missing collection data");
                    }
                }
                // This fallback applies when no page entry matches: the wrapper is built from the
                // separator's own collection and carries no channel id.
                GeneralContentWrapper wrapper = new GeneralContentWrapper(obj.getCollection().getVideoCollectionItem(), FeedService.ContentType.VIDEO_COLLECTION);
                moveToAll(obj, design, fragmentManager, wrapper);
            }
        });
    }

    /**
     * Sends a page_opened event with the page's hash, title, type name and the given screen name;
     * callers cast the design to BasePage, so the design must be one.
     */
    private static void setScreenName(String name, BasePage page) {
        AnalyticsService.trackEvent(
                SonyMobileApplication.getContext(),
                "page_opened",
                null,
                new ParamWrapper("id", page.getPageHash()),
                new ParamWrapper("title", page.getTitle()),
                new ParamWrapper("type", page.getType().name()),
                new ParamWrapper("screen_name", name)
        );
    }

    /**
     * Picks the fragment from the collection's type. COLLECTION opens the detail subpage with the
     * given wrapper. The feed types open FeedFragment with sort metadata and caching off, and
     * COLLECTIONS opens ManualFeedFragment with the pre-sorted list.
     */
    private static void moveToAll(SeparatorThumbnail obj, BasicDesign design, FragmentManager fragmentManager, GeneralContentWrapper contentWrapper) {
        Fragment fragment = null;

        Bundle bundle = new Bundle();
        bundle.putSerializable("menu_element", design);

        if (obj.getCollection().getType() == VideoCollection.TYPE.COLLECTION) {
            fragment = new TwoModeContentSubpageFragment();
            setScreenName("Video collection", (BasePage) design);
            bundle.putSerializable("content", contentWrapper);
            bundle.putSerializable("collection", contentWrapper.getVideoCollection());
        } else {
            // Every non-COLLECTION branch starts from the collection's title; the COLLECTIONS
            // branch then overwrites it with the separator's title.
            bundle.putString("title", obj.getCollection().getTitle());
            // FRESHEST_COLLECTIONS and AZ_COLLECTIONS differ only in sort: newest first by
            // creation date versus ascending by title. Both take their tag filters from a fresh
            // VideoCollectionsPage.
            if (obj.getCollection().getType() == VideoCollection.TYPE.FRESHEST_COLLECTIONS) {
                setScreenName("Video collections", (BasePage) design);
                fragment = new FeedFragment();
                VideoCollectionsPage page = new VideoCollectionsPage();
                bundle.putBoolean("cache", false);
                bundle.putBoolean("isvideo", true);
                bundle.putSerializable("collection", obj.getCollection());
                bundle.putSerializable("meta", new FeedMeta(FeedService.SortBy.CREATED, "DESC", page.getTagInclude(), page.getTagExclude(), page));
            } else if (obj.getCollection().getType() == VideoCollection.TYPE.AZ_COLLECTIONS) {
                setScreenName("Video collections", (BasePage) design);
                fragment = new FeedFragment();
                VideoCollectionsPage page = new VideoCollectionsPage();
                bundle.putBoolean("cache", false);
                bundle.putBoolean("isvideo", true);
                bundle.putSerializable("collection", obj.getCollection());
                bundle.putSerializable("meta", new FeedMeta(FeedService.SortBy.TITLE, "ASC", page.getTagInclude(), page.getTagExclude(), page));
            } else if (obj.getCollection().getType() == VideoCollection.TYPE.COLLECTIONS) {
                setScreenName("Video collections", (BasePage) design);
                fragment = new ManualFeedFragment();
                bundle.putSerializable("elements", obj.getCollection().getSortedCollections());
                bundle.putBoolean("isvideo", true);
                bundle.putString("title", obj.getTitle());
            } else if (obj.getCollection().getType() == VideoCollection.TYPE.FRESHEST) {
                setScreenName("Video collection", (BasePage) design);
                fragment = new FeedFragment();
                VideoListPage page = new VideoListPage();
                bundle.putBoolean("cache", false);
                bundle.putBoolean("isvideo", true);
                bundle.putSerializable("collection", obj.getCollection());
                bundle.putSerializable("meta", new FeedMeta(FeedService.SortBy.CREATED, "DESC", page.getTagInclude(), page.getTagExclude(), page));
            } else if (obj.getCollection().getType() == VideoCollection.TYPE.HASHTAG) {
                setScreenName("Video collection", (BasePage) design);
                fragment = new FeedFragment();
                VideoListPage page = new VideoListPage();
                page.setType(BasePage.PageType.VIDEO_COLLECTION);
                page.setTagInclude(Arrays.asList(obj.getCollection().getHashtag()));
                bundle.putBoolean("cache", false);
                bundle.putBoolean("isvideo", true);
                bundle.putSerializable("collection", obj.getCollection());
                bundle.putSerializable("meta", new FeedMeta(FeedService.SortBy.CREATED, "DESC", page.getTagInclude(), page.getTagExclude(), page));
                bundle.putSerializable("menu_element", page);
            }
            // A type matched by no branch leaves fragment null and throws here, before any
            // transaction begins.
            if (fragment == null) {
                throw new NullPointerException("Fragment is null. Probably invalid videocollection type");
            }
        }
        fragment.setArguments(bundle);
        // commitAllowingStateLoss lets the navigation go through even after the host saved its
        // state, though the transaction can then be lost if the state is restored.
        fragmentManager.beginTransaction().add(R.id.container, fragment).addToBackStack("-1").commitAllowingStateLoss();
    }

    @Override
    public void myFavoritesStored() {
    }

    public static void setSelected(BasicDesign mDesign, FeedAdapter.ViewHolder holder) {
    }

    public static void setUnscelected(BasicDesign mDesign, FeedAdapter.ViewHolder holder) {
    }

    /**
     * Holds the separator row's title and its all button, both looked up in the inflated layout;
     * container is the row view itself.
     */
    public static class SeparatorViewHolder extends RecyclerView.ViewHolder {
        public FeedService.ViewType type;
        public int position;
        public TextView title;
        public AutoTranslateButton allButton;
        public View container;


        public SeparatorViewHolder(View view, BasicDesign design) {
            super(view);
            container = view;
            title = (TextView) view.findViewById(sony.networks.ce.R.id.title);
            allButton = (AutoTranslateButton) view.findViewById(R.id.all_button);
        }
    }
}
