/*
 * Shows the favourite stations kept on the device in a list, with an options menu for searching
 * and clearing them. onCreateView reads the favourites through Favoritas and builds the list and
 * adapter. onResume reads them again and hands the new list to the adapter. A tap starts playback
 * when needed and opens the station screen. The menu's search box passes the query to
 * BuscaActivity, and its clear item, after confirmation, wipes the stored favourites and empties
 * the adapter. No network request is made, so the spinner is hidden as soon as the view is built.
 */
package net.alnotec.acheradios.fragment;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import net.alnotec.acheradios.BuscaActivity;
import net.alnotec.acheradios.PlayerFragment;
import net.alnotec.acheradios.R;
import net.alnotec.acheradios.RadioActivity;
import net.alnotec.acheradios.adapter.RadiosAdapter;
import net.alnotec.acheradios.adapter.RecyclerViewClickListener;
import net.alnotec.acheradios.model.Radio;
import net.alnotec.acheradios.player.RadioService;
import net.alnotec.acheradios.util.Favoritas;

public class FavoritasFragment extends TrackedFragment {

	/**
	 * Set once in onCreateView. The click listener and the menu-building code read it.
	 */
	ArrayList<Radio> radiosList;

	private RadiosAdapter adapter;
	ProgressBar carregando;
	TextView sem_favoritas;
	private SearchView search;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootViewRadios = inflater.inflate(R.layout.fragment_lista, container, false);

		// Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);

		sem_favoritas = rootViewRadios.findViewById(R.id.sem_favoritas);
		carregando = rootViewRadios.findViewById(R.id.loadingPanel);

		// The result is cast to ArrayList, so Favoritas.favoritas must return that type or null.
		radiosList = (ArrayList<Radio>) Favoritas.favoritas(getActivity());

		Log.i("radiosList", String.valueOf(radiosList));

		// When there are no favourites, the empty message is shown. The RecyclerView and adapter
		// are set up even then, so that onResume can fill them once a favourite exists.
		if (radiosList == null || radiosList.isEmpty()) {
			rootViewRadios.findViewById(R.id.sem_favoritas).setVisibility(View.VISIBLE);
		}
		if (radiosList != null) {
			RecyclerView my_recycler_view = rootViewRadios.findViewById(R.id.recycler_view);
			my_recycler_view.setHasFixedSize(true);

			LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
			my_recycler_view.setLayoutManager(llm);
			my_recycler_view.setItemAnimator(new DefaultItemAnimator());

			RecyclerViewClickListener listener = (view, position) -> {

				Radio radio = radiosList.get(position);

				// Same rule as the featured list: the service is started only when nothing is
				// playing or the playing station's getCodigo differs.
				if (PlayerFragment.streamService == null || PlayerFragment.streamService.getRadio().getCodigo() != radio.getCodigo()) {
					Intent service = new Intent(getActivity(), RadioService.class);
					service.putExtra("radio", radio);
					if (getActivity() != null) {
						getActivity().startService(service);
					}
				}

				Intent intent = new Intent(getActivity(), RadioActivity.class);
				intent.putExtra("radio", radio);
				startActivity(intent);

			};

			adapter = new RadiosAdapter(radiosList, getContext(), listener);
			my_recycler_view.setAdapter(adapter);

		}

		// The data was read synchronously above, so there is nothing to wait for.
		carregando.setVisibility(View.GONE);

		return rootViewRadios;

	}

	@Override
	public void onResume() {
		// Reloads the list on each resume, so favourites changed on other screens appear here. An
		// empty result empties the list and shows the empty message.
		ArrayList<Radio> newList = (ArrayList<Radio>) Favoritas.favoritas(getActivity().getApplicationContext());
		if (newList != null) {
			// The adapter receives the fresh list. A null result leaves both the list and the
			// empty message as they were.
			adapter.updateList(newList);
			sem_favoritas.setVisibility(newList.isEmpty() ? View.VISIBLE : View.GONE);
		}
		super.onResume();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Removes items already in the menu before inflating, so this fragment's items are not
		// added on top of earlier ones.
		menu.clear();

		inflater.inflate(R.menu.menu_favoritas, menu);

		// Decided from radiosList at the time the menu is built. The clear item is hidden when
		// there were no favourites then.
		if (radiosList != null && !radiosList.isEmpty()) {
			menu.findItem(R.id.action_clear).setTitle(R.string.action_clear_favoritas);
		} else {
			menu.findItem(R.id.action_clear).setVisible(false);
		}

		SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		search = (SearchView) searchItem.getActionView();
		search.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
		search.setQueryHint(getString(R.string.query_hint));
		search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Focus is dropped before the search screen opens.
				search.clearFocus();
				// From this line on, inside this method, the name search refers to the local
				// Intent and no longer to the SearchView field.
				Intent search = new Intent(getActivity(), BuscaActivity.class);
				search.putExtra("query", query);
				startActivity(search);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Returning false leaves text changes to the SearchView's default handling. A
				// search happens only on submit.
				return false;
			}
		});
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_clear) {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
			alertbox.setMessage(R.string.action_clear_favoritas_confirm);
			alertbox.setCancelable(true);
			// Clearing happens only on the positive button. Storage is wiped first, then the
			// adapter gets an empty list and the empty message is shown.
			alertbox.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface arg0, int arg1) {
					Favoritas.limparFavoritas(getActivity().getApplicationContext());
					adapter.updateList(new ArrayList<Radio>());
					sem_favoritas.setVisibility(View.VISIBLE);
				}
			});
			// A null listener makes "no" simply dismiss the dialog.
			alertbox.setNegativeButton(android.R.string.no, null);
			alertbox.show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
