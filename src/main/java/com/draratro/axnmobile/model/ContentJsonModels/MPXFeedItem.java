/*
 * Holds one media feed entry as plain getters and setters, plus derived views for its overridden
 * methods. getImages builds a new BaseItem.Images from the default thumbnail URL and the thumbnail
 * list. getMediaURL takes the URL of the first content entry, and getShortDescription returns the
 * description field. getId trims the stored id to its last path segment, while toString prints the
 * raw id. Nested Media$Content entries describe one file each and can be ranked by bitrate with a
 * shared comparator, and Rating nests recursively through sub-ratings. Every class here is
 * Serializable with a fixed serialVersionUID, so an instance saved before a field is added still
 * loads, with that field left at its default.
 */
package com.draratro.axnmobile.model.ContentJsonModels;

import android.text.TextUtils;

import com.draratro.axnmobile.services.FeedService;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Every stored field starts as null, false or 0 until it is set, so callers must null-check the
 * lists, dates and URLs this model returns.
 */
@SuppressWarnings("unused")
public class MPXFeedItem implements Thumbnailed, Descripted, Playable, Serializable
{
    /**
     * A fixed serialization version: if it changes, instances serialized under the old value fail
     * to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1279201069195913410L;
    /**
     * Nothing in this class assigns this field, so it keeps the value it had when the instance was
     * built or deserialized, and null otherwise.
     */
    private FeedService.VideoType spe$videoType;

    public FeedService.VideoType getSpe$videoType()
    {
        return spe$videoType;
    }

    @Override
    public String getShortDescription()
    {
        // Returns the same description field as getDescription; this model has no separate short
        // text.
        return description;
    }

    @Override
    public String getLongDescription()
    {
        // Always null, because this model stores a single description, which getShortDescription
        // already returns.
        return null;
    }

    @Override
    public BaseItem.Images getImages()
    {
        // A fresh Images object is built on every call, so changing the result never changes this
        // item's own fields.
        BaseItem.Images images = new BaseItem.Images();
        images.setPrimary(new BaseItem.Image());
        images.getPrimary().setUri(getPlmedia$defaultThumbnailUrl());
        images.setGallery(new ArrayList<>());

        // A null thumbnail list leaves the gallery empty rather than null.
        if (getMedia$thumbnails() != null)
        {
            for (Media$Content item: getMedia$thumbnails())
            {
                // Each thumbnail keeps only its URL, width and height; the two nulls fill the
                // constructor's other parameters.
                images.getGallery().add(new BaseItem.Image(item.getPlfile$url(), null, null, item.getPlfile$width(), item.getPlfile$height()));
            }
        }

        // The primary image is replaced from the gallery only when the default thumbnail URL is
        // null or empty, and TextUtils.isEmpty covers both cases.
        if (TextUtils.isEmpty(images.getPrimary().getUri()) && images.getGallery() != null && !images.getGallery().isEmpty())
        {
            for (BaseItem.Image image : images.getGallery())
            {
                // The strict less-than means the first image of the largest width wins. For
                // example, widths 320, 640, 640 select the first 640 entry. If no gallery image is
                // wider than the initial primary, the URI-less primary is kept.
                if (images.getPrimary().getWidth() < image.getWidth())
                {
                    images.setPrimary(image);
                }
            }
        }

        return images;
    }

    @Override
    public String getMediaURL()
    {
        // Only the first content entry is read, without looking at its bitrate, format or
        // isDefault. The result is null when the list is null or empty, or when that entry's URL
        // is null.
        if (getMedia$content() != null && !getMedia$content().isEmpty())
        {
            return getMedia$content().get(0).getPlfile$url();
        }
        return null;
    }

    public String getId()
    {
        // Keeps the text after the last slash, so "feed/items/12345" gives "12345" and an id
        // without slashes is returned whole. String.split drops trailing empty strings, so "a/b/"
        // gives "b".
        if (id != null)
        {
            String[] result = id.split("/");
            return result[result.length - 1];
        }
        return null;
    }

    public String getGuid()
    {
        return guid;
    }

    public void setGuid(String guid)
    {
        this.guid = guid;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getAuthor()
    {
        return author;
    }

    public void setAuthor(String author)
    {
        this.author = author;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public Date getMedia$availableDate()
    {
        return media$availableDate;
    }

    public void setMedia$availableDate(Date media$availableDate)
    {
        this.media$availableDate = media$availableDate;
    }

    public Date getMedia$expirationDate()
    {
        return media$expirationDate;
    }

    public void setMedia$expirationDate(Date media$expirationDate)
    {
        this.media$expirationDate = media$expirationDate;
    }

    public List<String> getMedia$categories()
    {
        return media$categories;
    }

    public void setMedia$categories(List<String> media$categories)
    {
        this.media$categories = media$categories;
    }

    public String getMedia$copyright()
    {
        return media$copyright;
    }

    public void setMedia$copyright(String media$copyright)
    {
        this.media$copyright = media$copyright;
    }

    public URL getMedia$copyrightUrl()
    {
        return media$copyrightUrl;
    }

    public void setMedia$copyrightUrl(URL media$copyrightUrl)
    {
        this.media$copyrightUrl = media$copyrightUrl;
    }

    public List<String> getMedia$credits()
    {
        return media$credits;
    }

    public void setMedia$credits(List<String> media$credits)
    {
        this.media$credits = media$credits;
    }

    public String getMedia$keywords()
    {
        return media$keywords;
    }

    public void setMedia$keywords(String media$keywords)
    {
        this.media$keywords = media$keywords;
    }

    public List<Rating> getMedia$ratings()
    {
        return media$ratings;
    }

    public void setMedia$ratings(List<Rating> media$ratings)
    {
        this.media$ratings = media$ratings;
    }

    public List<String> getMedia$countries() {
        return media$countries;
    }

    public void setMedia$countries(List<String> media$countries)
    {
        this.media$countries = media$countries;
    }

    public boolean isMedia$excludeCountries()
    {
        return media$excludeCountries;
    }

    public void setMedia$excludeCountries(boolean media$excludeCountries)
    {
        this.media$excludeCountries = media$excludeCountries;
    }

    public String getMedia$text()
    {
        return media$text;
    }

    public void setMedia$text(String media$text)
    {
        this.media$text = media$text;
    }

    @Override
    public List<Media$Content> getMedia$content()
    {
        return media$content;
    }

    public void setMedia$content(List<Media$Content> media$content)
    {
        this.media$content = media$content;
    }

    public List<Media$Content> getMedia$thumbnails()
    {
        return media$thumbnails;
    }

    public void setMedia$thumbnails(List<Media$Content> media$thumbnails)
    {
        this.media$thumbnails = media$thumbnails;
    }

    public URL getLink()
    {
        return link;
    }

    public void setLink(URL link)
    {
        this.link = link;
    }

    public Date getPubDate()
    {
        return pubDate;
    }

    public void setPubDate(Date pubDate)
    {
        this.pubDate = pubDate;
    }

    public String getPlmedia$defaultThumbnailUrl()
    {
        return plmedia$defaultThumbnailUrl;
    }

    public void setPlmedia$defaultThumbnailUrl(String plmedia$defaultThumbnailUrl)
    {
        this.plmedia$defaultThumbnailUrl = plmedia$defaultThumbnailUrl;
    }

    public List<String> getPla$adminTags()
    {
        return pla$adminTags;
    }

    public void setPla$adminTags(List<String> pla$adminTags)
    {
        this.pla$adminTags = pla$adminTags;
    }

    /**
     * Raw identifier. getId trims it to its last segment, while toString prints it untrimmed under
     * the label permalink.
     */
    private String id;
    private String guid;
    private String title;
    private String author;
    private String description;
    private Date media$availableDate;
    private Date media$expirationDate;
    private List<String> media$categories;
    private String media$copyright;
    private URL media$copyrightUrl;
    private List<String> media$credits;
    private String media$keywords;
    private List<Rating> media$ratings;
    private List<String> media$countries;
    /**
     * This is a primitive, so it reads false when never set, unlike the nullable fields around it.
     */
    private boolean media$excludeCountries;
    private String media$text;
    /**
     * The order of this list decides the playback URL, since getMediaURL reads only its first
     * entry.
     */
    private List<Media$Content> media$content;
    /**
     * getImages copies these into the gallery, reading each entry only for its URL, width and
     * height.
     */
    private List<Media$Content> media$thumbnails;
    private URL link;
    private Date pubDate;
    /**
     * This is the first choice for the primary image in getImages. When it is null or empty, the
     * widest thumbnail is used instead.
     */
    private String plmedia$defaultThumbnailUrl;
    private List<String> pla$adminTags;

    @Override
    public String toString()
    {
        // Lists print through their elements' toString, so each Media$Content entry shows its file
        // attributes inline.
        return "MPXFeedItem{" +
                "permalink='" + id + '\'' +
                ", guid='" + guid + '\'' +
                ", title='" + title + '\'' +
                ", author='" + author + '\'' +
                ", description='" + description + '\'' +
                ", media$availableDate=" + media$availableDate +
                ", media$expirationDate=" + media$expirationDate +
                ", media$categories=" + media$categories +
                ", media$copyright='" + media$copyright + '\'' +
                ", media$copyrightUrl=" + media$copyrightUrl +
                ", media$credits=" + media$credits +
                ", media$keywords='" + media$keywords + '\'' +
                ", media$ratings=" + media$ratings +
                ", media$countries=" + media$countries +
                ", media$excludeCountries=" + media$excludeCountries +
                ", media$text='" + media$text + '\'' +
                ", media$content=" + media$content +
                ", media$thumbnails=" + media$thumbnails +
                ", link=" + link +
                ", pla$adminTags=" + pla$adminTags +
                ", pubDate=" + pubDate +
                ", plmedia$defaultThumbnailUrl='" + plmedia$defaultThumbnailUrl + '\'' +
                ", spe$videoType=" + spe$videoType +
                '}';
    }

    /**
     * One media file entry. The same type fills both the content list and the thumbnail list of
     * the enclosing item.
     */
    public static class Media$Content implements Serializable
    {
        private static final long serialVersionUID = 962769580919262206L;
        private int plfile$audioChannel;
        private int plfile$audioSampleRate;
        /**
         * The bitrate is boxed, so it can be null, while the other numeric fields default to 0.
         */
        private Integer plfile$bitrate;
        private Checksums plfile$checksums;
        private String plfile$contentType;
        private double plfile$duration;
        private String plfile$expression;
        private long plfile$fileSize;
        private double plfile$frameRate;
        private String plfile$format;
        private int plfile$height;
        private boolean plfile$isDefault;
        private String plfile$language;
        private double plfile$sourceTime;
        private String plfile$url;
        private int plfile$width;

        /**
         * Orders entries by ascending bitrate through Integer.compareTo, so both compared entries
         * need a non-null bitrate. For example, 800 against 1500 gives a negative result and puts
         * 800 first, so after a sort the last element has the highest bitrate.
         */
        public static final Comparator<Media$Content> MEDIA_CONTENT_BITRATE_COMPARATOR = (s1, s2) -> s1.getPlfile$bitrate().compareTo(s2.getPlfile$bitrate());

        private List<Plfile$Releases> plfile$releases;

        @Override
        public String toString()
        {
            // The text is built through the getters, so an overriding getter changes what is
            // printed. plfile$releases is not included.
            return "Media$Content{" +
                    "plfile$audioChannel=" + getPlfile$audioChannel() +
                    ", plfile$audioSampleRate=" + getPlfile$audioSampleRate() +
                    ", plfile$bitrate=" + getPlfile$bitrate() +
                    ", plfile$checksums=" + getPlfile$checksums() +
                    ", plfile$contentType='" + getPlfile$contentType() + '\'' +
                    ", plfile$duration=" + getPlfile$duration() +
                    ", plfile$expression='" + getPlfile$expression() + '\'' +
                    ", plfile$fileSize=" + getPlfile$fileSize() +
                    ", plfile$frameRate=" + getPlfile$frameRate() +
                    ", plfile$format='" + getPlfile$format() + '\'' +
                    ", plfile$height=" + getPlfile$height() +
                    ", plfile$isDefault=" + isPlfile$isDefault() +
                    ", plfile$language='" + getPlfile$language() + '\'' +
                    ", plfile$sourceTime=" + getPlfile$sourceTime() +
                    ", plfile$url=" + getPlfile$url() +
                    ", plfile$width=" + getPlfile$width() +
                    '}';
        }

        public int getPlfile$audioChannel()
        {
            return plfile$audioChannel;
        }

        public void setPlfile$audioChannel(int plfile$audioChannel)
        {
            this.plfile$audioChannel = plfile$audioChannel;
        }

        public int getPlfile$audioSampleRate()
        {
            return plfile$audioSampleRate;
        }

        public void setPlfile$audioSampleRate(int plfile$audioSampleRate)
        {
            this.plfile$audioSampleRate = plfile$audioSampleRate;
        }

        public Integer getPlfile$bitrate()
        {
            return plfile$bitrate;
        }

        public void setPlfile$bitrate(Integer plfile$bitrate)
        {
            this.plfile$bitrate = plfile$bitrate;
        }

        public Checksums getPlfile$checksums()
        {
            return plfile$checksums;
        }

        public void setPlfile$checksums(Checksums plfile$checksums)
        {
            this.plfile$checksums = plfile$checksums;
        }

        public String getPlfile$contentType()
        {
            return plfile$contentType;
        }

        public void setPlfile$contentType(String plfile$contentType)
        {
            this.plfile$contentType = plfile$contentType;
        }

        public double getPlfile$duration()
        {
            return plfile$duration;
        }

        public void setPlfile$duration(double plfile$duration)
        {
            this.plfile$duration = plfile$duration;
        }

        public String getPlfile$expression()
        {
            return plfile$expression;
        }

        public void setPlfile$expression(String plfile$expression)
        {
            this.plfile$expression = plfile$expression;
        }

        public long getPlfile$fileSize()
        {
            return plfile$fileSize;
        }

        public void setPlfile$fileSize(long plfile$fileSize)
        {
            this.plfile$fileSize = plfile$fileSize;
        }

        public double getPlfile$frameRate()
        {
            return plfile$frameRate;
        }

        public void setPlfile$frameRate(double plfile$frameRate)
        {
            this.plfile$frameRate = plfile$frameRate;
        }

        public String getPlfile$format()
        {
            return plfile$format;
        }

        public void setPlfile$format(String plfile$format)
        {
            this.plfile$format = plfile$format;
        }

        public int getPlfile$height()
        {
            return plfile$height;
        }

        public void setPlfile$height(int plfile$height)
        {
            this.plfile$height = plfile$height;
        }

        public boolean isPlfile$isDefault()
        {
            return plfile$isDefault;
        }

        public void setPlfile$isDefault(boolean plfile$isDefault)
        {
            this.plfile$isDefault = plfile$isDefault;
        }

        public String getPlfile$language()
        {
            return plfile$language;
        }

        public void setPlfile$language(String plfile$language)
        {
            this.plfile$language = plfile$language;
        }

        public double getPlfile$sourceTime()
        {
            return plfile$sourceTime;
        }

        public void setPlfile$sourceTime(double plfile$sourceTime)
        {
            this.plfile$sourceTime = plfile$sourceTime;
        }

        public String getPlfile$url()
        {
            return plfile$url;
        }

        public void setPlfile$url(String plfile$url)
        {
            this.plfile$url = plfile$url;
        }

        public int getPlfile$width()
        {
            return plfile$width;
        }

        public void setPlfile$width(int plfile$width)
        {
            this.plfile$width = plfile$width;
        }

        public List<Plfile$Releases> getPlfile$releases()
        {
            return plfile$releases;
        }

        public void setPlfile$releases(List<Plfile$Releases> plfile$releases)
        {
            this.plfile$releases = plfile$releases;
        }
    }

    /**
     * Holds one release identifier in a public field, which is read directly because the class has
     * no accessors.
     */
    public static class Plfile$Releases implements Serializable
    {
        private static final long serialVersionUID = 8861393754086464336L;
        public String plrelease$pid;
    }

    /**
     * Its only field is private with no accessors, and the class keeps Object's toString. As a
     * result, Media$Content.toString prints a class name and hash code here, not the md5 value.
     */
    public static class Checksums implements Serializable
    {
        private static final long serialVersionUID = -5980120594598890684L;
        private String md5;
    }

    /**
     * A rating under a named scheme. subRatings nests further Rating objects to any depth, and a
     * null list marks a leaf that tree walks must handle.
     */
    public static class Rating implements Serializable
    {
        private static final long serialVersionUID = -8084057123268376897L;
        private String scheme;
        private int rating;
        private List<Rating> subRatings;

        public String getScheme()
        {
            return scheme;
        }

        public void setScheme(String scheme)
        {
            this.scheme = scheme;
        }

        public int getRating()
        {
            return rating;
        }

        public void setRating(int rating)
        {
            this.rating = rating;
        }

        public List<Rating> getSubRatings()
        {
            return subRatings;
        }

        public void setSubRatings(List<Rating> subRatings)
        {
            this.subRatings = subRatings;
        }
    }
}
