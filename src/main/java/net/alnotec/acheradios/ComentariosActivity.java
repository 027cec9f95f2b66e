/*
 * Lists the comments of one station, loaded in pages from the comments endpoint filtered by the
 * station's codigo. getComentarios is called once from onCreate and again by the endless scroll
 * listener with the number of comments already loaded. Each response's "objects" are appended to
 * comentariosList, which backs the adapter, and updateDados then hides the progress bar and
 * refreshes the rows. Every offset sent is shifted by five, so the station's first five comments
 * never appear in this list.
 */
package net.alnotec.acheradios;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.alnotec.acheradios.adapter.ComentarioAdapter;
import net.alnotec.acheradios.adapter.RecyclerViewClickListener;
import net.alnotec.acheradios.model.Comentario;
import net.alnotec.acheradios.model.Radio;
import net.alnotec.acheradios.util.EndlessRecyclerViewScrollListener;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity com a lista de comentários de uma emissora de rádio
 */
public class ComentariosActivity extends AppCompatActivity {

    /**
     * Created with the field so it exists before the first response arrives, even though the
     * adapter wrapping it is built later in onCreate.
     */
    ArrayList<Comentario> comentariosList = new ArrayList<>();
    private LinearLayoutManager mComentariosLayoutManager;
    private RecyclerView mComentariosRecyclerView;
    private ProgressBar comentarios_carregando;
    private Radio radio;

    private ComentarioAdapter comentario_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comentarios);

        if (savedInstanceState != null) {
            radio = savedInstanceState.getParcelable("radio");
        } else {
            radio = getIntent().getParcelableExtra("radio");
        }

        if (radio != null) {
            setTitle(radio.getNome());
        }

        comentarios_carregando = findViewById(R.id.comentarios_carregando);

        // Requests the first page before the adapter is built; updateDados relies on the response
        // arriving after onCreate has assigned comentario_adapter.
        getComentarios();

        mComentariosRecyclerView = findViewById(R.id.recycler_view);
        mComentariosRecyclerView.setHasFixedSize(true);

        mComentariosLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mComentariosRecyclerView.setLayoutManager(mComentariosLayoutManager);

        mComentariosRecyclerView.setItemAnimator(new DefaultItemAnimator());

        RecyclerViewClickListener listener = (view, position) -> {
            Comentario comentario = comentariosList.get(position);
        };

        comentario_adapter = new ComentarioAdapter(comentariosList, this, listener);
        mComentariosRecyclerView.setAdapter(comentario_adapter);

        // The scroll listener's totalItemsCount is the count of comments already listed, which
        // getComentarios shifts by five.
        mComentariosRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(mComentariosLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                comentarios_carregando.setVisibility(View.VISIBLE);
                getComentarios(String.valueOf(totalItemsCount));
            }
        });

        FirebaseAnalytics.getInstance(this);
    }

    /**
     * Hides the progress bar after a successful response; on a network error the error listener
     * hides it.
     */
    private void updateDados() {
        comentarios_carregando.setVisibility(View.GONE);
        // Atualiza dados
        comentario_adapter.notifyDataSetChanged();

    }


    /**
     * radio must be set before any call, because its codigo is sent as radio_id__exact to limit
     * the comments to this station.
     */
    private void getComentarios(String... offset) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("limit", RRZApi.API_LIMIT));
        params.add(new BasicNameValuePair("format", RRZApi.API_FORMAT));
        params.add(new BasicNameValuePair("radio_id__exact", String.valueOf(radio.getCodigo())));
        // Os primeiros 5 comentários são pulados
        if (offset.length > 0) {
            // With 10 comments listed the offset becomes 10 + 5 = 15; without an argument it is 5.
            // The only callers pass String.valueOf of an int, so parseInt gets a number.
            params.add(new BasicNameValuePair("offset", String.valueOf(Integer.parseInt(offset[0]) + 5)));
        } else {
            params.add(new BasicNameValuePair("offset", "5"));
        }

        String url_comentarios = RRZApi.HOST + RRZApi.PATH_COMENTARIO + "?" + URLEncodedUtils.format(params, "utf-8");

        Log.i("URL", url_comentarios);

        StringRequest mStrRequest = new StringRequest(url_comentarios,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("comentarios", response);
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                JSONArray comentarios = obj.getJSONArray("objects");

                                for (int i = 0; i < comentarios.length(); i++) {

                                    JSONObject cur_comentario = comentarios.getJSONObject(i);

                                    // A missing field throws JSONException and ends the loop.
                                    // Comments parsed before it stay in the list, and updateDados
                                    // still runs.
                                    final Comentario mComentario = new Comentario(
                                            cur_comentario.getInt("id"),
                                            cur_comentario.getInt("radio_id"),
                                            cur_comentario.getString("autor_nome"),
                                            cur_comentario.getString("autor_email"),
                                            cur_comentario.getString("texto"),
                                            cur_comentario.getInt("score")
                                    );

                                    Log.i("comentarios", mComentario.toString());

                                    comentariosList.add(mComentario);
                                }
                            } catch (JSONException e) {
                                // JSON error
                                e.printStackTrace();
                            }

                            updateDados();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the list keeps what it had; the progress bar is
                        // hidden and a toast reports the failure.
                        VolleyLog.d("AcheRadios_Patida", "Error: " + error.toString());
                        comentarios_carregando.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), R.string.erro_carregamento, Toast.LENGTH_SHORT).show();
                    }
                }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Same "ApiKey user:key" authorization header as the other API requests.
                headers.put("Authorization", "ApiKey " + RRZApi.API_USERNAME + ":" + RRZApi.API_KEY);
                return headers;
            }

        };

        // Adding String request to request queue
        AppController.getInstance().addToRequestQueue(mStrRequest);
    }
}
