package net.alnotec.acheradios.futebol;

/**
 * An entry of the match list: 0 is a date header (DataItem), 1 a match (PartidaItem).
 */
public abstract class ListItem {

    public abstract int getType();
}
