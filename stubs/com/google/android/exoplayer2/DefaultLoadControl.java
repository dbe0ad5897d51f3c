// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.DefaultLoadControl (the stand-in player buffers nothing).
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
}
