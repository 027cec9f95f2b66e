/*
 * Stand-in for ExoPlayer 2 (stubs/exoplayer): no served ExoPlayer has the API RadioService calls.
 * A player is a device here: streams are opened for real, no audio is decoded.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * prepare() reports STATE_BUFFERING, opens the source on a background thread and then reports
 * STATE_READY, or onPlayerError when it cannot be opened. Listeners are called on the source's
 * handler, or on the main looper when it has none. State is only changed on the thread that
 * calls the player and on that handler, both the main thread in the app.
 */
public class SimpleExoPlayer implements Player {

    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private Handler eventHandler = new Handler(Looper.getMainLooper());
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    /** Counts prepare, stop and release calls, so that a load that was overtaken is dropped. */
    private int generation;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void prepare(final MediaSource source) {
        final int load = ++generation;
        if (source.getEventHandler() != null) {
            eventHandler = source.getEventHandler();
        }
        setState(STATE_BUFFERING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    source.open();
                    eventHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (load == generation) {
                                setState(STATE_READY);
                            }
                        }
                    });
                } catch (final IOException e) {
                    eventHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (load == generation) {
                                state = STATE_IDLE;
                                for (EventListener listener : listeners) {
                                    listener.onPlayerError(new ExoPlaybackException(e));
                                }
                            }
                        }
                    });
                }
            }
        }, "ExoPlayerStandIn:load").start();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            if (state == STATE_READY) {
                setState(STATE_READY);
            }
        }
    }

    public void stop() {
        generation++;
        setState(STATE_IDLE);
    }

    public void release() {
        generation++;
        state = STATE_IDLE;
    }

    /**
     * No audio is played here, so the volume changes nothing.
     */
    public void setVolume(float volume) {
    }

    private void setState(final int newState) {
        state = newState;
        final boolean ready = playWhenReady;
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onPlayerStateChanged(ready, newState);
                }
            }
        });
    }
}
