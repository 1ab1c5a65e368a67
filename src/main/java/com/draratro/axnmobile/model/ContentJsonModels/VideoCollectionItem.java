package com.draratro.axnmobile.model.ContentJsonModels;

import java.util.List;

/**
 * A video collection or playlist. The videos may first arrive as stubs holding only id and uri;
 * VideoCollection.replaceVideoItem swaps in the fully loaded items, so the list must be mutable.
 */
public class VideoCollectionItem extends BaseItem implements Thumbnailed, Descripted
{
    private Images images;
    private String shortDescription;
    private String watchMessage;
    private List<VideoItem> videos;

    @Override
    public Images getImages()
    {
        return images;
    }

    @Override
    public String getShortDescription()
    {
        return shortDescription;
    }

    /**
     * Always null, because collections have no long description.
     */
    @Override
    public String getLongDescription()
    {
        return null;
    }

    public String getWatchMessage()
    {
        return watchMessage;
    }

    public List<VideoItem> getVideos()
    {
        return videos;
    }

    public void setVideos(List<VideoItem> videos)
    {
        this.videos = videos;
    }
}
