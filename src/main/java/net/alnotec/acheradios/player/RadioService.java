/*
 * Android service that plays a radio stream with ExoPlayer and keeps the media session,
 * notification, audio focus, wifi lock, phone-call handling and headphone unplugging in step.
 * onStartCommand takes the Radio from the intent's "radio" extra. With no action it starts
 * playback directly; otherwise it routes play, pause and stop through the session's transport
 * controls to mediaSessionCallback. onPlayerStateChanged maps player states to the status string,
 * which drives the notification and is posted on EventBus. Bound clients reach the service through
 * RadioBinder.
 */
package net.alnotec.acheradios.player;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import net.alnotec.acheradios.model.Radio;

import org.greenrobot.eventbus.EventBus;

public class RadioService extends Service implements Player.EventListener, AudioManager.OnAudioFocusChangeListener {


    public static final String ACTION_PLAY = "net.alnotec.acheradios.player.ACTION_PLAY";
    public static final String ACTION_PAUSE = "net.alnotec.acheradios.player.ACTION_PAUSE";
    public static final String ACTION_STOP = "net.alnotec.acheradios.player.ACTION_STOP";

    /**
     * Set only when a call interrupts audio that is playing, so that only that call's end resumes
     * playback.
     */
    private boolean onGoingCall = false;

    private SimpleExoPlayer exoPlayer;
    private MediaSessionCompat mediaSession;
    private MediaControllerCompat.TransportControls transportControls;
    private TelephonyManager telephonyManager;
    private AudioManager audioManager;
    private WifiManager.WifiLock wifiLock;
    private MediaNotificationManager notificationManager;
    private Handler handler;

    /**
     * Starts as IDLE in onCreate and is otherwise changed by player callbacks, so isPlaying lags a
     * play or stop command until ExoPlayer reports the new state.
     */
    private String status;
    /**
     * Null until the first onStartCommand. play, setRadio and the notification intents all
     * dereference it.
     */
    private Radio radio;

    /**
     * The remaining Player.EventListener callbacks are implemented empty; only state changes and
     * errors are acted on.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {}

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}

    @Override
    public void onPositionDiscontinuity(int reason) {}

    @Override
    public void onRepeatModeChanged(int repeatMode) {}

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}

    @Override
    public void onSeekProcessed() {}

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}

    @Override
    public void onCreate() {

        Log.i("RADIOAPP", "PlayService.this.onCreate()");

        onGoingCall = false;

        //initialize used data


        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);


        // Built before the media session exists, which works because the manager only reads the
        // session later, in startNotify.
        notificationManager = new MediaNotificationManager(this);

        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // play() acquires the lock and wifiLockRelease() releases it.
        wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mcScPAmpLock");

        // transportControls belongs to this same session, so calling it lands in
        // mediaSessionCallback inside this service.
        mediaSession = new MediaSessionCompat(this, this.getClass().getSimpleName());
        transportControls = mediaSession.getController().getTransportControls();

        // FLAG_HANDLES_MEDIA_BUTTONS and FLAG_HANDLES_TRANSPORT_CONTROLS route hardware and
        // notification controls to mediaSessionCallback.
        mediaSession.setActive(true);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setCallback(mediaSessionCallback);


        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);


        // Call-state changes go to phoneStateListener until onDestroy switches it to LISTEN_NONE.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // Handler for the thread running onCreate, passed to each media source that play()
        // creates.
        handler = new Handler();
        // 1. Cria o player
        // 1.1. Create a default TrackSelector
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);

        // The player lives as long as the service: play() re-prepares it with new sources, and
        // onDestroy releases it.
        exoPlayer = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), trackSelector);
        exoPlayer.addListener(this);

        // Registered for the service's whole life and unregistered in onDestroy.
        registerReceiver(becomingNoisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

        status = PlaybackStatus.IDLE;

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.i("RADIOAPP", "PlayService.this.onStartCommand()");

        // The intent is dereferenced without a check. The START_NOT_STICKY return means the system
        // does not restart the service with a null intent after killing it.
        radio = intent.getParcelableExtra("radio");

        // Must run after radio is assigned, because setRadio reads the service's radio.
        notificationManager.setRadio();

        EventBus.getDefault().post(PlaybackStatus.READY);

        // The radio's name goes into the album key, its details into the title, and the artist is
        // a fixed placeholder.
        mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "...")
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, radio.getNome())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, radio.getDetalhes())
                .build());


        status = PlaybackStatus.IDLE;

        // If focus is refused, playback is stopped and no action from this intent runs.
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            this.stop();
            return Service.START_NOT_STICKY;
        }

        Log.i("APPTAG", "ENTROU");


        String action = intent.getAction();

        // An empty action comes from a plain start request, which plays the radio just read from
        // the intent.
        if (TextUtils.isEmpty(action))
        {
           if(isPlaying())
           {
               status = PlaybackStatus.PLAYING;
               this.stop();
               this.play();
           }
           else
            {
                this.play();
            }
        }
        else if (action.equalsIgnoreCase(ACTION_PLAY))
        {
            transportControls.play();

        }
        else if (action.equalsIgnoreCase(ACTION_PAUSE))
        {
            Log.i("appaction", ACTION_PAUSE);
            transportControls.pause();

        }
        else if (action.equalsIgnoreCase(ACTION_STOP))
        {
            // STOPPED is posted before stopping. The player's later IDLE state is posted too but
            // does not update the notification.
            EventBus.getDefault().post(PlaybackStatus.STOPPED);
            transportControls.stop();
        }

        return Service.START_NOT_STICKY;

    }

    /**
     * Tears down in this order: player, call listener, notification, session, then receiver. Each
     * was set up in onCreate.
     */
    @Override
    public void onDestroy() {

        this.pause();


        exoPlayer.release();
        exoPlayer.removeListener(this);

        if (telephonyManager != null)
        {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        notificationManager.cancelNotify();
        mediaSession.release();

        unregisterReceiver(becomingNoisyReceiver);

        super.onDestroy();
    }


    /**
     * onPlay goes through resume, which re-prepares the stream, so a live radio restarts at the
     * current broadcast. onStop also removes the notification, because a stopped player reaches
     * IDLE and the notification is not rebuilt.
     */
    private MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            super.onPlay();


            resume();


        }

        @Override
        public void onPause() {
            super.onPause();


            pause();

        }

        @Override
        public void onStop() {
            super.onStop();


            stop();
            notificationManager.cancelNotify();

        }

    };

    /**
     * Example: a call rings while PLAYING, so onGoingCall becomes true and playback stops. When
     * the line goes IDLE the flag is cleared and resume() starts the stream again. An IDLE state
     * without an earlier interruption does nothing.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    if (isPlaying()) {
                        onGoingCall = true;
                        stop();
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:

                    if (!onGoingCall)
                    {
                        break;
                    }
                    onGoingCall = false;
                    resume();

                    break;
            }
        }
    };

    /**
     * ACTION_AUDIO_BECOMING_NOISY fires when audio output is about to move to the speaker, for
     * example when headphones are unplugged. Playback pauses and is not resumed automatically.
     */
    private BroadcastReceiver becomingNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            pause();
        }
    };

    /**
     * Returned by onBind, so a bound client can call getService and use the public methods
     * directly.
     */
    public class RadioBinder extends Binder {

        public RadioService getService()
        {
            return RadioService.this;
        }

    }

    public Radio getRadio() {
        return radio;
    }

    public boolean isPlaying() {

        return this.status.equals(PlaybackStatus.PLAYING);
    }


    /**
     * Does nothing when the URL is null or empty. Each call builds and prepares a new media
     * source. For example, a URL containing "M3U8" in any case uses HlsMediaSource, while
     * something like ".../stream.mp3" uses ExtractorMediaSource.
     */
    public void play() {

        if (!TextUtils.isEmpty(radio.getPlayer_url()))
        {
            // Playback holds the audio focus and the wifi lock, which pause and stop give up.
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            // The lock is acquired only when not held. This keeps its reference count at one, so
            // the single release in wifiLockRelease frees it.
            if (!wifiLock.isHeld())
                wifiLock.acquire();

            // Produces DataSource instances through which media data is loaded.
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            // The user agent is built from the app and this class's simple name. The bandwidth
            // meter is passed along with the factory.
            DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, this.getClass().getSimpleName()), bandwidthMeter);

            ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();


            if (radio.getPlayer_url().toLowerCase().contains("m3u8"))
            {
                HlsMediaSource mediaSource = new HlsMediaSource(Uri.parse(radio.getPlayer_url()), dataSourceFactory, 1, handler, null);
                exoPlayer.prepare(mediaSource);
            }
            else
            {
                ExtractorMediaSource mediaSource = new ExtractorMediaSource(Uri.parse(radio.getPlayer_url()), dataSourceFactory, extractorsFactory, handler, null);
                exoPlayer.prepare(mediaSource);
            }

            exoPlayer.setPlayWhenReady(true);
        }


    }

    public void resume() {
        this.play();
    }

    /**
     * Unlike pause, stop drops the prepared source, so the player goes to IDLE and the
     * notification is left as it was.
     */
    public void stop() {


        exoPlayer.stop();

        audioManager.abandonAudioFocus(this);

        this.wifiLockRelease();
    }

    /**
     * Keeps the source prepared. The player then reports READY with playWhenReady false, which
     * becomes PAUSED and shows the play button.
     */
    public void pause() {

        exoPlayer.setPlayWhenReady(false);
        audioManager.abandonAudioFocus(this);

        this.wifiLockRelease();

    }

    /**
     * Driven by status, so a LOADING stream counts as not playing and a second call prepares it
     * again instead of stopping it.
     */
    public void playOrStop()
    {
        if (!isPlaying())
        {
            this.play();
        }
        else
        {
            this.stop();
        }
    }

    public String getStatus() {

        return status;

    }



    @Override
    public IBinder onBind(Intent intent) {
        return  binder;
    }

    private final IBinder binder = new RadioBinder();

    @Override
    public void onAudioFocusChange(int focusChange) {

        switch (focusChange)
        {



            // Focus regained resets the volume to 0.8, ducking lowers it to 0.1, and playback is
            // restarted through play() unless it went on while ducked.
            case AudioManager.AUDIOFOCUS_GAIN:
                // volta volume normal
                // comeca ou continua a reproducao
                exoPlayer.setVolume(0.8f);
                if (!isPlaying())
                {
                    this.resume();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                // parar e liberar reproducao
                this.stop();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // pausar reproducao, keeping the focus so that its return resumes it
                if (isPlaying())
                {
                    exoPlayer.setPlayWhenReady(false);
                }

                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (isPlaying())
                {
                    // definir volume para low
                    exoPlayer.setVolume(0.1f);
                }

                break;

        }

    }

    /**
     * Example: after play(), BUFFERING gives LOADING and then READY with playWhenReady true gives
     * PLAYING. Each non-IDLE status rebuilds the notification, so PLAYING shows the pause button.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        switch (playbackState)
        {
            case Player.STATE_IDLE:
                status = PlaybackStatus.IDLE;
                break;

            case Player.STATE_BUFFERING:
                status = PlaybackStatus.LOADING;
                break;

            case Player.STATE_READY:
                status = playWhenReady ? PlaybackStatus.PLAYING : PlaybackStatus.PAUSED;
                break;

            case Player.STATE_ENDED:
                status = PlaybackStatus.STOPPED;
                break;

            default:
                status = PlaybackStatus.IDLE;
                break;
        }

        // IDLE is skipped because stop leaves the player IDLE; rebuilding there would bring the
        // notification back. Every status, IDLE included, is still posted below.
        if(!status.equals(PlaybackStatus.IDLE))
        {
            notificationManager.startNotify(status);
        }

        EventBus.getDefault().post(status);

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

        // Only posts ERROR. status keeps whatever the last state callback set.
        EventBus.getDefault().post(PlaybackStatus.ERROR);

    }


    /**
     * Used by MediaNotificationManager to link the notification to this session's token.
     */
    public MediaSessionCompat getMediaSession() {
        return mediaSession;
    }

    /**
     * The null and isHeld checks let stop and pause both call this, even when no lock is held,
     * without releasing an under-held WifiLock, which would throw.
     */
    private void wifiLockRelease()
    {
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();

        }
    }
}
