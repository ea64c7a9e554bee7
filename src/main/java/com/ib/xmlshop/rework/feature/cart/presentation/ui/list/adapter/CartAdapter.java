/*
 * Shows the cart as a RecyclerView list that mixes a summary element (promo code and price totals)
 * with offer rows, picking a view holder by the element's class. getItemViewType maps each element
 * to a type constant, onCreateViewHolder inflates the matching layout and binder, and
 * onBindViewHolder passes the element's data to that binder. Every holder shares the one parameter
 * object built in the constructor, plus the same image loader and listener. List updates go
 * through ListAdapter's diffing, where CartOfferCallback decides which rows are the same entry and
 * which changed.
 */
package com.ib.xmlshop.rework.feature.cart.presentation.ui.list.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.ib.xmlshop.R;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.rework.feature.cart.domain.model.CartOffer;
import com.ib.xmlshop.rework.feature.cart.presentation.model.list.CartDescriptionScreenElement;
import com.ib.xmlshop.rework.feature.cart.presentation.model.list.CartScreenElement;
import com.ib.xmlshop.rework.feature.cart.presentation.model.list.OfferScreenElement;
import com.ib.xmlshop.rework.feature.cart.presentation.ui.list.CartOfferViewHolderListener;
import com.ib.xmlshop.rework.feature.cart.presentation.ui.list.viewholder.CartDescriptionViewHolderBinder;
import com.ib.xmlshop.rework.feature.cart.presentation.ui.list.viewholder.CartOfferViewHolderBinder;

import java.util.Objects;

public class CartAdapter extends ListAdapter<CartScreenElement, RecyclerView.ViewHolder> {

    /**
     * Built once per adapter and passed by reference to every holder, so all rows share the same
     * price-hiding flag and colors.
     */
    private final CartViewHolderParams params;
    private final RequestManager glide;
    private final CartOfferViewHolderListener listener;

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder; the two
     * values must stay distinct.
     */
    private static final int TYPE_CART_DESCRIPTION = 0;
    private static final int TYPE_OFFER = 1;

    public CartAdapter(RequestManager glide, CartOfferViewHolderListener listener) {
        super(new CartOfferCallback());
        // The price-hiding flag and button color are read once here, so later changes to those
        // preferences are not seen by this adapter.
        params = new CartViewHolderParams(PrefManager.getHidePrices(), SettingsProvider.getInstance().getTagsColors(),
                SettingsProvider.getInstance().getOrderButtonColor());
        this.glide = glide;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_OFFER) {
            return new CartOfferViewHolderBinder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cart_list_element_offer, parent, false), glide, listener, params);
        } else if (viewType == TYPE_CART_DESCRIPTION) {
            return new CartDescriptionViewHolderBinder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cart_list_element_description, parent, false), listener, params);
        } else {
            // Reached only for a view type other than the two constants, which getItemViewType
            // never returns because it throws first.
            throw new IllegalStateException("Unknown item in adapter");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The holder and element checks below normally agree because both come from
        // getItemViewType; a mismatched pair is skipped rather than bound.
        CartScreenElement item = getItem(position);

        if (holder instanceof CartOfferViewHolderBinder && item instanceof OfferScreenElement) {
            ((CartOfferViewHolderBinder) holder).bind(((OfferScreenElement) item).getOffer());
        }

        if (holder instanceof CartDescriptionViewHolderBinder && item instanceof CartDescriptionScreenElement) {
            ((CartDescriptionViewHolderBinder) holder).bind((CartDescriptionScreenElement) item);
        }
    }

    @Override
    public int getItemViewType(int position) {

        CartScreenElement item = getItem(position);

        // Any other element subclass fails here, before a holder is ever created for it.
        if (item instanceof CartDescriptionScreenElement) {
            return TYPE_CART_DESCRIPTION;
        } else if (item instanceof OfferScreenElement) {
            return TYPE_OFFER;
        } else {
            throw new IllegalStateException("Unknown item in adapter");
        }
    }

    /**
     * Tells DiffUtil which rows are the same entry and whether their shown data changed, so only
     * changed rows are rebound.
     */
    private static final class CartOfferCallback extends DiffUtil.ItemCallback<CartScreenElement> {
        @Override
        public boolean areItemsTheSame(CartScreenElement oldItem, CartScreenElement newItem) {

            // Any two description elements count as the same row, so the summary is updated in
            // place rather than removed and reinserted.
            if (oldItem instanceof CartDescriptionScreenElement && newItem instanceof CartDescriptionScreenElement) {
                return true;
            }

            if (oldItem instanceof OfferScreenElement && newItem instanceof OfferScreenElement) {
                CartOffer old = ((OfferScreenElement) oldItem).getOffer();
                CartOffer model = ((OfferScreenElement) newItem).getOffer();

                // Offers match only when both id and sku are equal, so two entries of one offer
                // with different skus are separate rows.
                return old.getId().equals(model.getId()) && old.getSku().equals(model.getSku());
            }

            return false;
        }

        /**
         * Content equality rests on the element classes' equals; the lint check on this is
         * suppressed, and an unequal pair makes DiffUtil rebind that row.
         */
        @SuppressLint("DiffUtilEquals")
        @Override
        public boolean areContentsTheSame(CartScreenElement oldItem, CartScreenElement newItem) {
            return Objects.equals(oldItem, newItem);
        }
    }
}
