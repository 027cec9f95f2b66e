/*
 * Shows the station search results for a query taken from the launching intent, loaded page by
 * page from the remote API with Volley into a RecyclerView. obterRadios builds the request URL
 * from limit, format, the query and an optional offset, parses the response's "objects" array into
 * Radio items appended to radiosList, then updateDados shows either the empty-result panel or the
 * list. The endless scroll listener asks for the next page, using the number of items already
 * loaded as the offset. Submitting a new query in the toolbar SearchView, or pressing retry after
 * an error, goes through buscarDoInicio, which clears the list and resets paging first. Tapping a
 * station starts RadioService when needed and then opens RadioActivity.
 */
package net.alnotec.acheradios;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.alnotec.acheradios.adapter.RadiosAdapter;
import net.alnotec.acheradios.adapter.RecyclerViewClickListener;
import net.alnotec.acheradios.model.Radio;
import net.alnotec.acheradios.player.RadioService;
import net.alnotec.acheradios.util.EndlessRecyclerViewScrollListener;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity com o resultado da busca de emissoras
 */
public class BuscaActivity extends AppCompatActivity {

    /**
     * Search text, read from the "query" extra in onCreate and replaced on each submit; every page
     * request sends it as the "q" parameter, so all pages belong to the same query.
     */
    String query;

    RadiosAdapter adapter;
    ProgressBar carregando;

    ConstraintLayout erro;

    SearchView search;

    /**
     * Backing list shared with the adapter: responses append to it and buscarDoInicio clears it,
     * and each change must be followed by notifyDataSetChanged so the rows match the list.
     */
    ArrayList<Radio> radiosList;

    /**
     * Kept in a field so buscarDoInicio can reset its page count when a new search starts.
     */
    EndlessRecyclerViewScrollListener scrollListener;

    /**
     * The latest page request, cancelled when a new search starts so that its answer is dropped.
     */
    StringRequest pedido;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_busca);

        Intent intent = getIntent();
        query = intent.getStringExtra("query");
        // The first page is requested before radiosList, adapter and carregando are assigned
        // below; the response handler relies on arriving after onCreate has set them.
        obterRadios();

        radiosList = new ArrayList<Radio>();

        RecyclerView radioRecyclerView = findViewById(R.id.recycler_view);
        radioRecyclerView.setHasFixedSize(true);

        final LinearLayoutManager mRadiosLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        radioRecyclerView.setLayoutManager(mRadiosLayoutManager);

        radioRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // position indexes radiosList directly, which holds because the adapter is built on that
        // same list.
        RecyclerViewClickListener listener = (view, position) -> {
            Radio radio = radiosList.get(position);

            // The service is started only when nothing is streaming or a station with a different
            // codigo is playing; tapping the station already playing just opens its screen without
            // restarting the stream.
            if (PlayerFragment.streamService == null || PlayerFragment.streamService.getRadio().getCodigo() != radio.getCodigo()) {
                Intent mIntent = new Intent(BuscaActivity.this, RadioService.class);
                mIntent.putExtra("radio", radio);
                startService(mIntent);
            }

            Intent radioActivity = new Intent(BuscaActivity.this, RadioActivity.class);
            radioActivity.putExtra("radio", radio);
            startActivity(radioActivity);
        };

        adapter = new RadiosAdapter(radiosList, BuscaActivity.this, listener);
        radioRecyclerView.setAdapter(adapter);

        // totalItemsCount becomes the offset, so with 20 stations loaded the next request asks for
        // offset=20 and its results are appended after them.
        scrollListener = new EndlessRecyclerViewScrollListener(mRadiosLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                carregando.setVisibility(View.VISIBLE);
                obterRadios(String.valueOf(totalItemsCount));
            }
        };
        radioRecyclerView.addOnScrollListener(scrollListener);

        carregando = findViewById(R.id.loadingPanel);
        erro = findViewById(R.id.erro);

        // After a failed request the retry runs the current query again from its first page.
        findViewById(R.id.erro_carregamento_tentar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                erro.setVisibility(View.GONE);
                buscarDoInicio();
            }
        });

        FirebaseAnalytics.getInstance(this);
    }

    /**
     * When a stream service exists, for example after returning from RadioActivity with a station
     * playing, the player fragment is shown.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (PlayerFragment.streamService != null) {
            PlayerFragment mPlayerFragment = (PlayerFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.player_fragment);
            if (mPlayerFragment != null) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.show(mPlayerFragment);
                ft.commit();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        final MenuItem item = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        // The SearchView is prefilled with the current query without submitting it, and its focus
        // is cleared so the field is not active when the screen opens.
        search = (SearchView) item.getActionView();
        search.setIconifiedByDefault(false);

        search.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        search.setQueryHint(getString(R.string.query_hint));
        search.setQuery(query, false);
        search.clearFocus();

        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search.clearFocus();

                BuscaActivity.this.query = query;
                buscarDoInicio();

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone never triggers a search; only a submit does.
                return false;
            }
        });

        return true;
    }

    /**
     * The list is emptied, and a page still on its way cancelled, before the request, so results
     * from an earlier query or attempt never mix with the new ones; no offset is sent and the
     * scroll listener starts over, so the search starts at its first page and pages on from there.
     */
    private void buscarDoInicio() {
        if (pedido != null) pedido.cancel();
        radiosList.clear();
        adapter.notifyDataSetChanged();
        scrollListener.resetState();
        carregando.setVisibility(View.VISIBLE);
        obterRadios();
    }

    /**
     * Runs after each successful page. The empty message appears only when the whole list is
     * empty, so a later empty page keeps the stations already shown. The retry button is hidden
     * there because repeating the same query would give the same empty result.
     */
    private void updateDados() {
        if (radiosList.isEmpty()) {
            TextView msg = findViewById(R.id.erro_carregamento);
            msg.setText(getString(R.string.busca_vazia));
            erro.setVisibility(View.VISIBLE);
            findViewById(R.id.erro_carregamento_tentar).setVisibility(View.GONE);
            carregando.setVisibility(View.GONE);
        } else {
            erro.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * With no argument no offset is sent and the server returns the first page; only the first
     * argument is used as the offset.
     */
    private void obterRadios(String... offset) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("limit", RRZApi.API_LIMIT));
        params.add(new BasicNameValuePair("format", RRZApi.API_FORMAT));
        params.add(new BasicNameValuePair("q", query));
        if (offset.length > 0) {
            params.add(new BasicNameValuePair("offset", offset[0]));
        }

        // For a query "rock fm" and offset 20, the URL ends in
        // "?limit=…&format=…&q=rock+fm&offset=20", since the parameters are form-encoded in UTF-8.
        String url_radios = RRZApi.HOST + RRZApi.PATH_BUSCA + "?" + URLEncodedUtils.format(params, "utf-8");

        Log.i("URL", url_radios);

        StringRequest mStrRequest = new StringRequest(url_radios,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {

                            try {
                                JSONObject obj = new JSONObject(response);
                                JSONArray radios = obj.getJSONArray("objects");

                                for (int i = 0; i < radios.length(); i++) {

                                    JSONObject cur_radio = radios.getJSONObject(i);

                                    // Every field is read with a getter that throws JSONException
                                    // when it is missing. The catch then ends the loop, so
                                    // stations parsed before the bad entry stay in the list, the
                                    // rest of the page is dropped, and the panel update below
                                    // still runs.
                                    final Radio mRadio = new Radio(
                                            cur_radio.getInt("id"),
                                            cur_radio.getString("nome"),
                                            cur_radio.getString("frequencia"),
                                            cur_radio.getString("tipo"),
                                            cur_radio.getString("imagem"),
                                            cur_radio.getString("site"),
                                            cur_radio.getString("telefone"),
                                            cur_radio.getString("whatsapp"),
                                            cur_radio.getString("player_url"),
                                            cur_radio.getString("endereco"),
                                            cur_radio.getString("slug"),
                                            BigDecimal.valueOf(cur_radio.getDouble("nota")).floatValue(),
                                            cur_radio.getInt("comentarios_total"),
                                            cur_radio.getString("cidade"),
                                            cur_radio.getString("categorias")
                                    );

                                    radiosList.add(mRadio);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // loadingPanel is the same view as carregando, so this hides the
                            // progress bar after every successful response.
                            findViewById(R.id.loadingPanel).setVisibility(View.GONE);

                            updateDados();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("AcheRadios_Busca", "Error: " + error.toString());
                        // On a network error the list and adapter are left as they were; the error
                        // panel shows the load error and the retry, which an empty result hid.
                        ((TextView) findViewById(R.id.erro_carregamento)).setText(R.string.erro_carregamento);
                        findViewById(R.id.erro_carregamento_tentar).setVisibility(View.VISIBLE);
                        erro.setVisibility(View.VISIBLE);
                        carregando.setVisibility(View.GONE);

                    }
                }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Each request authenticates with an "ApiKey user:key" header built from the
                // RRZApi constants.
                headers.put("Authorization", "ApiKey " + RRZApi.API_USERNAME + ":" + RRZApi.API_KEY);
                return headers;
            }

        };

        // Adding String request to request queue
        pedido = mStrRequest;
        // Only the most recent request is held, so buscarDoInicio can cancel the last page in
        // flight but not earlier ones.
        AppController.getInstance().addToRequestQueue(mStrRequest);
    }
}
