// Stand-in for ExoPlayer 2's audio.AudioAttributes (library not served here): keeps the usage and content type.
package com.google.android.exoplayer2.audio;

/**
 * Has no flags, unlike ExoPlayer's AudioAttributes, which also carries audio flags.
 */
public final class AudioAttributes {
    public final int contentType;
    public final int usage;

    public static final class Builder {
        private int contentType = android.media.AudioAttributes.CONTENT_TYPE_UNKNOWN;
        private int usage = android.media.AudioAttributes.USAGE_MEDIA;

        public Builder setContentType(int contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setUsage(int usage) {
            this.usage = usage;
            return this;
        }

        public AudioAttributes build() {
            return new AudioAttributes(contentType, usage);
        }
    }

    private AudioAttributes(int contentType, int usage) {
        this.contentType = contentType;
        this.usage = usage;
    }
}
