/*
 * Lazily created singleton holding one full-turn rotation reused by every caller.
 */
package com.draratro.axnmobile.services;

import android.view.animation.RotateAnimation;

/**
 * A Singleton for reusing animations
 *
 */
public class AnimationService {

    private static AnimationService instance = null;
    private RotateAnimation rotateAnimation;

    private AnimationService() {
    }

    public static AnimationService getInstace() {
        if (instance == null) {
            instance = new AnimationService();
        }
        return instance;
    }


    /**
     * Rotates 0 to 360 degrees around the view's center, half its width and height; the single
     * instance is shared, so each call resets the duration for everyone holding it.
     */
    public RotateAnimation getFullRotate(int duration) {
        if (rotateAnimation == null) {
            rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);

        }
        rotateAnimation.setDuration(duration);
        return rotateAnimation;
    }

}
