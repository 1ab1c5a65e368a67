// Stand-in for ExoPlayer 2's C (library not served here): the constants the app reads, with the library's values.
package com.google.android.exoplayer2;

import android.media.MediaCodec;

import java.util.UUID;

public final class C {
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int INDEX_UNSET = -1;

    public static final int CONTENT_TYPE_MOVIE = android.media.AudioAttributes.CONTENT_TYPE_MOVIE;
    public static final int USAGE_MEDIA = android.media.AudioAttributes.USAGE_MEDIA;

    public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING =
            MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING;

    public static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    private C() {}
}
