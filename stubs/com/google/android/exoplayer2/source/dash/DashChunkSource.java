// Stand-in for ExoPlayer 2's source.dash.DashChunkSource (the stand-in player loads no chunks).
package com.google.android.exoplayer2.source.dash;

public interface DashChunkSource {

    interface Factory {
    }
}
