/*
 * Keeps two lists of Radio objects, favorites and recents, as JSON arrays in one private
 * SharedPreferences file under separate keys. Every change reads the whole list through buscar,
 * edits it in memory and writes it back whole through salvar, so the stored JSON is the only state
 * the methods share. Favorites take new radios at the front and ignore ones already present, while
 * recents move a replayed radio to the front and hold at most ten. The two public readers turn a
 * missing key into an empty list.
 */
package net.alnotec.acheradios.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.alnotec.acheradios.model.Radio;

public class Favoritas {

    public static final String STORE_FILE_NAME = "net.alnotec.acheradios";
    public static final String FAVORITAS = "acheradios_favoritas";
    public static final String RECENTES = "acheradios_recentes";

    /**
     * Serializes the whole list with Gson and overwrites the key; apply updates the in-memory
     * preferences at once and writes to disk in the background.
     */
    private static <T> void salvar(Context ctx, String CHAVE, List<T> items) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = ctx.getSharedPreferences(STORE_FILE_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        Gson gson = new Gson();
        String jsonString = gson.toJson(items);
        editor.putString(CHAVE, jsonString);
        editor.apply();
    }

    /**
     * With nothing stored the default is an empty string, for which Gson returns null, so callers
     * must check for null.
     */
    private static List<Radio> buscar(Context ctx, String CHAVE) {
        SharedPreferences settings = ctx.getSharedPreferences(STORE_FILE_NAME, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String dados = settings.getString(CHAVE, "");
        Type listTypeRadios = new TypeToken<List<Radio>>() {}.getType();
        List<Radio> items = gson.fromJson(dados, listTypeRadios);
        return items;
    }

    //FAVORITAS
    public static void salvarFavorita(Context ctx, Radio radio) {
        List<Radio> items = Favoritas.buscar(ctx,Favoritas.FAVORITAS);
        Log.i("radios_fav antes",String.valueOf(items));
        if(items==null) items = new ArrayList<>();
        // contains relies on Radio.equals, and the list is written back only when a radio was
        // actually added.
        if (!items.contains(radio)) {
            items.add(0,radio);
            salvar(ctx,Favoritas.FAVORITAS, items);
        }
        Log.i("radios_fav depois",String.valueOf(items));
    }

    public static void removerFavorita(Context ctx, Radio radio) {
        List<Radio> radios_fav = Favoritas.buscar(ctx,Favoritas.FAVORITAS);
        Log.i("radios_fav","antes -> "+radios_fav);
        if (radios_fav != null)
            if (radios_fav.contains(radio)) {
                radios_fav.remove(radio);
                salvar(ctx, Favoritas.FAVORITAS, radios_fav);
            }
        Log.i("radios_fav","depois -> "+radios_fav);
    }

    //RECENTES
    public static void salvarRecente(Context ctx, Radio radio) {
        List<Radio> items = Favoritas.buscar(ctx,RECENTES);
        Log.i("radios_rec antes",String.valueOf(items));
        if(items==null) items = new ArrayList<>();
        // Removing before re-adding moves a known radio to the front without duplicating it.
        // Example: with ten stored, a new radio makes eleven and the last, oldest one is dropped;
        // a radio already listed keeps the size at ten.
        if (items.contains(radio)) items.remove(radio);
        items.add(0,radio);
        if(items.size()>10) items.remove(items.size()-1);
        salvar(ctx,Favoritas.RECENTES, items);
        Log.i("radios_rec depois",String.valueOf(items));
    }

    public static void limparRecentes(Context ctx) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = ctx.getSharedPreferences(STORE_FILE_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        // Deletes the whole key, so the next read of recents returns an empty list.
        editor.remove(RECENTES);
        editor.apply();
    }

    public static void limparFavoritas(Context ctx) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = ctx.getSharedPreferences(STORE_FILE_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.remove(FAVORITAS);
        editor.apply();
    }

    public static List<Radio> favoritas(Context ctx) {
        List<Radio> items = Favoritas.buscar(ctx,Favoritas.FAVORITAS);
        if(items==null) items = new ArrayList<>();
        return items;
    }

    public static List<Radio> recentes(Context ctx) {
        List<Radio> items = Favoritas.buscar(ctx,Favoritas.RECENTES);
        if(items==null) items = new ArrayList<>();
        return items;
    }
}
