/*
 * Shows the offers described by titleDisplay in a vertical RecyclerView, choosing offers from
 * embedded remote offers (also saved), an id list turned into an IN query, or a custom query, in
 * that order. Unlike a width-based layout, the span count comes from Utils.getRVColumnsNumber, so
 * the list is set up directly in onViewCreated with the GRID type. initTypeRecyclerView builds an
 * OfferListAdapter in LIST, GRID or single-column mode and then subscribes to the activity's cart
 * events to refresh changed items. When no offers are found the list is hidden,
 * initTypeRecyclerView is never called and no cart observer is registered.
 */
package com.ib.xmlshop.fragments.banners.fragments.offers;

import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainViewModel;
import com.ib.xmlshop.adapters.OfferListAdapter;
import com.ib.xmlshop.data.model.Offer;
import com.ib.xmlshop.data.model.TypeRecyclerView;
import com.ib.xmlshop.data.repositories.OfferRepository;
import com.ib.xmlshop.fragments.banners.fragments.DisplayBaseFragment;
import com.ib.xmlshop.fragments.banners.model.TitleDisplay;
import com.ib.xmlshop.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class OffersVerticalDisplayFragment extends DisplayBaseFragment {

    private RecyclerView customOffersRecyclerView;
    private List<Offer> offers = new ArrayList<>();
    private OfferListAdapter offerListAdapter;

    public static OffersVerticalDisplayFragment newInstance(TitleDisplay titleDisplay) {
        OffersVerticalDisplayFragment fragment = new OffersVerticalDisplayFragment();
        fragment.setArguments(createArguments(titleDisplay));
        return fragment;
    }

    @Override
    public View createCustomView(LayoutInflater inflater, ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rv_display, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        customOffersRecyclerView = view.findViewById(R.id.customOffersRecyclerView);

        // Embedded offers take precedence over offerQuery, then categoryOfferQuery; with none set,
        // offers stays empty and the list is hidden.
        if (titleDisplay.offers != null && titleDisplay.offers.size() > 0) {
            offers = Offer.getOffersFromRemoteOffers(titleDisplay.offers);
            OfferRepository.saveOffers(offers);
        } else if (titleDisplay.offerQuery != null) {
            // Each id is escaped with sqlEscapeString and joined by commas, so ["a","b"] becomes
            // SELECT * FROM products WHERE id in ('a','b');
            StringBuilder builder = new StringBuilder();
            builder.append("SELECT * FROM products WHERE id in (");
            int index = 0;
            for (String id : titleDisplay.offerQuery) {
                if (index == 0) {
                    builder.append(DatabaseUtils.sqlEscapeString(id));
                } else {
                    builder.append(",");
                    builder.append(DatabaseUtils.sqlEscapeString(id));
                }
                index++;
            }
            builder.append(");");
            offers = OfferRepository.getOffersByCustomQuery(builder.toString());
        } else if (titleDisplay.categoryOfferQuery != null) {
            offers = OfferRepository.getOffersByCustomQuery(titleDisplay.categoryOfferQuery);
        }

        // The repository result may be null, so null and empty are both treated as nothing to
        // show.
        if (offers == null || offers.size() == 0) {
            customOffersRecyclerView.setVisibility(View.GONE);
        } else {
            // GRID is the only type used from this fragment, so the list starts as a multi-column
            // grid.
            customOffersRecyclerView.setVisibility(View.VISIBLE);

            //recyclerView
            initTypeRecyclerView(TypeRecyclerView.GRID);
        }
    }

    /**
     * Init the RecyclerView
     *
     * @param type GRID, COLUMN or LIST
     */
    public void initTypeRecyclerView(TypeRecyclerView type) {
        if (customOffersRecyclerView == null)
            return;

        // The MainViewModel is scoped to the activity, so its cart provider and cart events are
        // shared with other fragments of that activity.
        MainViewModel model = ViewModelProviders.of(requireActivity())
                .get(MainViewModel.class);

        // LIST uses a plain vertical LinearLayoutManager and switches the adapter to list mode.
        if (TypeRecyclerView.LIST.equals(type)) {

            offerListAdapter = new OfferListAdapter(getActivity(), offers, Glide.with(this),
                    model.getCartActionProvider());
            offerListAdapter.setTypeRecyclerView(TypeRecyclerView.LIST);
            customOffersRecyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            customOffersRecyclerView.setLayoutManager(layoutManager);
            customOffersRecyclerView.setNestedScrollingEnabled(false);
            customOffersRecyclerView.setAdapter(offerListAdapter);
        } else {

            //GRID_COLUMN
            offerListAdapter = new OfferListAdapter(getActivity(), offers,
                    Glide.with(this), model.getCartActionProvider());
            // GRID and COLUMN both put the adapter in grid mode; COLUMN only forces the span to 1,
            // and the adapter is told the same span count as the layout manager.
            offerListAdapter.setTypeRecyclerView(TypeRecyclerView.GRID);

            int spanCount = Utils.getRVColumnsNumber(getContext());
            if (TypeRecyclerView.COLUMN.equals(type)) {
                spanCount = 1;
            }
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);
            offerListAdapter.setGridSpanCount(spanCount);
            customOffersRecyclerView.setHasFixedSize(true);
            customOffersRecyclerView.setLayoutManager(layoutManager);
            customOffersRecyclerView.setNestedScrollingEnabled(false);
            customOffersRecyclerView.setAdapter(offerListAdapter);
        }
        // Registered on every call and tied to the view lifecycle, so it stops when the view is
        // destroyed.
        model.getCartEvents().observe(getViewLifecycleOwner(), cartEvent -> {
            if (offerListAdapter == null) return;
            switch (cartEvent) {
                // Only ADD_TO_CART passes true to notifyChange; removal, count change and
                // already-in-cart pass false.
                case ADD_TO_CART:
                    offerListAdapter.notifyChange(cartEvent.getOffer(), true);
                    break;
                case REMOVE_FROM_CART:
                case COUNT_CHANGE:
                case ALREADY_IN_CART:
                    offerListAdapter.notifyChange(cartEvent.getOffer(), false);
                    break;
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Clearing the adapter makes any cart event that still arrives return early instead of
        // touching a dead view.
        customOffersRecyclerView = null;
        offerListAdapter = null;
        super.onDestroyView();
    }
}
