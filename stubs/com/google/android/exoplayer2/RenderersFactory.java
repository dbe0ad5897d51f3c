// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.RenderersFactory (the stand-in player decodes nothing).
package com.google.android.exoplayer2;

public interface RenderersFactory {
}
