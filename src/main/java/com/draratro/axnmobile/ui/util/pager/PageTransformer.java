package com.draratro.axnmobile.ui.util.pager;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Transformation of pages PageTransformer.
 */
public class PageTransformer implements ViewPager.PageTransformer {

    private static final int DEGREES = 160; // Degrees of the page is rotated on its side.
    /**
     * (180 - 160) / 2 is integer 10, so this is tan(80°) / 2 ≈ 2.84; a 300px-wide page pivots
     * about 851px below its bottom.
     */
    private static final float DISTANCE_TO_CENTRE_FACTOR =
            ((float) Math.tan(Math.toRadians(90 - (180 - DEGREES) / 2))) / 2;
    private static final float MIN_ALPHA = 0.7f; // Minimal alpha for the side pages.

    @Override
    public void transformPage(@NonNull View view, float v) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();
        // Pivot X at the horizontal centre of the page.
        view.setPivotX((float) pageWidth / 2);
        // Pivot Y below the page so that pages rotate around a common centre.
        view.setPivotY((float) pageHeight + ((float) pageWidth * DISTANCE_TO_CENTRE_FACTOR));

        if (v < -1) {
            view.setRotation(0);
            view.setAlpha(0);
        } else if (v <= 1) {
            // Cancels the pager's own sideways shift, so pages part only by rotating about the
            // shared pivot.
            view.setTranslationX(-v * pageWidth);
            // Rotation grows with the page offset.
            view.setRotation(20 * v);
            // 1 - |v| / 3 gives 0.667 at v = 1, so the 0.7 floor takes over once |v| > 0.9.
            view.setAlpha(Math.max(MIN_ALPHA, 1 - Math.abs(v) / 3));
        } else {
            view.setRotation(0);
            view.setAlpha(0);
        }
    }
}
