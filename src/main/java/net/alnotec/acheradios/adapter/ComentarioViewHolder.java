package net.alnotec.acheradios.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import net.alnotec.acheradios.R;

/**
 * Caches the three views of a comment row and forwards row taps to the listener.
 */
public class ComentarioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private RecyclerViewClickListener mListener;
    final TextView nome;
    final RatingBar nota;
    final TextView texto;

    public ComentarioViewHolder(View view, RecyclerViewClickListener listener) {
        super(view);

        nome = view.findViewById(R.id.item_opiniao_nome);
        nota = view.findViewById(R.id.item_opiniao_nota);
        texto = view.findViewById(R.id.item_opiniao_texto);
        mListener = listener;

        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // getAdapterPosition can be NO_POSITION (-1) while the row is being removed or rebound;
        // such a tap is dropped, as the listeners index their lists with the position.
        if (getAdapterPosition() != RecyclerView.NO_POSITION)
            mListener.onClick(view, getAdapterPosition());
    }
}
