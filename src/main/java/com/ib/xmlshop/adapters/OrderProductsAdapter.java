/*
 * Shows the products of an order as read-only rows with title and parameters, quantity and amount.
 * The amount is formatted by Utils and followed by the currency symbol from the SettingsProvider
 * singleton.
 */
package com.ib.xmlshop.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ib.xmlshop.R;
import com.ib.xmlshop.data.model.HistoryProduct;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.utils.Utils;

import java.util.Collections;
import java.util.List;

public class OrderProductsAdapter extends RecyclerView.Adapter<OrderProductsAdapter.HistoryProductViewHolder> {
    /**
     * The empty list default is always replaced by the constructor argument, which the adapter
     * uses directly as its backing list.
     */
    private List<HistoryProduct> historyProductList = Collections.emptyList();

    public OrderProductsAdapter(List<HistoryProduct> historyProductList) {
        this.historyProductList = historyProductList;
    }

    @NonNull
    @Override
    public HistoryProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_history_product, parent, false);
        return new HistoryProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryProductViewHolder holder, int position) {
        holder.bind(historyProductList.get(position));
    }

    @Override
    public int getItemCount() {
        return historyProductList.size();
    }

    class HistoryProductViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvCount;
        private TextView tvPrice;

        HistoryProductViewHolder(View view) {
            super(view);

            tvTitle = view.findViewById(R.id.tv_history_product_item_title);
            tvCount = view.findViewById(R.id.tv_history_product_item_count);
            tvPrice = view.findViewById(R.id.tv_history_product_item_price);
        }

        void bind(HistoryProduct historyProduct) {
            tvTitle.setText(historyProduct.getTitleWithParams());
            // The count is prefixed with "x", so a count of 3 shows as "x3".
            tvCount.setText("x" + historyProduct.getCount());
            // The currency symbol comes from the global settings at bind time, not from the
            // product itself.
            tvPrice.setText(Utils.formatDouble(historyProduct.getAmount()) + " " +
                    SettingsProvider.getInstance().getCurrencySymbol());
        }
    }
}
