/*
 * Stand-in for ExoPlayer 2 (stubs/exoplayer): no served ExoPlayer has the API RadioService calls.
 * A player is a device here: streams are opened for real, no audio is decoded.
 */
package com.google.android.exoplayer2.source;

import android.os.Handler;

import java.io.IOException;

public interface MediaSource {

    /**
     * Opens the media through the source's DataSource, on a background thread; throws when it
     * cannot be played.
     */
    void open() throws IOException;

    /**
     * The handler given to the source's constructor, or null.
     */
    Handler getEventHandler();
}
