/*
 * Checks the comment form for one radio. On each submit the form checks the rating, then the name,
 * email and text, and stops at the first gap. Only a complete form is posted, after which the
 * activity finishes with a success toast. The posted comment is then read back through
 * RadioActivity's list. A second test checks that the radio and a preset rating survive recreation
 * of the activity.
 */
package net.alnotec.acheradios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RatingBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.host.Host;

@RunWith(RobolectricTestRunner.class)
public class ComentarActivityTest {

    @Rule
    public final Host host = new Host();

    @Test
    public void flagsEachEmptyFieldInOrderThenPostsAndTheCommentShows() {
        final ComentarActivity activity = host.launch(ComentarActivity.class,
                new Intent().putExtra("radio", Radios.frevo(host.api))).get();
        EditText nome = activity.findViewById(R.id.comentar_nome);
        EditText email = activity.findViewById(R.id.comentar_email);
        EditText texto = activity.findViewById(R.id.comentar_texto);
        // The text hint names the radio passed in the "radio" extra.
        assertEquals("O que você acha da Rádio Frevo FM?", texto.getHint().toString());

        activity.findViewById(R.id.comentar_enviar).performClick();
        // A zero rating is reported by a toast, not by a field error, so the name field stays
        // unmarked.
        assertEquals(activity.getString(R.string.validacao_nota), ShadowToast.getTextOfLatestToast());
        assertNull(nome.getError());

        ((RatingBar) activity.findViewById(R.id.comentar_nota)).setRating(4);
        activity.findViewById(R.id.comentar_enviar).performClick();
        // Each later click flags only the first empty field, in the order name, email, text.
        assertEquals(activity.getString(R.string.validacao_nome), nome.getError().toString());

        nome.setText("Rita");
        activity.findViewById(R.id.comentar_enviar).performClick();
        assertEquals(activity.getString(R.string.validacao_email), email.getError().toString());

        email.setText("rita@mail.example");
        activity.findViewById(R.id.comentar_enviar).performClick();
        assertEquals(activity.getString(R.string.validacao_texto), texto.getError().toString());
        // While any field is empty nothing is posted, and the activity stays open.
        assertFalse(activity.isFinishing());

        texto.setText("Adoro o frevo das sextas.");
        activity.findViewById(R.id.comentar_enviar).performClick();
        // Finishing is the sign that the post succeeded; it follows the API's answer, hence the
        // wait.
        host.idleUntil("the post", () -> activity.isFinishing());
        assertEquals(activity.getString(R.string.comentar_sucesso), ShadowToast.getTextOfLatestToast());

        // A new RadioActivity loads the radio's comments, and the new comment is expected in the
        // first row.
        RadioActivity radio = host.launch(RadioActivity.class, new Intent().putExtra("radio", Radios.frevo(host.api))).get();
        final RecyclerView comentarios = radio.findViewById(R.id.recycler_view);
        host.idleUntil("the comments", () -> Ui.count(comentarios) > 0);
        assertEquals("Rita", Ui.text(Ui.row(comentarios, 0), R.id.item_opiniao_nome));
        assertEquals("Adoro o frevo das sextas.", Ui.text(Ui.row(comentarios, 0), R.id.item_opiniao_texto));
        assertEquals(4f, ((RatingBar) Ui.row(comentarios, 0).findViewById(R.id.item_opiniao_nota)).getRating(), 0f);
        // RadioActivity lists at most five comments.
        assertTrue(Ui.count(comentarios) <= 5);
    }

    @Test
    public void theRadioAndRatingOutliveARecreation() {
        ComentarActivity activity = host.launch(ComentarActivity.class,
                new Intent().putExtra("radio", Radios.frevo(host.api)).putExtra("radio_nota", 3f)).recreate().get();
        assertEquals("O que você acha da Rádio Frevo FM?", ((EditText) activity.findViewById(R.id.comentar_texto)).getHint().toString());
        assertEquals(3f, ((RatingBar) activity.findViewById(R.id.comentar_nota)).getRating(), 0f);
    }
}
