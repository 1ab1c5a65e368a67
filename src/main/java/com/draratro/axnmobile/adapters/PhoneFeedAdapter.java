/*
 * Renders the phone feed list, choosing a row layout from each item's ViewType and reusing rows
 * through ViewHolders stored as view tags. getItemViewType maps each type to a small integer so
 * the list only recycles rows of the same kind. getView either inflates and styles a new row, or
 * resets a recycled one whose position changed. It then records position and type on the holder
 * and passes content rows to the inherited populateElement. The inflater, context, design,
 * fragmentManager and glideContext it uses come from FeedAdapter.
 */
package com.draratro.axnmobile.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.draratro.axnmobile.R;
import com.draratro.axnmobile.SonyMobileApplication;
import com.draratro.axnmobile.model.AppJsonModels.BasicDesign;
import com.draratro.axnmobile.model.Thumbnails.AdThumbnail;
import com.draratro.axnmobile.model.Thumbnails.ContentThumbnail;
import com.draratro.axnmobile.services.FeedService.ViewType;
import com.draratro.axnmobile.utils.Utilities;
import com.squareup.picasso.Picasso;

import java.util.List;

import timber.log.Timber;

public class PhoneFeedAdapter extends FeedAdapter {

    /**
     * Passes the arguments on in the superclass's order, with sonyHref moved ahead of view and
     * design.
     */
    public PhoneFeedAdapter(Context context, int res, List<ContentThumbnail> data, FragmentManager manager, BasicDesign design, AbsListView view, boolean sonyHref, Fragment fragment) {
        super(context, res, data, manager, sonyHref, view, design, fragment);
    }


    @Override
    public int getItemViewType(int position) {

        ContentThumbnail item = getItem(position);
        ViewType view_type = item.getViewType();

        // Column ads and any type not listed map to -1, the AdapterView value for views that are
        // never recycled, so those rows reach getView without a convertView.
        switch (view_type) {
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
            case VIEW_TYPE_COLUMN_AD:
            default:
                return -1;
        }

    }

    @Override
    public int getViewTypeCount() {
        // The indices returned above, 0 to 7, must stay below this count, so ViewType needs at
        // least eight constants.
        return ViewType.values().length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ViewHolder viewHolder;
        // Without a convertView to reuse, inflate a new view and assign a new ViewHolder to it
        ContentThumbnail item = getItem(position);
        ViewType view_type = item.getViewType();
        // A fresh row is styled once, right here; text and content are applied further down on
        // every call.
        if (convertView == null) {
            Timber.d("Create convertview..." + view_type +" "+item);

                if (view_type == ViewType.VIEW_TYPE_SEPARATOR) {
                    view = inflater.inflate(R.layout.list_element_separator, parent, false);
                    viewHolder = new ViewHolder(view_type, view, design);
                    viewHolder.title = (TextView) view.findViewById(sony.networks.ce.R.id.title);
                    // Separator titles get the bold Effra font and white text on a transparent
                    // container.
                    viewHolder.title.setTypeface(ResourcesCompat.getFont(context, R.font.dalton_maag_effra_bold));
                    viewHolder.title.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.white, context.getTheme()));
                    //set background to transparent for separator view
                    View container = view.findViewById(R.id.separator_container);
                    container.setBackgroundColor(Color.TRANSPARENT);

                } else if (view_type == ViewType.VIEW_TYPE_ROADBLOCK_AD) {
                    // Ad layouts are inflated without a parent, so the layout_ attributes on their
                    // root are not applied.
                    view = inflater.inflate(R.layout.list_element_ad, null, false);
                    viewHolder = new ViewHolder(view_type, view, design);
                    // A new ad row is populated immediately; a reused ad row is populated again in
                    // the reuse branch below.
                    populateAdElement(SonyMobileApplication.getContext(), view, viewHolder, (AdThumbnail) item, design, Utilities.isPhone(context), fragmentManager);
                } else if (view_type == ViewType.VIEW_TYPE_COLUMN_AD) {
                    view = inflater.inflate(R.layout.list_element_tablet_ad_l, null, false);
                    viewHolder = new ViewHolder(view_type, view, design);
                    populateAdElement(SonyMobileApplication.getContext(), view, viewHolder, (AdThumbnail) item, design, Utilities.isPhone(context), fragmentManager);
                } else {
                    // All remaining types, headers included, share inflateConvertView and get dark
                    // text on a white text box and triangle.
                    view = inflateConvertView(inflater, view_type, parent);
                    viewHolder = new ViewHolder(view_type, view, design);
                    viewHolder.title.setTextColor(getContext().getColor(R.color.darkText));
                    viewHolder.description.setTextColor(getContext().getColor(R.color.text_80));
                    viewHolder.text_container.setBackgroundResource(R.color.white);
                    viewHolder.triangle.setBackgroundResource(R.color.white);
                }
                // The holder is stored on the view so the reuse branch can get it back.
                view.setTag(viewHolder);

        } else {
            // A reused view whose position changed gets its old image cleared; ad views are reloaded
            viewHolder = (ViewHolder) view.getTag();
            // Reset only happens when the recycled view last showed a different position. Reuse
            // for the same position keeps its image, and a view without a holder is skipped.
            if (viewHolder != null && viewHolder.position != position) {

                if ((view_type == ViewType.VIEW_TYPE_ROADBLOCK_AD) || (view_type == ViewType.VIEW_TYPE_COLUMN_AD)) {
                    // Any pending Picasso load is cancelled and the image cleared, and both the
                    // web view and the thumbnail are hidden before the new ad is populated, so the
                    // old ad cannot show through.
                    Picasso.with(SonyMobileApplication.getContext()).cancelRequest(viewHolder.thumbnail);
                    Picasso.with(SonyMobileApplication.getContext()).load((String) null).into(viewHolder.thumbnail);
                    viewHolder.adWebView.setVisibility(View.GONE);
                    viewHolder.thumbnail.setVisibility(View.GONE);
                    populateAdElement(SonyMobileApplication.getContext(), view, viewHolder, (AdThumbnail) item, design, Utilities.isPhone(context), fragmentManager);
                } else if (viewHolder.thumbnail != null) {
                    // For content rows, clearing Glide stops an earlier load from landing on the
                    // reused image.
                    Glide.clear(viewHolder.thumbnail);
                }
            }
        }

        // The position recorded here is what the reuse check compares against the next time this
        // view comes back.
        if (viewHolder != null) {
            viewHolder.position = position;
            viewHolder.type = view_type;
        }

        // The separator text is set on every call, since creating the row only styles it.
        if (view_type == ViewType.VIEW_TYPE_SEPARATOR && viewHolder != null) {
            viewHolder.title.setText(item.getTitle());
        }


        // Only item rows (L, M, S and content types) are populated here; ads, headers and
        // separators are excluded.
        if (view_type != ViewType.VIEW_TYPE_ROADBLOCK_AD && view_type != ViewType.VIEW_TYPE_COLUMN_AD &&
                view_type != ViewType.VIEW_TYPE_HEADER && view_type != ViewType.VIEW_TYPE_SEPARATOR) {
            populateElement(context, view, viewHolder, design, item, fragmentManager, false, position, glideContext);
        }
        return view;
    }

    /**
     * Intentionally empty: nothing on this adapter reacts to stored favourites.
     */
    @Override
    public void myFavoritesStored() {

    }
}
