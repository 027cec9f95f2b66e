/*
 * Lets the user post a rating and comment for one station. The station and the starting rating
 * come from the launch intent, or from the saved state after the activity is re-created. On
 * submit, the form checks the rating, name, email and text in that order and marks only the first
 * missing one. Only when all four are filled does postComentario send a JSON POST to the comments
 * endpoint with the API key header, closing the screen on success.
 */
package net.alnotec.acheradios;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.alnotec.acheradios.model.Radio;
import net.alnotec.acheradios.util.VolleyJsonRequest;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity de criação de comentário de uma emissora de rádio
 */
public class ComentarActivity extends AppCompatActivity {

    private Radio radio;
    private EditText nome, email, texto;
    private RatingBar nota;
    /**
     * Starting rating for the bar: 0 when the intent has no "radio_nota" extra. It is what gets
     * saved for re-creation, not the rating the user has changed it to since.
     */
    Float radio_nota;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comentar);

        if (savedInstanceState != null) {
            radio = savedInstanceState.getParcelable("radio");
            // getFloat yields 0 when the key is absent, the same default as the intent branch.
            radio_nota = savedInstanceState.getFloat("radio_nota");
        } else {
            radio = getIntent().getParcelableExtra("radio");
            radio_nota = getIntent().getFloatExtra("radio_nota", 0);
        }

        if (radio != null) {
            setTitle(radio.getNome());
        }

        nome = findViewById(R.id.comentar_nome);
        email = findViewById(R.id.comentar_email);
        texto = findViewById(R.id.comentar_texto);

        // The text field's hint is the comentar_texto string with the station name formatted into
        // it.
        String aux = String.format(getString(R.string.comentar_texto), radio.getNome());
        texto.setHint(aux);

        nota = findViewById(R.id.comentar_nota);
        nota.setRating(radio_nota);

        final Button button = findViewById(R.id.comentar_enviar);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // A rating of 0 means no star was chosen. A RatingBar cannot show a field error,
                // so a toast is used, and each tap reports only the first check that fails.
                if (nota.getRating() == 0) {
                    Toast.makeText(getApplicationContext(), R.string.validacao_nota, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(nome.getText())) {
                    nome.setError(getString(R.string.validacao_nome));
                } else if (TextUtils.isEmpty(email.getText())) {
                    email.setError(getString(R.string.validacao_email));
                } else if (TextUtils.isEmpty(texto.getText())) {
                    texto.setError(getString(R.string.validacao_texto));
                } else {
                    postComentario();
                }
            }
        });

        FirebaseAnalytics.getInstance(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored so that onCreate restores the station and rating after re-creation.
        outState.putParcelable("radio", radio);
        outState.putFloat("radio_nota", radio_nota);
        super.onSaveInstanceState(outState);
    }

    /**
     * Only the format parameter goes in the URL; the comment travels in the JSON body with the
     * station's codigo as radio_id, the three text fields, and the rating as a float.
     */
    private void postComentario() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("format", RRZApi.API_FORMAT));
        String url_comentario = RRZApi.HOST + RRZApi.PATH_COMENTARIO + "?" + URLEncodedUtils.format(params, "utf-8");

        Log.i("URL", url_comentario);

        JSONObject jsonBody = new JSONObject();
        // If a put fails, the trace is printed and the request is still sent with the fields put
        // up to that point.
        try {
            jsonBody.put("radio_id", radio.getCodigo());
            jsonBody.put("autor_nome", nome.getText().toString());
            jsonBody.put("autor_email", email.getText().toString());
            jsonBody.put("texto", texto.getText().toString());
            jsonBody.put("nota", nota.getRating());
            jsonBody.put("ip", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        VolleyJsonRequest mStrRequest = new VolleyJsonRequest(Request.Method.POST, url_comentario, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Toast.makeText(getApplicationContext(), R.string.comentar_sucesso, Toast.LENGTH_LONG).show();
                        // After a successful post the screen closes and returns to the previous
                        // one; on an error a toast tells the user and the form stays filled.
                        onBackPressed();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("AcheRadios_Comentar", "Error: " + error.toString());
                        Toast.makeText(getApplicationContext(), R.string.erro_carregamento, Toast.LENGTH_SHORT).show();
                    }
                }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Same "ApiKey user:key" authorization header as the read requests.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "ApiKey " + RRZApi.API_USERNAME + ":" + RRZApi.API_KEY);
                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(mStrRequest);
    }
}
