/*
 * Shows the home feed page's carousel items as a horizontal offer list, and reacts to taps on
 * them. The constructor takes the carousels from the instance's HOMEFEED page and sorts them. It
 * also creates a `ContentService` that reports back to this adapter. Items with an image load it
 * through Picasso. CLASSIC items without one get a placeholder and a content request, whose answer
 * `handleElement` writes into the matching item before rebinding that row. A tap is routed by the
 * item's target type: it opens a URL, hands the item to the listener, or moves `HomeActivity` to a
 * page, with analytics for each.
 */
package com.draratro.axnmobile.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.NetworkResponse;
import com.draratro.axnmobile.R;
import com.draratro.axnmobile.SonyMobileApplication;
import com.draratro.axnmobile.model.AppJsonModels.BasePage;
import com.draratro.axnmobile.model.AppJsonModels.CarouselItem;
import com.draratro.axnmobile.model.AppJsonModels.HomeFeedPage;
import com.draratro.axnmobile.model.AppJsonModels.Image;
import com.draratro.axnmobile.model.AppJsonModels.Instance;
import com.draratro.axnmobile.model.GeneralContentWrapper;
import com.draratro.axnmobile.services.AnalyticsService;
import com.draratro.axnmobile.services.ContentService;
import com.draratro.axnmobile.services.ContentServiceListener;
import com.draratro.axnmobile.services.ParamWrapper;
import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.utils.UrlBuilder;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * RecyclerView adapter for featured highlights header.
 */
public class HomeOffersAdapter extends RecyclerView.Adapter<HomeOffersAdapter.OfferViewHolder> implements ContentServiceListener {
    /**
     * Receives only items whose target type is PAGE.
     */
    private OnPageSelectedListener mListener;

    private final Activity mActivity;
    private final ContentService mContentService;
    /**
     * Carousel items in sorted order; `handleElement` changes entries in place, so positions must
     * stay stable after the constructor.
     */
    private List<CarouselItem> mItems;
    /**
     * Home feed page type name, sent as the screen name after URL and PAGE taps and as the
     * `screen_name` event parameter for PAGE_HASH taps.
     */
    private String pageType;


    public interface OnPageSelectedListener {
        void offerContentSelected(CarouselItem carouselItem);
    }

    public HomeOffersAdapter(Activity activity, Instance instance, OnPageSelectedListener listener) {
        mActivity = activity;
        mListener = listener;
        // Every HOMEFEED page overwrites the previous one, so the last one in the instance's page
        // list wins.
        for (BasePage page : instance.getPages()) {
            if (page.getType().equals(BasePage.PageType.HOMEFEED)) {
                HomeFeedPage homeFeedPage = (HomeFeedPage) page;
                mItems = homeFeedPage.getCarousels();
                pageType = homeFeedPage.getType().name();
            }
        }
        // Sorts the carousel list in place by `CarouselItem`'s natural ordering; click positions
        // and item ids refer to this order.
        Collections.sort(mItems);
        // Ids are simply positions (see `getItemId`), which holds because the list is never
        // reordered after this point.
        setHasStableIds(true);
        // Created last, with this adapter as listener, so responses go to `handleElement` and
        // `onNetworkError`.
        mContentService = new ContentService(mActivity, this);
    }

    @NonNull
    @Override
    public OfferViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pager_item_offer, parent, false);
        return new OfferViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull OfferViewHolder holder, int position) {
        CarouselItem item = mItems.get(position);

        holder.title.setText(item.getDescription());
        if (item.getImage() != null) {
            Picasso.with(holder.title.getContext())
                    .load(item.getImage().getUrl())
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .into(holder.background);
        } else {
            // The placeholder stays until a fetched thumbnail arrives through `handleElement`.
            holder.background.setImageResource(R.drawable.placeholder);
            // Without an image, classic items fetch their content to get a thumbnail and title
            if (item.getCarouselType() == CarouselItem.CarouselType.CLASSIC) {
                // The URL is built from the item's content and channel ids; a null URL means no
                // request is sent.
                String url = UrlBuilder.getContentURI(HomeActivity.getInstance(), String.valueOf(item.getContentID()), item.getChannelID());
                if (url != null) {
                    // Each bind of a CLASSIC item without an image sends a request, until
                    // `handleElement` gives that item an image.
                    mContentService.requestContent(HomeActivity.getInstance(), url, false, true, item.getChannelID());
                }
            }
        }
        // The listener keeps the position from bind time and does not track later moves.
        holder.itemView.setOnClickListener(new ItemClickedListener(position));
    }

    @Override
    public int getItemCount() {
        // Returns zero while there are no items.
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public void onNetworkError(NetworkResponse response) { }

    @Override
    public void handleElement(GeneralContentWrapper element, ContentService.RequestType type, String url) {
        // A null response is ignored.
        if (element == null) return;
        for (int i = 0; i < getItemCount(); i++) {
            // Matches a CLASSIC item with the same channel id whose content id equals the response
            // id parsed as an int. For example, content id 42 matches id "42". A non-numeric id
            // throws `NumberFormatException`.
            if ((mItems.get(i).getCarouselType() == CarouselItem.CarouselType.CLASSIC) && (mItems.get(i).getChannelID() == element.getChannelID()) &&
                    (mItems.get(i).getContentID() == Integer.parseInt(element.getId()))) {
                // Only the first match is updated. It gets the thumbnail as its image and the
                // title as its description, and `notifyItemChanged` rebinds it through the Picasso
                // branch.
                Image image = new Image();
                image.setUrl(element.getThumbnailUrl());
                mItems.get(i).setImage(image);
                mItems.get(i).setDescription(element.getTitle());
                notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    class OfferViewHolder extends RecyclerView.ViewHolder {
        @BindView(sony.networks.ce.R.id.title)
        TextView title;
        @BindView(R.id.image)
        ImageView background;

        public OfferViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Handles taps for one row, using the position captured when the row was bound.
     */
    class ItemClickedListener implements View.OnClickListener {
        private final int mPosition;

        public ItemClickedListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View view) {
            CarouselItem item = mItems.get(mPosition);

            // Set before the switch, so even target types with no case still record the carousel
            // type as the screen name.
            AnalyticsService.setScreenName(SonyMobileApplication.getContext(), mActivity, item.getCarouselType().name());
            switch (item.getTargetType()) {
                case URL:
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(item.getTargetUrl()));
                    // Starts the viewer in a new task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (mActivity != null) {
                        // Analytics run only after `startActivity` returns. If no activity handles
                        // the URI, the exception is logged and no event is sent.
                        try {
                            mActivity.startActivity(intent);
                            AnalyticsService.trackEvent(SonyMobileApplication.getContext(),
                                    "selected_carousel_item",
                                    new ParamWrapper("id", item.getPageHash()),
                                    new ParamWrapper("title", item.getDescription()),
                                    new ParamWrapper("type", item.getCarouselType().name()));
                            AnalyticsService.setScreenName(SonyMobileApplication.getContext(), mActivity, pageType);

                        } catch (ActivityNotFoundException e) {
                            Timber.d("Wrong URL or missing system borwser");
                        }
                    }
                    break;
                case PAGE:
                    // Selection is delegated to the listener; the event and screen name are
                    // recorded afterwards.
                    mListener.offerContentSelected(item);

                    AnalyticsService.trackEvent(SonyMobileApplication.getContext(),
                            "selected_carousel_item",
                            new ParamWrapper("id",item.getPageHash()),
                            new ParamWrapper("title", item.getDescription()),
                            new ParamWrapper("type", item.getCarouselType().name()));
                    AnalyticsService.setScreenName(SonyMobileApplication.getContext(),mActivity, pageType);
                    break;
                case PAGE_HASH:
                    // Navigation happens first, so it still takes place if the analytics below
                    // fail.
                    HomeActivity.moveToPage(item.getPageHash());
                    try {
                        // The screen name comes from `HomeActivity`'s page at the same index as
                        // this carousel item. Any exception here, for example an index past the
                        // end of the page list, skips both events and is only logged.
                        AnalyticsService.setScreenName(SonyMobileApplication.getContext(), mActivity, HomeActivity.getInstance().getPages().get(mPosition).getType().getSerializedName());
                        AnalyticsService.trackEvent(SonyMobileApplication.getContext(),
                                "selected_carousel_item",
                                new ParamWrapper("id", item.getPageHash()),
                                new ParamWrapper("title", item.getDescription()),
                                new ParamWrapper("type", item.getCarouselType().name()),
                                new ParamWrapper("screen_name",pageType));
                        // A second event records the same tap as a swipe-item selection coming
                        // from the carousel.
                        AnalyticsService.trackEvent(SonyMobileApplication.getContext(),
                                "selected_swipe_item",
                                new ParamWrapper("id",item.getPageHash()),
                                new ParamWrapper("from", "carousel"),
                                new ParamWrapper("title", item.getDescription()),
                                new ParamWrapper("type", item.getCarouselType().name()),
                                new ParamWrapper("screen_name",pageType));
                    } catch (Exception e) {
                        Timber.d(e);
                    }
                    break;
            }
        }
    }
}
