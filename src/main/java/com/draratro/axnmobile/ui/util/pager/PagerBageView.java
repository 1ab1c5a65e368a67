/*
 * A row of PagerBageItem dots that follows a ViewPager, shrinking the current dot's selector while
 * growing its neighbour's as the user swipes. It starts with five placeholder dots; initFromPager
 * reads the page count, registers a listener and rebuilds one dot per page. onPageSelected stores
 * currentPosition, which updatePosition uses to tell a forward swipe from a backward one.
 */
package com.draratro.axnmobile.ui.util.pager;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class PagerBageView extends LinearLayout {

    private int count = 5;
    private int currentPosition = 0;

    public PagerBageView(Context context) {
        super(context);
        init();
    }

    public PagerBageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagerBageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        removeAllViews();
        for (int i = 0; i < count; i++) {
            addView(new PagerBageItem(getContext()),
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void initFromPager(ViewPager viewPager) {
        final PagerAdapter adapter = viewPager.getAdapter();
        // Requires an adapter already set; the count is read once, so pages added later get no
        // dot.
        count =
                adapter.getCount();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                updatePosition(position, positionOffset);
                Log.d("onPageScrolled", "position: " + position + " positionOffset: " + positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        init();
    }

    private void updatePosition(int position, float positionOffset) {
        // A position equal to the child count passes; getChildAt then returns null, absorbed by
        // the checks below.
        if (position > getChildCount())
        {
            throw new IllegalArgumentException();
        }
        // Forward swipe: with current 2 and offset 0.25, dot 2 scales to 0.75 and dot 3 to 0.25.
        if (currentPosition == position) {
            final PagerBageItem childAt = (PagerBageItem) getChildAt(currentPosition);
            if (childAt != null) {
                childAt.selected(1-positionOffset);
            }
            final PagerBageItem child = (PagerBageItem) getChildAt(position+1);
            if (child != null) {
                child.selected(positionOffset);
            }
        } else {

            // Backward swipe, where position is the page left of current: current 2, position 1,
            // offset 0.75 gives dot 2 scale 0.75 and dot 1 scale 0.25.
            final PagerBageItem childAt = (PagerBageItem) getChildAt(currentPosition);
            if (childAt != null) {
                childAt.selected(positionOffset);
            }
            final PagerBageItem child = (PagerBageItem) getChildAt(position);
            if (child != null) {
                child.selected(1-positionOffset);
            }
        }
    }
}
