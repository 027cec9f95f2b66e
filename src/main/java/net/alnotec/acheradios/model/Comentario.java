/*
 * An immutable comment whose six fields are all set once by the constructor. Only the name, rating
 * and text have getters. The id and radio id are read only by toString, and the email is never
 * read in this class.
 */
package net.alnotec.acheradios.model;

/**
 * A listener's comment on a radio, with the rating (score) it gave.
 */
public class Comentario {

    private int id;
    private int radio_id;
    private String nome;
    private String email;
    private String texto;
    private int nota;

    public Comentario(int id, int radio_id, String nome, String email, String texto, int nota) {
        this.id = id;
        this.radio_id = radio_id;
        this.nome = nome;
        this.email = email;
        this.texto = texto;
        this.nota = nota;
    }

    public String getNome() {
        return nome;
    }

    public int getNota() {
        return nota;
    }

    public String getTexto() {
        return texto;
    }

    @Override
    public String toString() {
        return "Comentario{" + id + ", radio " + radio_id + ", " + nome + ", " + nota + ": " + texto + "}";
    }
}
