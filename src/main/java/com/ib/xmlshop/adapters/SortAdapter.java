/*
 * Lists sort choices as radio buttons and keeps the selected choice's orderBy key. A row is
 * checked when its orderBy equals the current one, and TextUtils.equals treats two nulls as equal.
 * A tap stores that row's key and redraws every row, so only matching rows stay checked. Callers
 * read the result through getOrderBy.
 */
package com.ib.xmlshop.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import com.ib.xmlshop.R;
import com.ib.xmlshop.data.json.SortType;

import java.util.List;

public class SortAdapter extends RecyclerView.Adapter<SortAdapter.ViewHolder> {

    private List<SortType> values;
    /**
     * Current sort key; starts as the constructor value and changes only when a row is tapped.
     */
    private String orderBy = null;


    public SortAdapter(List<SortType> values, String orderBy) {
        this.values = values;
        this.orderBy = orderBy;

    }

    class ViewHolder extends RecyclerView.ViewHolder{

        AppCompatRadioButton text;


        public ViewHolder(View itemView){
            super(itemView);
            text = (AppCompatRadioButton) itemView.findViewById(R.id.tv_text);


        }
    }


    public String getOrderBy() {
        return orderBy;
    }

    @Override
    public com.ib.xmlshop.adapters.SortAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_text, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final com.ib.xmlshop.adapters.SortAdapter.ViewHolder holder, int position) {
        // The tag carries the row's current SortType, so the click listener reads what this holder
        // shows now rather than a captured position.
        holder.itemView.setTag(values.get(position));
        holder.text.setText(values.get(position).title);

        // Both branches set the state because a recycled holder keeps the previous row's checked
        // mark.
        if (TextUtils.equals(values.get(position).orderBy, orderBy)){
            holder.text.setChecked(true);
        }else {
            holder.text.setChecked(false);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SortType st = (SortType)holder.itemView.getTag();
                orderBy = st.orderBy;
                // A full refresh, since both the newly chosen row and the previously checked one
                // must redraw.
                notifyDataSetChanged();
            }
        });
    }



    @Override
    public int getItemCount() {
        return values.size();
    }

}
