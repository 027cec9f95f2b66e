/*
 * Shows one match: it takes the two team names, their crest image URLs, the tournament, the time
 * text and a bracketed list of radio ids, either from the launching Intent or, after recreation,
 * from the saved state. It fills the header views and fetches the radios for those ids through
 * Volley. Parsed radios are appended to radiosList, which RadiosAdapter displays. A tap starts
 * RadioService for that radio unless the shared PlayerFragment.streamService already holds the
 * same one, then opens RadioActivity. The toolbar offers a search that hands the query to
 * BuscaActivity, and a share of the match.
 */
package net.alnotec.acheradios;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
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
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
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

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartidaActivity extends AppCompatActivity {

    /**
     * Shared Volley image loader from AppController, used by both crest NetworkImageViews.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    /**
     * Backs the adapter: the same list instance is handed to RadiosAdapter and filled in place by
     * the network response, so it is only ever added to, never replaced.
     */
    ArrayList<Radio> radiosList = new ArrayList<>();
    private RadiosAdapter adapter;
    private SearchView search;

    /**
     * Match data as received from the Intent extras; each one is saved and restored under its own
     * field name as the key.
     */
    private String ids_radios, mandante, mandante_escudo, visitante, visitante_escudo, torneio, data;

    private ProgressBar carregando;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partida);
        setTitle("");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A non-null bundle means the activity is being recreated, so the values stored by
        // onSaveInstanceState take priority over the Intent extras.
        if (savedInstanceState != null) {
            ids_radios = savedInstanceState.getString("ids_radios");
            mandante = savedInstanceState.getString("mandante");
            mandante_escudo = savedInstanceState.getString("mandante_escudo");
            visitante = savedInstanceState.getString("visitante");
            visitante_escudo = savedInstanceState.getString("visitante_escudo");
            torneio = savedInstanceState.getString("torneio");
            data = savedInstanceState.getString("data");
        } else {
            ids_radios = getIntent().getStringExtra("ids_radios");
            mandante = getIntent().getStringExtra("mandante");
            mandante_escudo = getIntent().getStringExtra("mandante_escudo");
            visitante = getIntent().getStringExtra("visitante");
            visitante_escudo = getIntent().getStringExtra("visitante_escudo");
            torneio = getIntent().getStringExtra("torneio");
            data = getIntent().getStringExtra("data");
        }

        // Strips the brackets so the list can go into the id__in query filter, e.g. "[3, 7]"
        // becomes "3, 7"; the saved value is already stripped, so repeating this after recreation
        // changes nothing.
        ids_radios = ids_radios.replace("[", "").replace("]","");

        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        TextView texto_mandante = findViewById(R.id.mandante);
        texto_mandante.setText(mandante);
        texto_mandante.setSelected(true);
        NetworkImageView escudo_mandante = findViewById(R.id.mandanteEscudo);
        // The crest placeholder shows while the image loads and stays if the download fails.
        escudo_mandante.setDefaultImageResId(R.drawable.escudo);
        escudo_mandante.setErrorImageResId(R.drawable.escudo);
        escudo_mandante.setImageUrl(mandante_escudo, imageLoader);

        ((TextView) findViewById(R.id.visitante)).setText(visitante);
        NetworkImageView escudo_visitante = findViewById(R.id.visitanteEscudo);
        escudo_visitante.setDefaultImageResId(R.drawable.escudo);
        escudo_visitante.setErrorImageResId(R.drawable.escudo);
        escudo_visitante.setImageUrl(visitante_escudo, imageLoader);

        ((TextView) findViewById(R.id.torneio)).setText(torneio);
        ((TextView) findViewById(R.id.horario)).setText(data);

        // Visible until the radio request ends; hidden by updateDados on success or by the error
        // listener on failure.
        carregando = findViewById(R.id.loadingPanel);

        // Only queues the request; Volley delivers the response later on the main thread, after
        // this method has created adapter, which updateDados needs.
        getRadios();

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        // Vertical list whose layout manager refuses vertical scrolling, so the RecyclerView
        // itself never scrolls.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Looks up the tapped radio by adapter position and compares its getCodigo with the radio
        // held by the running service. The service is started only when nothing is bound or a
        // different radio is loaded, so tapping the current station does not call startService
        // again. RadioActivity opens in both cases.
        RecyclerViewClickListener clickListener = (view, position) -> {
            Radio radio = radiosList.get(position);
            if(PlayerFragment.streamService == null || PlayerFragment.streamService.getRadio().getCodigo() != radio.getCodigo()) {
                Intent playerIntent = new Intent(PartidaActivity.this, RadioService.class);
                playerIntent.putExtra("radio", radio);
                startService(playerIntent);
            }

            Intent radioActivity = new Intent(PartidaActivity.this, RadioActivity.class);
            radioActivity.putExtra("radio", radio);
            startActivity(radioActivity);

        };

        adapter = new RadiosAdapter(radiosList, this, clickListener);
        recyclerView.setAdapter(adapter);

        FirebaseAnalytics.getInstance(this);
    }

    /**
     * Stores the fields under the keys onCreate reads back; the super call keeps the framework's
     * own view state.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("ids_radios", ids_radios);
        savedInstanceState.putString("mandante", mandante);
        savedInstanceState.putString("mandante_escudo", mandante_escudo);
        savedInstanceState.putString("visitante", visitante);
        savedInstanceState.putString("visitante_escudo", visitante_escudo);
        savedInstanceState.putString("torneio", torneio);
        savedInstanceState.putString("data", data);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Wires the search action: submitting a query clears focus and opens BuscaActivity with the
     * text under SearchManager.QUERY. Returning false from onQueryTextChange leaves typing to the
     * SearchView's default handling.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_partida, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        search = (SearchView) searchItem.getActionView();
        search.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        search.setQueryHint(getString(R.string.query_hint));

        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search.clearFocus();

                Intent buscaActivity = new Intent(PartidaActivity.this, BuscaActivity.class);
                buscaActivity.putExtra(SearchManager.QUERY, query);
                startActivity(buscaActivity);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        };
        search.setOnQueryTextListener(queryTextListener);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only the share item is handled here; every other item, including the Up arrow enabled in
     * onCreate, falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch(menuItem.getItemId()){
            case R.id.action_share:
                startActivity(Intent.createChooser(createShareIntent(), getString(R.string.action_share)));
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Plain-text share message built from mandante and visitante joined by " x ", followed by a
     * fixed site address.
     */
    private Intent createShareIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT,
                "Ouvindo " + mandante + " x " + visitante + " pelo Ache Rádios. " +
                        "https://radios.example/");

        return intent;
    }

    /**
     * PlayerFragment hides itself when no service is bound at view creation; once a stream exists,
     * resuming this activity makes the embedded player visible again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(PlayerFragment.streamService != null) {
            PlayerFragment fragment = (PlayerFragment) getSupportFragmentManager().findFragmentById(R.id.player_fragment);
            if(fragment != null){
                FragmentTransaction tf = getSupportFragmentManager().beginTransaction();
                tf.show(fragment);
                tf.commit();
            }
        }
    }

    /**
     * Called from the response listener after parsing; hides the spinner and redraws the whole
     * list, since items were appended in bulk.
     */
    private void updateDados() {
        carregando.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Requests the radios whose ids are in ids_radios. Only the first vararg is used, as the
     * offset. This activity calls it with none, so the request asks only for the first page of at
     * most RRZApi.API_LIMIT (10) records.
     */
    private void getRadios(String ... offset) {

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("limit", RRZApi.API_LIMIT));
        params.add(new BasicNameValuePair("format", RRZApi.API_FORMAT));
        params.add(new BasicNameValuePair("id__in", ids_radios));

        if (offset.length > 0)
            params.add(new BasicNameValuePair("offset", offset[0]));

        // Parameters are form-encoded in UTF-8, so the ids "3, 7" become id__in=3%2C+7 and the
        // query reads limit=10&format=json&id__in=3%2C+7.
        String url = RRZApi.HOST + RRZApi.PATH_RADIO + "?" + URLEncodedUtils.format(params, "utf-8");
        Log.i("URL", url);

        StringRequest strReq = new StringRequest(url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // A null response skips updateDados, so the spinner stays visible.
                if (response != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        // Radios are read from the "objects" array of the response object.
                        JSONArray lista = jsonObj.getJSONArray("objects");

                        // Every field is required: a missing key or wrong type throws
                        // JSONException, which ends the loop, while radios already added stay in
                        // the list and updateDados still runs. nota is read as a double and
                        // narrowed to float through BigDecimal.
                        for (int i = 0; i < lista.length(); i++) {
                            JSONObject jsonObject = lista.getJSONObject(i);
                            Radio radio = new Radio(
                                    jsonObject.getInt("id"),
                                    jsonObject.getString("nome"),
                                    jsonObject.getString("frequencia"),
                                    jsonObject.getString("tipo"),
                                    jsonObject.getString("imagem"),
                                    jsonObject.getString("site"),
                                    jsonObject.getString("telefone"),
                                    jsonObject.getString("whatsapp"),
                                    jsonObject.getString("player_url"),
                                    jsonObject.getString("endereco"),
                                    jsonObject.getString("slug"),
                                    BigDecimal.valueOf(jsonObject.getDouble("nota")).floatValue(),
                                    jsonObject.getInt("comentarios_total"),
                                    jsonObject.getString("cidade"),
                                    jsonObject.getString("categorias")
                            );
                            radiosList.add(radio);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    updateDados();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the spinner is hidden and the list stays as it was, empty on the
                // first load.
                VolleyLog.d("AcheRadios_Patida", "Error: " + error.toString());
                carregando.setVisibility(View.GONE);
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request carries an Authorization header of the form "ApiKey
                // <username>:<key>", built from the RRZApi constants.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "ApiKey " + RRZApi.API_USERNAME + ":" + RRZApi.API_KEY);
                return headers;
            }
        };

        // Volley runs the request asynchronously on AppController's shared queue.
        AppController.getInstance().addToRequestQueue(strReq);

    }

}
