/*
 * Stand-in for ExoPlayer 2 (stubs/exoplayer): no served ExoPlayer has the API RadioService calls.
 * A player is a device here: streams are opened for real, no audio is decoded.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

/**
 * A plain stream: playable once its first bytes arrive.
 */
public final class ExtractorMediaSource implements MediaSource {

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private final Handler eventHandler;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
                                Handler eventHandler, Object eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.eventHandler = eventHandler;
    }

    @Override
    public void open() throws IOException {
        DataSource dataSource = dataSourceFactory.createDataSource();
        try {
            dataSource.open(uri);
            if (dataSource.read(new byte[1], 0, 1) < 1) {
                throw new IOException("No data at " + uri);
            }
        } finally {
            dataSource.close();
        }
    }

    @Override
    public Handler getEventHandler() {
        return eventHandler;
    }
}
