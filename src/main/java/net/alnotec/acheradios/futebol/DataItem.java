package net.alnotec.acheradios.futebol;

/**
 * A date header of the match list.
 */
public class DataItem extends ListItem {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public int getType() {
        return 0;
    }
}
