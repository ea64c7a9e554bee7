/*
 * Presents remote offers as a sparse, position-indexed list. The item count is the server's total,
 * and offers are stored at absolute positions as pages arrive. A missing position returns a
 * placeholder and asks the ViewModel to load the page that holds it. View creation and binding are
 * delegated to OfferListAdapter.
 */
package com.ib.xmlshop.fragments.offers.custom.remote;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.ib.xmlshop.adapters.OfferListAdapter;
import com.ib.xmlshop.data.model.Offer;
import com.ib.xmlshop.data.model.OfferPage;

import java.util.HashMap;

import timber.log.Timber;

public class RemoteOffersAdapter extends OfferListAdapter {
    private CustomOfferViewModel viewModel;
    private HashMap<Integer,Offer> offers = new HashMap<>();
    /**
     * One shared placeholder with an empty name, a price of 0.0 and marked available is returned
     * for every position not loaded yet.
     */
    private Offer emptyOffer = new Offer();

    {
        emptyOffer.setName("");
        emptyOffer.setPrice(0.0);
        emptyOffer.setAvailable(true);
    }
    public int size = 0;

    public RemoteOffersAdapter(Context context, CustomOfferViewModel viewModel, RequestManager requestManager) {
        super(context, null, requestManager);
        this.viewModel = viewModel;
    }

    /**
     * Changing the count drops cached offers, so every row rebinds and requests its page again.
     */
    public void setSize(int size) {
        offers.clear();
        this.size = size;
        notifyDataSetChanged();
        Timber.v("SIZE " + size);
    }

    @Override
    public int getItemCount() {
        return size;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
         return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    public void reset() {
        this.size = 0;
        offers.clear();
        notifyDataSetChanged();
    }

    /**
     * The count becomes the server's total. Offers are stored at page.position + i, so a page at
     * position 24 with 24 offers fills positions 24 to 47. When the count was 0, the whole list is
     * refreshed; otherwise only that page's range is rebound.
     */
    public void update(OfferPage page) {
        int oldSize = size;
        size = page.totalCount;
        for (int i = 0; i < page.offers.size(); i++) {
            offers.put(page.position + i, page.offers.get(i));
        }
        if (oldSize == 0){
            notifyDataSetChanged();
        }
        notifyItemRangeChanged(page.position, page.offers.size());
    }

    @Override
    public Offer getOffer(int position) {
        // A miss triggers requestOffer, and the ViewModel's per-page flag keeps repeated binds of
        // unloaded rows from issuing duplicate fetches.
        Offer offer = offers.get(position);
        if (offer == null) {
            viewModel.requestOffer(position);
            return emptyOffer;
        }
        return offer;
    }
}
