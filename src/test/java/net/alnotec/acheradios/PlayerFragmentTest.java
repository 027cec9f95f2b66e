/*
 * Exercises the player panel on a search screen, against a RadioService that the test starts
 * itself. start launches BuscaActivity, starts the service with a radio, and keeps both the
 * service and the panel view. play adds a pause and resume, because resuming makes the panel poll
 * the service's status. The tests cover the radio and status shown, pausing and resuming through
 * the button, sharing and opening the radio, and the favourite toggle. They also cover hiding a
 * zero rating, status events posted on EventBus, and a stream that fails to open, whose error
 * PlaybackEvents records.
 */
package net.alnotec.acheradios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import net.alnotec.acheradios.model.Radio;
import net.alnotec.acheradios.player.PlaybackStatus;
import net.alnotec.acheradios.player.RadioService;
import net.alnotec.acheradios.util.Favoritas;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.host.Host;

@RunWith(RobolectricTestRunner.class)
public class PlayerFragmentTest {

    @Rule
    public final Host host = new Host();
    @Rule
    public final PlaybackEvents events = new PlaybackEvents();
    /**
     * Set by start, so each test calls play or start before touching the panel.
     */
    private ActivityController<BuscaActivity> controller;
    private View panel;
    private RadioService service;

    /** A screen with the panel, where the radio was chosen and the service started. */
    private void play(Radio radio) {
        start(radio);
        controller.pause().resume();
    }

    /** The same before the screen is resumed again, which polls the service's status. */
    private void start(Radio radio) {
        controller = host.launch(BuscaActivity.class, new Intent().putExtra("query", "fm"));
        controller.get().startService(new Intent(controller.get(), RadioService.class).putExtra("radio", radio));
        // The started RadioService is kept so its state can be checked directly.
        service = host.runStartedServices();
        panel = controller.get().findViewById(R.id.player_fragment);
    }

    private ImageButton button(int id) {
        return panel.findViewById(id);
    }

    @Test
    public void showsTheRadioAndItsStateAndDrivesTheService() {
        play(Radios.capital(host.api));
        // The status text is awaited because the stream opens asynchronously.
        host.idleUntil("playing", () -> Ui.text(panel, R.id.playerStatus).equals("Tocando"));
        assertEquals("Rádio Capital FM", Ui.text(panel, R.id.playerRadioNome));
        // The details line comes from Radio.getDetalhes, and the rating is printed with a decimal
        // comma.
        assertEquals("98,5 FM - Olinda", Ui.text(panel, R.id.playerRadioDetalhes));
        assertEquals("4,1", Ui.text(panel, R.id.playerRadioNota));
        // While playing, the main button shows the pause icon.
        assertEquals(R.drawable.ic_ar_pause, Ui.image(button(R.id.playerButton)));

        button(R.id.playerButton).performClick();
        host.idleUntil("paused", () -> Ui.text(panel, R.id.playerStatus).equals("Parado"));
        // The button drives the service itself, so the service's status is checked as well as the
        // text.
        assertEquals(PlaybackStatus.PAUSED, service.getStatus());
        assertEquals(R.drawable.ic_ar_play, Ui.image(button(R.id.playerButton)));

        button(R.id.playerButton).performClick();
        host.idleUntil("playing again", () -> service.isPlaying() && Ui.text(panel, R.id.playerStatus).equals("Tocando"));

        button(R.id.playerShare).performClick();
        // The share goes through a chooser, so the text is read from the wrapped EXTRA_INTENT.
        Intent share = Ui.nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Ouvindo Rádio Capital FM pelo Ache Rádios. https://radios.example/capital-fm/",
                share.getStringExtra(Intent.EXTRA_TEXT));

        panel.findViewById(R.id.abrir_radio).performClick();
        Intent radio = Ui.nextActivity();
        assertEquals(RadioActivity.class.getName(), radio.getComponent().getClassName());
        // The radio screen receives a Radio equal, by codigo, to the one playing.
        assertEquals(Radios.capital(host.api), radio.getParcelableExtra("radio"));
    }

    @Test
    public void favouriteButtonAddsAndRemoves() {
        play(Radios.maracatu(host.api));
        assertEquals(R.drawable.ic_favorite_border_black_48dp, Ui.image(button(R.id.playerFavorita)));
        button(R.id.playerFavorita).performClick();
        // The stored favourites are read back, and the new entry matches the playing radio by
        // codigo.
        assertEquals(Radios.maracatu(host.api), Favoritas.favoritas(RuntimeEnvironment.getApplication()).get(0));
        assertEquals(R.drawable.ic_favorite_black_48dp, Ui.image(button(R.id.playerFavorita)));
        assertEquals(controller.get().getString(R.string.favorita_salva), ShadowToast.getTextOfLatestToast());

        // back from another screen, the button still knows the radio is a favourite
        controller.pause().resume();
        // A second tap removes the radio and leaves the stored list empty.
        button(R.id.playerFavorita).performClick();
        assertTrue(Favoritas.favoritas(RuntimeEnvironment.getApplication()).isEmpty());
        assertEquals(controller.get().getString(R.string.favorita_removida), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void zeroRatingHidesTheRatingAndARatedRadioPlayedNextShowsIt() {
        play(Radios.maracatu(host.api));
        // A rating of 0 hides both the number and its icon.
        assertEquals(View.GONE, panel.findViewById(R.id.playerRadioNota).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.playerRadioNotaIcone).getVisibility());

        // its screen opens, where the panel binds, and another radio is tapped
        host.launch(RadioActivity.class, new Intent().putExtra("radio", Radios.maracatu(host.api)));
        // Starting the service again with another radio switches the stream, and the panel has to
        // follow without being resumed.
        controller.get().startService(new Intent(controller.get(), RadioService.class).putExtra("radio", Radios.capital(host.api)));
        host.runStartedServices();
        host.idleUntil("the rated radio playing", () -> service.isPlaying()
                && shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle().toString().equals("Rádio Capital FM"));
        assertEquals("Rádio Capital FM", Ui.text(panel, R.id.playerRadioNome));
        assertEquals("4,1", Ui.text(panel, R.id.playerRadioNota));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.playerRadioNota).getVisibility());
        // A rated radio brings the rating back into view, so the hiding must be undone when the
        // next radio is shown.
        assertEquals(View.VISIBLE, panel.findViewById(R.id.playerRadioNotaIcone).getVisibility());
    }

    @Test
    public void statusOnResumeAndEvents() {
        play(Radios.capital(host.api));
        host.idleUntil("playing", () -> service.isPlaying());
        // A posted LOADING status disables the button and shows the loading text at once, without
        // asking the service.
        EventBus.getDefault().post(PlaybackStatus.LOADING);
        assertFalse(button(R.id.playerButton).isEnabled());
        assertEquals("Carregando…", Ui.text(panel, R.id.playerStatus));
        // resuming polls the service, which still plays
        controller.pause().resume();
        // The poll on resume replaces the posted LOADING with the service's own state.
        assertTrue(button(R.id.playerButton).isEnabled());
        assertEquals("Tocando", Ui.text(panel, R.id.playerStatus));
        assertEquals(R.drawable.ic_ar_pause, Ui.image(button(R.id.playerButton)));
    }

    @Test
    public void aStreamThatCannotBeOpenedEndsInError() {
        // Its stream URL points at a path on the test API that cannot be opened; it has a rating
        // of 0 and a logo of "null".
        Radio quebrada = new Radio(99, "Rádio Muda", "1", "FM", "null", "", "", "", host.api.base() + "/stream/nenhuma",
                "", "muda", 0f, 0, "Recife", "");
        // not resumed meanwhile: resuming shows the status polled, still loading, over the error
        start(quebrada);
        // ERROR is detected among the events PlaybackEvents recorded, not in the panel text.
        host.idleUntil("the error", () -> events.seen.contains(PlaybackStatus.ERROR));
        // After the error the button is enabled again and shows the play icon.
        assertTrue(button(R.id.playerButton).isEnabled());
        assertEquals(R.drawable.ic_ar_play, Ui.image(button(R.id.playerButton)));
    }
}
