/*
 * Represents one selectable filter entry with an id, name, optional count, checked flag and indent
 * flag. It can also be tied to a FeedService content type or video type. Those types are stored as
 * their label strings and converted back through FeedService when read. Filters are equal by id
 * and name, and they sort alphabetically by name.
 */
package com.draratro.axnmobile.model.AppJsonModels;

import com.draratro.axnmobile.services.FeedService;

import java.io.Serializable;

public class BaseFilter implements Serializable, Comparable {
    private static final long serialVersionUID = -8293100882811498872L;
    private Long id;
    private String name;
    private int count;
    /**
     * Checked state is mutable UI state. It is left out of equals and hashCode, so toggling it
     * does not change a filter's identity in sets or maps.
     */
    private boolean isChecked = false;
    private String contentType;
    private String videoType;
    private boolean indented = false;

    public BaseFilter(Long id, String name, boolean indented) {
        this.id = id;
        this.name = name;
        this.indented = indented;
    }

    /**
     * Stores only the label, so getContentType depends on FeedService mapping that label back to
     * the same enum.
     */
    public BaseFilter(Long id, String name, boolean indented, FeedService.ContentType contentType) {
        this.id = id;
        this.name = name;
        this.indented = indented;
        this.contentType = contentType.getLabel();
    }

    public BaseFilter(Long id, String name, boolean indented, FeedService.VideoType videoType) {
        this.id = id;
        this.name = name;
        this.indented = indented;
        this.videoType = videoType.getLabel();
    }

    /**
     * This is the only constructor that sets count, and it leaves indented false. The other
     * constructors leave count at 0.
     */
    public BaseFilter(Long id, String name, int count) {
        this.id = id;
        this.name = name;
        this.count = count;
    }

    public FeedService.ContentType getContentType() {
        return FeedService.getContentType(contentType);
    }

    public FeedService.VideoType getVideoType() {
        return FeedService.getVideoType(videoType);
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void toggleChecked() {
        isChecked = !isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * Only id and name decide equality. Count, type labels, indent and checked state are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BaseFilter that = (BaseFilter) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        return !(name != null ? !name.equals(that.name) : that.name != null);
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    /**
     * Casts blindly to BaseFilter and compares by name, case-sensitive and natural string order. A
     * null name or a foreign type throws.
     */
    @Override
    public int compareTo(Object another) {
        return getName().compareTo(((BaseFilter) another).getName());
    }

    public boolean isIndented() {
        return indented;
    }

    @Override
    public String toString() {
        return "BaseFilter{" +
               "id=" + id +
               ", name='" + name + '\'' +
               ", contentType=" + contentType +
               ", videoTypeFilter=" + videoType +
               '}';
    }
}
