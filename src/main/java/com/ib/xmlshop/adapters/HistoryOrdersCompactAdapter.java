/*
 * Lists past orders in a short form: number, date, status and total, with a background color taken
 * from each order. Each bind also installs a click listener that opens the detail fragment for the
 * order's id inside MainActivity's main container and adds it to the back stack. The amount shown
 * is the order's final price, or the total amount when the final price is zero.
 */
package com.ib.xmlshop.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.data.model.HistoryOrder;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.fragments.history.HistoryOrdersDetaiApiFragment;
import com.ib.xmlshop.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.List;

public class HistoryOrdersCompactAdapter extends RecyclerView.Adapter<HistoryOrdersCompactAdapter.HistoryOrderCompactViewHolder> {

    List<HistoryOrder> historyOrderList;

    public HistoryOrdersCompactAdapter(List<HistoryOrder> list) {
        this.historyOrderList = list;
    }

    @Override
    public HistoryOrderCompactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_history_order_compact, parent, false);
        return new HistoryOrderCompactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HistoryOrderCompactViewHolder viewHolder, int position) {
        viewHolder.bind(historyOrderList.get(position));
    }

    @Override
    public int getItemCount() {
        return historyOrderList.size();
    }

    class HistoryOrderCompactViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle, tvDate, tvTotal, tvPhone, tvStatus;
        private String sOrderNumber;
        private double totalPrice;

        HistoryOrderCompactViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tv_history_order_item_title);
            tvDate = view.findViewById(R.id.tv_history_order_item_date);
            tvTotal = view.findViewById(R.id.tv_history_order_item_total);
            tvPhone = view.findViewById(R.id.tv_history_order_item_phone);
            tvStatus = view.findViewById(R.id.tv_history_order_item_status);
        }

        void bind(HistoryOrder historyOrder) {

            // The listener captures the order passed to this bind, and each new bind replaces it,
            // so a recycled row always opens the order it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HistoryOrdersDetaiApiFragment detailsFragment = HistoryOrdersDetaiApiFragment.newInstance(historyOrder.getId());
                    ((MainActivity) itemView.getContext())
                            .getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.mainFragmentContainer, detailsFragment)
                            .addToBackStack(null)
                            .commit();
                }
            });

            // A missing color and a string that Color.parseColor rejects both give white; the
            // background is set on every bind so a recycled row never keeps another order's color.
            if (historyOrder.color != null) {
                try {
                    itemView.setBackgroundColor(Color.parseColor(historyOrder.getColor()));
                } catch (Exception exc) {
                    itemView.setBackgroundColor(Color.WHITE);
                }
            } else {
                itemView.setBackgroundColor(Color.WHITE);
            }

            tvTitle.setText("Заказ № " + historyOrder.getOrderNumber());
            sOrderNumber = historyOrder.getOrderNumber();

            // The formatter is built on each bind from the current settings pattern, so a changed
            // pattern applies to rows bound after the change.
            SimpleDateFormat sdf = new SimpleDateFormat(SettingsProvider.getInstance().getTimeStampOutputFormat());

            tvDate.setText(" от " + sdf.format(historyOrder.getOrderDate()));

            // When the order has no status, the row shows the default sent status.
            if (historyOrder.getStatus() != null) {
                tvStatus.setText("Статус заказа: " + historyOrder.getStatus());
            } else {
                tvStatus.setText("Статус заказа: отправлен");
            }

            // A final price of zero is treated as not set: a final price of 0 with a total of 2000
            // shows 2000, while a final price of 1800 shows 1800 whatever the total.
            if (historyOrder.getFinalPrice() == 0) {
                totalPrice = historyOrder.getTotalAmount();
            } else {
                totalPrice = historyOrder.getFinalPrice();
            }

            tvTotal.setText("Сумма: " + Utils.formatDouble(totalPrice) + " " + SettingsProvider.getInstance().getCurrencySymbol());
        }
    }
}
