/*
 * Lists offer changes in a RecyclerView, one row per OfferChange, showing the offer's picture, its
 * name and a message about what changed. setOfferChanges swaps in the list and refreshes every
 * row. Each holder's bindView picks the message from the avail flag and the old and new price and
 * count.
 */
package com.ib.xmlshop.fragments.order.validate;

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
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.utils.Utils;

import java.util.List;

public class ValidateOfferAdapter extends RecyclerView.Adapter<ValidateOfferAdapter.ChangeViewHolder> {
    /**
     * Held by reference, not copied. Changes made to the list elsewhere need another
     * setOfferChanges call to show.
     */
    private List<OfferChange> offerChanges;

    public void setOfferChanges(List<OfferChange> offerChanges) {
        this.offerChanges = offerChanges;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ChangeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChangeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.offer_change_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChangeViewHolder holder, int position) {
        holder.bindView(offerChanges.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list, before the first setOfferChanges, gives zero rows, so onBindViewHolder is
        // never reached while it is null.
        return offerChanges == null ? 0 : offerChanges.size();
    }

    class ChangeViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView change;
        private ImageView image;

        ChangeViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_offer_change);
            title = itemView.findViewById(R.id.tv_change_title);
            change = itemView.findViewById(R.id.tv_change);
        }

        void bindView(OfferChange change) {
            // Holders are recycled, so an offer without a picture must cancel any pending load and
            // drop the previous row's image.
            if (!TextUtils.isEmpty(change.offer.getPictureUrl()))
                Glide.with(image).load(change.offer.getPictureUrl()).into(image);
            else {
                Glide.with(image).clear(image);
                image.setImageDrawable(null);
            }
            title.setText(change.offer.getName());
            // An unavailable offer shows only the out-of-stock message, and price and count
            // differences are ignored.
            if (!change.avail) {
                this.change.setText("Товара больше нет в наличии");
            } else {
                // Exact double comparison: any difference at all, for example 100.0 to 99.99,
                // shows the price message.
                if (change.oldPrice != change.newPrice)
                    this.change.setText(("Цена товара изменилась с " +
                            Utils.formatPriceWithCurrency(change.oldPrice,
                                    SettingsProvider.getInstance().getCurrencySymbol())
                            + " на " + Utils.formatPriceWithCurrency(change.newPrice,
                            SettingsProvider.getInstance().getCurrencySymbol())));
                // a count change takes precedence over a price change message
                if (change.newCount != change.oldCount)
                    this.change.setText("В наличии осталось только " + change.newCount + " " + change.offer.getMeasure() + " товара");
            }
        }
    }
}
