/*
 * Lists football matches fetched page by page from the remote API, grouped under date headers, and
 * opens a match's screen on tap. obterPartidas builds and queues the request. Its response groups
 * that page's matches by day, sorts the days, and appends to partidasList, which the adapter
 * shares, a header followed by that day's matches. updateDados then refreshes the list. The
 * endless scroll listener and the retry button both request the next page, using the number of
 * matches already listed as the offset.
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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.alnotec.acheradios.AppController;
import net.alnotec.acheradios.PartidaActivity;
import net.alnotec.acheradios.R;
import net.alnotec.acheradios.RRZApi;
import net.alnotec.acheradios.adapter.PartidaAdapter;
import net.alnotec.acheradios.adapter.RecyclerViewClickListener;
import net.alnotec.acheradios.futebol.DataItem;
import net.alnotec.acheradios.futebol.ListItem;
import net.alnotec.acheradios.futebol.PartidaItem;
import net.alnotec.acheradios.model.Partida;
import net.alnotec.acheradios.model.Time;
import net.alnotec.acheradios.util.EndlessRecyclerViewScrollListener;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FutebolFragment extends TrackedFragment {

	/**
	 * Flat list of date headers and match items in display order. The adapter renders this same
	 * instance, and pages are only appended to it.
	 */
	List<ListItem> partidasList = new ArrayList<>();

	private RecyclerView mRecyclerView;
	private PartidaAdapter adapter;
	private LinearLayoutManager mLayoutManager;

	ProgressBar carregando;
	ConstraintLayout erro;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootViewFutebol = inflater.inflate(R.layout.fragment_futebol, container, false);

		// Requests the first page, with no offset. The response is delivered later, after the
		// adapter below exists, and updateDados then refreshes it.
		obterPartidas();

		mRecyclerView = rootViewFutebol.findViewById(R.id.recycler_view);
		mRecyclerView.setHasFixedSize(true);

		mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());

		RecyclerViewClickListener listener = (view, position) -> {

			// Treats the tapped position as a match item. The teams, crests, tournament, date
			// string and radio ids are passed as separate extras, not as the Partida itself.
			PartidaItem item = (PartidaItem) partidasList.get(position);
			Partida partida = item.getPartida();
			Intent intent = new Intent(getActivity(), PartidaActivity.class);
			intent.putExtra("mandante", partida.getMandante().getNome());
			intent.putExtra("mandante_escudo", partida.getMandante().getEscudo());
			intent.putExtra("visitante", partida.getVisitante().getNome());
			intent.putExtra("visitante_escudo", partida.getVisitante().getEscudo());
			intent.putExtra("torneio", partida.getTorneio());
			intent.putExtra("data", partida.getDataString());
			intent.putExtra("ids_radios", partida.getRadios());
			startActivity(intent);

		};

		carregando = rootViewFutebol.findViewById(R.id.loadingPanel);

		adapter = new PartidaAdapter(partidasList, getContext(), listener);
		mRecyclerView.setAdapter(adapter);

		// The page argument is not used. The offset comes from totalPartidas, so date headers do
		// not shift it.
		mRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(mLayoutManager) {
			@Override
			public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
				// Triggered only when new data needs to be appended to the list
				carregando.setVisibility(View.VISIBLE);
				obterPartidas(String.valueOf(totalPartidas()));
			}
		});

		erro = rootViewFutebol.findViewById(R.id.erro);
		TextView botao_tentar_novamente = rootViewFutebol.findViewById(R.id.erro_carregamento_tentar);
		botao_tentar_novamente.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				carregando.setVisibility(View.VISIBLE);
				erro.setVisibility(View.GONE);
				// Goes on after the matches already shown, so a failed later page does not bring
				// the first one again.
				obterPartidas(String.valueOf(totalPartidas()));
			}
		});

		return rootViewFutebol;

	}

	/**
	 * The offset of the next page: the number of matches already in the list; the date headers
	 * are not counted.
	 */
	private int totalPartidas() {
		int partidas = 0;
		for (ListItem item : partidasList) {
			// Example: header, match, match, header, match gives 3, so the next request asks for
			// offset=3.
			if (item.getType() == 1) partidas++;
		}
		return partidas;
	}

	/**
	 * Runs after every non-null response, even when parsing stopped early.
	 */
	private void updateDados() {

		Log.i("RADIOGUIDE", "groupByDate -> " + partidasList.size());
		carregando.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
	}

	/**
	 * The offset is optional. Without it the query carries only limit and format, so the server
	 * returns its first page.
	 */
	private void obterPartidas(String... offset) {

		String base = RRZApi.HOST + RRZApi.PATH_PARTIDA + "?";

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("limit", RRZApi.API_LIMIT));
		params.add(new BasicNameValuePair("format", RRZApi.API_FORMAT));
		if (offset.length > 0) {
			params.add(new BasicNameValuePair("offset", offset[0]));
		}

		String paramString = URLEncodedUtils.format(params, "utf-8");
		base += paramString;

		Log.i("URL", base);

		StringRequest strReq = new StringRequest(Request.Method.GET,
				base, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if (response != null) {

					Partida partida;
					// Maps each day key from getDataPura to that day's matches in response order.
					// It is local to one response, so grouping never spans pages.
					Map<String, List<Partida>> groupByDate = new HashMap<>();
					List<Partida> todasPartidas = new ArrayList<>();

					try {
						JSONObject obj = new JSONObject(response);
						JSONArray rs = obj
								.getJSONArray("objects");

						for (int i = 0; i < rs.length(); i++) {
							JSONObject r = rs.getJSONObject(i);

							JSONObject jsonMandante = r
									.getJSONObject("mandante");
							JSONObject jsonVisitante = r
									.getJSONObject("visitante");
							JSONObject jsonTorneio = r
									.getJSONObject("torneio");

							// A new pt-BR formatter is built for each match. The "data" string
							// must match yyyy-MM-dd'T'HH:mm:ss, or a ParseException ends the loop.
							Locale ptBr = new Locale("pt", "BR");
							SimpleDateFormat format = new SimpleDateFormat(
									"yyyy-MM-dd'T'HH:mm:ss", ptBr);
							Date date = format.parse(r.getString("data"));

							Time mandante = new Time();
							mandante.setNome(jsonMandante.getString("nome"));
							mandante.setRadios(jsonMandante
									.getString("radios"));
							mandante.setEscudo(jsonMandante
									.getString("escudo"));

							Time visitante = new Time();
							visitante.setNome(jsonVisitante.getString("nome"));
							visitante.setRadios(jsonVisitante
									.getString("radios"));
							visitante.setEscudo(jsonVisitante
									.getString("escudo"));

							partida = new Partida();
							partida.setMandante(mandante);
							partida.setVisitante(visitante);
							partida.setData(date);
							partida.setTorneio(jsonTorneio.getString("nome"));
							partida.setRadios(r.getString("radios"));

							// Appends to the existing day list or starts a new one. Example:
							// matches on days A, B, A give A: [first, third] and B: [second].
							if (groupByDate.containsKey(partida
									.getDataPura())) {
								groupByDate.get(partida.getDataPura()).add(
										partida);
							} else {
								List<Partida> pt = new ArrayList<>();
								pt.add(partida);
								groupByDate
										.put(partida.getDataPura(), pt);
							}

						}

					} catch (JSONException | ParseException e) {
						// The exception is only logged. Matches grouped before the failing entry
						// are still added below, later ones are lost, and the error panel stays
						// hidden.
						e.printStackTrace();
					}

					List<String> datas = new ArrayList<String>(
							groupByDate.keySet());

					// Days are sorted by the natural String order of their keys, since HashMap
					// iteration order is arbitrary.
					Collections.sort(datas);

					// Continuing the example, the list gains header A, first, third, header B,
					// second. Each page adds its own headers, so a day whose matches span two
					// pages gets a header in each page's block.
					for (String data : datas) {
						DataItem header = new DataItem();
						header.setData(data);
						partidasList.add(header);
						for (Partida partidaDoDia : groupByDate.get(data)) {
							PartidaItem generalItem = new PartidaItem();
							generalItem.setPartida(partidaDoDia);
							partidasList.add(generalItem);
						}
					}

					updateDados();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("AcheRadios_Futebol", "Error: " + error.toString());
				// On failure the spinner is hidden and the retry panel is shown. A retry requests
				// the page that failed.
				erro.setVisibility(View.VISIBLE);
				carregando.setVisibility(View.GONE);
			}
		}) {

			/**
			 * Passing some request headers
			 */
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Same Authorization header as the featured request: "ApiKey <username>:<key>",
				// built from RRZApi's constants.
				Map<String, String> headers = new HashMap<>();
				headers.put("Authorization", "ApiKey " + RRZApi.API_USERNAME + ":" + RRZApi.API_KEY);
				return headers;
			}
		};

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(strReq);
	}
}
