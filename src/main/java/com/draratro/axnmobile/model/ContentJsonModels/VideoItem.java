/*
 * Holds one video's data: images, program and episode, descriptions, plays, a paywall flag,
 * duration, air date, video type tags, and the media, mpx and guid ids. compareTo orders videos by
 * episode. Sorting with it puts items without an episode first, then the rest by season and
 * episode in descending order.
 */
package com.draratro.axnmobile.model.ContentJsonModels;

import android.support.annotation.NonNull;

import java.util.Date;
import java.util.List;

/**
 * Images, Program, Episode and Plays are not imported, so they resolve to this package or to types
 * nested in BaseItem.
 */
public class VideoItem extends BaseItem implements Descripted, Thumbnailed, Comparable<VideoItem>
{
    private Images images;
    /**
     * Here the language is a list, while ScheduledItem stores a single string.
     */
    private List<String> language;

    private Program program;
    private Episode episode;
    private String shortDescription;
    private String longDescription;
    private Plays plays;
    private boolean paywallStatus;
    /**
     * A primitive long, so an unset duration reads 0.
     */
    private long duration;
    private Date airDate;
    private List<String> videoType;
    /**
     * mediaId, mpxId and mediaGuid have getters only, so within this class they keep the values
     * they had when the instance was built or deserialized.
     */
    private String mediaId;
    private String mpxId;
    private String mediaGuid;

    public Images getImages()
    {
        return images;
    }

    public void setImages(Images images)
    {
        this.images = images;
    }

    public List<String> getLanguage()
    {
        return language;
    }

    public void setLanguage(List<String> language)
    {
        this.language = language;
    }

    public Program getProgram()
    {
        return program;
    }

    public void setProgram(Program program)
    {
        this.program = program;
    }

    public Episode getEpisode()
    {
        return episode;
    }

    public void setEpisode(Episode episode)
    {
        this.episode = episode;
    }

    public String getShortDescription()
    {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription)
    {
        this.shortDescription = shortDescription;
    }

    public String getLongDescription()
    {
        return longDescription;
    }

    public void setLongDescription(String longDescription)
    {
        this.longDescription = longDescription;
    }

    public Plays getPlays()
    {
        return plays;
    }

    public void setPlays(Plays plays)
    {
        this.plays = plays;
    }

    public boolean getPayWallStatus()
    {
        return paywallStatus;
    }

    public void setPayWallStatus(boolean payWallStatus)
    {
        this.paywallStatus = payWallStatus;
    }

    public long getDuration()
    {
        return duration;
    }

    public void setDuration(long duration)
    {
        this.duration = duration;
    }

    public Date getAirDate()
    {
        return airDate;
    }

    public void setAirDate(Date airDate)
    {
        this.airDate = airDate;
    }

    public List<String> getVideoType()
    {
        return videoType;
    }

    public void setVideoType(List<String> videoType)
    {
        this.videoType = videoType;
    }

    @Override
    public String toString()
    {
        // Prints only videoType itself, then appends the BaseItem string for the inherited fields.
        return "VideoItem{" +
                "videoType=" + videoType +
                "} " + super.toString();
    }

    public String getMediaId()
    {
        return mediaId;
    }
    public String getMpxId()
    {
        return mpxId;
    }

    public String getMediaGuid()
    {
        return mediaGuid;
    }

    @Override
    public int compareTo(@NonNull VideoItem o)
    {
        // The argument must be non-null, because o.episode is read at once. Two items without an
        // episode compare equal, so a stable sort such as Collections.sort keeps their input
        // order.
        if (o.episode == null && this.episode == null)
        {
            return 0;
        }
        // Only o lacks an episode, so this item sorts after o.
        if (o.episode == null && this.episode != null)
        {
            return 1;
        }
        // Only this item lacks an episode, so it sorts before o.
        if (o.episode != null && this.episode == null)
        {
            return -1;
        }

        // The result is negated, so the order is descending: higher seasons first, and higher
        // episodes first within a season; season 0 sorts as the lowest season. Example: S2E1
        // against S1E5 compares seasons 2 and 1, giving 1, negated to -1, so S2E1 comes first.
        // Negating is safe because Integer.compare returns only -1, 0 or 1.
        return -((this.episode.getSeasonNumber() == o.episode.getSeasonNumber()) ? Integer.compare(Integer.valueOf(this.episode.getEpisodeNumber()), Integer.valueOf(o.episode.getEpisodeNumber())) : Integer.compare(Integer.valueOf(this.episode.getSeasonNumber()), Integer.valueOf(o.episode.getSeasonNumber())));

    }

}
