package com.draratro.axnmobile.model.ContentJsonModels;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Fields shared by every content API item. Subclasses are parsed with Gson under the JSON names of
 * the fields, and are kept inside the Serializable GeneralContentWrapper.
 */
public class BaseItem implements Serializable
{
    private static final long serialVersionUID = 4190527136881044717L;

    protected String id;
    protected String uri;
    protected String title;
    private List<String> tags;
    /**
     * Arrives as epoch seconds; the parsing services turn it into a Date.
     */
    private Date created;
    private String webUrl;
    /**
     * True for items built from a short listing (see TVShowItem), whose other fields are not
     * loaded yet. The content API does not send it, so parsed items read false.
     */
    protected boolean partiallyLoaded;

    public String getId()
    {
        return id;
    }

    public String getUri()
    {
        return uri;
    }

    public String getTitle()
    {
        return title;
    }

    public List<String> getTags()
    {
        return tags;
    }

    public Date getCreated()
    {
        return created;
    }

    public String getWebUrl()
    {
        return webUrl;
    }

    public boolean isPartiallyLoaded()
    {
        return partiallyLoaded;
    }

    @Override
    public String toString()
    {
        return "BaseItem{" +
                "id='" + id + '\'' +
                ", uri='" + uri + '\'' +
                ", title='" + title + '\'' +
                ", tags=" + tags +
                ", created=" + created +
                ", webUrl='" + webUrl + '\'' +
                ", partiallyLoaded=" + partiallyLoaded +
                '}';
    }

    /**
     * The image set of an item. Any of the three may be missing.
     */
    public static class Images implements Serializable
    {
        private static final long serialVersionUID = -3524879305164316202L;

        private Image primary;
        private List<Image> gallery;
        private Image epg;

        public Image getPrimary()
        {
            return primary;
        }

        public void setPrimary(Image primary)
        {
            this.primary = primary;
        }

        public List<Image> getGallery()
        {
            return gallery;
        }

        public void setGallery(List<Image> gallery)
        {
            this.gallery = gallery;
        }

        public Image getEpg()
        {
            return epg;
        }
    }

    /**
     * One image with its caption texts and pixel size.
     */
    public static class Image implements Serializable
    {
        private static final long serialVersionUID = 6931548027460123788L;

        private String uri;
        private String title;
        private String alt;
        private int width;
        private int height;

        public Image()
        {
        }

        public Image(String uri, String title, String alt, int width, int height)
        {
            this.uri = uri;
            this.title = title;
            this.alt = alt;
            this.width = width;
            this.height = height;
        }

        public String getUri()
        {
            return uri;
        }

        public void setUri(String uri)
        {
            this.uri = uri;
        }

        public String getTitle()
        {
            return title;
        }

        public String getAlt()
        {
            return alt;
        }

        public int getWidth()
        {
            return width;
        }

        /**
         * Wider than high. A square image, or one without a size, is not landscape.
         */
        public boolean isLandscape()
        {
            return width > height;
        }
    }

    /**
     * The program an item belongs to. The content API sends an empty array when there is none,
     * which the parsing services turn into null.
     */
    public static class Program implements Serializable
    {
        private static final long serialVersionUID = -1187716423391655021L;
    }

    /**
     * Sent as an object or as an array, of which the parsing services keep the first element.
     */
    public static class Episode implements Serializable
    {
        private static final long serialVersionUID = 2859063148837419950L;

        private int seasonNumber;
        private int episodeNumber;
        private String rawSynopsis;

        public int getSeasonNumber()
        {
            return seasonNumber;
        }

        public int getEpisodeNumber()
        {
            return episodeNumber;
        }

        public String getRawSynopsis()
        {
            return rawSynopsis;
        }
    }

    /**
     * Runtime and broadcast slot. The slot is in minutes (ScheduleItem adds it to the start time).
     * When the API sends a bare number of seconds instead of an object, the parsing services set
     * only the runtime.
     */
    public static class Duration implements Serializable
    {
        private static final long serialVersionUID = -6437410152261895833L;

        private int runtime;
        private int slot;

        public int getRuntime()
        {
            return runtime;
        }

        public void setRuntime(int runtime)
        {
            this.runtime = runtime;
        }

        public int getSlot()
        {
            return slot;
        }
    }

    /**
     * EPG data of a show. No field of it is read.
     */
    public static class Epg implements Serializable
    {
        private static final long serialVersionUID = 7722905810433958102L;
    }

    /**
     * Play counts of a video. No field of it is read.
     */
    public static class Plays implements Serializable
    {
        private static final long serialVersionUID = 1640379221550852946L;
    }
}
