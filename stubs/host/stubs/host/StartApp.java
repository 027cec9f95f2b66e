/*
 * The launcher of the host stand-in (stubs/host): starts the API stand-in, opens HomeActivity as
 * the launcher intent does, and prints what the home screen shows. Run through the README's start
 * command; the system property start.tab (Destaques, Favoritas or Futebol) picks the tab shown.
 */
package stubs.host;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.alnotec.acheradios.HomeActivity;
import net.alnotec.acheradios.R;
import net.alnotec.acheradios.fragment.TrackedFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Rule
    public final Host host = new Host();

    @Test
    public void homeScreen() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), HomeActivity.class.getName());
        final HomeActivity home = host.launch(HomeActivity.class, launcher).get();
        TabLayout tabs = home.findViewById(R.id.tabs);
        final ViewPager pager = home.findViewById(R.id.pager);
        String tab = System.getProperty("start.tab", "Destaques");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (tabs.getTabAt(i).getText().toString().equalsIgnoreCase(tab)) {
                pager.setCurrentItem(i, false);
            }
        }
        host.idleUntil("the list of the tab shown", () -> {
            View page = visiblePage(home);
            RecyclerView list = page == null ? null : page.findViewById(R.id.recycler_view);
            return list != null && (list.getAdapter().getItemCount() > 0 || shown(page, R.id.erro) || shown(page, R.id.sem_favoritas));
        });
        StringBuilder out = new StringBuilder("\n== " + home.getTitle() + " (API stand-in at " + host.api.base() + ") ==\n");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            out.append(i == tabs.getSelectedTabPosition() ? "[" + tabs.getTabAt(i).getText() + "]" : " " + tabs.getTabAt(i).getText() + " ").append("  ");
        }
        out.append('\n');
        View page = visiblePage(home);
        for (int id : new int[]{R.id.erro_carregamento, R.id.sem_favoritas}) {
            if (page.findViewById(id) != null && page.findViewById(id).isShown()) {
                out.append(((TextView) page.findViewById(id)).getText()).append('\n');
            }
        }
        RecyclerView list = page.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append(" - ").append(texts(list.getChildAt(i))).append('\n');
        }
        System.out.println(out);
    }

    /**
     * The view of the tab fragment that the pager shows: the one it marked visible to the user.
     */
    private static View visiblePage(HomeActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TrackedFragment && fragment.getUserVisibleHint()) {
                return fragment.getView();
            }
        }
        return null;
    }

    private static boolean shown(View page, int id) {
        return page.findViewById(id) != null && page.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
        }
        StringBuilder line = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) {
                    line.append(line.length() > 0 ? " | " : "").append(text);
                }
            }
        }
        return line.toString();
    }
}
