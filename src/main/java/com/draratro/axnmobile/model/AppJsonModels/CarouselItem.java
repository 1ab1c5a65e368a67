/*
 * Describes one carousel slide: its source ids, image, description, carousel kind, target, publish
 * window and sort position. The stored carousel and target strings are mapped to enums on demand,
 * and the raw strings are also exposed. Slides sort by position, with an unset position placed
 * last.
 */
package com.draratro.axnmobile.model.AppJsonModels;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.Date;

public class CarouselItem implements Serializable, Comparable<CarouselItem> {
    private String pageHash;
    private int channelID;
    private int contentID;
    private int position;
    private Image image;
    private String description;
    private String carouselType;

    private String targetType;
    private String targetUrl;
    private Date publishDate;
    private Date unpublishDate;

    /**
     * Matches exact strings. Anything else gives null.
     */
    public TargetType getTargetType() {
        if (targetType.equals("page")) {
            return TargetType.PAGE;
        }
        if (targetType.equals("url")) {
            return TargetType.URL;
        }
        if (targetType.equals("pageHash")) {
            return TargetType.PAGE_HASH;
        }
        return null;
    }

    /**
     * Four known strings map to the four carousel kinds. Any other value gives null.
     */
    public CarouselType getCarouselType() {
        if (carouselType.equals("classicCarousel")) {
            return CarouselType.CLASSIC;
        }
        if (carouselType.equals("customCarousel")) {
            return CarouselType.CUSTOM;
        }
        if (carouselType.equals("externalCarousel")) {
            return CarouselType.EXTERNAL;
        }
        if (carouselType.equals("pageHashCarousel")) {
            return CarouselType.PAGE;
        }
        return null;
    }

    public String getPageHash() {
        return pageHash;
    }

    public Image getImage() {
        return image;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public int getChannelID() {
        return channelID;
    }

    public int getContentID() {
        return contentID;
    }

    /**
     * Returns the raw carousel string, unlike getCarouselType, which returns the enum.
     */
    public String getCarousel() {
        return carouselType;
    }

    /**
     * Returns the raw target string, unlike getTargetType, which returns the enum.
     */
    public String getTarget() {
        return targetType;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public Date getPublishDate() {
        return publishDate;
    }

    public Date getUnpublishDate() {
        return unpublishDate;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Treats 0 as unset and reports it as Integer.MAX_VALUE. For example, positions 2, 0 and 1
     * sort as 1, 2, then the unset slide.
     */
    public int getPosition() {
        return position == 0 ? Integer.MAX_VALUE : position;
    }

    public enum TargetType {PAGE, URL, PAGE_HASH}

    public enum CarouselType {CLASSIC, CUSTOM, EXTERNAL, PAGE}

    /**
     * Uses getPosition rather than the raw field, so unset slides go to the end.
     */
    @Override
    public int compareTo(@NonNull CarouselItem o) {
        return Integer.compare(this.getPosition(), o.getPosition());
    }
}
