/*
 * Checks a radio's full comment list. The title is the radio's name, the first page holds 10
 * comments, and reaching the last row loads the remaining 2. Of the 17 comments, the first 5 are
 * left to RadioActivity: 17 − 5 = 12 = 10 + 2.
 */
package net.alnotec.acheradios;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Host;

@RunWith(RobolectricTestRunner.class)
public class ComentariosActivityTest {

    @Rule
    public final Host host = new Host();

    @Test
    public void listsTheCommentsAfterTheFirstFiveAndMoreOnScroll() {
        ComentariosActivity activity = host.launch(ComentariosActivity.class,
                new Intent().putExtra("radio", Radios.capital(host.api))).get();
        assertEquals("Rádio Capital FM", activity.getTitle().toString());
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        host.idleUntil("the first page", () -> Ui.count(list) == 10);
        Ui.row(list, 9);
        host.idleUntil("the second page", () -> Ui.count(list) == 12);
        // the radio's 17 comments, newest first, without the five that RadioActivity shows
        assertEquals("Diego", Ui.text(Ui.row(list, 0), R.id.item_opiniao_nome));
        assertEquals("Ótima programação!", Ui.text(Ui.row(list, 0), R.id.item_opiniao_texto));
        // Row 11 is the last of the 12 listed, so with newest first it is the oldest.
        assertEquals("Bruno", Ui.text(Ui.row(list, 11), R.id.item_opiniao_nome));
    }
}
