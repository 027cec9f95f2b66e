/*
 * Tests FavoritasFragment, the page HomeActivity shows at position 1, which lists the radios held
 * by the Favoritas store. Favourites are saved straight into the store, either before launch or
 * between a pause and a resume. The tests check newest-first order, clearing through the
 * confirmation dialog, the empty-state message, and that resuming shows whatever the store holds
 * at that moment.
 */
package net.alnotec.acheradios.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import net.alnotec.acheradios.BuscaActivity;
import net.alnotec.acheradios.HomeActivity;
import net.alnotec.acheradios.R;
import net.alnotec.acheradios.Radios;
import net.alnotec.acheradios.Ui;
import net.alnotec.acheradios.util.Favoritas;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.host.Host;

@RunWith(RobolectricTestRunner.class)
public class FavoritasFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final Host host = new Host();

    /**
     * Position 1 opens the favourites page; the controller is returned so a test can pause and
     * resume.
     */
    private ActivityController<HomeActivity> favoritas() {
        return host.launch(HomeActivity.class, new Intent().putExtra("position", 1));
    }

    @Test
    public void listsTheStoredFavouritesAndClearsThemAfterConfirmation() {
        Favoritas.salvarFavorita(app, Radios.capital(host.api));
        // Frevo is saved after capital and the test expects it in row 0, so the newest comes
        // first.
        Favoritas.salvarFavorita(app, Radios.frevo(host.api));
        HomeActivity home = favoritas().get();
        View view = Ui.fragment(home, FavoritasFragment.class).getView();
        RecyclerView list = view.findViewById(R.id.recycler_view);
        assertEquals(2, Ui.count(list));
        assertEquals("Rádio Frevo FM", Ui.text(Ui.row(list, 0), R.id.item_radio_nome));
        assertEquals(View.GONE, view.findViewById(R.id.sem_favoritas).getVisibility());

        // Clear only asks; nothing is removed until the dialog's positive button is pressed.
        Ui.select(home, R.id.action_clear);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.action_clear_favoritas_confirm), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idle the main looper so that anything the button click queued has run before the store
        // and list are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Favoritas.favoritas(app).isEmpty());
        assertEquals(0, Ui.count(list));
        assertEquals(View.VISIBLE, view.findViewById(R.id.sem_favoritas).getVisibility());
    }

    @Test
    public void withNoFavouritesShowsTheMessageAndOnResumeShowsWhatTheStoreHolds() {
        ActivityController<HomeActivity> controller = favoritas();
        View view = Ui.fragment(controller.get(), FavoritasFragment.class).getView();
        // Nothing was saved in this test, so the empty message shows.
        assertEquals(View.VISIBLE, view.findViewById(R.id.sem_favoritas).getVisibility());

        Favoritas.salvarFavorita(app, Radios.capital(host.api));
        // The favourite is saved after launch; only the pause and resume make the page show it.
        controller.pause().resume();
        RecyclerView list = view.findViewById(R.id.recycler_view);
        assertEquals("Rádio Capital FM", Ui.text(Ui.row(list, 0), R.id.item_radio_nome));
        assertEquals(View.GONE, view.findViewById(R.id.sem_favoritas).getVisibility());

        // the last favourite removed elsewhere, as the player's heart does
        Favoritas.removerFavorita(app, Radios.capital(host.api));
        // The removal happens outside the fragment, so the next resume must empty the list and
        // bring the message back.
        controller.pause().resume();
        assertEquals(0, Ui.count(list));
        assertEquals(View.VISIBLE, view.findViewById(R.id.sem_favoritas).getVisibility());
    }

    @Test
    public void searchOpensBuscaActivity() {
        // Search from the favourites page opens BuscaActivity with the query.
        Ui.search(favoritas().get(), "capital");
        Intent busca = Ui.nextActivity();
        assertEquals(BuscaActivity.class.getName(), busca.getComponent().getClassName());
        assertEquals("capital", busca.getStringExtra("query"));
    }
}
