/*
 * Binds radios to item_radio rows through RadioViewHolder, showing name, details, category text,
 * an optional rating and a Volley logo. onCreateViewHolder passes the listener into each holder,
 * and onBindViewHolder fills it from the list entry at that position. updateList swaps the list's
 * contents in place and asks RecyclerView to rebind.
 */
package net.alnotec.acheradios.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

import net.alnotec.acheradios.AppController;
import net.alnotec.acheradios.R;
import net.alnotec.acheradios.model.Radio;

public class RadiosAdapter extends RecyclerView.Adapter {

    private ArrayList<Radio> radios;
    private Context context;
    private RecyclerViewClickListener mListener;
    private ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public RadiosAdapter(ArrayList<Radio> radios, Context context, RecyclerViewClickListener listener) {
        this.radios = radios;
        this.context = context;
        this.mListener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_radio, parent, false);
        return new RadioViewHolder(view, this.mListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates RadioViewHolder instances.
        RadioViewHolder radioHolder = (RadioViewHolder) holder;
        final Radio radio = radios.get(position);

        // Setar os textos
        radioHolder.nome.setText(radio.getNome());
        radioHolder.detalhes.setText(radio.getDetalhes());
        radioHolder.categoria.setText(radio.getCategoriasString());

        // A null rating and 0 count as unrated and hide both views.
        if (radio.getNota() != null && radio.getNota() != 0) {
            // The pt-BR locale gives a comma as decimal separator with one digit, so a rating of
            // 3.5 shows as "3,5".
            Locale locale = new Locale("pt", "BR");
            radioHolder.nota.setText(String.format(locale,"%.1f", radio.getNota()));
            // a recycled holder may have been hidden by an unrated radio
            radioHolder.nota.setVisibility(View.VISIBLE);
            radioHolder.nota_icone.setVisibility(View.VISIBLE);
        } else {
            radioHolder.nota.setVisibility(View.GONE);
            radioHolder.nota_icone.setVisibility(View.GONE);
        }

        // Setar a imagem
        radioHolder.logo.setErrorImageResId(R.drawable.radio_logo_placeholder);
        // Fetched again if the field was null when the adapter was built.
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();
        // Reads the same entry as radio above.
        String logomarca = radios.get(position).getLogomarca();
        // The text "null" means no logo; then the URL is cleared, so a recycled view drops the
        // previous radio's logo for the placeholder.
        if(!logomarca.equals("null"))
            radioHolder.logo.setImageUrl(logomarca, imageLoader);
        else
            radioHolder.logo.setImageUrl(null, imageLoader);


        radioHolder.logo.setDefaultImageResId(R.drawable.radio_logo_placeholder);
    }

    @Override
    public int getItemCount() {
        return radios.size();
    }

    /**
     * Replaces the contents of the list held by reference, so the list passed to the constructor
     * changes as well; notifyDataSetChanged then rebinds every visible row.
     */
    public void updateList(ArrayList<Radio> list){
        radios.clear();
        radios.addAll(list);
        notifyDataSetChanged();
    }
}
