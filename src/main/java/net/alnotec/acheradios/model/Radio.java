/*
 * Carries one station through the app. The public constructor fills every field. A Parcel round
 * trip rebuilds the object through the protected constructor, which must read the fields in
 * exactly the order writeToParcel writes them, so a new field has to go in at the same place in
 * both. Equality and hash depend on codigo alone, so two copies of a station match even when their
 * other details differ, and list lookups and contains checks rely on that.
 */
package net.alnotec.acheradios.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A radio station as the API lists it. Travels in intents and saved state as a Parcelable and is
 * stored as JSON by util.Favoritas; two copies of one station are equal by their codigo.
 */
public class Radio implements Parcelable {

    private int codigo;
    private String nome;
    private String frequencia;
    private String tipo;
    private String logomarca;
    private String site;
    private String telefone;
    private String whatsapp;
    private String player_url;
    private String endereco;
    private String slug;
    /**
     * Boxed so that a missing rating can be null, which is why it travels with writeValue rather
     * than writeFloat.
     */
    private Float nota;
    private int comentarios_total;
    private String cidade;
    private String categorias;

    public Radio(int codigo, String nome, String frequencia, String tipo, String logomarca, String site,
                 String telefone, String whatsapp, String player_url, String endereco, String slug,
                 Float nota, int comentarios_total, String cidade, String categorias) {
        this.codigo = codigo;
        this.nome = nome;
        this.frequencia = frequencia;
        this.tipo = tipo;
        this.logomarca = logomarca;
        this.site = site;
        this.telefone = telefone;
        this.whatsapp = whatsapp;
        this.player_url = player_url;
        this.endereco = endereco;
        this.slug = slug;
        this.nota = nota;
        this.comentarios_total = comentarios_total;
        this.cidade = cidade;
        this.categorias = categorias;
    }

    protected Radio(Parcel in) {
        codigo = in.readInt();
        nome = in.readString();
        frequencia = in.readString();
        tipo = in.readString();
        logomarca = in.readString();
        site = in.readString();
        telefone = in.readString();
        whatsapp = in.readString();
        player_url = in.readString();
        endereco = in.readString();
        slug = in.readString();
        // readValue gives back whatever writeValue stored, null included, and the cast restores
        // the Float.
        nota = (Float) in.readValue(Float.class.getClassLoader());
        comentarios_total = in.readInt();
        cidade = in.readString();
        categorias = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(codigo);
        dest.writeString(nome);
        dest.writeString(frequencia);
        dest.writeString(tipo);
        dest.writeString(logomarca);
        dest.writeString(site);
        dest.writeString(telefone);
        dest.writeString(whatsapp);
        dest.writeString(player_url);
        dest.writeString(endereco);
        dest.writeString(slug);
        dest.writeValue(nota);
        dest.writeInt(comentarios_total);
        dest.writeString(cidade);
        dest.writeString(categorias);
    }

    @Override
    public int describeContents() {
        // Nothing here is a file descriptor, so there are no content flags.
        return 0;
    }

    public static final Creator<Radio> CREATOR = new Creator<Radio>() {
        @Override
        public Radio createFromParcel(Parcel in) {
            return new Radio(in);
        }

        @Override
        public Radio[] newArray(int size) {
            return new Radio[size];
        }
    };

    public int getCodigo() {
        return codigo;
    }

    public String getNome() {
        return nome;
    }

    /**
     * The line under the name: frequency and type, then the city, e.g. "98,5 FM - Recife".
     */
    public String getDetalhes() {
        // String concatenation writes a null part as the word null; nothing here checks for it.
        return frequencia + " " + tipo + " - " + cidade;
    }

    public String getLogomarca() {
        return logomarca;
    }

    public String getSite() {
        return site;
    }

    public String getTelefone() {
        return telefone;
    }

    public String getWhatsapp() {
        return whatsapp;
    }

    public String getPlayer_url() {
        return player_url;
    }

    public String getEndereco() {
        return endereco;
    }

    public String getSlug() {
        return slug;
    }

    public Float getNota() {
        return nota;
    }

    public int getComentarios_total() {
        return comentarios_total;
    }

    public String getCategorias() {
        return categorias;
    }

    /**
     * The categories for a list row: empty when the API sent none.
     */
    public String getCategoriasString() {
        // Both a real null and the literal text "null" count as no categories: "null" gives "",
        // and "Rock" gives "Rock".
        return categorias == null || categorias.equals("null") ? "" : categorias;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without a separate check.
        return o instanceof Radio && ((Radio) o).codigo == codigo;
    }

    @Override
    public int hashCode() {
        // Matches equals, since equal codigo gives an equal hash, so a Radio works as a HashMap or
        // HashSet key.
        return codigo;
    }

    @Override
    public String toString() {
        return "Radio{" + codigo + ", " + nome + "}";
    }
}
