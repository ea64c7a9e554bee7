/*
 * Backs a list or spinner of delivery-time strings. getCount reports zero for a null list, while
 * getItem and getView index the list directly, so they are only reached for positions below that
 * count. getView inflates the variant row layout once per new view, caches its two text views in a
 * holder stored as the view tag, and puts each string in the name field while clearing the value
 * field.
 */
package com.ib.xmlshop.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ib.xmlshop.R;

import java.util.ArrayList;

public class DeliveryTimeAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<String> deliveryList;

    public DeliveryTimeAdapter(Context context, ArrayList<String> deliveryList) {
        this.context = context;
        this.deliveryList = deliveryList;
    }

    @Override
    public int getCount() {
        return deliveryList == null ? 0 : deliveryList.size();
    }

    @Override
    public Object getItem(int i) {
        return deliveryList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeliveryAdapter.ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_variant, null);

            holder = new DeliveryAdapter.ViewHolder();

            holder.nameTextView = convertView.findViewById(R.id.itemVariantNameTextView);
            holder.valueTextView = convertView.findViewById(R.id.itemVariantPriceTextView);

            convertView.setTag(holder);
        } else {
            holder = (DeliveryAdapter.ViewHolder) convertView.getTag();
        }

        holder.nameTextView.setText(deliveryList.get(position));
        holder.valueTextView.setText("");

        // The cleared value field is kept in the layout for a non-empty string and collapsed to
        // GONE for a null or empty one, so a recycled row always gets an explicit visibility.
        if (deliveryList.get(position) == null || deliveryList.get(position).isEmpty()) {
            holder.valueTextView.setVisibility(View.GONE);
        } else {
            holder.valueTextView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView nameTextView, valueTextView;
    }
}
