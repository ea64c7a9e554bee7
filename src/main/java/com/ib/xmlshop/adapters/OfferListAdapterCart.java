/*
 * Reuses OfferListAdapter's binding with a cart-specific grid layout and adds left and right
 * arrows. The arrows call scrollToPrevious and scrollToNext on the supplied
 * CartOffersAdapter.ExtraViewHolder.
 */
package com.ib.xmlshop.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.ib.xmlshop.R;
import com.ib.xmlshop.data.model.Offer;

import java.util.List;

public class OfferListAdapterCart extends OfferListAdapter {
    private final CartOffersAdapter.ExtraViewHolder listener;

    public OfferListAdapterCart(Context context, List<Offer> offerList, RequestManager glide,
                                CartOffersAdapter.ExtraViewHolder listener) {
        super(context, offerList, glide);
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gridview_item_offer_cart, parent, false);
        // The parent's ViewHolder is reused so super.onBindViewHolder can fill it; the cart layout
        // therefore needs every view that holder looks up, including the two arrows.
        return new OfferListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The parent fills the shared fields first; only then are the arrow listeners attached.
        super.onBindViewHolder(holder, position);

        OfferListAdapter.ViewHolder offerHolder = (OfferListAdapter.ViewHolder) holder;

        offerHolder.arrowLeft.setOnClickListener(view -> {
            // With a null listener the arrows stay clickable but do nothing.
            if(listener != null) {
                listener.scrollToPrevious();
            }
        });

        offerHolder.arrowRight.setOnClickListener(view -> {
            if(listener != null) {
                listener.scrollToNext();
            }
        });

    }
}
