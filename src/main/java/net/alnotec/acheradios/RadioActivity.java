/*
 * Shows one radio station's details screen. The station arrives as the parcelable "radio" extra,
 * or from saved state on re-creation, and is recorded as recent. Its name, rating, logo,
 * categories and contact fields are then bound to the layout. Two banner ads are loaded, and when
 * the station has more than one comment, up to five comments are fetched into a list shared with
 * the adapter. The menu sends search queries to BuscaActivity and can send a problem report, while
 * the comment rating bar opens ComentarActivity; initialize and onResume use the static
 * PlayerFragment.streamService to decide whether to start RadioService and show the player
 * fragment.
 */
package net.alnotec.acheradios;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.alnotec.acheradios.adapter.ComentarioAdapter;
import net.alnotec.acheradios.adapter.RecyclerViewClickListener;
import net.alnotec.acheradios.model.Comentario;
import net.alnotec.acheradios.model.Radio;
import net.alnotec.acheradios.player.RadioService;
import net.alnotec.acheradios.util.Favoritas;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioActivity extends AppCompatActivity implements RatingBar.OnRatingBarChangeListener {

    /**
     * Station shown on this screen; set first in onCreate before any view reads it, and written
     * back in onSaveInstanceState so a re-created activity shows the same station.
     */
    private Radio radio;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * Filled by the comment response handler and passed by reference to ComentarioAdapter, so new
     * items are appended in place and the adapter only needs a notify call.
     */
    ArrayList<Comentario> comentariosList = new ArrayList<>();
    /**
     * Replaced by each sendNotify call; onDestroy dismisses whichever dialog was created last.
     */
    ProgressDialog progressDialog;
    /**
     * Kept as a field so the query listener can clear focus from the same view it was attached to.
     */
    SearchView search;
    private ComentarioAdapter comentario_adapter;
    /**
     * Spinner for the comment list; hidden once comments arrive or fail, or straight away when no
     * comments are requested.
     */
    private ProgressBar comentarios_carregando;

    /**
     * Binds one optional contact row: an empty text hides both the heading and the value view,
     * otherwise only the value text is set and the heading stays visible. Example: an empty site
     * string removes the site heading and content, leaving the address, phone and WhatsApp rows
     * untouched.
     */
    private void exibir(TextView texto, TextView conteudo, String text) {
        if (text.isEmpty()){
            texto.setVisibility(View.GONE);
            conteudo.setVisibility(View.GONE);
        }else{
            conteudo.setText(text);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalhes);

        setTitle("");

        ActionBar actionBar = getSupportActionBar();
        if(actionBar !=null){
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        // On re-creation the station is read back from the Bundle written by onSaveInstanceState;
        // on first launch it comes from the intent extra under the same "radio" key.
        if(savedInstanceState!=null){
            radio = savedInstanceState.getParcelable("radio");
        }else{
            radio = getIntent().getParcelableExtra("radio");
        }

        // Runs on every onCreate, so a rotation records the station as recent again.
        Favoritas.salvarRecente(getApplicationContext(),radio);

        ((TextView)findViewById(R.id.radio_nome)).setText(radio.getNome());
        ((TextView)findViewById(R.id.radio_detalhes)).setText(radio.getDetalhes());

        // The comment count uses the device locale's digit grouping before it is put into the
        // comentarios_total template; for example 1234 becomes "1,234" in an English locale and
        // "1.234" in a Brazilian Portuguese one.
        Locale locale = getResources().getConfiguration().locale;
        TextView comentarios_total = findViewById(R.id.radio_comentatios_total);
        NumberFormat nf = NumberFormat.getInstance(locale);
        comentarios_total.setText(String.format(locale,getString(R.string.comentarios_total), nf.format(radio.getComentarios_total())));
        RatingBar ratingBar = findViewById(R.id.radio_nota);
        // A rating of exactly 0 counts as no rating: the stars and the comment total are hidden
        // rather than showing empty stars.
        if(radio.getNota()!=0){
            ratingBar.setRating(radio.getNota());
        }else{
            ratingBar.setVisibility(View.GONE);
            comentarios_total.setVisibility(View.GONE);
        }

        NetworkImageView logo = findViewById(R.id.radio_logo);
        // The placeholder is shown both while the logo downloads and when the download fails.
        logo.setErrorImageResId(R.drawable.radio_logo_placeholder);
        logo.setDefaultImageResId(R.drawable.radio_logo_placeholder);


        // Fetched again only if the field initializer produced null.
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();
        // A logo stored as the literal text "null" is never requested, so the placeholder stays.
        if(!radio.getLogomarca().equals("null")){
            logo.setImageUrl(radio.getLogomarca(), imageLoader);
        }

        ((TextView)findViewById(R.id.radio_categorias)).setText(radio.getCategorias());

        // Each contact row goes through exibir, so empty fields disappear together with their
        // headings.
        exibir(findViewById(R.id.endereco_titulo), findViewById(R.id.endereco_conteudo),radio.getEndereco());
        exibir(findViewById(R.id.site_titulo), findViewById(R.id.site_conteudo),radio.getSite());
        exibir(findViewById(R.id.telefone_titulo), findViewById(R.id.telefone_conteudo),radio.getTelefone());
        exibir(findViewById(R.id.whatsapp_titulo), findViewById(R.id.whatsapp_conteudo),radio.getWhatsapp());

        AdView adView =  findViewById(R.id.adView);
        // One request is built here and used for both banners.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("9DDB47501F585A4027B63A388464FB04")
                .build();

        adView.loadAd(adRequest);

        // Only the top banner has a listener. Its spinner is hidden whether it loads or fails, and
        // on failure the banner and the divider below it are also removed so no blank band is
        // left.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                findViewById(R.id.ad_carregando).setVisibility(View.GONE);
            }

            @Override
            public void onAdFailedToLoad(int code) {
                findViewById(R.id.ad_carregando).setVisibility(View.GONE);
                findViewById(R.id.adView).setVisibility(View.GONE);
                findViewById(R.id.comentarios_divisor).setVisibility(View.GONE);
            }
        });

        // Loaded with the same request but without a listener, so its result changes nothing else
        // on screen.
        AdView adView_bottom =  findViewById(R.id.adView_Bottom);
        adView_bottom.loadAd(adRequest);


        comentarios_carregando = findViewById(R.id.comentarios_carregando);


        RecyclerView mRecyclerView = findViewById(R.id.recycler_view);
        // Comments are requested only when the total is above one. Otherwise the list, its
        // spinner, heading and see-all control are hidden, getComentarios is never called and
        // comentario_adapter stays null.
        if(radio.getComentarios_total()>1){
            // Queued before the adapter is attached; Volley delivers the response on the main
            // thread after onCreate returns, by which time updateDados has an adapter to notify.
            getComentarios();
            mRecyclerView.setHasFixedSize(true);
            // The list itself never scrolls vertically, so it moves with the rest of the screen
            // instead of scrolling on its own.
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());

            RecyclerViewClickListener listener = (view, position) -> {
                Comentario comentario = comentariosList.get(position);

            };
            comentario_adapter = new ComentarioAdapter(comentariosList, this, listener);
            mRecyclerView.setAdapter(comentario_adapter);
        }else{
            mRecyclerView.setVisibility(View.GONE);
            comentarios_carregando.setVisibility(View.GONE);
            findViewById(R.id.comentarios_titulo).setVisibility(View.GONE);
            findViewById(R.id.comentarios_todos).setVisibility(View.GONE);
        }

        ((RatingBar) findViewById(R.id.comentar_nota)).setOnRatingBarChangeListener(this);

        FirebaseAnalytics.getInstance(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("SINTONIZADOR", "RadioActivity.onStart()");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_radio, menu);

        // Get the SearchView and set the searchable configuration
        MenuItem item = menu.findItem(R.id.action_search);
        // Connects the toolbar search field to this activity's searchable configuration; the query
        // is not run here but passed on to BuscaActivity.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        search = (SearchView) MenuItemCompat.getActionView(item);
        search.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        search.setQueryHint(getString(R.string.query_hint));
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Focus is cleared before BuscaActivity starts, so the field no longer holds the
                // input.
                search.clearFocus();
                Intent intent = new Intent(RadioActivity.this, BuscaActivity.class);
                intent.putExtra("query", query);
                startActivity(intent);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Returning false leaves typing to the SearchView's default handling; nothing is
                // filtered while the user types.
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The notify item sends a problem report; every other item, including the Up arrow, goes
        // to the superclass.
        if (id == R.id.action_notify) {
            sendNotify();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Starts this station unless the stream service already plays it, compared by slug. A null
     * service or a different slug starts RadioService with this station and shows the player
     * fragment if it is hidden. Any exception is printed and logged, and the screen carries on.
     */
    public void initialize() {
        try {
            // Example: the service playing slug "x" while this screen shows "y" restarts it with
            // "y"; if both are "y", nothing is started and the fragment is left alone.
            if(PlayerFragment.streamService == null || !PlayerFragment.streamService.getRadio().getSlug().equals(radio.getSlug())){
                Intent streamIntent = new Intent(RadioActivity.this, RadioService.class);
                streamIntent.putExtra("radio", radio);
                startService(streamIntent);

                PlayerFragment playerFragment = (PlayerFragment)getSupportFragmentManager().findFragmentById(R.id.player_fragment);
                // The fragment is only shown, never added, so it must already be part of the
                // layout; one that is already visible is left as it is.
                if (playerFragment != null  && playerFragment.isHidden()) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.show(playerFragment);
                    ft.commit();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.i("SINTONIZADOR", "initialize ERROR -> ");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On return to this screen, any existing stream service shows the player fragment,
        // whatever station it is playing.
        if(PlayerFragment.streamService!=null){
            PlayerFragment playerFragment = (PlayerFragment)getSupportFragmentManager().findFragmentById(R.id.player_fragment);
            if (playerFragment != null) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.show(playerFragment);
                ft.commit();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A problem report still on its way must not leave its dialog on a closed screen.
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the same "radio" key that onCreate reads when savedInstanceState is not
        // null.
        outState.putParcelable("radio", radio);
        super.onSaveInstanceState(outState);
    }

    /**
     * Reports a problem with this station through a GET to the problem endpoint and shows a
     * progress dialog until a reply or error arrives. Each outcome dismisses the dialog and shows
     * either a centred confirmation toast or the generic load-error toast.
     */
    private void sendNotify() {


        // Example: slug "abc" gives URI_PROBLEMA followed by "abc/".
        String url = RRZApi.URI_PROBLEMA + radio.getSlug() + "/";
        Log.i("URL", url);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.enviando_notificacao));
        progressDialog.show();

        // Request a json response from the provided URL
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // A true "sucesso" confirms the report; a false value or a reply
                            // without it ends as a failed request does.
                            if (response != null && response.getBoolean("sucesso")) {

                                progressDialog.dismiss();

                                Toast toast = Toast.makeText(RadioActivity.this, R.string.notificacao_enviada, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), getString(R.string.erro_carregamento), Toast.LENGTH_SHORT).show();

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("Sintonizador_Notify", "Error: " + error.toString());
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), getString(R.string.erro_carregamento), Toast.LENGTH_SHORT).show();
                    }


                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                // The only header sent on this call; unlike the comment and station requests, no
                // ApiKey Authorization header goes with it.
                params.put("X-Requested-With", "XMLHttpRequest");
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Called after each non-null comment response, even when parsing stopped partway, so the
     * spinner goes and the adapter redraws whatever entries were added.
     */
    private void updateDados() {
        comentarios_carregando.setVisibility(View.GONE);
        comentario_adapter.notifyDataSetChanged();
    }

    /**
     * Fetches up to five comments for this station, filtered by its numeric code and sent with
     * ApiKey authorization, and appends them to the shared list.
     */
    private void getComentarios() {

        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        qparams.add(new BasicNameValuePair("limit", "5"));
        qparams.add(new BasicNameValuePair("format", RRZApi.API_FORMAT));
        qparams.add(new BasicNameValuePair("radio_id__exact", String.valueOf(radio.getCodigo())));

        // Example: limit 5, the API format and code 42 encode to
        // "limit=5&format=…&radio_id__exact=42", which is appended after "?" to the comment path.
        String params = URLEncodedUtils.format(qparams, "utf-8");

        String url = RRZApi.HOST + RRZApi.PATH_COMENTARIO + "?"+params;

        Log.i("URL", url);

        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(response!=null){
                            try {
                                // Comments are read from the "objects" array. A JSONException ends
                                // the loop but keeps the comments added before the bad item.
                                JSONArray arrayComentarios = new JSONObject(response).getJSONArray("objects");
                                for (int i = 0; i < arrayComentarios.length(); i++) {
                                    JSONObject items = arrayComentarios.getJSONObject(i);
                                    // Every field is read with a throwing getter, so an item
                                    // missing any one of them stops parsing at that item.
                                    Comentario comentario = new Comentario(items.getInt("id"), items.getInt("radio_id"), items.getString("autor_nome"),items.getString("autor_email"), items.getString("texto"), items.getInt("score"));
                                    comentariosList.add(comentario);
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
                // On a network error the spinner is hidden, the list stays empty and a toast tells
                // the user.
                VolleyLog.d("Sintonizador_Patida", "Error: " + error.toString());
                // Nothing is retried, so the comment section stays empty until the screen is
                // opened again.
                comentarios_carregando.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), getString(R.string.erro_carregamento), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                // Sent as "ApiKey <username>:<key>" using RRZApi's constants; RedirectActivity
                // builds the same header for station lookups.
                params.put("Authorization", "ApiKey " + RRZApi.API_USERNAME + ":" + RRZApi.API_KEY);
                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(stringRequest);

    }

    /**
     * Opens the full comment list for this station; the single View parameter is the signature
     * Android requires for a click handler named in a layout.
     */
    public void abrirComentarios(View view) {
        Intent intent = new Intent(this, ComentariosActivity.class);
        intent.putExtra("radio", radio);
        startActivity(intent);
    }


    /**
     * Any change on the comment rating bar opens ComentarActivity with the station and the bar's
     * current value, for example 4.0 after the fourth star is touched.
     */
    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating,
                                boolean fromUser) {

        Log.i("comentar_nota", String.valueOf(ratingBar.getRating()));

        Intent intent = new Intent(this, ComentarActivity.class);
        intent.putExtra("radio", radio);
        intent.putExtra("radio_nota", ratingBar.getRating());
        startActivity(intent);

    }
}
