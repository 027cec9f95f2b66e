/*
 * Stores radio codes in the default SharedPreferences in two layouts. Favorites live under one key
 * as a comma-separated string of quoted codes, such as '3','7', which the add, remove and read
 * methods rebuild or split with plain text edits. Recents live as numbered keys, CHAVE_0 upward,
 * with the count in CHAVE_size, which addRecent writes and recentsList reads newest first.
 * clearAll picks the layout by comparing the key with RECENTS.
 */
package net.alnotec.acheradios.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;

public abstract class MyUtility {

    public static final String FAVORITAS = "favorites_radios";
    public static final String RECENTS   = "recents_radios";
    public static final String RECENTES   = "radios_recentes";

    /**
     * Example: code 7 becomes '7'; an empty store becomes '7' and a store of '3' becomes '3','7'.
     * No check for an existing code is made, and the result is always true because the write
     * helper returns true.
     */
    public static boolean addFavoriteItem(@NonNull Context ctx, @NonNull final String CHAVE, @NonNull int codigo_radio){
        String cod = String.valueOf(codigo_radio);
        String favoritos = getStringFromPreferences(ctx,null, CHAVE);
        String codigo = String.format("'%s'", cod);
        boolean tem_favorito = false;
        if (favoritos == null || favoritos.isEmpty()) {
            tem_favorito = putStringInPreferences(ctx, codigo, CHAVE);
        }else{
            favoritos = favoritos + "," + codigo;
            tem_favorito = putStringInPreferences(ctx, favoritos, CHAVE);
        }
        return tem_favorito;
    }

    public static boolean removeFavoriteItem(@NonNull Context ctx, @NonNull final String CHAVE, @NonNull int codigo_radio){
        String cod = String.valueOf(codigo_radio);
        String favoritos = getStringFromPreferences(ctx,null, CHAVE);
        String codigo = String.format("'%s'", cod);
        // The quotes keep code 7 from matching inside '17'. Three patterns are tried in turn: ,'7'
        // for a code after the first, '7', for the first of several, and '7' for the only one; so
        // '3','7' and '7','3' both become '3', and '7' becomes an empty string.
        if (favoritos != null && favoritos.contains(codigo)) {
            Log.i("ALNOTEC","favoriteItem -> "+codigo);
            Log.i("ALNOTEC","removeFavoriteItem BEFORE -> "+favoritos);
            favoritos = favoritos.replaceAll("," + codigo, "");
            if(favoritos.contains(codigo)) {
                favoritos = favoritos.replaceAll(codigo + ",", "");
                if(favoritos.contains(codigo)) {
                    favoritos = favoritos.replaceAll(codigo, "");
                }
            }
            Log.i("ALNOTEC","removeFavoriteItem -> "+favoritos);
            return putStringInPreferences(ctx, favoritos, CHAVE);
        }
        return false;
    }

    public static String[] getFavoriteList(@NonNull Context ctx, @NonNull final String CHAVE){
        String[] favoritos = null;
        String item = getStringFromPreferences(ctx,null, CHAVE);
        if (item != null) {
            // Returns null when the key is absent; items keep their quotes, so '3','7' gives '3'
            // and '7'.
            favoritos = convertStringToArray(item);
        }
        return favoritos;
    }

    public static String getFavoritesString(@NonNull Context ctx, @NonNull final String CHAVE) {
        String subject = null;
        String lista = getStringFromPreferences(ctx, null, CHAVE);
        if (lista != null) {
            StringBuilder builder = new StringBuilder();
            String[] array = convertStringToArray(lista);
            // Rejoining the split items adds a trailing comma, removed next; a leading comma from
            // an empty first item is stripped as well. Example: ,'3' splits to an empty item and
            // '3', builds ,'3', and ends as '3'.
            for(String item : array) {
                builder.append(item).append(",");
            }
            int lastCommaIndex = builder.lastIndexOf(",");
            builder.deleteCharAt(lastCommaIndex);

            subject = builder.toString();
            if (subject.startsWith(",")) {
                subject = subject.replaceFirst(",","");
            }
        }
        return subject;
    }

    private static boolean putStringInPreferences(@NonNull Context ctx , @NonNull String item, @NonNull String CHAVE) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(CHAVE, item);
        editor.apply();
        return true;
    }

    private static String getStringFromPreferences(@NonNull Context ctx, String value, @NonNull String CHAVE) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        return sharedPref.getString(CHAVE, value);
    }

    //divide a lista separada por vírgulas
    @NonNull
    private static String[] convertStringToArray(@NonNull String string){
        // split drops trailing empty strings, so '3', yields a single item.
        return string.split(",");
    }

    public static boolean clearAll(@NonNull Context ctx, @NonNull final String CHAVE) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Only the RECENTS key takes the numbered layout; any other key, RECENTES included, is
        // removed as a single entry.
        if (CHAVE.equals(RECENTS)) {
            int indice = sharedPref.getInt(CHAVE + "_size", 0);
            editor.remove(CHAVE + "_size");
            for(int i=0; i < indice; i++){
                Log.i("ALNOTEC","MyUtility.clearAll.RECENTS -> "+CHAVE + "_" + i);
                editor.remove(CHAVE + "_" + i).apply();
            }
        }else {
            editor.remove(CHAVE).apply();
        }
        return true;
    }

    public static boolean addRecent(@NonNull Context ctx, @NonNull final String CHAVE, @NonNull int recent){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        String item = String.valueOf(recent);
        if (item != null) {
            item = String.format("'%s'", item);
            int indice = sharedPref.getInt(CHAVE + "_size", 0);
            SharedPreferences.Editor editor = sharedPref.edit();
            // Below 10, the new item is appended at the index given by the size. At 10, every item
            // moves down one slot, so the oldest in key 0 is dropped, and the new item takes slot
            // 9 while the size stays at 10.
            if (indice < 10) {
                editor.putString(CHAVE + "_" + String.valueOf(indice), item);
                editor.putInt(CHAVE + "_size", indice + 1);
            } else {
                // Reads come from sharedPref, which keeps the values from before this edit until
                // apply, so copying slot i into i-1 in rising order uses the old contents.
                for (int i = 1; i < indice; i++) {
                    editor.putString(CHAVE + "_" + String.valueOf(i - 1), sharedPref.getString(CHAVE + "_" + String.valueOf(i), null));
                }
                editor.putString(CHAVE + "_" + String.valueOf(indice - 1), item);
                editor.putInt(CHAVE + "_size", indice);
            }
            editor.apply();
        }
        return true;
    }

    public static String[] recentsList(@NonNull Context ctx, @NonNull String CHAVE){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        int size = sharedPref.getInt(CHAVE + "_size", 0);
        String[] array = new String[size];
        // Fills the array from the highest index down, so the newest item comes first: with size
        // 3, array[0] is key _2 and array[2] is key _0. Slots whose key is missing hold null, and
        // a size of 0 gives an empty array.
        for(int i=size-1; i != -1; i--){
            array[size-i-1] = sharedPref.getString(CHAVE + "_" + i, null);
        }
        return array;
    }
}
