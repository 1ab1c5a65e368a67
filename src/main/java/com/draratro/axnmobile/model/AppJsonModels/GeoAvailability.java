/*
 * Holds the language entries of a geos object from the App data json; each GeoDetail gives a
 * language code and whether it is the default.
 */
package com.draratro.axnmobile.model.AppJsonModels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Model class for GeoAvailability from App data json.
 */

public class GeoAvailability {

    List<GeoDetail> details = new ArrayList<>();

    public List<GeoDetail> getDetails() {
        return details;
    }

    public void setDetails(List<GeoDetail> details) {
        this.details = details;
    }

    public class GeoDetail {

        String lang;

        /**
         * The JSON key is default, which is a Java keyword, so the annotation maps it onto
         * isDefault.
         */
        @SerializedName("default")
        boolean isDefault;

        public String getLang() {
            return lang;
        }

        public boolean isDefault() {
            return isDefault;
        }
    }
}
