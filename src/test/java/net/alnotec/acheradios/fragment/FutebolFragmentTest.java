/*
 * Tests FutebolFragment, the page HomeActivity shows at position 5, which lists football matches
 * from the server in a RecyclerView. The list mixes date header rows (view type 0) with match rows
 * and loads further pages when it is scrolled to its last row. The tests check the first page's
 * grouping, that later pages add each match once, that a recycled row falls back to the generic
 * crest, and the extras a tap sends to PartidaActivity. They also check the error panel and retry
 * on both the first page and a later one.
 */
package net.alnotec.acheradios.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;

import net.alnotec.acheradios.HomeActivity;
import net.alnotec.acheradios.PartidaActivity;
import net.alnotec.acheradios.R;
import net.alnotec.acheradios.Ui;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import stubs.host.Host;

@RunWith(RobolectricTestRunner.class)
public class FutebolFragmentTest {

    @Rule
    public final Host host = new Host();

    /**
     * Position 5 opens the football page.
     */
    private View futebol() {
        return Ui.fragment(host.launch(HomeActivity.class, new Intent().putExtra("position", 5)).get(), FutebolFragment.class).getView();
    }

    @Test
    public void groupsTheMatchesUnderDatesAndLoadsEachMatchOnceOnScroll() {
        final RecyclerView list = futebol().findViewById(R.id.recycler_view);
        host.idleUntil("the first page", () -> Ui.count(list) > 0);
        // ten matches over three days
        assertEquals(13, Ui.count(list));
        assertEquals("2027-03-06 (sábado)", Ui.text(Ui.row(list, 0), R.id.txt));
        assertEquals("Sport", Ui.text(Ui.row(list, 1), R.id.item_partida_mandante));
        assertEquals("16:00", Ui.text(Ui.row(list, 1), R.id.item_partida_horario));
        assertEquals("2027-03-07 (domingo)", Ui.text(Ui.row(list, 4), R.id.txt));

        // Laying out row 12, the last one, scrolls the list to its end, which requests the next
        // page.
        Ui.row(list, 12);
        host.idleUntil("the second page", () -> Ui.count(list) > 13);
        List<String> partidas = partidas(list);
        // Index 13 is the 14th match, so later pages add four matches to the first page's ten.
        assertEquals("2027-03-10 (quarta-feira) 21:45 Central x Náutico", partidas.get(13));
    }

    /**
     * Each match of the list under its date; fails unless all 14 are there, once each.
     */
    private List<String> partidas(RecyclerView list) {
        // Matches as "date time home x away", each prefixed with the latest header seen above it.
        List<String> partidas = new ArrayList<>();
        List<String> datas = new ArrayList<>();
        for (int i = 0; i < Ui.count(list); i++) {
            View row = Ui.row(list, i);
            // A header row only updates the current date; a match row before any header would fail
            // on datas.get(-1).
            if (list.getAdapter().getItemViewType(i) == 0) {
                datas.add(Ui.text(row, R.id.txt));
            } else {
                partidas.add(datas.get(datas.size() - 1) + " " + Ui.text(row, R.id.item_partida_horario) + " "
                        + Ui.text(row, R.id.item_partida_mandante) + " x " + Ui.text(row, R.id.item_partida_visitante));
            }
        }
        assertEquals(14, partidas.size());
        // A set of the same size means no match was listed twice, which a page loaded twice would
        // cause.
        assertEquals(14, new HashSet<>(partidas).size());
        return partidas;
    }

    @Test
    public void aRowRecycledForATeamWithoutCrestShowsTheGenericCrest() {
        final RecyclerView list = futebol().findViewById(R.id.recycler_view);
        host.idleUntil("the matches", () -> Ui.count(list) > 0);
        // Row 1 is the first match; wait until its visitor's crest has loaded as a real bitmap.
        RecyclerView.ViewHolder holder = Ui.rowHolder(list, 1);
        final NetworkImageView escudo = holder.itemView.findViewById(R.id.item_partida_visitante_escudo);
        host.idleUntil("Náutico's crest", () -> Ui.loaded(escudo, R.drawable.escudo));

        // Rebinding to position 5, a visitor without a crest, must show the generic crest instead
        // of keeping the previous bitmap.
        list.getAdapter().bindViewHolder(holder, 5);
        assertEquals("Vitória", Ui.text(holder.itemView, R.id.item_partida_visitante));
        assertEquals(R.drawable.escudo, Ui.image(escudo));
    }

    @Test
    public void aTapOpensTheMatch() {
        final RecyclerView list = futebol().findViewById(R.id.recycler_view);
        host.idleUntil("the matches", () -> Ui.count(list) > 0);
        Ui.row(list, 1).performClick();
        Intent partida = Ui.nextActivity();
        assertEquals(PartidaActivity.class.getName(), partida.getComponent().getClassName());
        assertEquals("Sport", partida.getStringExtra("mandante"));
        assertEquals("Náutico", partida.getStringExtra("visitante"));
        assertEquals("Campeonato Pernambucano", partida.getStringExtra("torneio"));
        // The date extra is day/month/year followed by the time, unlike the year-first header.
        assertEquals("06/03/2027 às 16:00", partida.getStringExtra("data"));
        // The radio ids travel as JSON array text.
        assertEquals("[1,9,11]", partida.getStringExtra("ids_radios"));
        assertEquals(host.api.base() + "/media/escudo.png", partida.getStringExtra("mandante_escudo"));
    }

    @Test
    public void failedRequestShowsTheErrorPanelAndRetryLoadsAgain() throws Exception {
        // The server stops before launch, so the first page fails.
        host.api.stop();
        View view = futebol();
        final View erro = view.findViewById(R.id.erro);
        host.idleUntil("the error panel", () -> erro.getVisibility() == View.VISIBLE);
        host.api.start();
        view.findViewById(R.id.erro_carregamento_tentar).performClick();
        final RecyclerView list = view.findViewById(R.id.recycler_view);
        // After retry, the whole first page of 13 rows must load.
        host.idleUntil("the matches", () -> Ui.count(list) == 13);
        assertEquals(View.GONE, erro.getVisibility());

        // a later page fails too: its retry goes on from the matches shown
        host.api.stop();
        // With the server stopped, scrolling to the last row requests the next page, which fails
        // and shows the error panel.
        Ui.row(list, 12);
        host.idleUntil("the error panel", () -> erro.getVisibility() == View.VISIBLE);
        host.api.start();
        view.findViewById(R.id.erro_carregamento_tentar).performClick();
        host.idleUntil("the second page", () -> Ui.count(list) > 13);
        // The retried page must continue after the rows already shown; partidas fails on any
        // missing or repeated match.
        partidas(list);
    }
}
