// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.ExoPlaybackException. The stand-in player decodes
// nothing, so it never raises one.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    private ExoPlaybackException(String message) {
        super(message);
    }
}
