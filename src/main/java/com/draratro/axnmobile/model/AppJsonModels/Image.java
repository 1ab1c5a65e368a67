package com.draratro.axnmobile.model.AppJsonModels;

import android.content.Context;

import com.draratro.axnmobile.utils.Utilities;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Model class for image JSON representation.
 *
 * @see ImageSize
 */
public class Image implements Serializable {
    /**
     * Instances are Java-serialized. Changing this value makes previously stored instances
     * unreadable.
     */
    private static final long serialVersionUID = 1522886128719468259L;

    private String url;
    private String path;
    private String maxResolution;
    private String extension;

    public String getUrl() {
        return this.url;
    }

    public String getPath() {
        return this.path;
    }

    public ImageSize getMaxResolution() {
        // maxResolution must be non-null. Matching is case-sensitive, and unknown values fall back
        // to LDPI.
        if (this.maxResolution.equals("xxxhdpi")) {
            return ImageSize.XXXHDPI;
        } else if (this.maxResolution.equals("xxhdpi")) {
            return ImageSize.XXHDPI;
        } else if (this.maxResolution.equals("xhdpi")) {
            return ImageSize.XHDPI;
        } else if (this.maxResolution.equals("hdpi")) {
            return ImageSize.HDPI;
        } else if (this.maxResolution.equals("mdpi")) {
            return ImageSize.MDPI;
        } else {
            return ImageSize.LDPI;
        }
    }

    public String getExtension() {
        return extension;
    }

    /**
     * Gets the image url for the resolution matching the given context
     *
     * @param context context used to obtain the screen density
     * @return url of the image in the resolution corresponding to the current screen
     */
    public String getResizedImageUrl(Context context) {
        // Without a path no resized variants exist, so the original url is returned as is.
        if (this.path == null)
            return this.url;

        // compareTo is used instead of equals because it ignores scale, so 2.0 and 2 compare
        // equal.
        BigDecimal currentResolution = BigDecimal.valueOf(Utilities.getScreenDensitiy(context));
        // check if current resolution is higher than max resolution
        String resolution;
        // A screen denser than the maximum gets the largest exported size.
        if (currentResolution.compareTo(getMaxResolution().getMultiplier()) == 1) {
            resolution = getMaxResolution().getUrlPart();
        } else if (currentResolution.compareTo(BigDecimal.valueOf(0.75)) == 0) {
            resolution = ImageSize.LDPI.getUrlPart();
        } else if (currentResolution.compareTo(BigDecimal.valueOf(1)) == 0) {
            resolution = ImageSize.MDPI.getUrlPart();
        } else if (currentResolution.compareTo(BigDecimal.valueOf(1.5)) == 0) {
            resolution = ImageSize.HDPI.getUrlPart();
        } else if (currentResolution.compareTo(BigDecimal.valueOf(2)) == 0) {
            resolution = ImageSize.XHDPI.getUrlPart();
        } else if (currentResolution.compareTo(BigDecimal.valueOf(3)) == 0) {
            resolution = ImageSize.XXHDPI.getUrlPart();
        } else if (currentResolution.compareTo(BigDecimal.valueOf(4)) == 0) {
            resolution = ImageSize.XXXHDPI.getUrlPart();
        } else {
            // Densities between the listed steps also get the maximum size. Example: with
            // maxResolution "xxhdpi", density 2.625 yields "xxhdpi".
            resolution = getMaxResolution().getUrlPart();
        }

        // Example: path "p", density 2, extension "png" and a url ending in "?v=3" give
        // "p/xhdpi.png?v=3", provided maxResolution is xhdpi or higher.
        return this.path + "/" + resolution + "." + this.extension + "?" + getRevision();
    }

    private String getRevision() {
        if (this.url != null) {
            // Only the text after the first '?' and before any second one is kept.
            String[] parts = this.url.split("\\?");
            return parts.length > 1 ? parts[1] : "";
        }
        // Without a url, or without a query in it, the result still ends in a bare "?".
        return "";
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "Image{" +
                "url='" + url + '\'' +
                ", path='" + path + '\'' +
                ", maxResolution=" + maxResolution +
                ", extension='" + extension + '\'' +
                '}';
    }

    /**
     * Enumeration that defines all sizes exported for an image based on device's resolution.
     * {ldpi, mdpi, hdpi, xhdpi, xxhdpi, xxxhdpi}
     */
    public enum ImageSize {
        /**
         * Device's resolution multiplier is 4.
         */
        XXXHDPI {
            // These multipliers are the densities matched in getResizedImageUrl. Keep them in step
            // with the literals there.
            @Override
            public BigDecimal getMultiplier() {
                return BigDecimal.valueOf(4.0);
            }

            @Override
            public String getUrlPart() {
                return "xxxhdpi";
            }
        },
        /**
         * Device's resolution multiplier is 3.
         */
        XXHDPI {
            @Override
            public BigDecimal getMultiplier() {
                return BigDecimal.valueOf(3.0);
            }

            @Override
            public String getUrlPart() {
                return "xxhdpi";
            }
        },
        /**
         * Device's resolution multiplier is 2.
         */
        XHDPI {
            @Override
            public BigDecimal getMultiplier() {
                return BigDecimal.valueOf(2.0);
            }

            @Override
            public String getUrlPart() {
                return "xhdpi";
            }
        },
        /**
         * Device's resolution multiplier is 1.5.
         */
        HDPI {
            @Override
            public BigDecimal getMultiplier() {
                return BigDecimal.valueOf(1.5);
            }

            @Override
            public String getUrlPart() {
                return "hdpi";
            }
        },
        /**
         * Device's resolution multiplier is 1.
         */
        MDPI {
            @Override
            public BigDecimal getMultiplier() {
                return BigDecimal.valueOf(1.0);
            }

            @Override
            public String getUrlPart() {
                return "mdpi";
            }
        },
        /**
         * Device's resolution multiplier is 0.75.
         */
        LDPI {
            @Override
            public BigDecimal getMultiplier() {
                return BigDecimal.valueOf(0.75);
            }

            @Override
            public String getUrlPart() {
                return "ldpi";
            }
        };

        /**
         * Get the multiplier as a BigDecimal value
         *
         * @return BigDecimal value
         */
        public abstract BigDecimal getMultiplier();

        /**
         * Get the string value used in the url
         *
         * @return String value for URL
         */
        public abstract String getUrlPart();
    }
}
