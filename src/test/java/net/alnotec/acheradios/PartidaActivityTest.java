/*
 * Checks the match screen built from the extras the football list sends. It covers the team names,
 * the tournament, the preformatted time text, and both crests. It also covers the radios listed
 * from the bracketed id list, and a tap on one that both plays the radio and opens its page. The
 * share and search menu actions are checked as well.
 */
package net.alnotec.acheradios;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;

import net.alnotec.acheradios.model.Radio;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.host.Host;

@RunWith(RobolectricTestRunner.class)
public class PartidaActivityTest {

    @Rule
    public final Host host = new Host();

    /** The extras FutebolFragment sends for Sport x Náutico. */
    private PartidaActivity partida() {
        // visitante_escudo is the literal text "null", standing for a missing crest, and
        // ids_radios lists three station codes.
        return host.launch(PartidaActivity.class, new Intent()
                .putExtra("mandante", "Sport").putExtra("mandante_escudo", host.api.base() + "/media/escudo.png")
                .putExtra("visitante", "Náutico").putExtra("visitante_escudo", "null")
                .putExtra("torneio", "Campeonato Pernambucano").putExtra("data", "06/03/2027 às 16:00")
                .putExtra("ids_radios", "[1,9,11]")).get();
    }

    @Test
    public void showsTheMatchAndItsRadiosAndATapPlaysOne() {
        PartidaActivity activity = partida();
        assertEquals("Sport", Ui.text(activity.getWindow().getDecorView(), R.id.mandante));
        assertEquals("Náutico", Ui.text(activity.getWindow().getDecorView(), R.id.visitante));
        assertEquals("Campeonato Pernambucano", Ui.text(activity.getWindow().getDecorView(), R.id.torneio));
        assertEquals("06/03/2027 às 16:00", Ui.text(activity.getWindow().getDecorView(), R.id.horario));
        final NetworkImageView mandante = activity.findViewById(R.id.mandanteEscudo);
        // The home crest comes over the network, so the test waits for it; the visitor's crest has
        // no URL to fetch, so it is checked without waiting.
        host.idleUntil("the crest", () -> Ui.loaded(mandante, R.drawable.escudo));
        assertEquals(R.drawable.escudo, Ui.image((NetworkImageView) activity.findViewById(R.id.visitanteEscudo)));

        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        // One row for each id in the list, in the same order.
        host.idleUntil("the match's radios", () -> Ui.count(list) == 3);
        assertEquals("Rádio Capital FM", Ui.text(Ui.row(list, 0), R.id.item_radio_nome));
        assertEquals("Rádio Esporte FM", Ui.text(Ui.row(list, 1), R.id.item_radio_nome));
        assertEquals("Rádio Jornal FM", Ui.text(Ui.row(list, 2), R.id.item_radio_nome));

        // Tapping the second row starts RadioService with that radio, code 9. It also opens
        // RadioActivity with an equal Radio, equal by codigo.
        Ui.row(list, 1).performClick();
        Radio tocada = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getParcelableExtra("radio");
        assertEquals(9, tocada.getCodigo());
        Intent radio = Ui.nextActivity();
        assertEquals(RadioActivity.class.getName(), radio.getComponent().getClassName());
        assertEquals(tocada, radio.getParcelableExtra("radio"));
    }

    @Test
    public void sharesTheMatchAndSearches() {
        PartidaActivity activity = partida();
        Ui.select(activity, R.id.action_share);
        // The share goes through a chooser, so the text is read from the intent wrapped in
        // EXTRA_INTENT.
        Intent share = Ui.nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Ouvindo Sport x Náutico pelo Ache Rádios. https://radios.example/", share.getStringExtra(Intent.EXTRA_TEXT));

        Ui.search(activity, "esporte");
        assertEquals("esporte", Ui.nextActivity().getStringExtra("query"));
    }
}
