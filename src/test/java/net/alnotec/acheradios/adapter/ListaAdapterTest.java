/*
 * Tests ListaAdapter, the ListView adapter that shows one row per radio, over two radios: capital
 * at position 0, with a logo, and maracatu at position 1, whose logo is the text "null". Rows are
 * built through getView and laid out 480 pixels wide so the NetworkImageView has a size when it
 * requests its image. The tests cover a loaded logo against the placeholder, a row reused for a
 * radio without a logo, and the "carregar_Imagens" preference turned off.
 */
package net.alnotec.acheradios.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.android.volley.toolbox.NetworkImageView;

import net.alnotec.acheradios.R;
import net.alnotec.acheradios.Radios;
import net.alnotec.acheradios.Ui;
import net.alnotec.acheradios.model.Radio;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import stubs.host.Host;

@RunWith(RobolectricTestRunner.class)
public class ListaAdapterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final Host host = new Host();
    /**
     * Rebuilt with a fresh adapter before each test.
     */
    private ListView list;

    @Before
    public void setUp() throws Exception {
        list = new ListView(app);
        list.setAdapter(new ListaAdapter(app, R.layout.item_lista,
                new ArrayList<Radio>(Arrays.asList(Radios.capital(host.api), Radios.maracatu(host.api)))));
    }

    /**
     * Passing a null convertView builds a new row on each call. The unspecified height lets the
     * row take its natural height.
     */
    private View row(int position) {
        View row = list.getAdapter().getView(position, null, list);
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, 480, row.getMeasuredHeight());
        return row;
    }

    @Test
    public void aRowPerRadioWithItsLogoOrThePlaceholder() {
        final NetworkImageView logo = row(0).findViewById(R.id.radioLogoSrc);
        assertEquals("Rádio Capital FM", Ui.text(row(0), R.id.radioNome));
        assertEquals("98,5 FM - Olinda", Ui.text(row(0), R.id.radioDetalhes));
        // Loaded means a bitmap is shown and it is not the placeholder resource; the image is
        // fetched asynchronously, so wait for it.
        host.idleUntil("the logo", () -> Ui.loaded(logo, R.drawable.radio_logo_placeholder));

        assertEquals(R.drawable.radio_logo_placeholder, Ui.image((NetworkImageView) row(1).findViewById(R.id.radioLogoSrc)));
    }

    @Test
    public void aRowReusedForARadioWithoutLogoShowsThePlaceholder() {
        View capital = row(0);
        final NetworkImageView logo = capital.findViewById(R.id.radioLogoSrc);
        host.idleUntil("the logo", () -> Ui.loaded(logo, R.drawable.radio_logo_placeholder));
        // Handing capital's row back as convertView reuses it for maracatu. The bitmap loaded
        // earlier must give way to the placeholder rather than stay.
        list.getAdapter().getView(1, capital, list);
        assertEquals("Rádio Maracatu FM", Ui.text(capital, R.id.radioNome));
        assertEquals(R.drawable.radio_logo_placeholder, Ui.image(logo));
    }

    @Test
    public void imagesOffLeavesTheLogoAlone() {
        // commit writes the preference synchronously, so it is in place before the row below is
        // built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("carregar_Imagens", false).commit();
        View row = row(0);
        assertEquals("Rádio Capital FM", Ui.text(row, R.id.radioNome));
        // neither the logo nor the placeholder
        assertNull(((BitmapDrawable) ((NetworkImageView) row.findViewById(R.id.radioLogoSrc)).getDrawable()).getBitmap());
    }
}
