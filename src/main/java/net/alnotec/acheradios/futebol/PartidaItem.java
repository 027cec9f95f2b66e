/*
 * Wraps one match as a list entry of type 1, which sets it apart from date headers of type 0.
 */
package net.alnotec.acheradios.futebol;

import net.alnotec.acheradios.model.Partida;

/**
 * A match row of the match list.
 */
public class PartidaItem extends ListItem {

    private Partida partida;

    public Partida getPartida() {
        return partida;
    }

    public void setPartida(Partida partida) {
        this.partida = partida;
    }

    @Override
    public int getType() {
        return 1;
    }
}
