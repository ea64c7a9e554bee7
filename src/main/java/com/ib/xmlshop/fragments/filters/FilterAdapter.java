/*
 * A RecyclerView adapter that shows filter values as checkboxes and tracks which ones are ticked.
 * The constructor sorts the value list once and copies the initial selection into a set the
 * adapter owns. Binding reads that set to check or uncheck each row. Each row's checkbox listener
 * writes back to the same set, using the value stored in the row's tag.
 */
package com.ib.xmlshop.fragments.filters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.ib.xmlshop.R;
import com.ib.xmlshop.fragments.filters.model.json.FilterValue;
import com.ib.xmlshop.utils.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {

    private List<FilterValue> values;
    /**
     * getSelected hands out this live set, so a caller's changes to it show up on the next bind.
     */
    private LinkedHashSet<FilterValue> selected = new LinkedHashSet<>();

    public LinkedHashSet<FilterValue> getSelected() {
        return selected;
    }

    /**
     * The adapter does not notify a change here, so rows already on screen keep their old check
     * state until they are rebound.
     */
    public void setSelected(LinkedHashSet selected) {
        this.selected.clear();
        this.selected.addAll(selected);
    }

    /**
     * The caller's list is sorted in place and kept by reference, not copied.
     */
    public FilterAdapter(List<FilterValue> values,  LinkedHashSet<FilterValue> selected) {
        // Numeric names are ordered by value, anything else falls back to the sort field
        Collections.sort(values, new Comparator<FilterValue>() {
            @Override
            public int compare(FilterValue o1, FilterValue o2) {
                // A comma separator is accepted: "1,5" parses as 1.5, so it sorts before "10".
                // Numeric names come before the others; two non-numeric names compare by sort.
                Double p1 = o1.name == null ? null : Utils.tryParseDouble(o1.name.replace(",", "."), null);
                Double p2 = o2.name == null ? null : Utils.tryParseDouble(o2.name.replace(",", "."), null);
                if (p1 != null && p2 != null) return Double.compare(p1, p2);
                if (p1 != null) return -1;
                if (p2 != null) return 1;
                // A null name counts as non-numeric, and both sort fields must be non-null here.
                return (o1.sort.compareTo(o2.sort));

            }
        });
        this.values = values;
        this.selected.addAll(selected);
    }

    @Override
    public FilterAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_filter_value, parent, false);
        ViewHolder vh = new ViewHolder(view);

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The tag must be set before setChecked, because setChecked can fire the listener, which
        // reads the tag. A recycled row moving from value A to value B would otherwise add or
        // remove A instead of B.
        holder.itemView.setTag(values.get(position));
        holder.cbValueSelected.setText(values.get(position).name);
        if (selected.contains((FilterValue) holder.itemView.getTag()))
            holder.cbValueSelected.setChecked(true);
        else
            holder.cbValueSelected.setChecked(false);
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox cbValueSelected;

        public ViewHolder(View itemView) {
            super(itemView);
            cbValueSelected = (CheckBox) itemView.findViewById(R.id.cb_type_element);
            // The listener is attached once per holder and reads the tag each time it fires, so it
            // follows whichever value the row was last bound to.
            cbValueSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (!b) selected.remove((FilterValue) itemView.getTag());
                    else selected.add((FilterValue) itemView.getTag());

                }
            });
        }



    }

    public void clearSelected() {
        this.selected.clear();
        // This rebinds every row, so visible checkboxes are unchecked to match the empty set.
        notifyDataSetChanged();
    }
}
