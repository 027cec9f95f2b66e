/*
 * Drives the search screen against the host rule's test API. It covers paging of results,
 * replacing them when a new query is submitted, the nothing-found message, and recovery after a
 * failed request. Each test launches BuscaActivity with a query extra, then waits on the list or
 * the panels through host.idleUntil, because results arrive asynchronously.
 */
package net.alnotec.acheradios;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Host;

@RunWith(RobolectricTestRunner.class)
public class BuscaActivityTest {

    @Rule
    public final Host host = new Host();

    /**
     * Builds the same intent the home screen sends, with the query under the "query" key.
     */
    private BuscaActivity busca(String query) {
        return host.launch(BuscaActivity.class, new Intent().putExtra("query", query)).get();
    }

    @Test
    public void findsRadiosLoadsMoreOnScrollAndANewQueryReplacesThem() {
        BuscaActivity activity = busca("fm");
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The first page holds 10 rows. Reaching row 9, the last one, is expected to request the
        // next page; 13 rows then means a second page of 3.
        host.idleUntil("the first page", () -> Ui.count(list) == 10);
        Ui.row(list, 9);
        host.idleUntil("the second page", () -> Ui.count(list) == 13);
        assertEquals("Rádio Manguebeat FM", Ui.text(Ui.row(list, 12), R.id.item_radio_nome));
        // the end of the list asks for a page that comes back empty
        final View carregando = activity.findViewById(R.id.loadingPanel);
        // The loading panel is still up because a further, empty page was asked for; it must reach
        // GONE once that page arrives.
        assertEquals(View.VISIBLE, carregando.getVisibility());
        host.idleUntil("the empty last page", () -> carregando.getVisibility() == View.GONE);

        Ui.search(activity, "frevo");
        // scrolled before the answer: the emptied list binds no row of the old one
        list.scrollBy(0, -400);
        // Exactly one row for the new query shows that the old 13 rows were dropped, not appended
        // to.
        host.idleUntil("the new results", () -> Ui.count(list) == 1);
        assertEquals("Rádio Frevo FM", Ui.text(Ui.row(list, 0), R.id.item_radio_nome));

        Ui.search(activity, "rádio");
        // The next query starts again from its first page, 10 rows and then 15 after scrolling, so
        // paging is reset with each new query.
        host.idleUntil("the first page of the next query", () -> Ui.count(list) == 10);
        Ui.row(list, 9);
        host.idleUntil("its second page", () -> Ui.count(list) == 15);
    }

    @Test
    public void noMatchShowsNothingFoundWithoutRetry() {
        BuscaActivity activity = busca("xyz");
        final View erro = activity.findViewById(R.id.erro);
        host.idleUntil("the empty result", () -> erro.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.busca_vazia), Ui.text(erro, R.id.erro_carregamento));
        // An empty result shows the nothing-found text with the retry button hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.erro_carregamento_tentar).getVisibility());
    }

    @Test
    public void failedRequestAfterNothingFoundShowsTheErrorAndRetryRunsTheQueryAgain() throws Exception {
        BuscaActivity activity = busca("xyz");
        final View erro = activity.findViewById(R.id.erro);
        host.idleUntil("the empty result", () -> erro.getVisibility() == View.VISIBLE);

        // With the test API stopped, the next query fails at the network level.
        host.api.stop();
        Ui.search(activity, "fm");
        host.idleUntil("the load error", () -> Ui.text(erro, R.id.erro_carregamento).equals(activity.getString(R.string.erro_carregamento)));
        assertEquals(View.GONE, activity.findViewById(R.id.loadingPanel).getVisibility());
        View tentar = activity.findViewById(R.id.erro_carregamento_tentar);
        assertEquals(View.VISIBLE, tentar.getVisibility());

        host.api.start();
        tentar.performClick();
        // Retry hides the error and shows the loading panel at once, before any answer arrives, so
        // these checks need no wait.
        assertEquals(View.GONE, erro.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingPanel).getVisibility());
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        host.idleUntil("the results", () -> Ui.count(list) == 10);
    }
}
