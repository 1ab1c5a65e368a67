/*
 * Describes one video collection row: content id, title, hashtag, type string, position and
 * preview count. Its content comes from one of three sources: the videos of a wrapped
 * VideoCollectionItem, a list of child collection ids, or a preloaded content list that
 * getSortedCollections wraps and orders by those ids. Position drives ordering, equality, hashing
 * and the unique and filter ids, so two collections that share a position are treated as the same.
 * Callers track loading through isLoaded and clear it with resetCollection.
 */
package com.draratro.axnmobile.model.AppJsonModels;

import com.google.gson.annotations.SerializedName;
import com.draratro.axnmobile.model.ContentJsonModels.VideoCollectionItem;
import com.draratro.axnmobile.model.ContentJsonModels.VideoItem;
import com.draratro.axnmobile.model.GeneralContentWrapper;
import com.draratro.axnmobile.services.FeedService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoCollection implements Comparable, Serializable
{
    /**
     * Gson fills this from the JSON key "id" rather than from a key named after the field.
     */
    @SerializedName("id")
    private Long drupalId;
    private String title;
    private String hashtag;
    private String type;
    private List<String> videoTypes;
    private int position;
    private int previewCount;
    private boolean isLoaded = false;
    private VideoCollectionItem videoCollectionItem;
    /**
     * When set, it takes precedence over any size that size() would otherwise derive from videos
     * or child ids.
     */
    private Integer correctSize;
    /**
     * Ids of child collections; getSortedCollections follows their order and drops any wrapper
     * whose id is not listed.
     */
    private List<String> items;
    private List<VideoCollectionItem> content; //this list will be used for mapping json to object
    /**
     * Wrappers of child collections, filled by addCollection or rebuilt from content by
     * getSortedCollections.
     */
    private ArrayList<GeneralContentWrapper> collections;
    private long channelID;

    /**
     * Long.parseLong throws NumberFormatException if the item id is not numeric. Position and
     * previewCount stay 0, and the type is always the plain collection type.
     */
    public VideoCollection(VideoCollectionItem videoCollectionItem)
    {
        this.videoCollectionItem = videoCollectionItem;
        this.drupalId = Long.parseLong(videoCollectionItem.getId());
        this.title = videoCollectionItem.getTitle();
        this.type = TYPE.COLLECTION.getSerializedName();
    }

    public VideoCollection(Long drupalId, String title, TYPE type, int position, int previewCount)
    {
        this.drupalId = drupalId;
        this.title = title;
        this.type = type.getSerializedName();
        this.position = position;
        this.previewCount = previewCount;
    }

    /**
     * Each constant's serialized name is the string stored in the type field. getType maps those
     * strings back, so it must be kept in step when a constant is added.
     */
    public enum TYPE
    {
        COLLECTION
                {
                    @Override
                    public String getSerializedName()
                    {
                        return "collection";
                    }
                },

        HASHTAG
                {
                    @Override
                    public String getSerializedName()
                    {
                        return "hashtagCollection";
                    }
                },

        COLLECTIONS
                {
                    @Override
                    public String getSerializedName()
                    {
                        return "collections";
                    }
                },

        FRESHEST_COLLECTIONS
                {
                    @Override
                    public String getSerializedName()
                    {
                        return "freshestCollections";
                    }
                },

        AZ_COLLECTIONS
                {
                    @Override
                    public String getSerializedName()
                    {
                        return "azCollection";
                    }
                },

        FRESHEST
                {
                    @Override
                    public String getSerializedName()
                    {
                        return "freshestCollection";
                    }
                };

        public abstract String getSerializedName();

    }

    public String getTitle()
    {
        return title;
    }

    /**
     * Unknown strings return null, and a null type field makes type.equals throw
     * NullPointerException.
     */
    public TYPE getType()
    {
        if (type.equals("collection"))
        {
            return TYPE.COLLECTION;
        }
        else if (type.equals("hashtagCollection"))
        {
            return TYPE.HASHTAG;
        }
        else if (type.equals("collections"))
        {
            return TYPE.COLLECTIONS;
        }
        else if (type.equals("freshestCollections"))
        {
            return TYPE.FRESHEST_COLLECTIONS;
        }
        else if (type.equals("azCollection"))
        {
            return TYPE.AZ_COLLECTIONS;
        }
        else if (type.equals("freshestCollection"))
        {
            return TYPE.FRESHEST;
        }
        else
        {
            return null;
        }
    }

    public List<VideoCollectionItem> getContent()
    {
        return content;
    }

    public boolean hasPreloadedContent()
    {
        return content != null;
    }

    public int getPosition()
    {
        return position;
    }

    public int getPreviewCount()
    {
        return previewCount;
    }

    /**
     * Caps placeholders at the known size. Example: previewCount 6 with size 4 gives 4, and
     * previewCount 6 with size null or 0 gives 6. An empty or unsized collection therefore still
     * shows its full preview count.
     */
    public int getPlaceholderCount()
    {
        int placeholderCount;
        if (size() == null || size() == 0)
        {
            placeholderCount = previewCount;
        }
        else
        {
            placeholderCount = Math.min(previewCount, size());
        }
        return placeholderCount;
    }

    public int getRealPlaceholderCount()
    {
        return previewCount;
    }

    public VideoCollectionItem getVideoCollectionItem()
    {
        return videoCollectionItem;
    }

    public void setVideoCollectionItem(VideoCollectionItem videoCollectionItem)
    {
        this.videoCollectionItem = videoCollectionItem;
    }

    /**
     * Sources are checked in priority order: correctSize, then the wrapped videos, then the child
     * ids. getCollectionsIds creates an empty list rather than returning null, so a collection
     * without correctSize or videos reports the child id count, which is 0 when none were given.
     */
    public Integer size()
    {
        if (correctSize != null)
        {
            return correctSize;
        }
        else if (videoCollectionItem != null && getVideoCollectionItem().getVideos() != null)
        {
            return getVideoCollectionItem().getVideos().size();
        }
        else if (getCollectionsIds() != null)
        {
            return getCollectionsIds().size();
        }
        else if (getCollections() != null)
        {
            return getCollections().size();
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns null, not an empty list, when no VideoCollectionItem is attached.
     */
    public List<VideoItem> getVideoItems()
    {
        List<VideoItem> videoItems = null;
        if (getVideoCollectionItem() != null)
        {
            videoItems = getVideoCollectionItem().getVideos();
        }
        return videoItems;
    }

    /**
     * Creates and stores an empty list on first use, so the result is never null. Changes a caller
     * makes to the returned list alter this collection's ids.
     */
    public List<String> getCollectionsIds()
    {
        if (items == null)
        {
            items = new ArrayList<String>();
        }
        return items;
    }

    /**
     * Orders ascending by position; for example, position 2 against 5 gives a negative result. An
     * argument that is not a VideoCollection throws ClassCastException.
     */
    @Override
    public int compareTo(Object another)
    {
        return new Integer(position).compareTo(((VideoCollection) another).getPosition());
    }

    /**
     * Creates an empty VideoCollectionItem when none is attached, so videos can be set on a
     * collection built without one.
     */
    public void setVideos(List<VideoItem> videoItems)
    {
        if (videoCollectionItem == null)
        {
            videoCollectionItem = new VideoCollectionItem();
        }
        videoCollectionItem.setVideos(videoItems);
    }

    /**
     * Replaces only the first video whose id equals the given item's id and returns true. Returns
     * false when there are no videos or no match. Example: videos a, b, c and an item with id b
     * leave a, new b, c.
     */
    public boolean replaceVideoItem(VideoItem item)
    {
        if (videoCollectionItem != null && videoCollectionItem.getVideos() != null)
        {
            for (int i = 0; i < videoCollectionItem.getVideos().size(); i++)
            {
                if (videoCollectionItem.getVideos().get(i).getId().equals(item.getId()))
                {
                    videoCollectionItem.getVideos().set(i, item);
                    return true;
                }
            }
        }
        return false;
    }

    public Long getDrupalId()
    {
        return this.drupalId;
    }

    /**
     * The position doubles as the local id, so it is unique only while positions are distinct.
     * getFilterHash is its decimal string; for example, position 3 gives "3".
     */
    public int getUniqueId()
    {
        return this.position;
    }

    public String getFilterHash()
    {
        return String.valueOf(getUniqueId());
    }

    public boolean isLoaded()
    {
        return isLoaded;
    }

    /**
     * Clears the loaded flag for every type. For the collections and freshest-collections types it
     * also empties the child wrapper list; other types keep their wrappers. Comparing from the
     * constant side avoids an exception when type is null.
     */
    public void resetCollection()
    {
        this.setIsLoaded(false);
        if (VideoCollection.TYPE.COLLECTIONS.getSerializedName().equals(this.type) || VideoCollection.TYPE.FRESHEST_COLLECTIONS.getSerializedName().equals(this.type))
        {
            resetCollections();
        }
    }

    public void setIsLoaded(boolean loaded)
    {
        this.isLoaded = loaded;
    }

    public ArrayList<GeneralContentWrapper> getCollections()
    {
        return this.collections;
    }

    /**
     * When content was preloaded, the wrapper list is rebuilt from it on every call, discarding
     * wrappers added through addCollection. The wrappers are then ordered by the child id list:
     * for each id in turn, every wrapper with that id is appended. Example: ids "7","3" with
     * wrappers 3, 7, 9 give 7, 3 and drop 9; an empty id list gives an empty result. The sorted
     * list replaces the stored one, and a null list stays null.
     */
    public ArrayList<GeneralContentWrapper> getSortedCollections()
    {
        ArrayList<GeneralContentWrapper> sortedCollections;
        if (hasPreloadedContent())
        {
            collections = new ArrayList<GeneralContentWrapper>();
            for (VideoCollectionItem videoCollectionItem : content)
            {
                collections.add(new GeneralContentWrapper(videoCollectionItem, FeedService.ContentType.VIDEO_COLLECTION));
            }
        }
        if (collections != null)
        {
            sortedCollections = new ArrayList<GeneralContentWrapper>();

            for (String id : getCollectionsIds())
            {
                for (GeneralContentWrapper wrapper : collections)
                {
                    if (wrapper.getId().equals(id))
                    {
                        sortedCollections.add(wrapper);
                    }
                }
            }
        }
        else
        {
            sortedCollections = collections;
        }
        collections = sortedCollections;
        return collections;
    }

    /**
     * Leaves an empty list, not null, so a later getSortedCollections still runs its sorting pass.
     */
    public void resetCollections()
    {
        collections = new ArrayList<GeneralContentWrapper>();
    }

    public void addCollection(GeneralContentWrapper wrapper)
    {
        if (collections == null)
        {
            collections = new ArrayList<GeneralContentWrapper>();
        }

        collections.add(wrapper);
    }

    /**
     * Passing null makes size() derive the size again from videos or ids.
     */
    public void setCorrectSize(Integer correctSize)
    {
        this.correctSize = correctSize;
    }

    /**
     * Only position is compared, consistent with hashCode and compareTo, so collections with
     * different ids but the same position are equal.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        VideoCollection that = (VideoCollection) o;

        if (position != that.position)
        {
            return false;
        }
        return true;
    }

    public String getHashtag()
    {
        return hashtag;
    }

    @Override
    public int hashCode()
    {
        return position;
    }

    /**
     * localId and position print the same value; content and channelID are left out.
     */
    @Override
    public String toString()
    {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("VideoCollection{");
        stringBuilder.append("localId=").append(getUniqueId());
        stringBuilder.append(", id=").append(drupalId);
        stringBuilder.append(", title='").append(title).append('\'');
        stringBuilder.append(", hashtag='").append(hashtag).append('\'');
        stringBuilder.append(", type=").append(type);
        stringBuilder.append(", position=").append(position);
        stringBuilder.append(", previewCount=").append(previewCount);
        stringBuilder.append(", isLoaded=").append(isLoaded);
        stringBuilder.append(", videoCollectionItem=").append(videoCollectionItem);
        stringBuilder.append(", correctSize=").append(correctSize);
        stringBuilder.append(", items=").append(items);
        stringBuilder.append(", collections=").append(collections);
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

    /**
     * Changing this value stops previously serialized instances from deserializing.
     */
    private static final long serialVersionUID = -2104142438044387030L;

    public void setChannelId(long channelID)
    {
        this.channelID = channelID;
    }

    public long getChannelId()
    {
        return channelID;
    }

    public List<String> getVideoTypes()
    {
        return videoTypes;
    }
}
