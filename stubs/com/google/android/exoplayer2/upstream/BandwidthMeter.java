// Stand-in for ExoPlayer 2's upstream.BandwidthMeter (the stand-in player transfers nothing).
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
