/*
 * Handles incoming links. It reads the link's path and last segment, then either opens
 * HomeActivity on a chosen tab or treats the link as a station and loads it by slug from the API.
 * A loaded station goes to RadioService unless the running service already plays the same station
 * code, and RadioActivity then opens with it. finish() runs at the end of onCreate while the
 * station request may still be queued, and its callbacks run later on the main thread.
 */
package net.alnotec.acheradios;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.alnotec.acheradios.model.Radio;
import net.alnotec.acheradios.player.RadioService;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RedirectActivity extends Activity {
    private Radio radio;
    /**
     * Last path segment of the link; obterRadio uses it to build the station URL.
     */
    private String slug;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Uri uri = intent.getData();

        // No data URI, or a URI with no last segment, sends the user to the home screen on its
        // default tab.
        if (uri != null) {
            slug = uri.getLastPathSegment();
            String uri_path = uri.getPath();

            if (slug == null) {
                Intent myIntent = new Intent(this, HomeActivity.class);
                startActivity(myIntent);
            } else if (uri_path.contains("favoritas")) {
                Intent myIntent = new Intent(this, HomeActivity.class);
                myIntent.putExtra("position", 1);
                startActivity(myIntent);
            } else if (uri_path.contains("recentes")) {
                Intent myIntent = new Intent(this, HomeActivity.class);
                myIntent.putExtra("position", 2);
                startActivity(myIntent);
            } else if (uri_path.contains("categoria")) {
                Intent myIntent = new Intent(this, HomeActivity.class);
                myIntent.putExtra("position", 4);
                startActivity(myIntent);
            } else if (uri_path.contains("radios") && !slug.contains("categoria")) {
                Intent myIntent = new Intent(this, HomeActivity.class);
                myIntent.putExtra("position", 3);
                startActivity(myIntent);
            }else if (uri_path.contains("futebol")) {
                Intent myIntent = new Intent(this, HomeActivity.class);
                myIntent.putExtra("position", 5);
                startActivity(myIntent);
            }else{
                obterRadio();
            }

        } else {
            Intent myIntent = new Intent(this, HomeActivity.class);
            startActivity(myIntent);
        }
        FirebaseAnalytics.getInstance(this);
        finish();
    }

    /**
     * Loads one station by slug with a GET that carries ApiKey authorization, builds a Radio from
     * the reply and its nested "cidade" object, then calls redirect.
     */
    private void obterRadio() {

        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        qparams.add(new BasicNameValuePair("format", RRZApi.API_FORMAT));

        String params = URLEncodedUtils.format(qparams, "utf-8");

        // Example: slug "xyz" gives HOST + PATH_RADIO + "xyz/" followed by "?format=" and the API
        // format.
        String url = RRZApi.HOST + RRZApi.PATH_RADIO+ slug +"/";
        url = url + "?" +params;
        Log.i("URL", url);

        // Request a json response from the provided URL
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // A null reply ends here with no toast and no redirect.
                        if (response != null) {
                            try {
                                // The city name is read from the nested "cidade" object; if that
                                // object is missing, an exception is thrown before any Radio is
                                // built.
                                JSONObject items = response.getJSONObject("cidade");

                                // The rating arrives as text and is parsed with Float.valueOf, so
                                // a non-numeric value throws NumberFormatException, which the JSON
                                // catch below also handles. The last argument is always passed as
                                // an empty string.
                                radio = new Radio(
                                        response.getInt("id"),
                                        response.getString("nome"),
                                        response.getString("frequencia"),
                                        response.getString("tipo"),
                                        response.getString("imagem"),
                                        response.getString("site"),
                                        response.getString("telefone"),
                                        response.getString("whatsapp"),
                                        response.getString("player_url"),
                                        response.getString("endereco"),
                                        response.getString("slug"),
                                        Float.valueOf(response.getString("nota")),
                                        response.getInt("comentarios_total"),
                                        items.getString("nome"),
                                        "");

                                // Runs only when the radio was parsed; a failed parse is reported
                                // as a failed load.
                                redirect();

                            } catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), getString(R.string.erro_carregamento), Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("Sintonizador_Redirect", "Error: " + error.toString());
                        // A network failure only shows a toast; no screen is opened.
                        Toast.makeText(getApplicationContext(), getString(R.string.erro_carregamento), Toast.LENGTH_SHORT).show();

                    }


                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("Authorization", "ApiKey " + RRZApi.API_USERNAME + ":" + RRZApi.API_KEY);
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(jsObjRequest);

    }

    /**
     * Starts the stream for the loaded station unless the service already plays the same station
     * code, then opens RadioActivity with it. Unlike RadioActivity.initialize, the check compares
     * numeric codes rather than slugs, and the player fragment is not touched here.
     */
    private void redirect() {

        if(PlayerFragment.streamService == null || PlayerFragment.streamService.getRadio().getCodigo() != radio.getCodigo()){
            Intent streamIntent = new Intent(RedirectActivity.this, RadioService.class);
            streamIntent.putExtra("radio", radio);
            startService(streamIntent);
        }


        Intent intent = new Intent(this, RadioActivity.class);
        intent.putExtra("radio",radio);
        startActivity(intent);

    }
}
