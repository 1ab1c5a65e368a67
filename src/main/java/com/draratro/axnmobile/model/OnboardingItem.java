/*
 * One onboarding screen with its title, description, image URL and position. Items sort in
 * ascending position order.
 */
package com.draratro.axnmobile.model;

import android.support.annotation.NonNull;

import java.io.Serializable;

public class OnboardingItem implements Serializable, Comparable<OnboardingItem>{

    public String title;
    public int position;
    public String description;
    public Image image;

    /**
     * Ascending by position. Equal positions compare as 0, which leaves their order to the sort
     * algorithm.
     */
    @Override
    public int compareTo(@NonNull OnboardingItem onboardingItem) {
        return Integer.compare(this.position, onboardingItem.position);
    }

    public static class Image {
        public String url;
    }

}
