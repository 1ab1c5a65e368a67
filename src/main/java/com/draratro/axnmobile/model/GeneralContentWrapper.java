/*
 * Gives one read interface over three content sources (content API items, MPX feed items and DPG
 * media items) plus an empty placeholder. Each constructor stores one source object and fixes the
 * type code. Every getter branches on that code, casting the content API item to a narrower
 * interface when it implements one, and otherwise returns null, 0, "" or an empty list. getId and
 * getLongId decide identity for equals and hashCode, so wrappers can be de-duplicated in lists and
 * sets. compareTo orders wrappers by publish date, newest first.
 */
package com.draratro.axnmobile.model;

import android.support.annotation.Nullable;

import com.draratro.axnmobile.model.AppJsonModels.Instance;
import com.draratro.axnmobile.model.AppJsonModels.VideoCollection;
import com.draratro.axnmobile.model.ContentJsonModels.BaseItem;
import com.draratro.axnmobile.model.ContentJsonModels.Descripted;
import com.draratro.axnmobile.model.ContentJsonModels.GalleryItem;
import com.draratro.axnmobile.model.ContentJsonModels.MPXFeedItem;
import com.draratro.axnmobile.model.ContentJsonModels.NewsItem;
import com.draratro.axnmobile.model.ContentJsonModels.ScheduledItem;
import com.draratro.axnmobile.model.ContentJsonModels.Thumbnailed;
import com.draratro.axnmobile.model.ContentJsonModels.VideoCollectionItem;
import com.draratro.axnmobile.model.ContentJsonModels.VideoItem;
import com.draratro.axnmobile.services.FeedService;
import com.draratro.axnmobile.services.dpgapi.response.MediaItem;
import com.draratro.axnmobile.services.dpgapi.response.MediaURLsItem;
import com.draratro.axnmobile.utils.UrlBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

/**
 * Wrapper for handling content api items( @BaseItem), items from MPX (@MPXFeedItem) and DPG items (@MediaItem) with the correct types.
 */
public class GeneralContentWrapper implements Comparable<GeneralContentWrapper>, Serializable
{
    /**
     * Type codes; type is final, so a wrapper keeps its source kind for its whole life.
     */
    private static final int TYPE_MPX = 1;
    private static final int TYPE_CONTENT_API = 2;
    private static final int TYPE_EMPTY = 3;
    private static final int TYPE_DPG = 4;

    /**
     * A fixed value keeps serialized wrappers readable by Java serialization as long as it stays
     * the same.
     */
    private static final long serialVersionUID = -5119363964054434171L;

    private final int type;
    private MPXFeedItem mpxFeedItem;
    private MediaItem mediaItem;
    private BaseItem contentApiItem;

    private long channelId;

    /**
     * Stored as the label string and converted back through FeedService.getContentType on each
     * call.
     */
    private String contentType;

    public GeneralContentWrapper(MPXFeedItem mpxFeedItem)
    {
        this.mpxFeedItem = mpxFeedItem;
        this.contentType = FeedService.ContentType.MPX.getLabel();
        this.type = TYPE_MPX;
    }

    public GeneralContentWrapper(MediaItem mediaItem)
    {
        this.mediaItem = mediaItem;
        this.contentType = FeedService.ContentType.DPG.getLabel();
        this.type = TYPE_DPG;
    }

    public GeneralContentWrapper(BaseItem mAPIObject, FeedService.ContentType type)
    {
        this.contentApiItem = mAPIObject;
        this.type = TYPE_CONTENT_API;
        this.contentType = type.getLabel();
    }

    public GeneralContentWrapper(BaseItem mAPIObject, long channelId, FeedService.ContentType type)
    {
        this.contentApiItem = mAPIObject;
        this.type = TYPE_CONTENT_API;
        this.contentType = type.getLabel();
        this.channelId = channelId;
    }

    public GeneralContentWrapper(MPXFeedItem mpxFeedItem, long channelId)
    {
        this.mpxFeedItem = mpxFeedItem;
        this.contentType = FeedService.ContentType.MPX.getLabel();
        this.type = TYPE_MPX;
        this.channelId = channelId;
    }

    public GeneralContentWrapper(MediaItem mediaItem, long channelId)
    {
        this.mediaItem = mediaItem;
        this.contentType = FeedService.ContentType.DPG.getLabel();
        this.type = TYPE_DPG;
        this.channelId = channelId;
    }

    /**
     * Empty placeholder with no source object; getId returns "-1" and the content type label is
     * NEWS.
     */
    public GeneralContentWrapper()
    {
        this.type = TYPE_EMPTY;
        this.contentType = FeedService.ContentType.NEWS.getLabel();
    }

    /**
     *  returns null if the content api item is not of type ScheduledItem
     */
    public ScheduledItem getScheduledItem()
    {
        if(isContentApi() && contentApiItem instanceof ScheduledItem)
        {
            return (ScheduledItem) contentApiItem;
        }

        return null;
    }

    public long getChannelID()
    {
        return channelId;
    }

    public void setChannelID(long channelID)
    {
        channelId = channelID;
    }

    public boolean isPartiallyLoaded()
    {
        if(isContentApi())
        {
            return contentApiItem.isPartiallyLoaded();
        }
        else
            return false;
    }

    /**
     * Does not change type. On a non-DPG wrapper, a value set here is seen only by
     * getAllMediaItems, which reads mediaItem directly.
     */
    public void setMediaItem(MediaItem mediaItem)
    {
        this.mediaItem = mediaItem;
    }

    public String getUri()
    {
        if(isContentApi())
        {
            return contentApiItem.getUri();
        }
        else
            return null;
    }

    public FeedService.ContentType getContentType()
    {
        return FeedService.getContentType(contentType);
    }

    public String getThumbnailUrl()
    {
        if(isContentApi() && contentApiItem instanceof Thumbnailed)
        {
            try
            {
                // Tries the primary image, then the first gallery image, then the EPG image. Each
                // step is guarded by catching NullPointerException, and the gallery step also
                // catches an empty list. If all three fail, the code falls through to the error
                // log and returns null.
                return ((Thumbnailed) contentApiItem).getImages().getPrimary().getUri();
            }
            catch(NullPointerException e)
            {
                try
                {
                    return ((Thumbnailed) contentApiItem).getImages().getGallery().get(0).getUri();
                }
                catch(NullPointerException | IndexOutOfBoundsException e2)
                {
                    try
                    {
                        // last resort fallback to get any image for a thumbnail
                        return ((Thumbnailed) contentApiItem).getImages().getEpg().getUri();
                    }
                    catch(NullPointerException epg)
                    {
                    }
                }
            }
        }
        else if(isMpx())
        {
            try
            {
                return mpxFeedItem.getImages().getPrimary().getUri();
            }
            catch (NullPointerException e)
            {
                Timber.d(e);
            }
        }
        else if(isDpg())
        {
            try
            {
                // For DPG items the 1280x720 image is the only thumbnail source.
                return mediaItem.getImages().getImg1280x720();
            }
            catch(NullPointerException e)
            {
                Timber.d(e);
            }
        }

        Timber.e("Error while looking for thumbnail url");

        return null;
    }

    /**
     * @return Gallery items if available, an empty list otherwise
     */
    public List<BaseItem.Image> getGalleryItems()
    {
        if(isContentApi() && contentApiItem instanceof GalleryItem)
        {
            return ((GalleryItem) contentApiItem).getImages().getGallery();
        }

        // A new list on each call, so adding to it leaves the wrapper unchanged.
        return new ArrayList<>();
    }

    public String getId()
    {
        if(isContentApi())
        {
            return contentApiItem.getId();
        }
        else if(isMpx())
        {
            // MPX and DPG items fall back to their GUID when no id is set; a DPG id is turned into
            // a string.
            if(mpxFeedItem.getId() == null)
                return mpxFeedItem.getGuid();
            else
                return mpxFeedItem.getId();
        }
        else if(isDpg())
        {
            if(mediaItem.getID() == null)
                return mediaItem.getGUID();
            else
                return String.valueOf(mediaItem.getID());
        }
        else
            return "-1";
    }

    public Long getLongId()
    {
        Long id;

        try
        {
            // Long.parseLong throws NumberFormatException for null as well as for non-numeric
            // text, so both cases yield null here.
            id = Long.parseLong(getId());
        }
        catch(NumberFormatException e)
        {
            id = null;
        }

        return id;
    }

    public String getTitle()
    {
        // Stays "" only for the empty type; any source may still return null.
        String title = "";

        if(isContentApi())
        {
            title = contentApiItem.getTitle();
        }
        else if(isMpx())
        {
            title = mpxFeedItem.getTitle();
        }
        else if(isDpg())
        {
            title = mediaItem.getTitle();
        }

        return title;
    }

    /**
     * Only returns something for NewsItem
     */
    public String getBody()
    {
        // The cast assumes that content API items labelled NEWS are NewsItem instances.
        if(isContentApi() && contentType.equals(FeedService.ContentType.NEWS.getLabel()))
        {
            return ((NewsItem)contentApiItem).getBody();
        }
        else
            return null;
    }

    /**
     * Return longDescription, shortDescription if long is not available
     */
    public String getDescription()
    {
        // An empty long description counts as missing. DPG items have no short description, so
        // they return null when their description is absent.
        if(getLongDescription() == null || getLongDescription().isEmpty())
        {
            return getShortDescription();
        }
        else
            return getLongDescription();
    }

    public String getShortDescription()
    {
        String description = null;

        if(isContentApi() && contentApiItem instanceof Descripted)
        {
            description = ((Descripted)contentApiItem).getShortDescription();
        }
        else if(isMpx())
        {
            description = mpxFeedItem.getShortDescription();
        }

        return description;
    }

    public String getLongDescription()
    {
        String description = null;

        if(isContentApi() && contentApiItem instanceof Descripted)
        {
            description = ((Descripted)contentApiItem).getLongDescription();
        }
        else if(isMpx())
        {
            description = mpxFeedItem.getLongDescription();
        }
        else if(isDpg())
        {
            description = mediaItem.getDescription();
        }

        return description;
    }

    /**
     *
     * @return true if item contains playable media URL
     */
    public boolean hasPlayableMedia()
    {
        if(isMpx())
        {
            return mpxFeedItem.getMediaURL() != null;
        }
        else if(isDpg())
        {
            return mediaItem.getMediaURLs() != null;
        }
        else if(isContentApi())
        {
            // A content API item counts as playable only when it is a VideoItem with a media id or
            // an MPX id.
            return (contentApiItem instanceof VideoItem) && (((VideoItem)contentApiItem).getMediaId() != null || ((VideoItem)contentApiItem).getMpxId() != null);
        }

        return false;
    }

    @Nullable
    public String getMediaId()
    {
        // For content API items, hasPlayableMedia is true only for a VideoItem, which the cast
        // below depends on.
        if(isContentApi() && hasPlayableMedia())
        {
            return ((VideoItem)contentApiItem).getMediaId();
        }

        return null;
    }

    public String getMpxId()
    {
        if(isContentApi() && hasPlayableMedia())
        {
            return ((VideoItem)contentApiItem).getMpxId();
        }

        return null;
    }

    public String getMpxMediaUrl()
    {
        if(isMpx())
            return mpxFeedItem.getMediaURL();

        return null;
    }

    public List<MPXFeedItem.Media$Content> getAllMediaContent()
    {
        if(isMpx())
        {
            return mpxFeedItem.getMedia$content();
        }
        else
            return null;
    }

    public List<MediaURLsItem> getAllMediaItems()
    {
        // Unlike the other getters, this checks only that mediaItem is set and ignores the type
        // code.
        return mediaItem != null ? mediaItem.getMediaURLs() : null;
    }

    public List<String> getTags()
    {
        if(isContentApi())
        {
            return contentApiItem.getTags();
        }
        else if(isMpx())
        {
            return mpxFeedItem.getPla$adminTags();
        }

        return null;
    }

    /**
     * DPG and empty wrappers report the epoch, which puts them after dated items in compareTo.
     */
    public Date getPublishDate()
    {
        if(isContentApi())
            return contentApiItem.getCreated();
        else if(isMpx())
            return mpxFeedItem.getPubDate();
        else
            return new Date(0);
    }

    /**
     * @return the type of video this is
     */
    public FeedService.VideoType getVideoType()
    {
        if(isContentApi() && contentApiItem instanceof VideoItem)
        {
            // Only the first entry of the item's video type list is mapped to a VideoType.
            if(((VideoItem)contentApiItem).getVideoType() != null && !((VideoItem)contentApiItem).getVideoType().isEmpty())
            {
                return FeedService.getVideoType(((VideoItem) contentApiItem).getVideoType().get(0));
            }
        }
        if(isMpx())
            return mpxFeedItem.getSpe$videoType();

        return null;
    }


    public String getShareUrl(Instance instance, long channelId)
    {
        try
        {
            if (isContentApi())
            {
                return contentApiItem.getWebUrl();
            }
            else if (isMpx())
            {
                // The MPX media contents are sorted with the bitrate comparator, and the URL is
                // built from the first release pid of the first content. A null anywhere on that
                // path is caught and gives null, as do DPG and empty wrappers.
                List<MPXFeedItem.Media$Content> contents = getAllMediaContent();

                if (contents != null && !contents.isEmpty())
                {
                    // sort from high quality to low quality
                    Collections.sort(contents, MPXFeedItem.Media$Content.MEDIA_CONTENT_BITRATE_COMPARATOR);

                    if (!contents.get(0).getPlfile$releases().isEmpty())
                    {
                        return UrlBuilder.getMpxShareUrl(instance,
                                contents.get(0).getPlfile$releases().get(0).plrelease$pid,
                                channelId);
                    }
                }
            }
        }
        catch(NullPointerException e)
        {
            Timber.e(e, "Error on share url");
        }

        return null;
    }

    /**
     *
     * @return plyatime of duration in minutes (minimum = 1min)
     */
    public Integer getPlaytimeMinutes()
    {
        // content api
        // playtime is expressed as the duration of a video in MS
        if(isContentApi() && contentApiItem instanceof VideoItem)
        {
            // The duration is in milliseconds. For example, 150,000 ms gives 2 minutes, and 30,000
            // ms gives 0, which Math.max raises to the minimum of 1.
            return Math.max((int)((VideoItem)contentApiItem).getDuration()/(60 * 1000), 1);
        }

        // mpx
        // duration is returned in seconds
        if(isMpx())
        {
            if(mpxFeedItem.getMedia$content() != null && !mpxFeedItem.getMedia$content().isEmpty())
            {
                // Uses the first media content's duration in seconds, rounded before division:
                // 150.4 s becomes 150, and 150 / 60 gives 2 minutes.
                return Math.max((int)Math.round(mpxFeedItem.getMedia$content().get(0).getPlfile$duration())/60, 1);
            }
        }

        return null;
    }

    /**
     * Returns 0 for anything that is not a content API VideoItem; getEpisode behaves the same way.
     */
    public int getSeason()
    {
        if(isContentApi())
        {
            if(contentApiItem instanceof VideoItem)
            {
                return ((VideoItem) contentApiItem).getEpisode().getSeasonNumber();
            }
        }

        return 0;
    }

    public int getEpisode()
    {
        Timber.d("getEpisode: "+isContentApi()+" "+(contentApiItem instanceof VideoItem));

        if(isContentApi())
        {
            if(contentApiItem instanceof VideoItem)
            {
                Timber.d("episode object: "+((VideoItem) contentApiItem).getEpisode());
                return ((VideoItem) contentApiItem).getEpisode().getEpisodeNumber();
            }
        }

        return 0;
    }

    public VideoCollection getVideoCollection()
    {
        if(isContentApi())
        {
            if(contentApiItem instanceof VideoCollectionItem)
            {
                // Builds a new VideoCollection on each call.
                return new VideoCollection((VideoCollectionItem) contentApiItem);
            }
        }

        return null;
    }

    public boolean isMpx()
    {
        return type == TYPE_MPX;
    }

    public boolean isDpg()
    {
        return type == TYPE_DPG;
    }

    public boolean isContentApi()
    {
        return type == TYPE_CONTENT_API;
    }

    @Override
    public int compareTo(GeneralContentWrapper another)
    {
        // sort according to created date (newest first)
        return getPublishDate().compareTo(another.getPublishDate())*-1;
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o)
            return true;

        if(o == null || getClass() != o.getClass())
            return false;

        GeneralContentWrapper that = (GeneralContentWrapper) o;

        // Equal when both long ids match, or when both are null and the string ids match.
        if(getLongId() == null && that.getLongId() == null)
            return getId() != null ? getId().equals(that.getId()) : that.getId() == null;

        // Compares numeric ids, so "42" and "042" both parse to 42 and are equal. A numeric id
        // never equals a non-numeric one.
        return !(getLongId() != null ? !getLongId().equals(that.getLongId()) : that.getLongId() != null);
    }

    @Override
    public int hashCode()
    {
        // Matches equals: a wrapper with a non-numeric id hashes by its string id.
        return getLongId() != null ? getLongId().hashCode() : (getId() != null ? getId().hashCode() : 0);
    }

    @Override
    public String toString()
    {
        return "GeneralContentWrapper{" +
                " title: "+getTitle()+" id: "+ getId() +
                " contentType=" + contentType +
                '}';
    }

    public boolean hasPayWall()
    {
        // Checks the stored item itself rather than the type code.
        return (contentApiItem != null && contentApiItem instanceof VideoItem && ((VideoItem)contentApiItem).getPayWallStatus());
    }

    public VideoItem getVideoItem()
    {
        if(isContentApi())
        {
            if(contentApiItem instanceof VideoItem)
            {
                return (VideoItem) contentApiItem;
            }
        }
        return null;
    }
}
