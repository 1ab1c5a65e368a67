/*
 * Backs a list of content thumbnails and turns each one into either a section separator or a
 * feed-style card, reusing the feed adapter's inflation and view holder. getView picks the path
 * from the item's view type, getItemView inflates or recycles a card and restyles it for a white
 * list, and populateContentSubpageItem binds the image, icons, text and click handling. Taps play
 * video, open a browser, switch the home page, or push a detail fragment through the fragment
 * manager given at construction. The adapter reads and changes the same list it hands to
 * ArrayAdapter, so replace and notifyDataSetChanged act on the caller's list.
 */
package com.draratro.axnmobile.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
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
import com.draratro.axnmobile.model.AppJsonModels.Instance;
import com.draratro.axnmobile.model.AppJsonModels.PinnedContent;
import com.draratro.axnmobile.model.GeneralContentWrapper;
import com.draratro.axnmobile.model.Thumbnails.ContentThumbnail;
import com.draratro.axnmobile.model.Thumbnails.PinnedThumbnail;
import com.draratro.axnmobile.model.Thumbnails.PlaceholderThumbnail;
import com.draratro.axnmobile.services.FeedService;
import com.draratro.axnmobile.services.FeedService.ViewType;
import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.ui.fragments.ContentSubpageFragment;
import com.draratro.axnmobile.ui.fragments.TwoModeContentSubpageFragment;
import com.draratro.axnmobile.utils.Utilities;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ContentSubpageAdapter extends ArrayAdapter<ContentThumbnail> {

    /**
     * Used only in click handlers to add detail fragments onto the back stack.
     */
    private final FragmentManager fragmentManager;
    private final LayoutInflater inflater;
    /**
     * Same list instance passed to the superclass; getItem, getCount, contains and replace all
     * read or write it directly, so outside changes show up after notifyDataSetChanged.
     */
    private List<ContentThumbnail> items;
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public ContentSubpageAdapter(Context context, int resourceId, List<ContentThumbnail> items, FragmentManager fragmentManager) {
        super(context, resourceId, items);

        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.fragmentManager = fragmentManager;

        Timber.d("new contentSubpageAdapter");
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        View v;

        ContentThumbnail item = getItem(position);
        // Separator rows get a plain title layout; every other type goes through the card path.
        ViewType viewType = item.getViewType();

        if (viewType == ViewType.VIEW_TYPE_SEPARATOR) {
            v = getSeparator(position, convertView, parent);
        } else {
            v = getItemView(position, convertView, parent);
        }

        return v;
    }

    private View getItemView(final int position, View convertView, ViewGroup parent) {

        FeedAdapter.ViewHolder holder;
        final View v;

        ContentThumbnail item = getItem(position);
        ViewType viewType = item.getViewType();

        // A fresh view is styled once here; recycled views keep that styling, so per-item state is
        // set later in populateContentSubpageItem.
        if (convertView == null) {
            Timber.d("Create convertview..." + viewType + " " + item);
            v = FeedAdapter.inflateConvertView(inflater, viewType, parent);
            // The holder keeps the home feed design taken at inflation time.
            holder = new FeedAdapter.ViewHolder(viewType, v, HomeActivity.getInstance().getHomeFeed());

            // Feed cards use other colours; this list forces dark text and white backgrounds on
            // the text box and its triangle.
            holder.title.setTextColor(getContext().getColor(R.color.darkText));
            holder.description.setTextColor(getContext().getColor(R.color.text_80));

            holder.text_container.setBackgroundResource(R.color.white);
            holder.triangle.setBackgroundResource(R.color.white);

            // Outer padding is 8 dp converted to pixels, and the vertical padding is half of it,
            // e.g. 24 px and 12 px at 3x density.
            int padding16dp = Utilities.dpToPx(getContext(), 8);
            int padding8dp = padding16dp / 2;

            v.setPadding(padding16dp, padding8dp, padding16dp, padding8dp);
            holder.text_container.setPadding(padding16dp, padding16dp, padding16dp, padding16dp);

            // Only margin-aware layout params can be zeroed; requestLayout makes the new margins
            // take effect.
            if (holder.description.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) holder.description.getLayoutParams()).setMargins(0, 0, 0, 0);
                holder.description.requestLayout();
            }

            // The holder is stored on the view so a later recycle can fetch it from the tag.
            v.setTag(holder);
        } else {
            Timber.d("already have convertview... " + viewType + " " + item);
            v = convertView;
            holder = (FeedAdapter.ViewHolder) v.getTag();

            // When a recycled view moves to another row, its pending Glide load is cleared so a
            // late image from the old row cannot land on the new one.
            if (holder != null && holder.position != position) {
                if (holder.thumbnail != null) {
                    Glide.clear(holder.thumbnail);
                }
            }
        }

        // Recording position and type lets the next recycle tell whether the row changed.
        if (holder != null) {
            holder.position = position;
            holder.type = viewType;
        }
        Timber.d("Populate view " + viewType + " " + item);

        ContentThumbnail contentThumbnail = item;
        populateContentSubpageItem(v, holder, contentThumbnail, fragmentManager, position);
        return v;
    }

    /**
     * Binds a separator row: the item's title in a title TextView with side margins from the list
     * element dimension.
     */
    private View getSeparator(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ContentThumbnail item = getItem(position);

        // getItemViewType reports -1 for separators, which ListView treats as not recyclable, so
        // this path normally inflates.
        if (v == null) {
            v = inflater.inflate(R.layout.related_list_element_separator, parent, false);
        }

        TextView textView = (TextView) v.findViewById(sony.networks.ce.R.id.title);
        textView.setText(item.getTitle());

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        // Margins are reapplied on every bind, so a reused view gets the same spacing.
        layoutParams.leftMargin = SonyMobileApplication.getContext().getResources().getDimensionPixelSize(R.dimen.list_element_margin);
        layoutParams.rightMargin = SonyMobileApplication.getContext().getResources().getDimensionPixelSize(R.dimen.list_element_margin);

        textView.setLayoutParams(layoutParams);
        return v;
    }

    private void populateContentSubpageItem(final View convertView,
                                            final FeedAdapter.ViewHolder holder,
                                            final ContentThumbnail contentThumbnail,
                                            final FragmentManager fragmentManager,
                                            final int position) {

        // A placeholder hides the card's contents but INVISIBLE keeps its space, so the row keeps
        // its height.
        if (contentThumbnail instanceof PlaceholderThumbnail) {
            Timber.d("populate placeholder: " + position);
            holder.container.setVisibility(View.INVISIBLE);
        } else {

            Timber.d("popululateElement: " + contentThumbnail.getTitle() + ", is pinned: " + contentThumbnail.isPinned());

            holder.container.setVisibility(View.VISIBLE);

            final ViewType viewType = contentThumbnail.getViewType();
            // Playable items make the thumbnail a play button that starts playback of this item
            // with every VIDEO item of the list as the playlist.
            if (contentThumbnail.hasPlayableMedia()) {
                holder.videoPlayIcon.setVisibility(View.VISIBLE);
                holder.thumbnailContainer.setClickable(true);
                holder.thumbnailContainer.setOnClickListener(v -> HomeActivity.startVideoPlayback(convertView.getContext(),
                        contentThumbnail.getContentItem(),
                        getVideoContents(items)));
            } else {
                holder.videoPlayIcon.setVisibility(View.GONE);
                holder.thumbnailContainer.setClickable(false);
            }

            // The progress bar is shown only for playable items whose video is cached.
            if (contentThumbnail.hasPlayableMedia() && (Utilities.isVideoCached(contentThumbnail.getContentItem().getId()))) {
                holder.horizontalProgress.setVisibility(View.VISIBLE);
            } else {
                holder.horizontalProgress.setVisibility(View.GONE);
            }

            final BasicDesign design = HomeActivity.getInstance().getHomeFeed();
            holder.iconBackground.setBackground(new ColorDrawable(getContext().getColor(R.color.darkText)));

            // Progress and maximum are set on each bind even when the bar is hidden, so it is
            // current if it later becomes visible.
            holder.horizontalProgress.setProgress(Utilities.getProgressValue(contentThumbnail.getContentItem().getId()).intValue());
            holder.horizontalProgress.setMax(Utilities.getProgressMaximumValue(contentThumbnail.getContentItem().getId()));
            String thumbUrl = contentThumbnail.getThumbnailUrl();

            // The thumbnail is loaded into the holder's image view; the listener adjusts icons
            // depending on whether the load fails or succeeds.
            Glide.with(ContentSubpageAdapter.this.getContext()).load(thumbUrl)
                    .error(R.drawable.error_bg)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // On failure a playable item stays tappable for playback and hides the
                            // error icon; other items show the error icon instead.
                            if (contentThumbnail.hasPlayableMedia()) {

                                holder.videoPlayIcon.setVisibility(View.VISIBLE);
                                holder.thumbnailContainer.setClickable(true);
                                holder.thumbnailContainer.setOnClickListener(v -> HomeActivity
                                        .startVideoPlayback(convertView.getContext(), contentThumbnail.getContentItem(), getVideoContents(items)));

                                holder.errorIcon.setVisibility(View.GONE);
                            } else {
                                holder.videoPlayIcon.setVisibility(View.GONE);
                                holder.thumbnailContainer.setClickable(false);

                                holder.errorIcon.setVisibility(View.VISIBLE);
                            }

                            holder.errorIcon.setImageResource(contentThumbnail.getIconResource());
                            // Returning true tells Glide this listener has handled the failure.
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                            holder.errorIcon.setVisibility(View.GONE);
                            // Returning false lets Glide place the loaded drawable into the
                            // thumbnail as usual.
                            return false;
                        }
                    })
                    .into(holder.thumbnail);

            // The corner icon is hidden only for a pinned item with a non-null type other than
            // Drupal content whose target is a URL; e.g. a Drupal pin, or one aimed at a page,
            // keeps the icon.
            if (contentThumbnail.isPinned()) {
                final PinnedThumbnail pinnedThumbnail = (PinnedThumbnail) contentThumbnail;
                if (pinnedThumbnail.getPinnedType() == null
                        || pinnedThumbnail.getPinnedType() == PinnedContent.PinnedType.DRUPAL_CONTENT
                        || pinnedThumbnail.getTargetType() != PinnedContent.TargetType.URL) {
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.iconBackground.setVisibility(View.VISIBLE);
                } else {
                    holder.icon.setVisibility(View.GONE);
                    holder.iconBackground.setVisibility(View.GONE);
                }
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                holder.iconBackground.setVisibility(View.VISIBLE);
            }

            // Premium badges are always hidden in this list.
            holder.iconPremium.setVisibility(View.GONE);
            holder.iconPremiumBackground.setVisibility(View.GONE);

            holder.title.setText(contentThumbnail.getTitle());

            // Posting waits until the title has been laid out so getLineCount is valid.
            holder.title.post(new Runnable() {
                @Override
                public void run() {
                    int numberOfDescriptionLines = 0;

                    // Small left/right cards allow 1 description line when the title wraps to 2 or
                    // more lines and 2 when it fits on 1; all other types get 2.
                    if (viewType == ViewType.VIEW_TYPE_S_LEFT || viewType == ViewType.VIEW_TYPE_S_RIGHT) {
                        if (holder.title.getLineCount() > 1) {
                            numberOfDescriptionLines = 1;
                        } else {
                            numberOfDescriptionLines = 2;
                        }
                    } else {
                        numberOfDescriptionLines = 2;
                    }

                    final int finalDescLineCount = numberOfDescriptionLines;

                    // Posting again applies the description after the title pass has finished.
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

            // Row taps branch on pinned state, then on pinned type or target type, then on content
            // type.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Timber.d("convertview clicked " + position);
                    if (contentThumbnail != null) {

                        if (contentThumbnail.isPinned()) {
                            // Pinned Drupal content opens via the feed adapter's Drupal handler
                            // with the current design.
                            if (((PinnedThumbnail) contentThumbnail).getPinnedType() != null && ((PinnedThumbnail) contentThumbnail).getPinnedType() == PinnedContent.PinnedType.DRUPAL_CONTENT) {
                                FeedAdapter.moveToDrupalContent(getContext(), contentThumbnail.getContentItem(), design, true, fragmentManager);
                            } else if (((PinnedThumbnail) contentThumbnail).getTargetType() == PinnedContent.TargetType.PAGE) {
                                Instance instance = HomeActivity.getInstance();
                                if (instance != null) {
                                    final BasePage pagebyHash = HomeActivity.getInstance().getPagebyHash(((PinnedThumbnail) contentThumbnail).getTarget());
                                    HomeActivity.changeFragment(HomeActivity.getNextFragment(pagebyHash, pagebyHash.getPosition() + 1), pagebyHash.getPosition() + 1);
                                }
                            } else {
                                // Any other pinned target is parsed as a URI and opened with
                                // ACTION_VIEW; NEW_TASK lets the start work from a non-activity
                                // context.
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(((PinnedThumbnail) contentThumbnail).getTarget()));
                                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                convertView.getContext().startActivity(browserIntent);
                            }
                        } else {
                            // A video collection always opens in the two-mode subpage with the
                            // collection and design as arguments.
                            if (contentThumbnail.getContentItem().getContentType() == FeedService.ContentType.VIDEO_COLLECTION) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("menu_element", design);
                                bundle.putSerializable("collection", contentThumbnail.getContentItem().getVideoCollection());

                                // Advertising designs also pass their public ad contents to the
                                // subpage.
                                if (design instanceof AdvertisingSpace) {
                                    bundle.putSerializable("adcontent", ((AdvertisingSpace) design).getPublicAdContents());
                                }

                                Fragment contentSubpage = new TwoModeContentSubpageFragment();

                                contentSubpage.setArguments(bundle);

                                // The subpage is added over the container rather than replacing
                                // it, and the back-stack entry lets Back return to this list.
                                fragmentManager.beginTransaction().add(R.id.container, contentSubpage)
                                        .addToBackStack("-1")
                                        .commit();
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("content", contentThumbnail.getContentItem());
                                bundle.putString("itemId", contentThumbnail.getContentItem().getUri());
                                bundle.putSerializable("menu_element", design);
                                bundle.putString("title", contentThumbnail.getTitle());

                                if (design instanceof AdvertisingSpace) {
                                    bundle.putSerializable("adcontent", ((AdvertisingSpace) design).getPublicAdContents());
                                }

                                Fragment contentSubpage;

                                // Movies and series use the single-mode subpage; any other content
                                // type uses the two-mode one.
                                if (contentThumbnail.getContentItem().getContentType() == FeedService.ContentType.MOVIE || contentThumbnail.getContentItem().getContentType() == FeedService.ContentType.SERIES) {
                                    contentSubpage = new ContentSubpageFragment();
                                } else {
                                    contentSubpage = new TwoModeContentSubpageFragment();
                                }

                                contentSubpage.setArguments(bundle);

                                FragmentTransaction transaction = fragmentManager.beginTransaction();
                                transaction.add(R.id.container, contentSubpage)
                                        .addToBackStack("-1")
                                        .commit();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds a playlist from the given thumbnails, keeping only VIDEO content items in list order;
     * an empty result means no videos.
     */
    private List<GeneralContentWrapper> getVideoContents(List<ContentThumbnail> associatedContents) {
        List<GeneralContentWrapper> contentWrappers = new ArrayList<>();
        for (ContentThumbnail associatedContent : associatedContents) {
            if (associatedContent.getContentItem().getContentType() == FeedService.ContentType.VIDEO)
                contentWrappers.add(associatedContent.getContentItem());
        }
        return contentWrappers;
    }

    /**
     * Linear search over non-separator rows using the content wrapper's equals; returns -1 when
     * nothing matches.
     */
    public int getPosition(GeneralContentWrapper generalContentWrapper) {
        Timber.d("get position for " + generalContentWrapper);
        for (int i = 0; i < getCount(); i ++){
            if (getItem(i).getViewType() != ViewType.VIEW_TYPE_SEPARATOR) {
                if (getItem(i).getContentItem().equals(generalContentWrapper)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public long getItemId(int position) {
        final Long longId = getItem(position).getLongId();
        // Items without a long id fall back to their position, so such ids change when rows move.
        return longId != null ? longId : position;
    }

    public boolean contains(ContentThumbnail associateContent) {
        return items.contains(associateContent);
    }

    @NonNull
    @Override
    public ContentThumbnail getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Maps card types to 0 to 3, matching getViewTypeCount, so each card layout is recycled only
     * into its own type; separators return -1.
     */
    @Override
    public int getItemViewType(int position) {
        ContentThumbnail item = getItem(position);
        ViewType viewType = item.getViewType();

        switch (viewType) {
            case VIEW_TYPE_L:
                return 0;
            case VIEW_TYPE_M:
                return 1;
            case VIEW_TYPE_S_LEFT:
                return 2;
            case VIEW_TYPE_S_RIGHT:
                return 3;
            case VIEW_TYPE_SEPARATOR:
                return -1;
            default:
                return -1;
        }
    }

    /**
     * Replaces the given thumbnail with the new one.
     *
     * @param oldThumbnail to replace.
     * @param newThumbnail to be placed.
     */
    public void replace(ContentThumbnail oldThumbnail, ContentThumbnail newThumbnail) {
        // If oldThumbnail is absent, indexOf gives -1 and set throws IndexOutOfBoundsException,
        // which is logged and leaves the list and views unchanged.
        try {
            items.set(items.indexOf(oldThumbnail), newThumbnail);
            notifyDataSetChanged();
        } catch (IndexOutOfBoundsException e) {
            Timber.e(e, "Error while replace related");
        }
    }

    @Override
    public int getViewTypeCount() {
        // Four recyclable types, one per card layout; separators are excluded because they report
        // -1.
        return 4;
    }
}
