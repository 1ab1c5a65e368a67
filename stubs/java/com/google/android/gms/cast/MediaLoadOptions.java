// Stand-in for Google Cast's MediaLoadOptions (library not served here): keeps autoplay, the start position and
// the custom data of a load request.
package com.google.android.gms.cast;

import org.json.JSONObject;

public class MediaLoadOptions {
    private final boolean autoplay;
    private final long playPosition;
    private final JSONObject customData;

    private MediaLoadOptions(boolean autoplay, long playPosition, JSONObject customData) {
        this.autoplay = autoplay;
        this.playPosition = playPosition;
        this.customData = customData;
    }

    public boolean getAutoplay() {
        return autoplay;
    }

    public long getPlayPosition() {
        return playPosition;
    }

    public JSONObject getCustomData() {
        return customData;
    }

    /**
     * The library's builder also sets a playback rate and active track ids; this stub sets only
     * autoplay, position and custom data.
     */
    public static class Builder {
        private boolean autoplay = true;
        private long playPosition = 0;
        private JSONObject customData;

        public Builder setAutoplay(boolean autoplay) {
            this.autoplay = autoplay;
            return this;
        }

        public Builder setPlayPosition(long playPosition) {
            this.playPosition = playPosition;
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            this.customData = customData;
            return this;
        }

        public MediaLoadOptions build() {
            return new MediaLoadOptions(autoplay, playPosition, customData);
        }
    }
}
