// Stand-in for ExoPlayer 2's source.MediaSource: what the stand-in player is prepared with (it loads nothing).
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
