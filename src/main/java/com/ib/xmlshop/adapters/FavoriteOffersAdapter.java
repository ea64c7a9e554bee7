/*
 * Reuses the offer list adapter for a favorites screen: the parent binds each row, and then the
 * favorite button is rewired to remove the offer. A click looks up the stored favorite for the
 * row's offer id, deletes it, resets the icon, shows a toast, and drops the offer from the
 * inherited list before refreshing. updateFavoritesOffers swaps in the repository's current
 * favorites.
 */
package com.ib.xmlshop.adapters;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.ib.xmlshop.R;
import com.ib.xmlshop.data.model.IdFavorite;
import com.ib.xmlshop.data.model.Offer;
import com.ib.xmlshop.data.repositories.OfferRepository;

import java.util.List;

public class FavoriteOffersAdapter extends OfferListAdapter {

    public FavoriteOffersAdapter(Context context,
                                 List<Offer> offers,
                                 RequestManager glide) {
        super(context, offers, glide);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;

        super.onBindViewHolder(viewHolder, position);

        viewHolder.addToFavoriteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                IdFavorite favorite = OfferRepository.getFavoriteByOfferId(offers.get(position).getId());

                // A null lookup means the offer is no longer stored as a favorite, so the click
                // does nothing.
                if (favorite != null) {
                    favorite.delete();
                    viewHolder.addToFavoriteButton.setImageResource(R.drawable.ic_favorite_border_grey_500_24dp);
                    Toast.makeText(context, R.string.toast_favorite_delete, Toast.LENGTH_SHORT).show();
                    offers.remove(position);
                    notifyDataSetChanged();
                }

            }
        });
    }

    public void updateFavoritesOffers() {
        offers.clear();
        offers = OfferRepository.getFavoritesOffers();
        notifyDataSetChanged();
    }
}
