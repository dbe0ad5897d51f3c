// Stand-in for ExoPlayer 2's upstream.DefaultBandwidthMeter (the stand-in player transfers nothing).
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
}
