/*
 * Stand-in for ExoPlayer 2 (stubs/exoplayer): no served ExoPlayer has the API RadioService calls.
 * A player is a device here: streams are opened for real, no audio is decoded.
 */
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;

/**
 * An HLS stream: the playlist must start with #EXTM3U, and its first media segment must open.
 * A failed load is tried again up to minLoadableRetryCount times.
 */
public final class HlsMediaSource implements MediaSource {

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private final int minLoadableRetryCount;
    private final Handler eventHandler;

    public HlsMediaSource(Uri uri, DataSource.Factory dataSourceFactory, int minLoadableRetryCount,
                          Handler eventHandler, Object eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.minLoadableRetryCount = minLoadableRetryCount;
        this.eventHandler = eventHandler;
    }

    @Override
    public void open() throws IOException {
        for (int attempt = 0; ; attempt++) {
            try {
                String segment = firstSegment(new String(load(uri, Integer.MAX_VALUE), "UTF-8"));
                if (load(Uri.parse(URI.create(uri.toString()).resolve(segment).toString()), 1).length < 1) {
                    throw new IOException("Empty segment " + segment);
                }
                return;
            } catch (IOException e) {
                if (attempt >= minLoadableRetryCount) {
                    throw e;
                }
            }
        }
    }

    private static String firstSegment(String playlist) throws IOException {
        if (!playlist.startsWith("#EXTM3U")) {
            throw new IOException("Not an HLS playlist");
        }
        for (String line : playlist.split("\\r?\\n")) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                return line.trim();
            }
        }
        throw new IOException("Playlist without segments");
    }

    /**
     * Reads up to max bytes of the resource.
     */
    private byte[] load(Uri resource, int max) throws IOException {
        DataSource dataSource = dataSourceFactory.createDataSource();
        try {
            dataSource.open(resource);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while (out.size() < max && (read = dataSource.read(buffer, 0, Math.min(buffer.length, max - out.size()))) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            dataSource.close();
        }
    }

    @Override
    public Handler getEventHandler() {
        return eventHandler;
    }
}
