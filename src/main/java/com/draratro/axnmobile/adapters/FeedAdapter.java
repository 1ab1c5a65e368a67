/*
 * Backs a scrolling feed list of ContentThumbnail items, with static helpers that inflate a layout
 * for each ViewType and fill a ViewHolder with thumbnail, icons, progress, title and description.
 * On click, an item opens as a subpage fragment, an app page or an external link. Ad items show
 * either an image or HTML embed code in a WebView. When the adapter is alphabetical, initSections
 * builds the tables that the SectionIndexer methods read, and replaceItems and appendToList
 * rebuild them after the list changes. Favorite service callbacks redraw rows or show toasts, and
 * the nested holders cache view lookups, including the three-block header that a
 * ThreeBlockFragment fills with related items.
 */
package com.draratro.axnmobile.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.NetworkResponse;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.draratro.axnmobile.R;
import com.draratro.axnmobile.SonyMobileApplication;
import com.draratro.axnmobile.model.AppJsonModels.AdContent;
import com.draratro.axnmobile.model.AppJsonModels.AdvertisingSpace;
import com.draratro.axnmobile.model.AppJsonModels.BasePage;
import com.draratro.axnmobile.model.AppJsonModels.BasicDesign;
import com.draratro.axnmobile.model.AppJsonModels.Instance;
import com.draratro.axnmobile.model.AppJsonModels.PinnedContent;
import com.draratro.axnmobile.model.AppJsonModels.ThreeBlockPage;
import com.draratro.axnmobile.model.GeneralContentWrapper;
import com.draratro.axnmobile.model.Thumbnails.AdThumbnail;
import com.draratro.axnmobile.model.Thumbnails.ContentThumbnail;
import com.draratro.axnmobile.model.Thumbnails.PinnedThumbnail;
import com.draratro.axnmobile.model.Thumbnails.PlaceholderThumbnail;
import com.draratro.axnmobile.services.FavoriteService;
import com.draratro.axnmobile.services.FavoriteServiceListener;
import com.draratro.axnmobile.services.FeedService;
import com.draratro.axnmobile.services.FeedService.ContentType;
import com.draratro.axnmobile.services.FeedService.ViewType;
import com.draratro.axnmobile.services.FontService;
import com.draratro.axnmobile.services.NetworkStatusService;
import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.ui.IndexableAbsListView;
import com.draratro.axnmobile.ui.fragments.ContentSubpageFragment;
import com.draratro.axnmobile.ui.fragments.FeedFragment;
import com.draratro.axnmobile.ui.fragments.ThreeBlockFragment;
import com.draratro.axnmobile.ui.fragments.TwoModeContentSubpageFragment;
import com.draratro.axnmobile.ui.view.AutoTranslateButton;
import com.draratro.axnmobile.ui.view.PinnedPager;
import com.draratro.axnmobile.ui.view.RelatedSubList;
import com.draratro.axnmobile.ui.view.VideoCollectionPager;
import com.draratro.axnmobile.utils.Utilities;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

public abstract class FeedAdapter extends ArrayAdapter<ContentThumbnail> implements SectionIndexer, FavoriteServiceListener {

    public static final String BUNDLE_KEY_CONTENT = "content";
    public static final String BUNDLE_KEY_AD_CONTENTS = "adcontent";
    protected Context context;
    protected FavoriteService favoriteService;
    /**
     * Distinct section labels in first-seen order: the first character of a title, upper-cased,
     * with numeric characters grouped under "#". getSections returns these; the field is null
     * until initSections runs.
     */
    protected ArrayList<String> sectionsList;
    /**
     * sectionForPosition holds the section index for each item index; positionForSection holds,
     * for each section, the index of its first item plus one. Both stay null unless the adapter is
     * alphabetical.
     */
    protected ArrayList<Integer> sectionForPosition, positionForSection;
    protected BasicDesign design;
    protected boolean isAlphabetical;
    protected List<ContentThumbnail> items;
    protected static AutoTranslateButton showAll;
    protected FragmentManager fragmentManager;
    protected AbsListView listView;
    /**
     * Maps each section label to its index in sectionsList, numbered in the order labels are first
     * seen.
     */
    protected HashMap<String, Integer> sectionsMap;
    /**
     * Fragment passed to Glide, so image loads follow that fragment's lifecycle.
     */
    protected Fragment glideContext;
    protected LayoutInflater inflater;

    /**
     * The items list is stored by reference, not copied, so appendToList and
     * replacePlaceholderItems change the caller's list in place.
     */
    public FeedAdapter(Context context, int resource, List<ContentThumbnail> items, FragmentManager fragmentManager,
                       boolean isAlphabetical, AbsListView listView, BasicDesign design, Fragment glideContext) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
        this.fragmentManager = fragmentManager;
        this.isAlphabetical = isAlphabetical;
        this.listView = listView;
        this.design = design;
        this.glideContext = glideContext;

        // Section tables exist only for alphabetical lists; otherwise they stay null and the
        // SectionIndexer methods return an empty array or 0.
        if (isAlphabetical) {
            initSections(items);
        }
        // The adapter itself receives the favorite success, failure, auth and network callbacks.
        this.favoriteService = new FavoriteService(context, this);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        inflater = LayoutInflater.from(context);
        // Resets the shared scroll state to 0 each time a feed adapter is created.
        HomeActivity.setCurrentScrollState(0);
    }

    /**
     * Passing false for attachToRoot leaves attaching the row to the list. Any view type without
     * its own case inflates the L layout.
     */
    public static View inflateConvertView(LayoutInflater inflater, ViewType type, ViewGroup parent) {
        View convertView;
        switch (type) {
            case VIEW_TYPE_XL:
                convertView = inflater.inflate(R.layout.list_element_xl, parent, false);
                break;
            case VIEW_TYPE_L:
                convertView = inflater.inflate(R.layout.list_element_l, parent, false);
                break;
            case VIEW_TYPE_M:
                convertView = inflater.inflate(R.layout.list_element_m, parent, false);
                break;
            case VIEW_TYPE_S_LEFT:
                convertView = inflater.inflate(R.layout.list_element_s_left, parent, false);
                break;
            case VIEW_TYPE_S_RIGHT:
                convertView = inflater.inflate(R.layout.list_element_s_right, parent, false);
                break;
            case VIEW_TYPE_HEADER:
                convertView = inflater.inflate(R.layout.list_element_header, parent, false);
                break;
            case VIEW_TYPE_SEPARATOR:
                convertView = inflater.inflate(R.layout.list_element_separator, parent, false);
                break;
            case VIEW_TYPE_ROADBLOCK_AD:
                convertView = inflater.inflate(R.layout.list_element_ad, parent, false);
                break;
            case VIEW_TYPE_COLUMN_AD:
                convertView = inflater.inflate(R.layout.list_element_tablet_ad_l, parent, false);
                break;
            case VIEW_TYPE_S_LEFT_VIDEO:
                convertView = inflater.inflate(R.layout.list_element_s_left_video_collection, parent, false);
                break;
            case VIEW_TYPE_S_LEFT_VIDEO_PROGRESS:
                convertView = inflater.inflate(R.layout.list_element_s_left_video_collection_progress, parent, false);
                break;

            case THREE_BLOCK_HEADER:
                convertView = inflater.inflate(R.layout.list_element_threeblock_header, parent, false);
                break;

            default:
                convertView = inflater.inflate(R.layout.list_element_l, parent, false);
                break;
        }
        return convertView;
    }

    /**
     * Shows an ad either as an image or as HTML embed code; the thumbnail URL wins when both
     * exist. When neither exists, the recycled row's visibility is left as it was, but the click
     * handler is still replaced.
     */
    public static void populateAdElement(final Context context, final View convertView, ViewHolder holder,
                                         final AdThumbnail contentThumbnail, final BasicDesign design, boolean fixHeight, final FragmentManager fragmentManager) {
        Timber.d("populate Ad Element: " + convertView + " " + contentThumbnail);
        if (contentThumbnail.getThumbnailUrl() != null) {
            holder.container.setVisibility(View.VISIBLE);
            holder.thumbnail.setVisibility(View.VISIBLE);
            holder.adWebView.setVisibility(View.GONE);

            String url = contentThumbnail.getThumbnailUrl();
            Timber.d("Ad Thumbnail url: " + url);
            Picasso.with(context).load(url).error(R.drawable.error_bg).noFade().into(holder.thumbnail);
        } else if (contentThumbnail.getEmbedCode() != null && !contentThumbnail.getEmbedCode().isEmpty()) {
            holder.container.setVisibility(View.VISIBLE);
            holder.thumbnail.setVisibility(View.GONE);
            holder.adWebView.setVisibility(View.VISIBLE);

            Timber.d("Load embed code: " + contentThumbnail.getEmbedCode());
            String html = "<HTML><HEAD><STYLE>" +
                    Utilities.getAsset(SonyMobileApplication.getContext(), "html/ad.css") +
                    "</STYLE></HEAD><body>" + contentThumbnail.getEmbedCode() +
                    "</body></HTML>";

            // Each %secondaryColor% placeholder is replaced by the fixed number formatted with
            // #%06X, which gives "#" followed by six uppercase hex digits.
            String styledHtml = html.replaceAll("\\%secondaryColor\\%", String.format("#%06X", 393320));
            // Loading with an http base URL gives the HTML an http origin instead of the data:
            // origin that plain loadData uses.
            holder.adWebView.loadDataWithBaseURL("http://localhost/", styledHtml, "text/html", "utf-8", null);
            holder.adWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    convertView.getContext().startActivity(i);
                    return true;
                }
            });


            // Applies only when the caller asks and the ad reports a positive height. The dp value
            // is converted by Utilities.dpToPx and set on the webview container at full width; a
            // height of 0 or less keeps the layout's own height.
            if (fixHeight && contentThumbnail.getHeight() > 0) {
                Timber.d(contentThumbnail + " height: " + contentThumbnail.getHeight());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, Utilities.dpToPx(context, contentThumbnail.getHeight()));
                holder.container.findViewById(R.id.ad_webview_container).setLayoutParams(params);
            }
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Targets are checked in order: a content target opens its content item, a page
                // target switches the home fragment, and any other non-null target opens as a URL.
                // An ad with no target type and no target does nothing on click.
                if (contentThumbnail.getTargetType() != null && contentThumbnail.getTargetType() == AdContent.TargetType.DRUPAL_CONTENT) {
                    moveToDrupalContent(context, contentThumbnail.getContentItem(), design, true, fragmentManager);
                } else if (contentThumbnail.getTargetType() != null && contentThumbnail.getTargetType() == AdContent.TargetType.PAGE) {
                    Instance instance = HomeActivity.getInstance();
                    if (instance != null) {
                        // bp is used without a null check, so the hash must name an existing page.
                        BasePage bp = instance.getPagebyHash(contentThumbnail.getTarget());
                        // Uses the page's own position, whereas openContentThumbnail passes
                        // position + 1.
                        Fragment fragment = HomeActivity.getNextFragment(bp, bp.getPosition());
                        HomeActivity.changeFragment(fragment, bp.getPosition());
                    }
                } else if (contentThumbnail.getTarget() != null) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setData(Uri.parse(contentThumbnail.getTarget()));
                    convertView.getContext().startActivity(i);
                }
            }
        });
    }

    /**
     * Fills a content row. Placeholders only hide their container and return early, so they get no
     * image load and no click handler.
     */
    public static void populateElement(final Context context, final View convertView, final ViewHolder holder,
                                       final BasicDesign design, final ContentThumbnail contentThumbnail, final FragmentManager fragmentManager, boolean isFirst,
                                       int position, Fragment glideContext) {
        if (contentThumbnail instanceof PlaceholderThumbnail) {
            Timber.d("populate placeholder: " + position);
            holder.container.setVisibility(View.INVISIBLE);
            return;
        }
        Timber.d("popululateElement: " + contentThumbnail.getTitle() + " is pinned: " + contentThumbnail.isPinned());
        // Only logs. If the content item or publish date is missing, the exception is caught and
        // "none" is logged instead.
        try {
            Timber.d("popululateElement publish date" + new SimpleDateFormat("yyyy.MM.dd hh:mm:ss").format(contentThumbnail.getContentItem().getPublishDate()));
        } catch (Exception e) {
            Timber.d("popululateElement publish date none");
        }
        holder.container.setVisibility(View.VISIBLE);

        final ViewType viewType = contentThumbnail.getViewType();

        // Shown only for playable media that is cached; hidden otherwise.
        if (contentThumbnail.hasPlayableMedia() && Utilities.isVideoCached(contentThumbnail.getContentItem().getId())) {
            holder.horizontalProgress.setVisibility(View.VISIBLE);

        } else {
            holder.horizontalProgress.setVisibility(View.GONE);
        }

        // Playable items get a play icon and a thumbnail that starts playback when clicked. A
        // click anywhere else on the row still goes through openContentThumbnail.
        if (contentThumbnail.hasPlayableMedia()) {
            holder.videoPlayIcon.setVisibility(View.VISIBLE);
            holder.thumbnailContainer.setClickable(true);

            holder.thumbnailContainer.setOnClickListener(v -> HomeActivity.startVideoPlayback(context, contentThumbnail.getContentItem()));
        } else {
            holder.videoPlayIcon.setVisibility(View.GONE);
            holder.thumbnailContainer.setClickable(false);
        }
        holder.iconBackground.setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.darkText)));

        // Progress maximum and value come from Utilities, keyed by the thumbnail id.
        holder.horizontalProgress.setMax(Utilities.getProgressMaximumValue(contentThumbnail.getId()));
        holder.horizontalProgress.setProgress(Utilities.getProgressValue(contentThumbnail.getId()));

        String url;
        url = contentThumbnail.getThumbnailUrl();
        // Glide.with(glideContext) ties the load to that fragment's lifecycle. error_bg is the
        // fallback image.
        Glide.with(glideContext).load(url).error(R.drawable.error_bg)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        if (contentThumbnail.hasPlayableMedia()) {
                            holder.videoPlayIcon.setVisibility(View.VISIBLE);
                            holder.thumbnailContainer.setClickable(true);

                            holder.thumbnailContainer.setOnClickListener(v -> HomeActivity.startVideoPlayback(context,
                                    contentThumbnail.getContentItem()));
                            holder.errorIcon.setVisibility(View.GONE);
                        } else {
                            holder.videoPlayIcon.setVisibility(View.GONE);
                            holder.thumbnailContainer.setClickable(false);
                            holder.errorIcon.setVisibility(View.VISIBLE);
                        }
                        holder.errorIcon.setImageResource(contentThumbnail.getIconResource());
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                        // A recycled row may still show an earlier error icon, so a successful
                        // load hides it. Returning false lets Glide set the image.
                        holder.errorIcon.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(holder.thumbnail);

        // The cast assumes every pinned thumbnail is a PinnedThumbnail. The type icon is hidden
        // only for pinned items whose pinned type is set, is not the content type, and whose
        // target type is URL; every other item shows it above its background.
        if (contentThumbnail.isPinned()) {
            PinnedThumbnail thumbnail = (PinnedThumbnail) contentThumbnail;
            if (thumbnail.getPinnedType() == null || thumbnail.getPinnedType() == PinnedContent.PinnedType.DRUPAL_CONTENT || thumbnail.getTargetType() != PinnedContent.TargetType.URL) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.iconBackground.bringToFront();
                holder.icon.bringToFront();

                holder.iconBackground.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.GONE);
                holder.iconBackground.setVisibility(View.GONE);

            }
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.iconBackground.bringToFront();
            holder.icon.bringToFront();
            holder.iconBackground.setVisibility(View.VISIBLE);
        }

        // Premium markers are always hidden in feed rows.
        holder.iconPremium.setVisibility(View.GONE);
        holder.iconPremiumBackground.setVisibility(View.GONE);

        holder.title.setText(contentThumbnail.getTitle());

        // The work is posted so the title's line count is read after layout; before layout it does
        // not reflect wrapping.
        holder.title.post(new Runnable() {
            @Override
            public void run() {
                // Example: an S_LEFT row whose title wraps to 2 lines gets 1 description line. A
                // one-line title, or any other view type, gets 2.
                int descLineCount = 2;
                if (viewType == ViewType.VIEW_TYPE_S_LEFT || viewType == ViewType.VIEW_TYPE_S_RIGHT) {
                    if (holder.title.getLineCount() > 1) {
                        descLineCount = 1;
                    }
                }
                final int finalDescLineCount = descLineCount;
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
                        // Collection rows show "(N label)", where N is the number of videos in the
                        // collection. Other rows hide the count and set the description's bottom
                        // padding to 16 pixels, keeping its other paddings. The null checks allow
                        // layouts that have no count view.
                        if (contentThumbnail.getContentItem() != null && contentThumbnail.getContentItem().getContentType() == ContentType.VIDEO_COLLECTION) {
                            Timber.d("collection thumbnail!!! " + contentThumbnail.getContentItem().getVideoCollection().size() + " " + holder.videoCount + " " + holder.videoCountLabel);
                            if (holder.videoCount != null) {
                                holder.videoCountLabel.setText(String.valueOf("(" + contentThumbnail.getContentItem().getVideoCollection().size()) + " " + HomeActivity.getTranslation(context, R.string.video_collection_video_count_label, "video_collection_video_count_label") + ")");
                                holder.videoCount.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (holder.videoCount != null) {
                                holder.videoCount.setVisibility(View.GONE);
                                holder.description.setPadding(holder.description.getPaddingLeft(),
                                        holder.description.getPaddingTop(), holder.description.getPaddingRight(),
                                        16);
                            }
                        }
                    }
                });
            }
        });


        // Zero means no icon resource, so the icon keeps the image it already had.
        if (contentThumbnail.getIconResource() != 0)
            holder.icon.setImageResource(contentThumbnail.getIconResource());

        // A click anywhere on the row opens the item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentThumbnail != null)
                    openContentThumbnail(context, design, fragmentManager, contentThumbnail);
            }
        });
    }

    /**
     * Routes a click by kind. Pinned items go to content, to a page, or to an external URL; all
     * other items open as a subpage fragment added over R.id.container.
     */
    public static void openContentThumbnail(Context context, final BasicDesign design,
                                            final FragmentManager fragmentManager, final ContentThumbnail contentThumbnail) {
        if (contentThumbnail.isPinned()) {
            PinnedThumbnail thumbnail = (PinnedThumbnail) contentThumbnail;
            // A pinned item of the content type opens its content item through
            // moveToDrupalContent, which returns without any change if that item is null.
            if (thumbnail.getPinnedType() != null && thumbnail.getPinnedType() == PinnedContent.PinnedType.DRUPAL_CONTENT) {
                moveToDrupalContent(context, contentThumbnail.getContentItem(), design, true, fragmentManager);

            } else if (thumbnail.getTargetType() == PinnedContent.TargetType.PAGE) {
                Instance instance = HomeActivity.getInstance();
                if (instance != null) {
                    BasePage bp = instance.getPagebyHash(thumbnail.getTarget());
                    // Both choosing the fragment and placing it use the page position plus one.
                    Fragment fragment = HomeActivity.getNextFragment(bp, bp.getPosition() + 1);
                    HomeActivity.changeFragment(fragment, bp.getPosition() + 1);
                }
            } else {
                // Every other pinned item is treated as a URL and opened in an external app,
                // including one whose target type is null.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(thumbnail.getTarget()));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        } else {
            // Non-pinned items must carry a content item, and its type selects the fragment and
            // its arguments.
            if (contentThumbnail.getContentItem().getContentType() == ContentType.VIDEO_COLLECTION) {
                Bundle arguments = new Bundle();
                arguments.putSerializable("menu_element", design);
                arguments.putSerializable(BUNDLE_KEY_CONTENT, contentThumbnail.getContentItem());
                // Collections also pass their video list under "collection". Ad contents are added
                // only when the design is an AdvertisingSpace.
                arguments.putSerializable("collection", contentThumbnail.getContentItem().getVideoCollection());
                if (design instanceof AdvertisingSpace) {
                    arguments.putSerializable(BUNDLE_KEY_AD_CONTENTS, ((AdvertisingSpace) design).getPublicAdContents());
                }
                Fragment subpageFragment = new TwoModeContentSubpageFragment();
                subpageFragment.setArguments(arguments);
                // add, not replace, keeps the feed fragment underneath, and the back stack entry
                // lets back remove the subpage again.
                fragmentManager.beginTransaction()
                        .add(R.id.container, subpageFragment)
                        .addToBackStack("-1")
                        .commit();
            } else {
                Bundle arguments = new Bundle();
                arguments.putSerializable(BUNDLE_KEY_CONTENT, contentThumbnail.getContentItem());
                arguments.putLong("channelId", contentThumbnail.getContentItem().getChannelID());
                arguments.putString("itemId", contentThumbnail.getContentItem().getUri());
                arguments.putSerializable("menu_element", design);
                arguments.putString("title", contentThumbnail.getTitle());
                if (design instanceof AdvertisingSpace) {
                    arguments.putSerializable(BUNDLE_KEY_AD_CONTENTS, ((AdvertisingSpace) design).getPublicAdContents());
                }
                Fragment subpageFragment;
                // MOVIE and SERIES open in ContentSubpageFragment; every other content type opens
                // in TwoModeContentSubpageFragment.
                if (contentThumbnail.getContentItem().getContentType() == ContentType.MOVIE ||
                        contentThumbnail.getContentItem().getContentType() == ContentType.SERIES) {
                    subpageFragment = new ContentSubpageFragment();
                } else {
                    subpageFragment = new TwoModeContentSubpageFragment();
                }
                subpageFragment.setArguments(arguments);


                fragmentManager.beginTransaction()
                        .add(R.id.container, subpageFragment)
                        .addToBackStack("-1")
                        .commit();
            }
        }
    }

    /**
     * Opens a content item as a subpage fragment over R.id.container and pushes it on the back
     * stack. A null item returns without any change.
     */
    public static void moveToDrupalContent(Context context, GeneralContentWrapper contentItem, BasicDesign design, boolean addToBackstack,
                                           FragmentManager fragmentManager) {
        if (contentItem == null) {
            return;
        }
        Fragment subpageFragment;

        Bundle arguments = new Bundle();
        arguments.putSerializable(BUNDLE_KEY_CONTENT, contentItem);
        arguments.putString("title", contentItem.getTitle());
        arguments.putSerializable("menu_element", design);

        // Video collections also pass their collection and, for advertising designs, the ad
        // contents. Unlike openContentThumbnail, this method passes no channelId or itemId.
        if (contentItem.getContentType() == ContentType.VIDEO_COLLECTION) {
            arguments.putSerializable(BUNDLE_KEY_CONTENT, contentItem);
            arguments.putSerializable("collection", contentItem.getVideoCollection());
            if (design instanceof AdvertisingSpace) {
                arguments.putSerializable(BUNDLE_KEY_AD_CONTENTS, ((AdvertisingSpace) design).getPublicAdContents());
            }
        }
        if (contentItem.getContentType() == ContentType.MOVIE || contentItem.getContentType() == ContentType.SERIES) {
            subpageFragment = new ContentSubpageFragment();
        } else {
            subpageFragment = new TwoModeContentSubpageFragment();
        }
        subpageFragment.setArguments(arguments);

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.add(R.id.container, subpageFragment);
        transaction.addToBackStack("-1");
        transaction.commit();
    }

    /**
     * Returns the ellipsis count of the first line that has one, e.g. 12 if that line's text is
     * cut by 12 characters. Returns 0 when the text has no layout yet or nothing is cut.
     */
    public static int getEllipsisCount(TextView textView) {
        if (textView.getLayout() == null) {
            return 0;
        }

        for (int i = 0; i < textView.getLayout().getLineCount(); i++) {
            if (textView.getLayout().getEllipsisCount(i) > 0) {
                return textView.getLayout().getEllipsisCount(i);
            }
        }
        return 0;
    }

    /**
     * getCount and getItem read this.items rather than ArrayAdapter's own list, so they follow
     * replaceItems, which swaps only this field.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ContentThumbnail getItem(int position) {
        return items.get(position);
    }

    /**
     * Uses the thumbnail's long id when it has one, otherwise the position; an id taken from the
     * position changes when items move.
     */
    @Override
    public long getItemId(int position) {

        Long longId = getItem(position).getLongId();
        if (longId != null) {
            return longId;
        }
        return position;
    }

    /**
     * Builds the section tables in two passes. The first pass skips ads, pinned items and headers
     * and turns each other title's first character into a section label the first time it appears.
     * Section order therefore follows list order, not the alphabet.
     */
    private void initSections(List<ContentThumbnail> items) {

        // All four tables are recreated on each call, so a rebuild after a list change drops the
        // old sections.
        sectionsMap = new HashMap<String, Integer>();
        sectionsList = new ArrayList<String>();

        sectionForPosition = new ArrayList<>();
        positionForSection = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            ContentThumbnail ct = items.get(i);
            if (ct.getViewType() == ViewType.VIEW_TYPE_ROADBLOCK_AD || ct.getViewType() == ViewType.VIEW_TYPE_COLUMN_AD || ct.isPinned() || ct.getViewType() == ViewType.VIEW_TYPE_HEADER) {
                continue;
            }
            String firstLetter;
            if (ct.getViewType() == ViewType.VIEW_TYPE_SEPARATOR) {
                firstLetter = ct.getTitle();
            } else {
                firstLetter = ct.getTitle();
            }
            // Empty titles add no section.
            if (firstLetter.length() > 0) {
                firstLetter = firstLetter.substring(0, 1).toUpperCase();
                if (Utilities.isNumeric(firstLetter)) {
                    firstLetter = "#";
                }
                if (!sectionsMap.containsKey(firstLetter)) {
                    Timber.d("Firstletter " + firstLetter + " added to sectionsmap");
                    sectionsMap.put(firstLetter, sectionsMap.size());
                    sectionsList.add(firstLetter);
                }
            }
        }

        // The second pass adds one entry per item, so sectionForPosition lines up with item
        // indexes. Roadblock ads and headers take the previous item's section, or 0 at the start.
        // Other items take their title's section, and fall back to 0 if the title is empty or its
        // label has no section.
        for (int i = 0; i < items.size(); i++) {
            ContentThumbnail ct = items.get(i);
            if (ct.getViewType() == ViewType.VIEW_TYPE_ROADBLOCK_AD || ct.getViewType() == ViewType.VIEW_TYPE_HEADER) {
                sectionForPosition.add(sectionForPosition.isEmpty() ? 0 : sectionForPosition.get(sectionForPosition.size() - 1));
                continue;
            }
            String firstLetter;
            if (ct.getViewType() == ViewType.VIEW_TYPE_SEPARATOR) {
                firstLetter = ct.getTitle();
            } else {
                firstLetter = ct.getTitle();
            }
            if (firstLetter.length() > 0) {
                firstLetter = firstLetter.substring(0, 1).toUpperCase();
                if (Utilities.isNumeric(firstLetter)) {
                    firstLetter = "#";
                }
                if (sectionsMap.containsKey(firstLetter)) {
                    sectionForPosition.add(sectionsMap.get(firstLetter));
                } else {
                    sectionForPosition.add(0); // fallback
                }
            } else {
                sectionForPosition.add(0); // fallback
            }

        }

        for (int i = 0; i < sectionsMap.size(); i++) {
            positionForSection.add(1);
        }

        // Stores the index of each section's first item plus one. Example: titles Apple, Bravo,
        // 1st, apricot give sections A, B, # with sectionForPosition 0, 1, 2, 0 and
        // positionForSection 1, 2, 3.
        for (int i = 0; i < sectionsMap.size(); i++) {
            for (int j = 0; j < items.size(); j++) {
                if (sectionForPosition.get(j) == i) {
                    positionForSection.set(i, j + 1);
                    break;
                }
            }
        }
        Timber.d("Sectionpositon: " + sectionForPosition.size() + " positionforsection: " + positionForSection.size() + " sectionsmap: " + sectionsMap.size() + " sectionlist: " + sectionsList.size());
    }

    @Override
    public String[] getSections() {
        return sectionsList == null ?
                new String[0] :
                sectionsList.toArray(new String[sectionsList.size()]);
    }

    @Override
    public int getPositionForSection(int section) {
        if (positionForSection == null) {
            return 0;
        }
        // A negative section gives 0, and a section past the end takes the last section's
        // position.
        if (section < 0) {
            return 0;
        } else if (section >= this.positionForSection.size()) {

            return positionForSection.get(this.positionForSection.size() - 1);
        }

        return this.positionForSection.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        if (sectionForPosition == null) {
            return 0;
        }

        // position must be a valid item index from the last initSections run.
        return sectionForPosition.get(position);
    }

    @Override
    public void handleSuccess(FavoriteService.FavoriteAction action, String objectID) {
        Timber.d("Fav success: " + action + " " + objectID);

    }

    @Override
    public void handleFailure(FavoriteService.FavoriteAction action, String objectID) {
        Timber.d("Fav failure: " + action + " " + objectID);
        // Redraws every visible row after a favorite action fails.
        listView.invalidateViews();
    }

    @Override
    public void handleAuthError() {
        Timber.d("Fav auth error");
        // Uses the application context, so the toast does not depend on an activity. The text
        // comes from HomeActivity.getTranslation with the please_login resource and key.
        Context appCtx = SonyMobileApplication.getContext();
        Toast.makeText(appCtx, HomeActivity.getTranslation(appCtx, R.string.please_login, "please_login"), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNetworkError(NetworkResponse response) {
        Context appCtx = SonyMobileApplication.getContext();
        // A toast appears only when the device reports no connection; network errors while
        // connected show nothing.
        if (!NetworkStatusService.getInstance(appCtx).isConnected()) {
            Timber.d("No network connection...");
            Toast.makeText(appCtx, HomeActivity.getTranslation(appCtx, R.string.no_internet_connection, "no_internet_connection"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Overwrites items in place starting at offset; for example, offset 10 with 3 items sets
     * indexes 10, 11 and 12. Each of those indexes must already exist, and the section tables are
     * not rebuilt here.
     */
    public void replacePlaceholderItems(List<ContentThumbnail> items, int offset) {
        for (int i = 0; i < items.size(); i++) {
            this.items.set(offset + i, items.get(i));
        }
        notifyDataSetChanged();
    }

    public void replaceItems(List<ContentThumbnail> items) {
        // Swaps the list reference. getCount and getItem read this field, so the new list is what
        // the adapter shows.
        this.items = items;
        // For alphabetical lists, the list view must be an IndexableAbsListView, because it is
        // cast to refresh its index from the new sections.
        if (this.isAlphabetical) {
            this.initSections(this.items);
            ((IndexableAbsListView) this.listView).updateIndeces(this);
        }
        this.notifyDataSetChanged();
        // The selection is posted so it runs after the list has handled the data change, which
        // returns the list to the top.
        this.listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(0);
            }
        });
    }

    public void appendToList(List<ContentThumbnail> items) {
        // Appends to the current list in place; for alphabetical lists, every section is rebuilt
        // from all items.
        this.items.addAll(items);
        if (this.isAlphabetical) {
            this.initSections(this.items);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Caches the child views of one row. Which fields get filled depends on the type passed to the
     * constructor; the rest stay null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public FeedService.ViewType type;
        public View container;
        public View text_container;
        public View thumbnailContainer;
        public ImageView thumbnail;
        public View videoPlayIcon;
        public WebView adWebView;
        public TextView title;
        public TextView labelAll;
        public TextView allCount;
        public ImageView allIcon;
        public TextView description;
        public View triangle;
        public ProgressBar horizontalProgress;
        public ImageView icon;
        public View iconBackground;
        public ImageView iconPremium;
        public View iconPremiumBackground;
        public ImageView errorIcon;

        public View videoCount;

        public TextView videoCountLabel;
        public View allButton;
        public ImageView videoCountIcon;
        public int position;

        public ViewHolder(ViewType type, View v, BasicDesign design) {
            super(v);
            // Ad types fill only container, thumbnail and adWebView; separators fill only a bold
            // title; every other type goes through findAndDesignElement.
            switch (type) {
                case VIEW_TYPE_ROADBLOCK_AD:
                    findAdElement(this, v);
                    break;
                case VIEW_TYPE_COLUMN_AD:
                    findAdElement(this, v);
                    break;
                case VIEW_TYPE_SEPARATOR:
                    this.title = (TextView) v.findViewById(sony.networks.ce.R.id.title);
                    this.title.setTypeface(FontService.getInstace(SonyMobileApplication.getContext()).getGothamBold());
                    break;
                default:
                    findAndDesignElement(SonyMobileApplication.getContext(), v, this, design);
                    break;
            }
        }

        /**
         * A view missing from the layout comes back null. videoCount is checked before its label
         * is read, so layouts without a count view work.
         */
        private static void findAndDesignElement(Context context, View v, ViewHolder holder,
                                                 BasicDesign design) {
            holder.container = v.findViewById(R.id.container);
            holder.thumbnailContainer = v.findViewById(R.id.thumbnail_container);
            // thumbnail and errorIcon are looked up inside the thumbnail container, not the whole
            // row.
            holder.thumbnail = (ImageView) holder.thumbnailContainer.findViewById(sony.networks.ce.R.id.thumbnail);
            holder.videoPlayIcon = v.findViewById(R.id.video_play_icon);
            holder.errorIcon = (ImageView) holder.thumbnailContainer.findViewById(R.id.error_icon);

            holder.title = (TextView) v.findViewById(sony.networks.ce.R.id.title);
            holder.description = (TextView) v.findViewById(sony.networks.ce.R.id.description);
            holder.text_container = v.findViewById(R.id.text_container);
            holder.triangle = v.findViewById(R.id.triangle);
            holder.horizontalProgress = (ProgressBar) v.findViewById(R.id.progress_bar_horizontal);
            holder.videoCount = v.findViewById(R.id.video_count);
            if (holder.videoCount != null) {
                holder.videoCountLabel = (TextView) holder.videoCount.findViewById(R.id.video_count_label);
            }
            holder.icon = (ImageView) v.findViewById(R.id.icon);
            holder.iconBackground = v.findViewById(R.id.icon_background);
            holder.iconPremium = (ImageView) v.findViewById(R.id.icon_premium);
            holder.iconPremiumBackground = v.findViewById(R.id.icon_premium_background);
        }

        private static void findAdElement(ViewHolder holder, View v) {
            holder.container = v.findViewById(R.id.ad_container);
            holder.thumbnail = (ImageView) v.findViewById(sony.networks.ce.R.id.thumbnail);
            holder.adWebView = (WebView) v.findViewById(R.id.ad_webview);
            // JavaScript and network loads are enabled for the embed code. Overview mode fits the
            // page to the view's width, and a fully transparent background lets the row show
            // through.
            holder.adWebView.getSettings().setJavaScriptEnabled(true);
            holder.adWebView.getSettings().setBlockNetworkLoads(false);
            holder.adWebView.getSettings().setLoadWithOverviewMode(true);
            holder.adWebView.setBackgroundColor(0x00000000);
        }
    }

    /**
     * Header row of a three-block page that holds a video collection pager, a related-items sub
     * list and a pinned pager. It registers itself with the ThreeBlockFragment to receive the
     * first related items.
     */
    public static class ThreeBlockViewHolder extends RecyclerView.ViewHolder implements FeedFragment.ItemsChanged {
        private final ThreeBlockPage page;
        @BindView(R.id.videoCollection)
        VideoCollectionPager mVideocollection;
        @BindView(R.id.relatedSublist)
        RelatedSubList mSubList;
        @BindView(R.id.pinnedCollection)
        PinnedPager mPinnedPager;
        private List<ContentThumbnail> mRelatedItems;

        /**
         * design must be a ThreeBlockPage and context must be a ThreeBlockFragment, since both are
         * cast. ButterKnife.bind fills the three view fields, so it must run before any of them is
         * used.
         */
        public ThreeBlockViewHolder(View v, BasicDesign design, Fragment context) {
            super(v);
            this.page = (ThreeBlockPage) design;
            ButterKnife.bind(this, v);
            mVideocollection.setDesign(design);
            mSubList.setDesign(design);
            mPinnedPager.setDesign(design);
            mSubList.setGlideContext(context);
            ((ThreeBlockFragment) context).setListener(this);
            mSubList.setTitle(page.getHomeFeedTitle());
            mVideocollection.setVideoCollection(page.getCollectionItems(), page.getCollections());
            mVideocollection.setTitle(page.getVideoCollectionTitle());
            mPinnedPager.setPinnedContents(page.getPinnedContents());
            mPinnedPager.setTitle(page.getPinnedContentTitle());
            // mRelatedItems is still null while the constructor runs, so the sub list starts
            // hidden until setFirstRelatedElements supplies items.
            if (mRelatedItems != null) {
                mSubList.setItems(mRelatedItems);
            } else {
                mSubList.setVisibility(View.GONE);
            }
        }

        @Override
        public List<ContentThumbnail> getFirstRelatedElements() {
            // Before any related items are set, returns a new empty list.
            return mRelatedItems == null ? new ArrayList<>() : mRelatedItems;
        }

        @Override
        public void setFirstRelatedElements(List<ContentThumbnail> firstRelatedElements) {
            // Pinned contents are reloaded from the page on every update. The sub list is shown
            // only for a non-empty list; an empty list leaves its visibility unchanged. The stored
            // CopyOnWriteArrayList is a copy, so later changes to the caller's list do not reach
            // it.
            mPinnedPager.setPinnedContents(page.getPinnedContents());
            if (firstRelatedElements != null && firstRelatedElements.size() > 0) {
                mSubList.setVisibility(View.VISIBLE);
                mSubList.setItems(firstRelatedElements);
            }
            mRelatedItems = new CopyOnWriteArrayList<>(firstRelatedElements);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView loadingText;
        public View nowPlayingContainer;
        public ScheduleAdapter.ScheduleViewHolder nowPlayingHolder;
        public ScheduleAdapter.ScheduleViewHolder nextPlayingHolder;

        /**
         * Feed header that shows a translated loading text and the now-playing schedule block;
         * ScheduleAdapter finds and styles that block's views.
         */
        public HeaderViewHolder(View view, BasicDesign design) {
            super(view);
            this.loadingText = (TextView) view.findViewById(R.id.new_stories_loading);
            this.loadingText.setText(HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.loading_new_content, "loading_new_content"));
            this.loadingText.setTypeface(FontService.getInstace(SonyMobileApplication.getContext()).getGothamBook());

            this.nowPlayingContainer = view.findViewById(R.id.nowplaying_container);
            View nowPlaying = this.nowPlayingContainer.findViewById(R.id.now_playing);
            this.nowPlayingHolder = new ScheduleAdapter.ScheduleViewHolder();
            // The tablet check is passed to ScheduleAdapter's styling of the now-playing views.
            boolean isTablet = Utilities.isTablet(SonyMobileApplication.getContext());
            ScheduleAdapter.findAndDesignScheduledElements(SonyMobileApplication.getContext(), design, nowPlaying, this.nowPlayingHolder, isTablet);
        }
    }
}
