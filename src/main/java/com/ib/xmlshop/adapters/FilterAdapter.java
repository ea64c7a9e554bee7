/*
 * Shows a checkbox for each filter value and tracks the checked values in a LinkedHashSet that
 * callers read through getSelected. The constructor sorts the given list in place and seeds the
 * selection. Binding stores each value as the row tag and checks the box when the set holds that
 * value. Every checkbox change, whether from the user or from binding, adds or removes the tagged
 * value, so the set and the boxes stay in step.
 */
package com.ib.xmlshop.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.ib.xmlshop.R;
import com.ib.xmlshop.utils.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

import timber.log.Timber;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {

    /**
     * Keeps insertion order and collapses duplicates; getSelected returns this live set itself, so
     * callers see later changes.
     */
    private LinkedHashSet<String> selected = new LinkedHashSet<>();

    public LinkedHashSet<String> getSelected() {
        return selected;
    }

    /**
     * Replaces the contents rather than the set object, so a set obtained earlier through
     * getSelected also sees the new selection.
     */
    public void setSelected(LinkedHashSet ls)
    {
        selected.clear();
        selected.addAll(ls);
    }

    private List<String> values;

    class ViewHolder extends RecyclerView.ViewHolder {

        CheckBox cbValueSelected;

        public ViewHolder(final View itemView) {

            super(itemView);

            cbValueSelected = (CheckBox) itemView.findViewById(R.id.cb_type_element);
            cbValueSelected.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton btn, boolean isSelected){

                    if(!isSelected)
                    {
                        Timber.v("NOT CHECKED");
                        selected.remove((String) itemView.getTag());
                    }

                    else
                    {    Timber.v("CHECKED");
                         selected.add((String) itemView.getTag());
                    }
                }
            });
        }
    }

    /**
     * For example, the values "10", "M", "2,5" end up ordered "2,5", "10", "M"; because the sort
     * works in place, the caller's list is reordered too.
     */
    public FilterAdapter(List<String> values, LinkedHashSet<String> ls) {

        // Numeric values are sorted by number, the rest alphabetically
        Collections.sort(values, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                // Commas count as decimal points, so "2,5" sorts before "10" (2.5 < 10). Numeric
                // values come before non-numeric ones, which are compared as plain strings.
                Double p1 = Utils.tryParseDouble(o1.replace(",", "."), null);

                Double p2 = Utils.tryParseDouble(o2.replace(",", "."), null);

                if (p1 != null && p2 != null) {
                    return Double.compare(p1, p2);
                }
                if (p1 != null) {
                    return -1;
                }
                if (p2 != null) {
                    return 1;
                }
                return o1.compareTo(o2);
            }
        });

        this.values = values;
        selected.addAll(ls);
   }

    @Override
    public FilterAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_filter_value, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FilterAdapter.ViewHolder viewHolder, int i) {

        // The tag must be set before setChecked below, because setChecked can fire the listener,
        // which reads the tag to update the set; with a stale tag a recycled row would change the
        // selection of the value it showed before.
        viewHolder.itemView.setTag(values.get(i));
        viewHolder.cbValueSelected.setText(values.get(i));
        if(selected.contains((String) viewHolder.itemView.getTag()))
        {
            Timber.v(i + " SELECTED " + values.get(i));
            viewHolder.cbValueSelected.setChecked(true);
        }
        else
        {
            viewHolder.cbValueSelected.setChecked(false);

            Timber.v(i + " NOT SELECTED " + values.get(i));
        }
    }

    @Override
    public int getItemCount() {

        return values.size();
    }

    /**
     * Emptying the set and then rebinding unchecks every visible box.
     */
    public void clearSelected() {
        selected.clear();
        notifyDataSetChanged();
    }
}
