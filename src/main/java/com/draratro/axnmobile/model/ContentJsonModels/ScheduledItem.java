/*
 * Holds one scheduled airing as plain accessors on top of BaseItem: its start time, channel, EPG
 * and event ids, premier flag, program, episode, duration and language.
 */
package com.draratro.axnmobile.model.ContentJsonModels;

import java.util.Date;

/**
 * Program, Episode, Duration and ChannelItem are not imported, so they resolve to this package or
 * to types nested in BaseItem; Duration is therefore not java.time.Duration.
 */
public class ScheduledItem extends BaseItem
{
    private Date scheduledTime;
    private ChannelItem channel;
    /**
     * Both ids are primitive longs, so an unset id reads 0 rather than null.
     */
    private long epgId;
    private long eventId;
    private boolean isPremier;
    private Program program;
    private Episode episode;
    private Duration duration;
    /**
     * Here the language is a single string, whereas VideoItem keeps a list of languages.
     */
    private String language;

    public String getLanguage()
    {
        return this.language;
    }

    public void setLanguage(String language)
    {
        this.language = language;
    }

    public Date getScheduledTime()
    {
        return scheduledTime;
    }

    public void setScheduledTime(Date scheduledTime)
    {
        this.scheduledTime = scheduledTime;
    }

    public ChannelItem getChannel()
    {
        return channel;
    }

    public void setChannel(ChannelItem channel)
    {
        this.channel = channel;
    }

    public long getEpgId()
    {
        return epgId;
    }

    public void setEpgId(long epgId)
    {
        this.epgId = epgId;
    }

    public long getEventId()
    {
        return eventId;
    }

    public void setEventId(long eventId)
    {
        this.eventId = eventId;
    }

    public boolean isPremier()
    {
        return isPremier;
    }

    public void setIsPremier(boolean isPremier)
    {
        this.isPremier = isPremier;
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

    public Duration getDuration()
    {
        return duration;
    }

    public void setDuration(Duration duration)
    {
        this.duration = duration;
    }
}
