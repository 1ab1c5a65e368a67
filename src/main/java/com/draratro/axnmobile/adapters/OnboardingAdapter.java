/*
 * Shows personalization choices as RecyclerView tiles that the user switches on and off. Each
 * holder fills its title, image, check mark and dimming layer from the item at its position. One
 * click listener, shared by every row, reads the tapped item from the image's tag, flips its
 * selected flag, animates the check mark and layer, and then notifies the listener. The selected
 * flags live in the items of the passed list, so a rebind after scrolling shows the same state the
 * user left.
 */
package com.draratro.axnmobile.adapters;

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
import com.draratro.axnmobile.model.PersonalizationItem;
import com.draratro.axnmobile.services.FontService;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OnboardingAdapter
        extends RecyclerView.Adapter<OnboardingAdapter.ViewHolder> {
    /**
     * Held by reference, not copied: toggles write straight into these items, and a null list
     * counts as empty in getItemCount.
     */
    private List<PersonalizationItem> data;
    private OnboardingListener listener;

    public interface OnboardingListener {
        void selected();
    }
    public OnboardingAdapter(List<PersonalizationItem> items, OnboardingListener listener) {
        data = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.onboarding_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(sony.networks.ce.R.id.title)
        TextView title;
        @BindView(R.id.image)
        ImageView image;
        @BindView(R.id.checked)
        View checked;
        @BindView(R.id.layer)
        View layer;

        /**
         * ButterKnife.bind has to run first, since title and image stay null until it fills them.
         */
        private ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            title.setTypeface(FontService.getInstace(SonyMobileApplication.getContext()).getGothamBook());
            // onClick is an adapter field initialised when the adapter is built, so it already
            // exists by the time any holder is created.
            image.setOnClickListener(onClick);
        }

        protected void bind(int position) {
            PersonalizationItem item = data.get(position);
            // The item travels on the image's tag, which is how the shared click listener knows
            // which item was tapped.
            image.setTag(item);
            title.setText(item.title);
            Picasso.with(itemView.getContext()).load(item.imageUrl).placeholder(R.drawable.error_bg)
                    .error(R.drawable.error_bg).into(image);
            // Both branches set values with no animation, matching the end points of the click
            // animation, because a recycled holder still shows the previous row's state. A
            // selected item gets layer alpha 0.3 and check scale 1; an unselected one gets 0 and
            // 0.
            if (item.selected) {
                layer.setAlpha(0.3f);
                checked.setScaleX(1f);
                checked.setScaleY(1f);
            } else {
                layer.setAlpha(0f);
                checked.setScaleX(0f);
                checked.setScaleY(0f);
            }
        }
    }
    private final View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PersonalizationItem item = (PersonalizationItem)v.getTag();
            item.selected = !item.selected;
            // The check mark and layer are found through the clicked image's parent, so they must
            // be siblings of the image in the row layout.
            View check = ((View)v.getParent()).findViewById(R.id.checked);
            View layer = ((View)v.getParent()).findViewById(R.id.layer);
            if (item.selected) {
                // The check mark scales in 100 ms while the layer fades in 400 ms.
                check.animate().scaleX(1f).scaleY(1f).setDuration(100);
                layer.animate().alpha(0.3f).setDuration(400);

            } else {
                check.animate().scaleX(0f).scaleY(0f).setDuration(100);
                layer.animate().alpha(0f).setDuration(400);
            }
            // The listener hears every toggle, on or off, and receives no argument.
            listener.selected();
        }
    };
}
