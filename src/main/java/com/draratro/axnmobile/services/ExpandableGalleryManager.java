/*
 * Keeps one reference-counted ExpandableGallery per content item in a lazily created, process-wide
 * singleton. createGallery adds a gallery or bumps its count, and removeGallery lowers the count
 * until it drops the entry. The add methods fill a gallery with items and pagers.
 */
package com.draratro.axnmobile.services;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;

import com.draratro.axnmobile.model.ExpandableGallery;
import com.draratro.axnmobile.model.GeneralContentWrapper;

import java.util.HashMap;
import java.util.Map;

public class ExpandableGalleryManager {
    @NonNull
    private Map<GeneralContentWrapper, ExpandableGallery> expandableGalleryMap = new HashMap<>();
    private static ExpandableGalleryManager instance;

    public static ExpandableGalleryManager getInstance() {
        if (instance == null) {
            instance = new ExpandableGalleryManager();
        }

        return instance;
    }

    public void createGallery(@NonNull final GeneralContentWrapper key) {
        if (!expandableGalleryMap.containsKey(key)) {
            expandableGalleryMap.put(key, new ExpandableGallery());
            // A gallery-type item becomes the first image of its own gallery.
            if (key.getContentType() == FeedService.ContentType.GALLERY) {
                addImageToGallery(key, key);
            }
        } else {
            expandableGalleryMap.get(key).incrementReferenceNumber();
        }
    }

    public ExpandableGallery getGallery(@NonNull final GeneralContentWrapper key) {
        return expandableGalleryMap.get(key);
    }

    public void removeGallery(@NonNull final GeneralContentWrapper key) {
        if (expandableGalleryMap.containsKey(key)) {
            // The entry is removed on the call that finds a count of 1 or less; higher counts are
            // only decremented.
            if (expandableGalleryMap.get(key).getReferenceNumber() > 1) {
                expandableGalleryMap.get(key).decrementReferenceNumber();
            } else {
                expandableGalleryMap.remove(key);
            }
        }

    }


    public void addImageToGallery(@NonNull final GeneralContentWrapper key, @NonNull final GeneralContentWrapper item) {
        // Because the gallery is created on demand here, a gallery-type key gets itself added
        // before item.
        if (!expandableGalleryMap.containsKey(key)) {
            createGallery(key);
        }

        expandableGalleryMap.get(key).addItem(item);
    }

    public void addPagerToGallery(@NonNull final GeneralContentWrapper key, @Nullable ViewPager pager) {
        // Needs an earlier createGallery or addImageToGallery for key; otherwise the map lookup
        // returns null.
        expandableGalleryMap.get(key).addPager(pager);
    }
}
