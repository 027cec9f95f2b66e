/*
 * Opens RedirectActivity with VIEW intents and checks where each link sends the user. A radio's
 * slug path loads that radio, starts the playback service with it and opens RadioActivity. Section
 * paths open HomeActivity on a numbered position, while an unknown slug shows the loading-error
 * toast. The activity finishes at once and the radio arrives asynchronously, so the tests wait on
 * the application's started-activity queue.
 */
package net.alnotec.acheradios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import net.alnotec.acheradios.model.Radio;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.host.Host;

@RunWith(RobolectricTestRunner.class)
public class RedirectActivityTest {

    @Rule
    public final Host host = new Host();

    private RedirectActivity open(String link) {
        // Wraps the link in an ACTION_VIEW intent, the way a tapped web link arrives.
        return host.launch(RedirectActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).get();
    }

    @Test
    public void aRadioLinkLoadsTheRadioPlaysAndOpensIt() {
        // The activity finishes straight away; the radio is loaded afterwards.
        assertTrue(open("https://radios.example/capital-fm/").isFinishing());
        // peek, not get, so the started activity stays queued for Ui.nextActivity below.
        host.idleUntil("the radio", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The service intent carries the loaded radio, which is then checked field by field
        // against the capital fixture.
        Radio radio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getParcelableExtra("radio");
        assertEquals("Rádio Capital FM", radio.getNome());
        assertEquals("98,5 FM - Olinda", radio.getDetalhes());
        assertEquals(host.api.base() + "/stream/capital-fm", radio.getPlayer_url());
        Intent intent = Ui.nextActivity();
        assertEquals(RadioActivity.class.getName(), intent.getComponent().getClassName());
        // RadioActivity must receive the same radio the service was given.
        assertEquals(radio, intent.getParcelableExtra("radio"));
    }

    @Test
    public void sectionLinksOpenHomeOnTheirPosition() {
        // Each pair is a link and the position HomeActivity should get. The bare root expects -1,
        // the same as the default read below, so it passes whether the extra is absent or set to
        // -1.
        Object[][] links = {{"https://radios.example/favoritas/", 1}, {"https://radios.example/recentes/", 2},
                {"https://radios.example/radios/", 3}, {"https://radios.example/categoria/rock/", 4},
                {"https://radios.example/futebol/", 5}, {"https://radios.example/", -1}};
        for (Object[] link : links) {
            open((String) link[0]);
            Intent home = Ui.nextActivity();
            assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
            // The link is the failure message, naming which pair broke.
            assertEquals((String) link[0], link[1], home.getIntExtra("position", -1));
        }
        // An intent with no link at all must still open home, with no position extra.
        host.launch(RedirectActivity.class, new Intent());
        assertFalse(Ui.nextActivity().hasExtra("position"));
    }

    @Test
    public void aFailedLoadShowsTheErrorToast() {
        // No radio on the server has this slug, so the load fails.
        open("https://radios.example/nenhuma/");
        host.idleUntil("the toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.erro_carregamento), ShadowToast.getTextOfLatestToast());
    }
}
