/*
 * Shows the offers from OfferRepository.getViewedOffers in a grid or a linear list, or an empty
 * message when there are none. onViewCreated loads the list once and picks the layout from
 * getTypeView. changeTypeRecyclerView can later rebuild the layout over the same list for another
 * type. Both paths create a new OfferListAdapter every time, so no adapter state carries across a
 * layout switch.
 */
package com.ib.xmlshop.fragments.offers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ib.xmlshop.R;
import com.ib.xmlshop.adapters.OfferListAdapter;
import com.ib.xmlshop.data.model.Offer;
import com.ib.xmlshop.data.model.TypeRecyclerView;
import com.ib.xmlshop.data.repositories.OfferRepository;
import com.ib.xmlshop.fragments.BaseFragment;
import com.ib.xmlshop.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ViewedOffersFragment extends BaseFragment {

    private OfferListAdapter offerListAdapter;

    private RecyclerView viewedOffersRecyclerView;
    private TextView viewedOffersEmptyTextView;

    /**
     * Replaced by the repository result in onViewCreated; every adapter built here is given this
     * list.
     */
    private List<Offer> offers = new ArrayList<>();

    /**
     * Factory that attaches the given bundle as this fragment's arguments.
     */
    public static ViewedOffersFragment newInstance(Bundle arguments) {
        ViewedOffersFragment viewedOffersFragment = new ViewedOffersFragment();
        viewedOffersFragment.setArguments(arguments);
        return viewedOffersFragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_viewed_offers, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        hideShareToolbarIcon();

        viewedOffersEmptyTextView = getActivity().findViewById(R.id.viewedOffersEmptyTextView);
        viewedOffersRecyclerView = getActivity().findViewById(R.id.viewedOffersRecyclerView);

        // Loaded once per view creation, so offers viewed later appear only after the view is
        // recreated.
        offers = OfferRepository.getViewedOffers();

        // Null and empty both show the empty text and return before any adapter is created, which
        // leaves offerListAdapter null.
        if (offers == null || offers.size() == 0) {
            viewedOffersEmptyTextView.setVisibility(View.VISIBLE);
            viewedOffersRecyclerView.setVisibility(View.GONE);
            return;
        }

        viewedOffersEmptyTextView.setVisibility(View.GONE);
        viewedOffersRecyclerView.setVisibility(View.VISIBLE);

        // Only GRID gets a grid here. LIST, COLUMN or no stored value all get a linear list, and
        // the adapter receives the stored value unchanged.
        TypeRecyclerView typeRecyclerView = getTypeView();
        if (TypeRecyclerView.GRID.equals(typeRecyclerView)) {
            viewedOffersRecyclerView.setHasFixedSize(true);

            offerListAdapter = new OfferListAdapter(getActivity(), offers, Glide.with(this));

            // The column count goes to both the layout manager and the adapter, so they agree on
            // the span.
            int gridSpanCount = Utils.getRVColumnsNumber(getContext());
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), gridSpanCount);

            offerListAdapter.setGridSpanCount(gridSpanCount);
            viewedOffersRecyclerView.setLayoutManager(gridLayoutManager);
            offerListAdapter.setTypeRecyclerView(typeRecyclerView);
            viewedOffersRecyclerView.setAdapter(offerListAdapter);
        } else {
            viewedOffersRecyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            viewedOffersRecyclerView.setLayoutManager(layoutManager);
            offerListAdapter = new OfferListAdapter(getActivity(), offers, Glide.with(this));
            offerListAdapter.setTypeRecyclerView(typeRecyclerView);
            viewedOffersRecyclerView.setAdapter(offerListAdapter);
        }

    }

    /**
     * Rebuilds the layout for a type chosen by the caller, without storing that type through
     * setTypeView. It returns early while the view is unbound, that is before onViewCreated or
     * after onDestroyView. LIST gets a linear list; every other value gets a grid.
     */
    public void changeTypeRecyclerView(TypeRecyclerView typeRecyclerView) {
        if (viewedOffersRecyclerView == null) {
            return;
        }

        if (TypeRecyclerView.LIST.equals(typeRecyclerView)) {
            viewedOffersRecyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            viewedOffersRecyclerView.setLayoutManager(layoutManager);
            offerListAdapter = new OfferListAdapter(getActivity(), offers, Glide.with(this));
            offerListAdapter.setTypeRecyclerView(TypeRecyclerView.LIST);
            viewedOffersRecyclerView.setAdapter(offerListAdapter);
        } else {
            viewedOffersRecyclerView.setHasFixedSize(true);
            offerListAdapter = new OfferListAdapter(getActivity(), offers, Glide.with(this));
            offerListAdapter.setTypeRecyclerView(TypeRecyclerView.GRID);
            int gridSpanCount = Utils.getRVColumnsNumber(getContext());

            // COLUMN keeps the adapter in GRID mode but with a single span; for example, a
            // computed count of 3 becomes 1.
            if (TypeRecyclerView.COLUMN.equals(typeRecyclerView)) {
                gridSpanCount = 1;
            }
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), gridSpanCount);
            offerListAdapter.setGridSpanCount(gridSpanCount);
            viewedOffersRecyclerView.setLayoutManager(gridLayoutManager);
            viewedOffersRecyclerView.setAdapter(offerListAdapter);
        }
    }

    @Override
    public void onDestroyView() {
        // Nulling the recycler view lets the null check in changeTypeRecyclerView detect a
        // destroyed view, and the fragment keeps no view references while it is on the back stack.
        offerListAdapter = null;
        viewedOffersRecyclerView = null;
        viewedOffersEmptyTextView = null;

        super.onDestroyView();
    }
}
