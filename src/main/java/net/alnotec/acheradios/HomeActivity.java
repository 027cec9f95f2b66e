/*
 * Builds the home screen from three parts. A ViewPager of three tab fragments is tied to a
 * TabLayout. A search field in the action bar hands each submitted query to BuscaActivity. The
 * player fragment is shown on resume once a stream service exists. The adapter creates a new
 * fragment for each position and takes its titles from the same array that sets the page count, so
 * tabs and titles stay aligned. The intent's position extra is mapped to a page only in onCreate.
 */
package net.alnotec.acheradios;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.google.firebase.analytics.FirebaseAnalytics;

import net.alnotec.acheradios.fragment.DestaqueFragment;
import net.alnotec.acheradios.fragment.FavoritasFragment;
import net.alnotec.acheradios.fragment.FutebolFragment;

/**
 * The launcher: the featured, favourite and football lists as tabs, a search in the action bar
 * and the player panel. The "position" extra that RedirectActivity gives picks the tab: 1 opens
 * Favoritas and 5 Futebol; any other value, or none, opens Destaques.
 */
public class HomeActivity extends AppCompatActivity {

    private SearchView search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // One title per page, and getCount reads this length, so adding a tab needs a title here
        // and a case in getItem.
        final int[] titulos = {R.string.tab_destaques, R.string.tab_favoritas, R.string.tab_futebol};
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 1 and 2, including 0, falls to the featured list.
                switch (position) {
                    case 1:
                        return new FavoritasFragment();
                    case 2:
                        return new FutebolFragment();
                    default:
                        return new DestaqueFragment();
                }
            }

            @Override
            public int getCount() {
                return titulos.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titulos[position]);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);

        int position = getIntent().getIntExtra("position", 0);
        // Maps the extra's own numbering onto page indexes: 1 → 1, 5 → 2, and anything else, such
        // as 3 or the default 0 when the extra is absent, → 0.
        pager.setCurrentItem(position == 1 ? 1 : position == 5 ? 2 : 0);

        // Only obtains the analytics instance; the result is not kept.
        FirebaseAnalytics.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This method only shows the panel and never hides it. A non-null
        // PlayerFragment.streamService is what makes it show.
        if (PlayerFragment.streamService != null) {
            PlayerFragment playerFragment = (PlayerFragment) getSupportFragmentManager().findFragmentById(R.id.player_fragment);
            if (playerFragment != null) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.show(playerFragment);
                ft.commit();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        search = (SearchView) item.getActionView();
        // Ties the field to this activity's searchable configuration.
        search.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        search.setQueryHint(getString(R.string.query_hint));
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search.clearFocus();
                Intent intent = new Intent(HomeActivity.this, BuscaActivity.class);
                intent.putExtra("query", query);
                startActivity(intent);
                // Returning true marks the submit as handled, so the SearchView does not also run
                // its default search action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the SearchView; nothing is filtered as the text
                // changes.
                return false;
            }
        });

        return true;
    }
}
