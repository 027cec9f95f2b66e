package net.alnotec.acheradios.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A football match and the radios (bracketed id list) that broadcast it.
 */
public class Partida {

    private static final Locale BRASIL = new Locale("pt", "BR");

    private Time mandante;
    private Time visitante;
    private Date data;
    private String torneio;
    private String radios;

    public Time getMandante() {
        return mandante;
    }

    public void setMandante(Time mandante) {
        this.mandante = mandante;
    }

    public Time getVisitante() {
        return visitante;
    }

    public void setVisitante(Time visitante) {
        this.visitante = visitante;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public String getTorneio() {
        return torneio;
    }

    public void setTorneio(String torneio) {
        this.torneio = torneio;
    }

    public String getRadios() {
        return radios;
    }

    public void setRadios(String radios) {
        this.radios = radios;
    }

    /**
     * Time of day, e.g. "16:00".
     */
    public String getHorario() {
        return new SimpleDateFormat("HH:mm", BRASIL).format(data);
    }

    /**
     * Day and time, e.g. "03/05/2020 às 16:00".
     */
    public String getDataString() {
        return new SimpleDateFormat("dd/MM/yyyy 'às' HH:mm", BRASIL).format(data);
    }

    /**
     * The day alone, year first so that keys sort in date order as text, e.g.
     * "2020-05-03 (domingo)".
     */
    public String getDataPura() {
        return new SimpleDateFormat("yyyy-MM-dd (EEEE)", BRASIL).format(data);
    }
}
