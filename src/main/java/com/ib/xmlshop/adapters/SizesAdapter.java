/*
 * Shows each size string as a plain text row from listview_item_size, with no click handling or
 * selection state.
 */
package com.ib.xmlshop.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ib.xmlshop.R;

import java.util.List;

public class SizesAdapter extends RecyclerView.Adapter<SizesAdapter.ViewHolder> {

    protected Context context;
    /**
     * Held by reference; the item count and the rows read it directly, so changes to it need a
     * notify call on this adapter.
     */
    List<String> sizes;

    public SizesAdapter(Context context, List<String> sizes) {
        this.context = context;
        this.sizes = sizes;
    }
    class ViewHolder extends RecyclerView.ViewHolder {
        protected RelativeLayout offerSizeElementContainer;
        protected TextView offerSizeElementValue;

        public ViewHolder(View itemView) {
            super(itemView);
            // The container is looked up, but binding only writes the text view.
            offerSizeElementContainer = (RelativeLayout) itemView.findViewById(R.id.offerSizeElementContainer);
            offerSizeElementValue = (TextView) itemView.findViewById(R.id.offerSizeElementValue);
        }
    }

    @Override
    public SizesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item_size, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SizesAdapter.ViewHolder holder, int position) {
        // Position maps straight to the list index.
        String size = sizes.get(position);
        holder.offerSizeElementValue.setText(size);
    }

    @Override
    public int getItemCount() {
        return sizes.size();
    }
}
