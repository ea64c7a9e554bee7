/*
 * Shows order products like OrderProductsAdapter, adding a product picture and a tap action that
 * opens the matching offer. At bind time each row looks up its Offer in OfferRepository, first by
 * offer ID and then by sub-offer ID. That one lookup result feeds both the picture and the click.
 * The MainActivityCallback is held weakly and checked for null on every click.
 */
package com.ib.xmlshop.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ib.xmlshop.R;
import com.ib.xmlshop.data.model.HistoryProduct;
import com.ib.xmlshop.data.model.MainActivityCallback;
import com.ib.xmlshop.data.model.Offer;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.OfferRepository;
import com.ib.xmlshop.utils.GlideHelper;
import com.ib.xmlshop.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class OrderProductsDetailAdapter extends RecyclerView.Adapter<OrderProductsDetailAdapter.HistoryProductViewHolder> {
    private List<HistoryProduct> historyProductList = Collections.emptyList();

    /**
     * The weak reference keeps the adapter from holding the callback alive; get() can return null
     * once the callback has been collected.
     */
    private WeakReference<MainActivityCallback> listener;

    public OrderProductsDetailAdapter(List<HistoryProduct> historyProductList, MainActivityCallback listener) {
        this.historyProductList = historyProductList;
        this.listener = new WeakReference<MainActivityCallback>(listener);
    }

    @NonNull
    @Override
    public HistoryProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_history_product_detail, parent, false);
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
        private ImageView image;

        HistoryProductViewHolder(View view) {
            super(view);

            tvTitle = view.findViewById(R.id.tv_history_product_item_title);
            tvCount = view.findViewById(R.id.tv_history_product_item_count);
            tvPrice = view.findViewById(R.id.tv_history_product_item_price);
            image = view.findViewById(R.id.iv_product);
        }

        void bind(HistoryProduct historyProduct) {
            tvTitle.setText(historyProduct.getTitleWithParams());
            tvCount.setText("x" + historyProduct.getCount());
            tvPrice.setText(Utils.formatDouble(historyProduct.getAmount()) + " " +
                    SettingsProvider.getInstance().getCurrencySymbol());

            // The product may reference either an offer or one of its sub-offers
            Offer tmpOffer = OfferRepository.getOfferById(historyProduct.getOfferId());
            // If both lookups return null, the row still binds its texts, but tapping does nothing
            // and the picture is cleared.
            if(tmpOffer == null) {
                tmpOffer = OfferRepository.getOfferBySubId(historyProduct.getOfferId());
            }

            // The anonymous listener needs an effectively final variable, and tmpOffer is
            // reassigned above.
            Offer finalOffer = tmpOffer;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivityCallback tmpListener = listener.get();

                    if(tmpListener != null && finalOffer != null) {
                        // Navigation uses the found offer's own ID, not the offer ID stored in the
                        // history product.
                        tmpListener.goOffer(finalOffer.getId());
                    }
                }
            });

            // The null check on image lets this bind work with a layout that has no iv_product
            // view.
            if(image != null && tmpOffer != null && !TextUtils.isEmpty(tmpOffer.getPictureUrl())) {
                GlideHelper.load(Glide.with(itemView.getContext()), itemView.getContext(), tmpOffer.getPictureUrl(), image);
            } else if(image != null) {
                // Clearing cancels any pending Glide load and drops the drawable, so a recycled
                // row does not keep showing the previous product's picture.
                Glide.with(itemView.getContext()).clear(image);
                image.setImageDrawable(null);
            }
        }
    }
}
