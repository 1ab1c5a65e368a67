/*
 * Holds one scheduled broadcast: id, channel, title, synopsis, season and episode numbers, start
 * time, and runtime and slot lengths in minutes. The ScheduledItem constructor copies these from a
 * parsed content item. The channel fields and the previous-playing flag are set afterwards through
 * setters. isNowPlaying and isEnded compare the current time with the window that runs from
 * scheduleTime to scheduleTime plus slot minutes. Equality and hashing use only id and channelId,
 * so the same id on two channels counts as two items.
 */
package com.draratro.axnmobile.model.AppJsonModels;

import com.draratro.axnmobile.model.ContentJsonModels.ScheduledItem;
import com.draratro.axnmobile.utils.Utilities;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class ScheduleItem implements Serializable
{
    private String programId;
    private String description;
    private long id;
    private Long channelId;
    private String channelName;

    private int season;

    private int episode;

    private int slot;

    private int runtime;

    private String uri;

    private Date scheduleTime;

    private String title;

    private String imageURL;

    /**
     * Defaults to false and changes only through setIsPrevPlaying; nothing in this class derives
     * it from the schedule times.
     */
    private boolean isPrevPlaying = false;

    /**
     * Calendar.before and after compare absolute instants, so giving now and start/end different
     * time zones does not change the result. Example: start 20:00 with slot 30 gives end 20:30,
     * and at 20:10 this returns true. Both bounds are exclusive, so at exactly 20:00 or 20:30 it
     * returns false.
     */
    public boolean isNowPlaying()
    {
        Calendar now = new GregorianCalendar(TimeZone.getDefault());

        Calendar start = new GregorianCalendar(Utilities.getUTCTimeZone());
        start.setTime(getScheduleTime());

        Calendar end = new GregorianCalendar(Utilities.getUTCTimeZone());
        end.setTime(getScheduleTime());
        end.add(Calendar.MINUTE, getSlot());

        return start.before(now) && end.after(now);
    }

    /**
     * programId is kept as text. A non-numeric or null value makes Long.parseLong throw
     * NumberFormatException, which is turned into a null result instead of propagating.
     */
    public Long getProgramId()
    {
        Long ret;
        try
        {
            ret = Long.parseLong(programId);
        }
        catch(NumberFormatException ex)
        {
            ret = null;
        }
        return ret;
    }

    /**
     * Uses the same end instant as isNowPlaying, slot minutes after the start. At exactly that
     * instant both methods return false; one millisecond later this returns true.
     */
    public boolean isEnded()
    {
        Calendar now = new GregorianCalendar(TimeZone.getDefault());

        Calendar end = new GregorianCalendar(Utilities.getUTCTimeZone());
        end.setTime(getScheduleTime());
        end.add(Calendar.MINUTE, getSlot());

        return end.before(now);
    }

    public String getChannelName()
    {
        return channelName;
    }

    public void setChannelName(String channelName)
    {
        this.channelName = channelName;
    }

    public Long getChannelId()
    {
        return channelId;
    }

    public void setChannelId(Long channelId)
    {
        this.channelId = channelId;
    }

    /**
     * Returns the same uri field as getUri.
     */
    public String getProgramUri()
    {
        return uri;
    }

    public long getId()
    {
        return id;
    }

    public String getTitle()
    {
        return title;
    }

    public String getDescription()
    {
        return description;
    }

    public int getSeason()
    {
        return season;
    }

    public int getEpisode()
    {
        return episode;
    }

    public Date getScheduleTime()
    {
        return scheduleTime;
    }

    public int getRuntime()
    {
        return runtime;
    }

    public int getSlot()
    {
        return slot;
    }

    public boolean isPrevPlaying()
    {
        return isPrevPlaying;
    }

    public void setIsPrevPlaying(boolean value)
    {
        this.isPrevPlaying = value;
    }

    public String getUri()
    {
        return uri;
    }

    public String getImageURL()
    {
        return imageURL;
    }

    @Override
    public String toString()
    {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("ScheduleItem{");
        stringBuilder.append("id=").append(id);
        stringBuilder.append(", title='").append(title).append('\'');
        stringBuilder.append(", description='").append(description).append('\'');
        stringBuilder.append(", season=").append(season);
        stringBuilder.append(", episode=").append(episode);
        stringBuilder.append(", uri='").append(uri).append('\'');
        stringBuilder.append(", programId='").append(programId).append('\'');
        stringBuilder.append(", imageURL='").append(imageURL).append('\'');
        stringBuilder.append(", scheduleTime=").append(scheduleTime);
        stringBuilder.append(", runtime=").append(runtime);
        stringBuilder.append(", slot=").append(slot);
        stringBuilder.append(", isPrevPlaying=").append(isPrevPlaying);
        stringBuilder.append(", channelId=").append(channelId);
        stringBuilder.append(", channelName='").append(channelName).append('\'');
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

    /**
     * Only id and channelId are compared; title, times and flags are ignored. A null channelId
     * equals only another null channelId.
     */
    public boolean equals(Object o)
    {
        if(this == o)
        {
            return true;
        }
        if(o == null || getClass() != o.getClass())
        {
            return false;
        }

        ScheduleItem that = (ScheduleItem) o;

        if(id != that.id)
        {
            return false;
        }
        if(channelId != null ? !channelId.equals(that.channelId) : that.channelId != null)
        {
            return false;
        }

        return true;
    }

    public int hashCode()
    {
        // Folds the 64-bit id into an int by XORing its high half into the low half (>>> binds
        // tighter than ^). It then mixes in channelId, the other field that equals checks.
        int result = (int) (id ^ id >>> 32);
        result = 31 * result + (channelId != null ? channelId.hashCode() : 0);
        return result;
    }

    public ScheduleItem()
    {
    }

    /**
     * Long.parseLong throws NumberFormatException if the source id is not numeric. Episode and
     * duration are dereferenced without checks. programId, uri, imageURL and the channel fields
     * stay null here.
     */
    public ScheduleItem(ScheduledItem item)
    {
        this.id = Long.parseLong(item.getId());
        this.title = item.getTitle();
        this.season = item.getEpisode().getSeasonNumber();
        this.description = item.getEpisode().getRawSynopsis();
        this.episode = item.getEpisode().getEpisodeNumber();
        this.scheduleTime = item.getScheduledTime();
        this.runtime = item.getDuration().getRuntime();
        this.slot = item.getDuration().getSlot();
    }

    /**
     * Changing this value stops previously serialized instances from deserializing.
     */
    private static final long serialVersionUID = 8185329618147838830L;
    /**
     * Public, and not part of equals, hashCode or toString.
     */
    public boolean isOpen;
}
