/*
 * Feeds radios to a ListView, reusing rows through a tag-held ViewHolder and filling the name, the
 * details and a Volley NetworkImageView logo. The same list is handed to ArrayAdapter and kept in
 * radios, so the count ArrayAdapter reports and the entries getView reads come from one list.
 * Whether logos load depends on the "carregar_Imagens" preference.
 */
package net.alnotec.acheradios.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import net.alnotec.acheradios.AppController;
import net.alnotec.acheradios.R;
import net.alnotec.acheradios.model.Radio;

public class ListaAdapter extends ArrayAdapter<Radio> {

    private LayoutInflater inflater;
    private int resource;
    private ArrayList<Radio> radios;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public ListaAdapter(Context context, int resource, ArrayList<Radio> radios) {
        super(context, resource, radios);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resource = resource;
        this.radios   = radios;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The preference is read on every getView, so turning images on or off shows on the next
        // rows drawn without rebuilding the adapter.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // A missing key counts as true, so logos load until the setting is turned off.
        Boolean carregarImagens   = prefs.getBoolean("carregar_Imagens", true);

        ViewHolder holder;
        if(convertView == null){
            // Only a fresh row pays for the inflate and the three lookups; a recycled row takes
            // its holder from the tag set below.
            convertView = inflater.inflate(resource, null);
            holder = new ViewHolder();
            holder.nome     = convertView.findViewById(R.id.radioNome);
            holder.detalhes = convertView.findViewById(R.id.radioDetalhes);
            holder.logo     = convertView.findViewById(R.id.radioLogoSrc);

            // Storing the holder as the tag lets the else branch skip findViewById when the
            // ListView hands back a recycled row.
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        Radio radio = radios.get(position);

        holder.nome.setText(radio.getNome());
        holder.detalhes.setText(radio.getDetalhes());

        // With images off no logo is loaded, and a recycled row drops the previous radio's logo.
        if (carregarImagens) {
            // Shown when the logo request fails.
            holder.logo.setErrorImageResId(R.drawable.radio_logo_placeholder);
            // The field is filled when the adapter is built; if it was null then, it is fetched
            // again here before the first load.
            if (imageLoader == null)
                imageLoader = AppController.getInstance().getImageLoader();
            final String logomarca = radio.getLogomarca();

            holder.logo.setDefaultImageResId(R.drawable.radio_logo_placeholder);
            // The literal text "null" marks a radio with no logo; then the URL is cleared, so a
            // recycled view shows the default placeholder.
            if(!logomarca.equals("null")) {
                holder.logo.setImageUrl(logomarca, imageLoader);
            } else {
                holder.logo.setImageUrl(null, imageLoader);
            }
        } else {
            holder.logo.setImageUrl(null, imageLoader);
        }
        return convertView;
    }

    /**
     * Being static, it holds no reference to the adapter; it only caches the three views of one
     * row.
     */
    private static class ViewHolder {
        public TextView nome;
        public TextView detalhes;
        public NetworkImageView logo;
    }
}
