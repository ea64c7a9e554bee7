/*
 * Supplies list rows for delivery options, each showing the option's name and its price with a
 * currency suffix. When the discount is positive, the percentage is appended to the name. Views
 * are reused through a holder stored in each row view's tag.
 */
package com.ib.xmlshop.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ib.xmlshop.R;
import com.ib.xmlshop.data.model.Delivery;
import com.ib.xmlshop.data.providers.SettingsProvider;

import java.util.List;

public class DeliveryAdapter extends BaseAdapter {

    private final Context context;
    private final List<Delivery> deliveryList;

    public DeliveryAdapter(Context context, List<Delivery> deliveryList) {
        this.context = context;
        this.deliveryList = deliveryList;
    }

    @Override
    public int getCount() {
        return deliveryList.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return deliveryList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row view is inflated only when no recycled view is offered; otherwise the holder
        // cached in its tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_variant, null);
            viewHolder = new ViewHolder();
            viewHolder.nameTextView = convertView.findViewById(R.id.itemVariantNameTextView);
            viewHolder.valueTextView = convertView.findViewById(R.id.itemVariantPriceTextView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The discount is shown only when it is a non-empty string that parses to an integer above
        // zero. A non-integer string makes Integer.parseInt throw NumberFormatException.
        if (deliveryList.get(position).getDeliveryDiscount() != null &&
                !deliveryList.get(position).getDeliveryDiscount().equals("") &&
                Integer.parseInt(deliveryList.get(position).getDeliveryDiscount()) > 0) {
            viewHolder.nameTextView.setText(deliveryList.get(position).getDeliveryName() +
                    " (Скидка " + deliveryList.get(position).getDeliveryDiscount() + "%)");
        } else {
            viewHolder.nameTextView.setText(deliveryList.get(position).getDeliveryName());
        }

        if (deliveryList.get(position).getDeliveryPrice() != null &&
                 !deliveryList.get(position).getDeliveryPrice().isEmpty()) {
            viewHolder.valueTextView.setVisibility(View.VISIBLE);
            viewHolder.valueTextView.setText(formatPrice(deliveryList.get(position).getDeliveryPrice()));
            // When zero-cost prices are turned off in settings, a price of exactly "0" or "0.0" is
            // blanked but the view stays visible, so the row keeps its layout.
            if (!SettingsProvider.getInstance().isShowZeroCostDeliveryPrice() &&
                    (deliveryList.get(position).getDeliveryPrice().equals("0.0") ||
                    deliveryList.get(position).getDeliveryPrice().equals("0"))) {
                viewHolder.valueTextView.setText("");
            }
        } else {
            viewHolder.valueTextView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Appends a fixed currency suffix to the raw price string without changing its number format.
     */
    private String formatPrice(String price) {
        return price + " руб.";
    }

    static class ViewHolder {
        TextView nameTextView;
        TextView valueTextView;
    }
}
