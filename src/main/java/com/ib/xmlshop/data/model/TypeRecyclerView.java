/*
 * Lists three layouts for a list view. Each one stores, in picture, the drawable resource id of
 * its icon.
 */
package com.ib.xmlshop.data.model;

import com.ib.xmlshop.R;

public enum TypeRecyclerView {
    LIST(R.drawable.ic_view_list_black_24dp), GRID(R.drawable.ic_view_comfy_black_24dp), COLUMN (R.drawable.ic_view_stream_black_24dp);

    public final int picture;


    TypeRecyclerView(int picture) {
        this.picture = picture;
    }
}
