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

    private BuscaActivity busca(String query) {
        return host.launch(BuscaActivity.class, new Intent().putExtra("query", query)).get();
    }

    @Test
    public void findsRadiosLoadsMoreOnScrollAndANewQueryReplacesThem() {
        BuscaActivity activity = busca("fm");
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        host.idleUntil("the first page", () -> Ui.count(list) == 10);
        Ui.row(list, 9);
        host.idleUntil("the second page", () -> Ui.count(list) == 13);
        assertEquals("Rádio Manguebeat FM", Ui.text(Ui.row(list, 12), R.id.item_radio_nome));

        Ui.search(activity, "frevo");
        host.idleUntil("the new results", () -> Ui.count(list) == 1);
        assertEquals("Rádio Frevo FM", Ui.text(Ui.row(list, 0), R.id.item_radio_nome));
    }

    @Test
    public void noMatchShowsNothingFoundWithoutRetry() {
        BuscaActivity activity = busca("xyz");
        final View erro = activity.findViewById(R.id.erro);
        host.idleUntil("the empty result", () -> erro.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.busca_vazia), Ui.text(erro, R.id.erro_carregamento));
        assertEquals(View.GONE, activity.findViewById(R.id.erro_carregamento_tentar).getVisibility());
    }

    @Test
    public void failedRequestShowsTheErrorPanel() {
        host.api.stop();
        BuscaActivity activity = busca("fm");
        final View erro = activity.findViewById(R.id.erro);
        host.idleUntil("the error panel", () -> erro.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.erro_carregamento), Ui.text(erro, R.id.erro_carregamento));
        assertEquals(View.GONE, activity.findViewById(R.id.loadingPanel).getVisibility());
    }
}
