package net.alnotec.acheradios.adapter;

import android.view.View;

/**
 * Shared row-tap callback; position is the adapter position, never NO_POSITION (-1).
 */
public interface RecyclerViewClickListener {
    void onClick(View view, int position);
}
