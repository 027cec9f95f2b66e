/*
 * String constants that serve as playback states. They are posted on EventBus and compared with
 * equals, so each value must stay distinct.
 */
package net.alnotec.acheradios.player;

public class PlaybackStatus {


    public static final String STOPPED = "PlaybackStatus_STOPPED";
    public static final String PLAYING = "PlaybackStatus_PLAYING";
    public static final String PAUSED = "PlaybackStatus_PAUSED";
    public static final String IDLE = "PlaybackStatus_IDLE";
    public static final String LOADING = "PlaybackStatus_LOADING";
    public static final String ERROR = "PlaybackStatus_ERROR";
    public static final String READY = "PlaybackStatus_READY";


}
