package net.alnotec.acheradios.model;

/**
 * A football team: its name, crest image URL and the radios that follow it.
 */
public class Time {

    private String nome;
    private String escudo;
    private String radios;

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getEscudo() {
        return escudo;
    }

    public void setEscudo(String escudo) {
        this.escudo = escudo;
    }

    public void setRadios(String radios) {
        this.radios = radios;
    }
}
