/*
 * Shows search results in rows built from one layout, each row either a category or an offer
 * depending on whether the result's CATEGORY_ID is empty. Category rows show only a name. Offer
 * rows add a formatted price, an optional struck-through old price and an image loaded through a
 * Glide manager bound to the fragment. Tapping a row reads the result stored in the view's tag and
 * asks the fragment's listener to open that category's offer list or the offer itself.
 */
package com.ib.xmlshop.fragments.search;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.ib.xmlshop.R;
import com.ib.xmlshop.data.json.SearchResult;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.fragments.BaseFragment;
import com.ib.xmlshop.utils.GlideHelper;
import com.ib.xmlshop.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsAdapter.SearchResultsViewHolder> {
    private final RequestManager glide;
    /**
     * Owned copy: setSearchResults clears and refills it, so the caller's list is never kept, and
     * a null input leaves it empty.
     */
    private final List<SearchResult> searchResults = new ArrayList<>();

    public static final int TYPE_OFFER = 0;
    public static final int TYPE_CATEGORY = 1;
    private BaseFragment fragment;


    public SearchResultsAdapter(BaseFragment fragment) {
        // Glide.with(fragment) ties image requests to the fragment's lifecycle, so they pause and
        // cancel along with it.
        this.glide = Glide.with(fragment);
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public SearchResultsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchResultsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_search_result, parent, false));
    }

    @Override
    public void onBindViewHolder(SearchResultsViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_CATEGORY) {
            holder.bindCategory(searchResults.get(position));
        } else {
            holder.bindOffer(searchResults.get(position));
        }
    }


    @Override
    public int getItemViewType(int position) {
        // An empty or null CATEGORY_ID makes an offer row, and any other value, for example "15",
        // makes a category row.
        return TextUtils.isEmpty(searchResults.get(position).CATEGORY_ID) ? TYPE_OFFER : TYPE_CATEGORY;
    }

    @Override
    public int getItemCount() {
        return searchResults == null ? 0 : searchResults.size();
    }

    public void setSearchResults(List<SearchResult> searchResults) {
        this.searchResults.clear();
        if (searchResults != null) {
            this.searchResults.addAll(searchResults);
        }
        notifyDataSetChanged();
    }

    class SearchResultsViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivImage;
        public TextView tvName;
        public TextView tvPrice;
        public TextView oldPrice;

        public SearchResultsViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.offerCardImage);
            tvName = itemView.findViewById(R.id.offerCardTitle);
            tvPrice = itemView.findViewById(R.id.offerCardPrice);
            oldPrice = itemView.findViewById(R.id.offerCardOldPrice);
            // Strike-through is added once per holder, and bindOffer only changes text and
            // visibility.
            oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both bind methods set the tag, so it holds the result last bound to this
                    // holder.
                    SearchResult item = (SearchResult) itemView.getTag();
                    if (!TextUtils.isEmpty(item.CATEGORY_ID)) {
                        try {
                            // CATEGORY_ID must parse as a long. A non-numeric id throws and is
                            // logged, as is any failure from the listener, and the tap then does
                            // nothing.
                            fragment.getListener().goOffersList(Long.parseLong(item.CATEGORY_ID));
                        } catch (Exception e) {
                            Timber.e(e);
                        }
                    } else {
                        try {
                            fragment.getListener().goOffer(item.PRODUCT_ID);
                        } catch (Exception e) {
                            Timber.e(e);
                        }
                    }
                }
            });
        }

        public void bindCategory(SearchResult searchResult) {
            tvName.setText(searchResult.NAME);
            // Holders are shared by both row types, so a category hides what bindOffer shows, and
            // bindOffer must make these views visible again.
            tvPrice.setVisibility(View.GONE);
            oldPrice.setVisibility(View.GONE);
            ivImage.setVisibility(View.GONE);
            itemView.setTag(searchResult);
        }

        public void bindOffer(SearchResult searchResult) {
            tvName.setText(searchResult.NAME);
            tvPrice.setVisibility(View.VISIBLE);
            tvPrice.setText(Utils.formatPriceWithCurrency(searchResult.PRICE, SettingsProvider.getInstance().getCurrencySymbol()));

            // The old price shows only when it is set, non-zero and different from the price. For
            // example, 120 with price 100 shows a struck-through 120, while 100 with price 100 is
            // hidden.
            if (searchResult.OLD_PRICE == null || searchResult.OLD_PRICE == 0 || searchResult.OLD_PRICE.equals(searchResult.PRICE)) {
                oldPrice.setVisibility(View.GONE);
            } else {
                oldPrice.setVisibility(View.VISIBLE);
                oldPrice.setText(Utils.formatPriceWithCurrency(searchResult.OLD_PRICE, SettingsProvider.getInstance().getCurrencySymbol()));
            }

            ivImage.setVisibility(View.VISIBLE);
            itemView.setTag(searchResult);
            GlideHelper.load(glide, null, searchResult.IMAGE, ivImage);
        }
    }
}
