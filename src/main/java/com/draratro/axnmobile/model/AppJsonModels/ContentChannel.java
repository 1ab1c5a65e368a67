/*
 * Holds configuration for one content channel: its id, content service name, two source strings, a
 * label and a partner config URL. A DPG config object and a DRM path are attached afterwards
 * through their setters. The class has no logic of its own beyond getters and setters.
 */
package com.draratro.axnmobile.model.AppJsonModels;

import android.support.annotation.Nullable;

import java.io.Serializable;

public class ContentChannel implements Serializable {


    /**
     * These fields are package-private with capitalized names as they stand. Their getters and
     * setters use different casing, for example channelID with getChannelId.
     */
    long channelID;
    String contentService;
    String MPXSource;
    String PrimaryMPXSource;
    String label;
    String DPGPartnerConfigUrl;
    private String mDrmPath;

    /**
     * Not set by any constructor; it stays null until setDpgConfig is called, and the DRM path
     * works the same way.
     */
    private DPGConfig mDpgConfig;

    public long getChannelId() {
        return channelID;
    }

    public void setChannelId(long channelId) {
        this.channelID = channelId;
    }

    public String getContentService() {
        return contentService;
    }

    public void setContentService(String contentService) {
        this.contentService = contentService;
    }

    public String getMPXSource() {
        return MPXSource;
    }

    public void setMPXSource(String MPXSource) {
        this.MPXSource = MPXSource;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPrimaryMPXSource() {
        return PrimaryMPXSource;
    }

    public void setPrimaryMPXSource(String primaryMpxSource) {
        this.PrimaryMPXSource = primaryMpxSource;
    }

    /**
     * Has no setter, so in the code shown this value can only come from the field itself; it is
     * marked as possibly null.
     */
    @Nullable
    public String getDPGPartnerConfigUrl() {
        return DPGPartnerConfigUrl;
    }

    public void setDpgConfig(DPGConfig dpgConfig) {
        mDpgConfig = dpgConfig;
    }

    public DPGConfig getDpgConfig() {
        return mDpgConfig;
    }

    public void setDrmPath(String drmPath) {
        this.mDrmPath = drmPath;
    }

    public String getDrmPath() {
        return mDrmPath;
    }
}
