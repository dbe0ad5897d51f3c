// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.SimpleExoPlayer (2.7/2.8 API). No media is loaded
// or decoded. prepare moves the player to STATE_BUFFERING and, a moment later, to STATE_READY, each on the
// main looper; while ready and playing the position advances with SystemClock.uptimeMillis (which
// Robolectric's paused clock drives); seekTo sets the position; release stops it. Every listener hears every
// state change, and every change of playWhenReady, through onPlayerStateChanged. It never ends by itself.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements Player {

    /** How long the stand-in stays buffering after prepare. */
    static final long BUFFERING_MS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private MediaSource mediaSource;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean released;
    private int windowIndex;
    private long positionMs;
    private long positionClockMs = SystemClock.uptimeMillis();

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (released) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        updatePosition();
        this.mediaSource = mediaSource;
        if (resetPosition) {
            windowIndex = 0;
            positionMs = 0;
        }
        handler.post(() -> setPlaybackState(STATE_BUFFERING));
        handler.postDelayed(() -> setPlaybackState(STATE_READY), BUFFERING_MS);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (released || this.playWhenReady == playWhenReady) {
            return;
        }
        updatePosition();
        this.playWhenReady = playWhenReady;
        notifyListeners();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(int windowIndex, long positionMs) {
        if (released) {
            return;
        }
        this.windowIndex = windowIndex;
        this.positionMs = positionMs;
        this.positionClockMs = SystemClock.uptimeMillis();
    }

    public long getCurrentPosition() {
        updatePosition();
        return positionMs;
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    /** Stops the player for good: no more state changes, and the position stays where it was. */
    public void release() {
        updatePosition();
        handler.removeCallbacksAndMessages(null);
        released = true;
        playbackState = STATE_IDLE;
        mediaSource = null;
    }

    private void setPlaybackState(int state) {
        updatePosition();
        playbackState = state;
        notifyListeners();
    }

    private void notifyListeners() {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    /** Adds the time played since the last update to the position. */
    private void updatePosition() {
        long now = SystemClock.uptimeMillis();
        if (!released && playWhenReady && playbackState == STATE_READY) {
            positionMs += now - positionClockMs;
        }
        positionClockMs = now;
    }
}
