/*
 * Loads the featured radio stations from the remote API and shows them in a vertical list, opening
 * a station's screen on tap. onCreateView queues the request through obterRadios, then builds the
 * list, adapter and retry button. The Volley response later appends the parsed stations to
 * radiosList, which the adapter also holds, and updateDados hides the spinner and refreshes the
 * list. A failed request hides the spinner and shows the error panel. Its retry button hides the
 * panel, shows the spinner and queues the same request again.
 */
package net.alnotec.acheradios.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.alnotec.acheradios.AppController;
import net.alnotec.acheradios.PlayerFragment;
import net.alnotec.acheradios.R;
import net.alnotec.acheradios.RRZApi;
import net.alnotec.acheradios.RadioActivity;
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

public class DestaqueFragment extends TrackedFragment {

	/**
	 * Backing list shared with adapter_new. Responses only append to it, so each successful load
	 * adds to what is already shown.
	 */
	ArrayList<Radio> radiosList;

	RadiosAdapter adapter_new;
	ProgressBar carregando;
	ConstraintLayout erro;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootViewRadios = inflater.inflate(R.layout.fragment_destaque, container, false);

		// Only queues the request. Volley delivers the response later on the main thread, after
		// radiosList has been assigned below, so the listener finds the list when it appends.
		obterRadios();

		radiosList = new ArrayList<>();

		carregando = rootViewRadios.findViewById(R.id.loadingPanel);

		RecyclerView my_recycler_view = rootViewRadios.findViewById(R.id.recycler_view);
		my_recycler_view.setHasFixedSize(true);

		LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

		my_recycler_view.setLayoutManager(llm);
		my_recycler_view.setItemAnimator(new DefaultItemAnimator());

		RecyclerViewClickListener listener = (view, position) -> {

			Radio radio = radiosList.get(position);

			// The playback service is started only when nothing is playing or a station with a
			// different getCodigo is playing. Tapping the current station just reopens its screen.
			if (PlayerFragment.streamService == null || PlayerFragment.streamService.getRadio().getCodigo() != radio.getCodigo()) {
				Intent service = new Intent(getActivity(), RadioService.class);
				service.putExtra("radio", radio);
				if (getActivity() != null) {
					getActivity().startService(service);
				}
			}

			// The station screen opens on every tap, whether or not the service was started.
			Intent intent = new Intent(getActivity(), RadioActivity.class);
			intent.putExtra("radio", radio);
			startActivity(intent);

		};

		adapter_new = new RadiosAdapter(radiosList, getContext(), listener);
		my_recycler_view.setAdapter(adapter_new);

		erro = rootViewRadios.findViewById(R.id.erro);
		TextView botao_tentar_novamente = rootViewRadios.findViewById(R.id.erro_carregamento_tentar);
		botao_tentar_novamente.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The error state is reversed first so the spinner shows while the request is
				// pending. With no offset argument the query is the same as the first load.
				carregando.setVisibility(View.VISIBLE);
				erro.setVisibility(View.GONE);
				obterRadios();
			}
		});

		return rootViewRadios;

	}

	/**
	 * Runs after each non-null response, including one where parsing stopped partway, so stations
	 * parsed before the failure still show.
	 */
	private void updateDados() {
		carregando.setVisibility(View.GONE);
		adapter_new.notifyDataSetChanged();
	}

	/**
	 * The varargs carries at most one used value, the offset. The callers in this class pass none.
	 */
	private void obterRadios(String... offset) {

		// Parameters are form-encoded in UTF-8 and joined with &. The order_by value ? is escaped
		// to %3F, so it is not read as the start of another query.
		String base = RRZApi.HOST + RRZApi.PATH_RADIO + "?";

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("format", RRZApi.API_FORMAT));
		params.add(new BasicNameValuePair("destaque__exact", "1"));
		params.add(new BasicNameValuePair("order_by", "?"));

		if (offset.length > 0) {
			params.add(new BasicNameValuePair("offset", offset[0]));
		}

		String paramString = URLEncodedUtils.format(params, "utf-8");
		base += paramString;

		Log.i("URL", base);

		StringRequest strReq = new StringRequest(base,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// With a null body nothing is appended and the spinner stays visible.
						if (response != null) {
							try {
								JSONObject obj = new JSONObject(response);
								JSONArray rs = obj
										.getJSONArray("objects");

								for (int i = 0; i < rs.length(); i++) {
									JSONObject r = rs.getJSONObject(i);

									// Every key is read with a throwing getter, so one missing key
									// throws JSONException, ends the loop and drops the later
									// stations in that response. nota is read as a double and
									// narrowed through BigDecimal to float, e.g. 4.5 becomes 4.5f.
									Radio radio = new Radio(
											r.getInt("id"),
											r.getString("nome"),
											r.getString("frequencia"),
											r.getString("tipo"),
											r.getString("imagem"),
											r.getString("site"),
											r.getString("telefone"),
											r.getString("whatsapp"),
											r.getString("player_url"),
											r.getString("endereco"),
											r.getString("slug"), BigDecimal
											.valueOf(
													r.getDouble("nota"))
											.floatValue(),
											r.getInt("comentarios_total"),
											r.getString("cidade"),
											r.getString("categorias")
									);

									Log.i("radior4", radio.toString());
									radiosList.add(radio);
								}

							} catch (JSONException e) {
								// The exception is only logged. The error panel is not shown for
								// malformed JSON.
								e.printStackTrace();
							}
							updateDados();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d("AcheRadios_Destaques", "Error: " + error.toString());
				// updateDados is not called here, so the list keeps whatever it held before.
				erro.setVisibility(View.VISIBLE);
				carregando.setVisibility(View.GONE);
			}
		}) {

			/**
			 * Passing some request headers
			 */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// The request sends an Authorization header of the form "ApiKey <username>:<key>",
				// built from RRZApi's constants.
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "ApiKey " + RRZApi.API_USERNAME + ":" + RRZApi.API_KEY);
				return headers;
			}
		};

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(strReq);
	}
}
