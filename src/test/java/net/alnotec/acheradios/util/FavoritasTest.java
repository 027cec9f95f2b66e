/*
 * Robolectric tests for Favoritas, which keeps favourite and recent radios for the app. Favourites
 * are listed newest first, a repeated save adds no duplicate, and entries can be removed one by
 * one or cleared. Recents are capped at ten, and saving a radio again moves it to the front.
 * Radios are compared with equals after a store-and-read round trip, so the stored fields must
 * come back intact.
 */
package net.alnotec.acheradios.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import net.alnotec.acheradios.model.Radio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoritasTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each radio is built from its code: even codes get a null nota and odd codes 3.5f, the
     * frequency is "1" followed by the code, and the city is Recife.
     */
    private static Radio radio(int codigo) {
        return new Radio(codigo, "Rádio " + codigo, "1" + codigo, "FM", "null", "", "", "",
                "http://127.0.0.1/stream/" + codigo, "", "radio-" + codigo, codigo % 2 == 0 ? null : 3.5f, codigo, "Recife", "");
    }

    @Test
    public void favouritesAreStoredNewestFirstWithoutDuplicatesAndRemoved() {
        Favoritas.salvarFavorita(app, radio(1));
        Favoritas.salvarFavorita(app, radio(2));
        // Saving radio(1) again leaves the list as [2, 1]: the repeat is dropped and 1 keeps its
        // place behind the newer 2.
        Favoritas.salvarFavorita(app, radio(1));
        List<Radio> favoritas = Favoritas.favoritas(app);
        assertEquals(Arrays.asList(radio(2), radio(1)), favoritas);
        // The null nota of radio(2) survives storage, and the details join frequency, band and
        // city, giving "11 FM - Recife" for code 1.
        assertEquals(null, favoritas.get(0).getNota());
        assertEquals("1" + 1 + " FM - Recife", favoritas.get(1).getDetalhes());

        Favoritas.removerFavorita(app, radio(2));
        assertEquals(Arrays.asList(radio(1)), Favoritas.favoritas(app));
        Favoritas.limparFavoritas(app);
        assertTrue(Favoritas.favoritas(app).isEmpty());
    }

    @Test
    public void recentsMoveToTheFrontAndKeepTen() {
        // Saving codes 1 to 11 keeps 11 down to 2, with code 1 dropped as the eleventh. Saving 5
        // again then gives [5, 11, 10, 9, 8, 7, 6, 4, 3, 2], so the last entry is radio(2).
        for (int codigo = 1; codigo <= 11; codigo++) {
            Favoritas.salvarRecente(app, radio(codigo));
        }
        Favoritas.salvarRecente(app, radio(5));
        List<Radio> recentes = Favoritas.recentes(app);
        assertEquals(10, recentes.size());
        assertEquals(radio(5), recentes.get(0));
        assertEquals(radio(11), recentes.get(1));
        assertEquals(radio(2), recentes.get(9));

        Favoritas.limparRecentes(app);
        assertTrue(Favoritas.recentes(app).isEmpty());
    }
}
