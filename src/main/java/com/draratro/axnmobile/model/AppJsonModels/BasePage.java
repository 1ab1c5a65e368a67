/*
 * Base model for a navigation page. It holds a hash, a title, a type string, include and exclude
 * tags, a sort position, a publish window and display flags. getType maps the stored type string
 * onto the PageType enum, and setType writes it back through each constant's serialized name.
 * getIconResource picks a drawable from the page type and caches the choice. isPublished exempts
 * some page types and checks the rest against the publish window. Pages sort by ascending
 * position.
 */
package com.draratro.axnmobile.model.AppJsonModels;

import android.support.annotation.NonNull;

import com.draratro.axnmobile.R;
import com.draratro.axnmobile.model.Thumbnails.ContentThumbnail;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class BasePage implements Serializable, Comparable<BasePage> {
    public List<BasePage> submenus;
    public boolean expand;
    protected static final String LOGTAG = "axn-basepage";
    protected static final long serialVersionUID = -2010217229628475337L;
    protected String pageHash;
    protected String title;
    protected String type;
    protected List<String> tagInclude;
    protected List<String> tagExclude;
    /**
     * Defaults to -1, so a page with no position set sorts before any page positioned at 0 or
     * above.
     */
    protected int position = -1;
    protected Date publishDate;
    protected Date unpublishDate;
    /**
     * A value of 0 means no icon has been picked yet; getIconResource fills it on first call and
     * then reuses it.
     */
    protected int iconResource;
    protected boolean isHighlighted;
    protected boolean homeSlider;

    /**
     * Lazily resolves and caches the drawable. Once non-zero it is never recomputed, even if the
     * type changes later through setType.
     */
    public int getIconResource() {
        if (iconResource == 0) {
            PageType pageType = getType();
            switch (pageType) {
                case HOMEFEED:
                    iconResource = R.drawable.ic_home;
                    break;
                case FEED:
                    iconResource = R.drawable.ic_hashtag;
                    break;
                case SCHEDULE:
                    iconResource = R.drawable.ic_schedule;
                    break;
                case SHOWLIST:
                case VIDEOLIST:
                case VIDEO_COLLECTION:
                case VIDEO_COLLECTIONS:
                    iconResource = R.drawable.ic_video_playlist;
                    break;
                case TV_SHOW:
                    iconResource = R.drawable.ic_movie;
                    break;
                case SETTINGS:
                    iconResource = R.drawable.ic_settings;
                    break;
                // Assumes any page whose type is CONTENT is a ContentPage instance; the icon then
                // follows the referenced item's content type, or falls back to the hashtag icon
                // when there is no item.
                case CONTENT:
                    ContentPage contentPage = (ContentPage) this;
                    if (contentPage.getItem() != null) {
                        iconResource = ContentThumbnail.getIconResource(contentPage.getItem().getContentType(), null);
                    } else {
                        iconResource = R.drawable.ic_hashtag;
                    }
                    break;
                default:
                    iconResource = R.drawable.ic_hashtag;
            }
        }
        return iconResource;
    }

    /**
     * ABOUT, HOMEFEED and SETTINGS pages count as published with no dates checked. Other types
     * need a publish date strictly before now, and either no unpublish date or one strictly after
     * now.
     */
    @SuppressWarnings("RedundantIfStatement")
    public boolean isPublished() {

        if (getType() == PageType.ABOUT) {
            // About pages are always published
            return true;
        }
        if (getType() == PageType.HOMEFEED || getType() == PageType.SETTINGS) {
            // Don't have to be published
            return true;
        }

        if (getPublishDate() == null) {
            return false;
        }

        Date currentDate = new Date();

        if (getPublishDate().before(currentDate) && (getUnpublishDate() == null || getUnpublishDate().after(currentDate))) {
            return true;
        } else {
            return false;
        }
    }

    public Date getPublishDate() {
        return publishDate;
    }

    public Date getUnpublishDate() {
        return unpublishDate;
    }

    public String getPageHash() {
        return pageHash;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Compares the raw string against each constant's serialized name in this fixed order and
     * returns the first match.
     */
    public PageType getType() {
        if (type.equals(PageType.HOMEFEED.getSerializedName())) {
            return PageType.HOMEFEED;
        }
        if (type.equals(PageType.FEED.getSerializedName())) {
            return PageType.FEED;
        }
        if (type.equals(PageType.THREEBLOCK.getSerializedName())) {
            return PageType.THREEBLOCK;
        }
        if (type.equals(PageType.SCHEDULE.getSerializedName())) {
            return PageType.SCHEDULE;
        }
        // SHOWLIST and TV_SHOW both serialize to the same string, and SHOWLIST is tested first, so
        // that string always yields SHOWLIST here.
        if (type.equals(PageType.SHOWLIST.getSerializedName())) {
            return PageType.SHOWLIST;
        }
        if (type.equals(PageType.VIDEOLIST.getSerializedName())) {
            return PageType.VIDEOLIST;
        }
        if (type.equals(PageType.VIDEO_COLLECTION.getSerializedName())) {
            return PageType.VIDEO_COLLECTION;
        }
        if (type.equals(PageType.VIDEO_COLLECTIONS.getSerializedName())) {
            return PageType.VIDEO_COLLECTIONS;
        }
        if (type.equals(PageType.TV_SHOW.getSerializedName())) {
            return PageType.TV_SHOW;
        }
        if (type.equals(PageType.CONTENT.getSerializedName())) {
            return PageType.CONTENT;
        }
        if (type.equals(PageType.SETTINGS.getSerializedName())) {
            return PageType.SETTINGS;
        }
        if (type.equals(PageType.ABOUT.getSerializedName())) {
            return PageType.ABOUT;
        }
        if (type.equals(PageType.SEPARATOR.getSerializedName())) {
            return PageType.SEPARATOR;
        }
        // Any string not matched above, including FAQ's serialized name, maps to FEED.
        return PageType.FEED;
    }

    /**
     * Stores the serialized name, not the enum. Reading it back goes through getType, so
     * setType(TV_SHOW) reads back as SHOWLIST.
     */
    public void setType(PageType pageType) {
        type = pageType.getSerializedName();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public List<String> getTagInclude() {
        return tagInclude;
    }

    public void setTagInclude(List<String> tagInclude) {
        this.tagInclude = tagInclude;
    }

    public List<String> getTagExclude() {
        return tagExclude;
    }

    public boolean isHighlighted() {
        return isHighlighted;
    }

    public boolean isHomeSlider() {
        return homeSlider;
    }

    @Override
    public String toString() {
        return "BasePage{" +
               "pageHash='" + pageHash + '\'' +
               ", title='" + title + '\'' +
               ", type=" + type +
               ", tagInclude=" + tagInclude +
               ", tagExclude=" + tagExclude +
               ", position=" + position +
               ", publishDate=" + publishDate +
               ", unpublishDate=" + unpublishDate +
               ", iconResource=" + iconResource +
               '}';
    }

    /**
     * Plain ascending order by position. Equal positions compare as 0, so their relative order is
     * left to the sort used.
     */
    @Override
    public int compareTo(@NonNull BasePage o) {
        return Integer.compare(position, o.getPosition());
    }

    public void setPublishedDate(Date dateTime) {
        this.publishDate = dateTime;
    }

    public enum MainContentType {
        DRUPAL, MPX, MIXED
    }

    /**
     * Each constant supplies the string used for it in the stored type field. These strings, not
     * the enum names, are what getType matches.
     */
    public enum PageType {
        HOMEFEED {
            public String getSerializedName() { return "homefeed";   }
        },
        THREEBLOCK {
            public String getSerializedName() { return "threeblock";   }
        },
        FEED {
            public String getSerializedName() { return "feed";   }
        },
        SCHEDULE {
            public String getSerializedName() { return "schedule";   }
        },
        SHOWLIST {
            public String getSerializedName() { return "showlist";   }
        },
        VIDEOLIST {
            public String getSerializedName() { return "videos";   }
        },
        ABOUT {
            public String getSerializedName() { return "about";   }
        },
        CONTENT{
            public String getSerializedName() { return "content";   }
        },
        TV_SHOW {
            public String getSerializedName() { return "showlist";   }
        },
        SETTINGS {
            public String getSerializedName() { return "settings";   }
        },
        VIDEO_COLLECTIONS{
            public String getSerializedName() { return "videocollections";   }
        },
        VIDEO_COLLECTION{
            public String getSerializedName() { return "videocollection";   }
        },
        SEPARATOR {
            public String getSerializedName() { return "separator";   }
        },
        FAQ {
            public String getSerializedName() { return "faq";   }
        };

        public abstract String getSerializedName();
    }
}
