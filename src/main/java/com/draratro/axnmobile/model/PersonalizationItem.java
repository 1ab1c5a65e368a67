/*
 * One selectable personalization entry with an id, title, image, selected flag and channel id.
 * Entries sort in ascending position order.
 */
package com.draratro.axnmobile.model;

import android.support.annotation.NonNull;

import java.io.Serializable;

public class PersonalizationItem implements Serializable, Comparable<PersonalizationItem> {

    public long id;
    public String title;
    public int position;
    public boolean selected;
    public String imageUrl;
    public long channelID;

    /**
     * Compares only position, so entries with the same position count as equal in ordering even if
     * their ids differ.
     */
    @Override
    public int compareTo(@NonNull PersonalizationItem personalizationItem) {
        return Integer.compare(this.position, personalizationItem.position);
    }
}
