/*
 * A ViewPager whose height follows one chosen child rather than the height the parent allows.
 * measureCurrentView stores the page on screen and requests a layout. onMeasure then measures that
 * view with unbounded height and fixes the pager to exactly that height. Until a view is given,
 * measuring is the ordinary ViewPager one.
 */
package com.draratro.axnmobile.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import timber.log.Timber;

/**
 * ViewPager which supports wrapping its height to it's child's actual height.
 */
public class DynamicHeightViewPager extends ViewPager {
    private static final String LOGTAG = "axn-dynamicpager";

    private View mCurrentView;

    public DynamicHeightViewPager(Context context) {
        super(context);
    }

    public DynamicHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mCurrentView == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        mCurrentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = mCurrentView.getMeasuredHeight();

        // A negative measured height is clamped to zero, so the exact spec is never built from a
        // negative size.
        height = height <= 0 ? 0 : height;

        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        // Errors thrown while measuring are logged and swallowed, so they do not escape the layout
        // pass.
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        } catch (IllegalArgumentException | IllegalStateException ex) {
            Timber.e(ex, "Error while measure DynamicHeightViewPager");
        }
    }

    /**
     * Pass your current view that should be measured.
     * Requests the layout to be measured.
     */
    public void measureCurrentView(View currentView) {
        mCurrentView = currentView;
        requestLayout();
    }


}
