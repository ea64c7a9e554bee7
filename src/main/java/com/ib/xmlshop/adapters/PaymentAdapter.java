/*
 * Fills a list of Payment rows through the ViewHolder pattern, where the holder sits in the row's
 * tag so views are looked up once per inflated row. Row views come from the shared variant layout,
 * and position doubles as the item id.
 */
package com.ib.xmlshop.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ib.xmlshop.R;
import com.ib.xmlshop.data.model.Payment;

import java.util.List;

/**
 * Adapter for the payment choice dialog. Each row shows the payment name; the price field of the
 * shared variant row stays hidden.
 */
public class PaymentAdapter extends BaseAdapter {

    private final Context context;
    private final List<Payment> paymentList;

    public PaymentAdapter(Context context, List<Payment> paymentList) {
        this.context = context;
        this.paymentList = paymentList;
    }

    @Override
    public int getCount() {
        return paymentList.size();
    }

    @Override
    public Object getItem(int position) {
        return paymentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // With a null root, the XML layout params of the row's root are not resolved against
            // the parent.
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_variant, null);
            viewHolder = new ViewHolder();
            viewHolder.nameTextView = convertView.findViewById(R.id.itemVariantNameTextView);
            viewHolder.valueTextView = convertView.findViewById(R.id.itemVariantPriceTextView);
            convertView.setTag(viewHolder);
        } else {
            // Reused rows got their tag when first inflated here, so the cast holds for rows from
            // this adapter.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.nameTextView.setText(paymentList.get(position).getPaymentName());
        // Hidden on every call, so a reused row never shows the price view.
        viewHolder.valueTextView.setVisibility(View.GONE);

        return convertView;
    }

    static class ViewHolder {
        TextView nameTextView;
        TextView valueTextView;
    }
}
