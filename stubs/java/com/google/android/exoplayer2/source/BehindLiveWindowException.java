// Stand-in for ExoPlayer 2's source.BehindLiveWindowException (library not served here).
package com.google.android.exoplayer2.source;

import java.io.IOException;

public final class BehindLiveWindowException extends IOException {
    public BehindLiveWindowException() {
        super();
    }
}
