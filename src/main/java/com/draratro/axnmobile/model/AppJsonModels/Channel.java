/*
 * Holds a channel's id, name and icon URL. Identity depends only on the id: equals compares ids,
 * and hashCode folds the 64-bit id into an int.
 */
package com.draratro.axnmobile.model.AppJsonModels;

import java.io.Serializable;

public class Channel implements Serializable {

    private static final long serialVersionUID = 4563002600400939757L;
    private Long channelID;
    private String channelName;
    private String iconURL;

    public Channel(long channelId, String channelName, String iconURL) {
        this.channelID = channelId;
        this.channelName = channelName;
        this.iconURL = iconURL;
    }

    public Long getChannelID() {
        return channelID;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getIconURL() {
        return iconURL;
    }

    @Override
    public String toString() {
        return "Channel{" +
               "channelID=" + channelID +
               ", channelName='" + channelName + '\'' +
               ", iconURL='" + iconURL + '\'' +
               '}';
    }

    /**
     * Name and icon URL are ignored, so two Channel objects with the same id are equal even if
     * their labels differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Channel channel = (Channel) o;

        return channelID != null ? channelID.equals(channel.channelID) : channel.channelID == null;
    }

    /**
     * Folds the long by XOR-ing its high 32 bits into the low 32. For example, id 5 hashes to 5.
     * This unboxes channelID, so the id must be non-null here.
     */
    @Override
    public int hashCode() {
        return (int) (channelID ^ (channelID >>> 32));
    }
}
