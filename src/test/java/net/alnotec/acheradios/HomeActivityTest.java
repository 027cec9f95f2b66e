/*
 * Checks the home screen's three tabs and their titles, the default tab, and the hand-off of a
 * search to BuscaActivity. It also checks that the player panel appears once a stream service has
 * started, and how the position extra maps to tabs.
 */
package net.alnotec.acheradios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import net.alnotec.acheradios.player.RadioService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.host.Host;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Rule
    public final Host host = new Host();

    private HomeActivity home(Intent intent) {
        return host.launch(HomeActivity.class, intent).get();
    }

    @Test
    public void startsOnDestaquesWithSearchAndThePlayerHiddenUntilAStreamExists() {
        ActivityController<HomeActivity> controller = host.launch(HomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        HomeActivity home = controller.get();
        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Destaques", tabs.getTabAt(0).getText());
        assertEquals("Favoritas", tabs.getTabAt(1).getText());
        assertEquals("Futebol", tabs.getTabAt(2).getText());
        assertEquals(0, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());

        PlayerFragment player = (PlayerFragment) home.getSupportFragmentManager().findFragmentById(R.id.player_fragment);
        // No stream has been started yet, so the panel is hidden.
        assertTrue(player.isHidden());

        Ui.search(home, "frevo");
        Intent busca = Ui.nextActivity();
        assertEquals(BuscaActivity.class.getName(), busca.getComponent().getClassName());
        assertEquals("frevo", busca.getStringExtra("query"));

        // Starting RadioService sets up the stream that onResume checks for; the pause and resume
        // below run that check again.
        RuntimeEnvironment.getApplication().startService(new Intent(home, RadioService.class).putExtra("radio", Radios.capital(host.api)));
        host.runStartedServices();
        controller.pause().resume();
        host.idleUntil("the player panel", () -> !player.isHidden());
    }

    @Test
    public void positionExtraOpensItsTab() {
        // Each pair is an extra value and the page it should open: 1 → Favoritas, 5 → Futebol, and
        // any other value such as 3 → Destaques.
        int[][] positionToTab = {{1, 1}, {5, 2}, {3, 0}};
        for (int[] pair : positionToTab) {
            // A new activity for each pair, since the extra is read only in onCreate.
            HomeActivity home = home(new Intent().putExtra("position", pair[0]));
            assertEquals("position " + pair[0], pair[1], ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
        }
    }
}
