/*
 * ConstraintLayout that measures itself at exactly half the width its parent offers, while keeping
 * the parent's height constraint.
 */
package com.draratro.axnmobile.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;

public class HalfView extends ConstraintLayout {

    public HalfView(Context context) {
        super(context);
    }

    public HalfView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HalfView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width spec is replaced by an EXACTLY spec of half the offered size, truncated to an
        // int: an offered 1081 px gives 540 px. This second pass sets the final size.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec((int) (View.MeasureSpec.getSize(widthMeasureSpec) * 0.5), View.MeasureSpec.EXACTLY), heightMeasureSpec);
    }
}
