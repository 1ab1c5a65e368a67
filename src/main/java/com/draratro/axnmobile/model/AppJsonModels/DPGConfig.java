/*
 * Holds one player configuration read from the App data json, where the @SerializedName
 * annotations tie each JSON key to a field and a missing key leaves its field null. Callers reach
 * the nested PlayerInstance, FeatureFlags and GeoAvailability objects through the getters.
 */
package com.draratro.axnmobile.model.AppJsonModels;

import com.google.gson.annotations.SerializedName;

/**
 * Model class for DPG playerInstance settings from App data json.
 *
 * @see FeatureFlags
 */
public class DPGConfig {

    @SerializedName("parent")
    private String parent;

    @SerializedName("name")
    private String name;

    @SerializedName("playerInstance")
    private PlayerInstance playerInstance;

    @SerializedName("featureFlags")
    private FeatureFlags featureFlags;

    /**
     * Unlike the other four fields, geos has a getter but no setter.
     */
    @SerializedName("geos")
    private GeoAvailability geos;

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getParent() {
        return parent;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlayerInstance(PlayerInstance playerInstance) {
        this.playerInstance = playerInstance;
    }

    public PlayerInstance getPlayerInstance() {
        return playerInstance;
    }

    public void setFeatureFlags(FeatureFlags featureFlags) {
        this.featureFlags = featureFlags;
    }

    public FeatureFlags getFeatureFlags() {
        return featureFlags;
    }

    public GeoAvailability getGeos() {
        return geos;
    }

    /**
     * Only four of the five fields are printed; geos is left out, so two configs that differ only
     * in geos print the same text.
     */
    @Override
    public String toString() {
        return "DPGConfig{" +
                "parent = '" + parent + '\'' +
                ",name = '" + name + '\'' +
                ",playerInstance = '" + playerInstance + '\'' +
                ",featureFlags = '" + featureFlags + '\'' +
                "}";
    }
}
