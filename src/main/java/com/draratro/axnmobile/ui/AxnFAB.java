/*
 * Floating action button that satisfies the material sheet library's AnimatedFab contract; its
 * constructors simply forward to the platform button.
 */
package com.draratro.axnmobile.ui;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

import com.gordonwong.materialsheetfab.AnimatedFab;

public class AxnFAB extends FloatingActionButton implements AnimatedFab {
    public AxnFAB(Context context) {
        super(context);
    }

    public AxnFAB(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AxnFAB(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The pivot coordinates are ignored and the button's standard show animation plays.
     */
    @Override
    public void show(float pivotX, float pivotY) {
        show();
    }
}
