/*
 * Holds the views of one radio row and passes row taps to the shared RecyclerViewClickListener.
 * The constructor looks up the logo, name, details, categories, rating icon and rating text once,
 * so an adapter in this package can fill them on every bind without another lookup. The holder
 * registers itself as the row's click listener, and onClick reads the current adapter position
 * when the tap happens.
 */
package net.alnotec.acheradios.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import net.alnotec.acheradios.R;

public class RadioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private RecyclerViewClickListener mListener;
    /**
     * Package-private finals: set once here, written by the adapter's bind code.
     */
    final NetworkImageView logo;
    final TextView         nome;
    final TextView         detalhes;
    final TextView         categoria;
    final ImageView        nota_icone;
    final TextView         nota;

    public RadioViewHolder(View view, RecyclerViewClickListener listener) {
        super(view);

        logo        = view.findViewById(R.id.item_radio_logo);
        nome        = view.findViewById(R.id.item_radio_nome);
        detalhes    = view.findViewById(R.id.item_radio_detalhes);
        categoria   = view.findViewById(R.id.item_radio_categorias);
        nota_icone  = view.findViewById(R.id.item_radio_nota_icone);
        nota        = view.findViewById(R.id.item_radio_nota);
        mListener   = listener;
        // The whole row is the click target; the position is not stored because the holder is
        // rebound to other positions as the list scrolls.
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Position may be -1 (NO_POSITION) if the item was just removed; such a tap is dropped, as
        // the listeners index their lists with the position.
        if (getAdapterPosition() != RecyclerView.NO_POSITION)
            mListener.onClick(view, getAdapterPosition());
    }
}
