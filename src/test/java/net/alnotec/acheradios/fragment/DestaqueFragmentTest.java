/*
 * Tests DestaqueFragment, the page HomeActivity shows when launched without a position, which
 * lists featured radios from the server in a RecyclerView. Each test launches a new HomeActivity
 * and waits for six radios. It then checks their names in any order, that a tap starts playback
 * and RadioActivity with the same radio, that a recycled row drops a loaded logo for the
 * placeholder, and the error panel with its retry.
 */
package net.alnotec.acheradios.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;

import net.alnotec.acheradios.HomeActivity;
import net.alnotec.acheradios.R;
import net.alnotec.acheradios.RadioActivity;
import net.alnotec.acheradios.Ui;
import net.alnotec.acheradios.model.Radio;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import stubs.host.Host;

@RunWith(RobolectricTestRunner.class)
public class DestaqueFragmentTest {

    @Rule
    public final Host host = new Host();

    /**
     * Launches a new HomeActivity on each call and returns the featured fragment's view.
     */
    private View destaques() {
        return Ui.fragment(host.launch(HomeActivity.class, new Intent()).get(), DestaqueFragment.class).getView();
    }

    @Test
    public void listsTheFeaturedRadiosAndATapPlaysAndOpensOne() {
        final RecyclerView list = destaques().findViewById(R.id.recycler_view);
        host.idleUntil("the featured radios", () -> Ui.count(list) == 6);
        // A set, because the order of the featured radios is not asserted.
        Set<String> nomes = new HashSet<>();
        for (int i = 0; i < 6; i++) {
            nomes.add(Ui.text(Ui.row(list, i), R.id.item_radio_nome));
        }
        assertEquals(new HashSet<>(Arrays.asList("Rádio Capital FM", "Rádio Frevo FM", "Rádio Maracatu FM",
                "Rádio Litoral FM", "Rádio Agreste FM", "Rádio Sertão FM")), nomes);

        // The order is not fixed, so the name is read from the row before tapping it and compared
        // with the radio played.
        View row = Ui.row(list, 2);
        String nome = Ui.text(row, R.id.item_radio_nome);
        row.performClick();
        Radio tocada = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getParcelableExtra("radio");
        assertEquals(nome, tocada.getNome());
        Intent radioActivity = Ui.nextActivity();
        assertEquals(RadioActivity.class.getName(), radioActivity.getComponent().getClassName());
        assertEquals(tocada, radioActivity.getParcelableExtra("radio"));
    }

    @Test
    public void aRowRecycledForARadioWithoutLogoShowsThePlaceholder() {
        final RecyclerView list = destaques().findViewById(R.id.recycler_view);
        host.idleUntil("the featured radios", () -> Ui.count(list) == 6);
        // Positions are found by name because the order varies; both stay -1 if a name is missing.
        int capital = -1;
        int maracatu = -1;
        for (int i = 0; i < 6; i++) {
            String nome = Ui.text(Ui.row(list, i), R.id.item_radio_nome);
            if (nome.equals("Rádio Capital FM")) capital = i;
            if (nome.equals("Rádio Maracatu FM")) maracatu = i;
        }
        // The holder is kept apart from the list, so only the test binds it again, as a recycled
        // row is.
        RecyclerView.ViewHolder holder = Ui.rowHolder(list, capital);
        final NetworkImageView logo = holder.itemView.findViewById(R.id.item_radio_logo);
        host.idleUntil("Capital's logo", () -> Ui.loaded(logo, R.drawable.radio_logo_placeholder));

        // Rebinding the holder to maracatu's position must replace capital's loaded bitmap with
        // the placeholder.
        list.getAdapter().bindViewHolder(holder, maracatu);
        assertEquals(R.drawable.radio_logo_placeholder, Ui.image(logo));
    }

    @Test
    public void failedRequestShowsTheErrorPanelAndRetryLoadsAgain() throws Exception {
        // The server stops before launch, so the first request fails.
        host.api.stop();
        final View view = destaques();
        final View erro = view.findViewById(R.id.erro);
        host.idleUntil("the error panel", () -> erro.getVisibility() == View.VISIBLE);
        // Once the error panel shows, the loading panel must be hidden.
        assertEquals(View.GONE, view.findViewById(R.id.loadingPanel).getVisibility());

        host.api.start();
        view.findViewById(R.id.erro_carregamento_tentar).performClick();
        // Retry hides the error panel synchronously, before the new request answers.
        assertEquals(View.GONE, erro.getVisibility());
        final RecyclerView list = view.findViewById(R.id.recycler_view);
        host.idleUntil("the featured radios", () -> Ui.count(list) == 6);
    }
}
