/*
 * Builds each onboarding page for a ViewPager on demand, filling title, description and image from
 * the item at that position. Each page carries its own position as a tag, so the one shared click
 * listener can move the pager one page past the page that was tapped. getItemPosition returns
 * POSITION_NONE, so every page is rebuilt whenever the data set is reported as changed.
 */
package com.draratro.axnmobile.adapters;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.axnmobile.R;
import com.draratro.axnmobile.model.OnboardingItem;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Adapter for the horizontally paged onboarding items
 */
public class OnboardingPagerAdapter extends PagerAdapter  {

    /**
     * Kept so the click listener can change the current page.
     */
    private final ViewPager pager;
    private final LayoutInflater layoutInflater;
    private final List<OnboardingItem> data;

    /**
     * Constructor
     * @param pager the pager this adapter pages through
     * @param items the List of all items for the pages
     */
    public OnboardingPagerAdapter(ViewPager pager, List<OnboardingItem> items) {
        this.pager = pager;
        layoutInflater = LayoutInflater.from(pager.getContext());
        data = items;

    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = layoutInflater.inflate(R.layout.tips_and_tricks_item, container, false);
        // The adapter adds the page to the container itself and returns the view as the page key;
        // isViewFromObject compares by identity and destroyItem removes that same view.
        container.addView(view);
        // The position is boxed as an Integer and cast back in the click listener.
        view.setTag(position);
        view.setOnClickListener(clickListener);
        initView(view, data.get(position));
        return view;
    }

    private void initView(View view, OnboardingItem item) {
        TextView title = view.findViewById(sony.networks.ce.R.id.title);
        TextView desc = view.findViewById(R.id.desc);
        title.setText(item.title);
        desc.setText(item.description);

        ImageView imageView = view.findViewById(R.id.image);
        // An empty URL is passed to Picasso as null, which shows the placeholder instead. The URL
        // itself must not be null, because isEmpty is called on it.
        Picasso.with(view.getContext()).load(item.image.url.isEmpty() ? null : item.image.url).placeholder(R.drawable.error_bg)
                .error(R.drawable.error_bg).into(imageView);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE tells the pager that no existing page is still valid after a data change.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Move to the next page in the pager
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping page 2 moves to page 3. On the last page the target is one past the end,
            // which ViewPager clamps, so the pager stays where it is.
            pager.setCurrentItem((int)v.getTag() + 1, true);
        }
    };
}
