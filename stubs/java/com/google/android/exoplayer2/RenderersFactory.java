// Stand-in for ExoPlayer 2's RenderersFactory (library not served here): the type ExoPlayerFactory takes.
package com.google.android.exoplayer2;

public interface RenderersFactory {
}
