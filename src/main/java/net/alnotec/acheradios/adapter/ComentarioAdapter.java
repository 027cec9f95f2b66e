/*
 * Binds a list of comments to RecyclerView rows built from item_opiniao, each showing a name, a
 * rating and a text. onCreateViewHolder makes a ComentarioViewHolder that gets the listener given
 * to the constructor, so a tap on a row reports that row's adapter position. onBindViewHolder then
 * fills the holder from the list entry at the same position. The list is kept by reference, so its
 * size and contents are read at each call.
 */
package net.alnotec.acheradios.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

import net.alnotec.acheradios.AppController;
import net.alnotec.acheradios.R;
import net.alnotec.acheradios.model.Comentario;

public class ComentarioAdapter extends RecyclerView.Adapter {

    private ArrayList<Comentario> comentarios;
    private Context context;
    private RecyclerViewClickListener mListener;
    private ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public ComentarioAdapter(ArrayList<Comentario> comentarios, Context context, RecyclerViewClickListener listener) {
        this.comentarios = comentarios;
        this.context = context;
        this.mListener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false keeps the layout params from the
        // XML while leaving RecyclerView to attach the row itself.
        View view= LayoutInflater.from(context).inflate(R.layout.item_opiniao, parent, false);
        return new ComentarioViewHolder(view, this.mListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ComentarioViewHolder
        // instances.
        ComentarioViewHolder comentarioHolder = (ComentarioViewHolder) holder;
        final Comentario comentario = comentarios.get(position);

        // Setar os textos
        comentarioHolder.nome.setText(comentario.getNome());
        comentarioHolder.nota.setRating(comentario.getNota());
        comentarioHolder.texto.setText(comentario.getTexto());
    }

    @Override
    public int getItemCount() {
        return comentarios.size();
    }
}
