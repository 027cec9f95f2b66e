/*
 * Robolectric tests that start RadioService with a radio and check its status, its foreground
 * notification and how it reacts to notification actions, audio focus changes, phone call states
 * and the audio-becoming-noisy broadcast. Each test first calls play, which stores the running
 * service in the service field, because awaitStatus and notification both read that field. The
 * PlaybackEvents rule collects the statuses in events.seen, and the tests check their order: the
 * first status, the last one, or whether one appears at all. Host moves started services and
 * queued work along until a condition holds.
 */
package net.alnotec.acheradios.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import net.alnotec.acheradios.PlaybackEvents;
import net.alnotec.acheradios.R;
import net.alnotec.acheradios.Radios;
import net.alnotec.acheradios.model.Radio;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.Collections;

import stubs.host.Host;

@RunWith(RobolectricTestRunner.class)
public class RadioServiceTest {

    @Rule
    public final Host host = new Host();
    @Rule
    public final PlaybackEvents events = new PlaybackEvents();
    private final Application app = RuntimeEnvironment.getApplication();
    private RadioService service;

    /**
     * Starts the service with the radio under the "radio" extra. host.runStartedServices then
     * gives back the instance, and the method waits for PLAYING, so every later check sees a
     * service that is already playing.
     */
    private void play(Radio radio) {
        app.startService(new Intent(app, RadioService.class).putExtra("radio", radio));
        service = host.runStartedServices();
        awaitStatus(PlaybackStatus.PLAYING);
    }

    /**
     * Lets the host run pending work until getStatus equals the wanted status; the status is
     * passed along as the first argument too.
     */
    private void awaitStatus(final String status) {
        host.idleUntil(status, () -> service.getStatus().equals(status));
    }

    /**
     * The notification most recently given to startForeground, as recorded by Robolectric's shadow
     * of the service.
     */
    private Notification notification() {
        return shadowOf(service).getLastForegroundNotification();
    }

    @Test
    public void playsTheStreamAndShowsTheMediaNotification() {
        play(Radios.maracatu(host.api));
        // The events arrive in order: READY is the first status seen, LOADING appears somewhere
        // after it, and PLAYING is the last.
        assertEquals(PlaybackStatus.READY, events.seen.get(0));
        assertTrue(events.seen.contains(PlaybackStatus.LOADING));
        assertEquals(PlaybackStatus.PLAYING, events.seen.get(events.seen.size() - 1));
        assertEquals("Rádio Maracatu FM", shadowOf(notification()).getContentTitle().toString());
        assertEquals("96,1 FM - Petrolina", shadowOf(notification()).getContentText().toString());
        // no logo to load: the launcher image stays
        assertNotNull(notification().getLargeIcon());
        assertEquals("Pausar", notification().actions[0].title.toString());
        assertEquals("Parar", notification().actions[1].title.toString());
    }

    @Test
    public void playsAnHlsStream() {
        play(Radios.frevo(host.api));
        assertTrue(service.isPlaying());
    }

    @Test
    public void notificationActionsPauseResumeAndStop() throws Exception {
        play(Radios.capital(host.api));
        // While playing, actions[0] pauses. Sending its PendingIntent only queues a new start of
        // the service, so runStartedServices must deliver it before the wait. Afterwards the same
        // slot shows ic_play, so sending it again resumes.
        notification().actions[0].actionIntent.send();
        host.runStartedServices();
        awaitStatus(PlaybackStatus.PAUSED);
        assertEquals(R.drawable.ic_play, notification().actions[0].getIcon().getResId());

        notification().actions[0].actionIntent.send();
        host.runStartedServices();
        awaitStatus(PlaybackStatus.PLAYING);

        // actions[1] stops playback. STOPPED is seen on the way to IDLE, and the service leaves
        // the foreground.
        notification().actions[1].actionIntent.send();
        host.runStartedServices();
        awaitStatus(PlaybackStatus.IDLE);
        assertTrue(events.seen.contains(PlaybackStatus.STOPPED));
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void audioFocusLossPausesOrStopsAndGainResumes() {
        play(Radios.capital(host.api));
        ShadowWifiManager wifi = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
        // While a radio plays, exactly one Wi-Fi lock is held.
        assertEquals(1, wifi.getActiveLockCount());
        ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        // The focus listener is taken from the service's last audio focus request, so calling it
        // imitates the system.
        AudioManager.OnAudioFocusChangeListener focus = audio.getLastAudioFocusRequest().listener;
        // The list is cleared so that only events caused by the focus changes below are checked.
        events.seen.clear();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // Work posted to the main looper runs here, before the lists are compared.
        shadowOf(Looper.getMainLooper()).idle();
        // the ducked stream goes on: it is not prepared anew
        assertEquals(Collections.emptyList(), events.seen);
        assertTrue(service.isPlaying());

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        awaitStatus(PlaybackStatus.PAUSED);
        // the focus is kept, so that its return resumes
        assertNull(audio.getLastAbandonedAudioFocusListener());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        awaitStatus(PlaybackStatus.PLAYING);
        // After resuming, the lock count is still 1, so resuming does not take a second lock.
        assertEquals(1, wifi.getActiveLockCount());
        // A permanent focus loss goes to IDLE and releases the Wi-Fi lock, unlike the transient
        // loss above, which only paused.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        awaitStatus(PlaybackStatus.IDLE);
        assertEquals(0, wifi.getActiveLockCount());
    }

    @Test
    public void aPhoneCallStopsPlaybackAndItsEndResumesIt() {
        play(Radios.capital(host.api));
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call stops playback to IDLE. Going OFFHOOK and then back to IDLE brings it
        // back to PLAYING.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        awaitStatus(PlaybackStatus.IDLE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        awaitStatus(PlaybackStatus.PLAYING);
    }

    @Test
    public void headphonesUnpluggedPause() {
        play(Radios.capital(host.api));
        // The system broadcast sent when headphones are unplugged pauses playback; it does not
        // stop it.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        awaitStatus(PlaybackStatus.PAUSED);
    }
}
