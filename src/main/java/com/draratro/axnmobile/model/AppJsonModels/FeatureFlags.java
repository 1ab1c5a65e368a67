/*
 * Holds the player's feature switches read from the App data json. Two boolean flags and the
 * nested Freewheel and Dfp settings are each tied to their JSON key through @SerializedName, with
 * a getter and a setter for each.
 */
package com.draratro.axnmobile.model.AppJsonModels;

import com.google.gson.annotations.SerializedName;

/**
 * Model class for DPG featureFlags config from App data json.
 *
 * @see DPGConfig
 */
public class FeatureFlags {

    /**
     * When the key is missing from the json, this flag, like showAds, stays false, the Java
     * default for a boolean.
     */
    @SerializedName("nextVideoAutoplay")
    private boolean nextVideoAutoplay;

    @SerializedName("showAds")
    private boolean showAds;

    /**
     * A missing freewheel or dfp key leaves that field null, so a caller reading its settings must
     * check for null first.
     */
    @SerializedName("freewheel")
    private Freewheel freewheel;

    @SerializedName("dfp")
    private Dfp dfp;

    public void setNextVideoAutoplay(boolean nextVideoAutoplay) {
        this.nextVideoAutoplay = nextVideoAutoplay;
    }

    public boolean isNextVideoAutoplay() {
        return nextVideoAutoplay;
    }

    public void setShowAds(boolean showAds) {
        this.showAds = showAds;
    }

    public boolean isShowAds() {
        return showAds;
    }

    public void setFreewheel(Freewheel freewheel) {
        this.freewheel = freewheel;
    }

    public Freewheel getFreewheel() {
        return freewheel;
    }

    public void setDfp(Dfp dfp) {
        this.dfp = dfp;
    }

    public Dfp getDfp() {
        return dfp;
    }

    /**
     * Every value is wrapped in single quotes, including the booleans and the nested objects' own
     * toString text.
     */
    @Override
    public String toString() {
        return
                "FeatureFlags{" +
                        "nextVideoAutoplay = '" + nextVideoAutoplay + '\'' +
                        ",showAds = '" + showAds + '\'' +
                        ",freewheel = '" + freewheel + '\'' +
                        ",dfp = '" + dfp + '\'' +
                        "}";
    }
}
