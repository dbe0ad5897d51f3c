// Stand-in for ExoPlayer 2's source.dash.DashMediaSource: carries the manifest Uri only.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class DashMediaSource implements MediaSource {

    private final Uri manifestUri;

    private DashMediaSource(Uri manifestUri) {
        this.manifestUri = manifestUri;
    }

    public static final class Factory {

        /**
         * Both factories are ignored, unlike ExoPlayer, which loads the manifest and chunks
         * through them.
         */
        public Factory(DashChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
        }

        public DashMediaSource createMediaSource(Uri manifestUri) {
            return new DashMediaSource(manifestUri);
        }
    }
}
