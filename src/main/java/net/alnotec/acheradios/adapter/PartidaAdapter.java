/*
 * Shows a single flat list that mixes date headers with football matches in one RecyclerView.
 * getItemViewType returns each item's getType(); type 0 builds and binds a DataViewHolder with the
 * date text, and type 1 a PartidaViewHolder with teams, tournament, time and crests.
 * onBindViewHolder casts the item at a position by the holder's view type, so an item's getType
 * must agree with its class (DataItem for 0, PartidaItem for 1), or the cast throws
 * ClassCastException. Only match rows get a click listener, and it reports the adapter position to
 * the shared listener.
 */
package net.alnotec.acheradios.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import net.alnotec.acheradios.AppController;
import net.alnotec.acheradios.R;
import net.alnotec.acheradios.futebol.DataItem;
import net.alnotec.acheradios.futebol.ListItem;
import net.alnotec.acheradios.futebol.PartidaItem;

/**
 * RecyclerView Adapter
 */
public class PartidaAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference; getItemCount, getItemViewType and onBindViewHolder all read this same
     * list.
     */
    private List<ListItem> partidas;
    private Context        context;

    private RecyclerViewClickListener mListener;
    private ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public PartidaAdapter(List<ListItem> partidas, Context context, RecyclerViewClickListener listener){
        this.partidas  = partidas;
        this.context   = context;
        this.mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // The parent's context is used, so rows inflate with the theme of the RecyclerView they go
        // into.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            // data
            case 0:
                View v1 = inflater.inflate(R.layout.item_partida_data, parent, false);
                viewHolder = new DataViewHolder(v1);
                break;

            // partida
            case 1:
                View v2 = inflater.inflate(R.layout.item_partida, parent, false);
                viewHolder = new PartidaViewHolder(v2);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0:
                // Relies on every item whose type is 0 being a DataItem.
                DataItem dataItem = (DataItem) partidas.get(position);
                DataViewHolder dataViewHolder = (DataViewHolder) holder;
                dataViewHolder.txtTitle.setText(dataItem.getData());
                break;

            case 1:
                // The field is filled at construction; if that gave null, the loader is fetched
                // again before any crest loads.
                if (imageLoader == null)
                    imageLoader = AppController.getInstance().getImageLoader();
                PartidaItem partidaItem = (PartidaItem) partidas.get(position);
                PartidaViewHolder partidaViewHolder = (PartidaViewHolder) holder;
                partidaViewHolder.mandante.setText(partidaItem.getPartida().getMandante().getNome());
                partidaViewHolder.visitante.setText(partidaItem.getPartida().getVisitante().getNome());
                partidaViewHolder.torneio.setText(partidaItem.getPartida().getTorneio());
                partidaViewHolder.horario.setText(partidaItem.getPartida().getHorario());

                // The default shows while a crest loads or when no URL is set, and the error image
                // shows on a failed load; both are the same crest drawable.
                partidaViewHolder.mandante_escudo.setDefaultImageResId(R.drawable.escudo);
                partidaViewHolder.mandante_escudo.setErrorImageResId(R.drawable.escudo);
                String escudo_mandante = partidaItem.getPartida().getMandante().getEscudo();
                // "null" as text means no crest; the URL is then cleared, so a recycled view shows
                // the default instead of the previous team's crest.
                if(!escudo_mandante.equals("null")) {
                    partidaViewHolder.mandante_escudo.setImageUrl(escudo_mandante, imageLoader);
                } else {
                    partidaViewHolder.mandante_escudo.setImageUrl(null, imageLoader);
                }

                // The visiting team's crest follows the same steps as the home team's.
                partidaViewHolder.visitante_escudo.setDefaultImageResId(R.drawable.escudo);
                partidaViewHolder.visitante_escudo.setErrorImageResId(R.drawable.escudo);
                String escudo_visitante = partidaItem.getPartida().getVisitante().getEscudo();
                if(!escudo_visitante.equals("null")) {
                    partidaViewHolder.visitante_escudo.setImageUrl(escudo_visitante, imageLoader);
                } else {
                    partidaViewHolder.visitante_escudo.setImageUrl(null, imageLoader);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return partidas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // If a header returns 0 and a match 1, a list with one date followed by two matches gives
        // types 0, 1, 1, so one DataViewHolder and two PartidaViewHolders are created.
        return partidas.get(position).getType();
    }

    /**
     * Not static, so the click listener set in the constructor can read the adapter's mListener.
     */
    class PartidaViewHolder extends RecyclerView.ViewHolder {
        protected TextView horario;
        protected TextView torneio;

        protected TextView mandante;
        protected NetworkImageView mandante_escudo;

        protected NetworkImageView visitante_escudo;
        protected TextView visitante;

        public PartidaViewHolder(View v) {
            super(v);
            horario            = v.findViewById(R.id.item_partida_horario);
            torneio            = v.findViewById(R.id.item_partida_torneio);
            mandante           = v.findViewById(R.id.item_partida_mandante);
            mandante_escudo    = v.findViewById(R.id.item_partida_mandante_escudo);
            visitante_escudo   = v.findViewById(R.id.item_partida_visitante_escudo);
            visitante          = v.findViewById(R.id.item_partida_visitante);
            // Set once per holder; the position is read at tap time, so it follows whichever match
            // the holder is bound to.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the adapter's listener; a tap during a layout change, when the
                    // position is NO_POSITION (-1), is dropped.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION)
                        mListener.onClick(v, getAdapterPosition());
                }
            });
        }
    }

    /**
     * No click listener is set here, so taps on date headers are never reported.
     */
    class DataViewHolder extends RecyclerView.ViewHolder {
        protected TextView txtTitle;

        public DataViewHolder(View v) {
            super(v);
            txtTitle = v.findViewById(R.id.txt);
        }
    }
}
