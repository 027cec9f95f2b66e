/*
 * Drives RadioActivity under Robolectric with radios built by Radios against the host's API
 * server. The tests check the fields it shows, the views it hides when data is missing, the logo
 * placeholder, and the intents and requests its controls send. Each test launches the activity
 * through radio(...) and idles the host until the asynchronous loads (comments, layout, the
 * report's answer) settle before asserting. Started activities are taken off the application's
 * queue with Ui.nextActivity, so each call consumes the next intent in the order they were
 * started.
 */
package net.alnotec.acheradios;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;

import com.android.volley.toolbox.NetworkImageView;

import net.alnotec.acheradios.model.Radio;
import net.alnotec.acheradios.util.Favoritas;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import stubs.host.Host;

@RunWith(RobolectricTestRunner.class)
public class RadioActivityTest {

    @Rule
    public final Host host = new Host();

    /**
     * Launches the activity with the radio parcelled as the "radio" extra and returns the created
     * instance.
     */
    private RadioActivity radio(Radio radio) {
        return host.launch(RadioActivity.class, new Intent().putExtra("radio", radio)).get();
    }

    @Test
    public void showsTheRadioWithFiveCommentsAndOpensTheCommentScreens() {
        RadioActivity activity = radio(Radios.capital(host.api));
        View tela = activity.getWindow().getDecorView();
        assertEquals("Rádio Capital FM", Ui.text(tela, R.id.radio_nome));
        // The details line joins frequency, band and city: "98,5" + " " + "FM" + " - " + "Olinda".
        assertEquals("98,5 FM - Olinda", Ui.text(tela, R.id.radio_detalhes));
        assertEquals("Notícias, Esportes", Ui.text(tela, R.id.radio_categorias));
        // The rating bar may round the 4.1 rating to its step, so a 0.05 tolerance is allowed.
        assertEquals(4.1f, ((RatingBar) activity.findViewById(R.id.radio_nota)).getRating(), 0.05f);
        // The total comes from the radio's comment count (17), not from the rows loaded below.
        assertEquals("17 comentários", Ui.text(tela, R.id.radio_comentatios_total));
        assertEquals("(81) 99000-0001", Ui.text(tela, R.id.whatsapp_conteudo));
        // Opening a radio records it as recent; the list must hold only this radio, compared by
        // equality with a freshly built copy.
        assertEquals(Collections.singletonList(Radios.capital(host.api)), Favoritas.recentes(activity));

        final RecyclerView comentarios = activity.findViewById(R.id.recycler_view);
        // Comments come from the server after launch, so wait until the adapter holds five rows
        // even though the total reads 17.
        host.idleUntil("the comments", () -> Ui.count(comentarios) == 5);
        assertEquals(View.GONE, activity.findViewById(R.id.comentarios_carregando).getVisibility());

        activity.findViewById(R.id.comentarios_todos).performClick();
        Intent todos = Ui.nextActivity();
        assertEquals(ComentariosActivity.class.getName(), todos.getComponent().getClassName());
        assertEquals(1, ((Radio) todos.getParcelableExtra("radio")).getCodigo());

        ((RatingBar) activity.findViewById(R.id.comentar_nota)).setRating(4);
        // Setting the comment rating bar above is what starts ComentarActivity, with the chosen
        // rating as the "radio_nota" float extra.
        Intent comentar = Ui.nextActivity();
        assertEquals(ComentarActivity.class.getName(), comentar.getComponent().getClassName());
        assertEquals(4f, comentar.getFloatExtra("radio_nota", 0), 0f);
    }

    @Test
    public void hidesEmptyContactsTheUnratedTotalAndAFewComments() {
        RadioActivity activity = radio(Radios.litoral(host.api));
        // The litoral radio has an empty site, address, phone and WhatsApp, no rating and no
        // comments, so each of these views must be GONE; the resource entry name labels a failing
        // one.
        for (int id : new int[]{R.id.site_titulo, R.id.site_conteudo, R.id.endereco_titulo, R.id.telefone_conteudo,
                R.id.whatsapp_titulo, R.id.radio_nota, R.id.radio_comentatios_total, R.id.recycler_view, R.id.comentarios_todos}) {
            assertEquals(activity.getResources().getResourceEntryName(id), View.GONE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void aRadioWithoutLogoKeepsThePlaceholder() {
        NetworkImageView logo = radio(Radios.maracatu(host.api)).findViewById(R.id.radio_logo);
        // The placeholder only appears once the view is laid out, so wait until the logo holds any
        // drawable.
        host.idleUntil("the layout", () -> logo.getDrawable() != null);
        assertEquals(R.drawable.radio_logo_placeholder, Ui.image(logo));
    }

    @Test
    public void reportsAProblemAndSearches() {
        RadioActivity activity = radio(Radios.frevo(host.api));
        Ui.select(activity, R.id.action_notify);
        host.idleUntil("the report's answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.notificacao_enviada), ShadowToast.getTextOfLatestToast());
        // The server records each report by the radio's slug; its newest entry must be this
        // radio's.
        assertEquals("frevo-fm", host.api.problemas().get(host.api.problemas().size() - 1));

        // Submits the query through the action bar's SearchView, as a user pressing search would.
        Ui.search(activity, "sertão");
        Intent busca = Ui.nextActivity();
        assertEquals(BuscaActivity.class.getName(), busca.getComponent().getClassName());
        assertEquals("sertão", busca.getStringExtra("query"));
    }
}
