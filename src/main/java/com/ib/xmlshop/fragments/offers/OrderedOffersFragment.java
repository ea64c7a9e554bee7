/*
 * Lists the ordered offers from OfferRepository in a RecyclerView, laid out as a grid or a list
 * according to the saved view type, or shows an empty-state message instead.
 * changeTypeRecyclerView later rebuilds the adapter and layout manager when the type is switched.
 * onDestroyView drops the view references so later switches do nothing.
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

public class OrderedOffersFragment extends BaseFragment {

    private List<Offer> offers = new ArrayList<>();

    private TextView orderedOffersEmptyTextView;
    private OfferListAdapter offerListAdapter;
    private RecyclerView orderedOffersRecyclerView;

    public static OrderedOffersFragment newInstance(Bundle args) {
        OrderedOffersFragment fragment = new OrderedOffersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ordered_offers, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        hideShareToolbarIcon();

        // Looked up through the activity, so these ids must be present in the activity's current
        // hierarchy.
        orderedOffersEmptyTextView = getActivity().findViewById(R.id.orderedOffersEmptyTextView);
        orderedOffersRecyclerView = getActivity().findViewById(R.id.orderedOffersRecyclerView);
        // The scroll listener is attached before the data check, so it is in place even when the
        // list stays hidden.
        orderedOffersRecyclerView.addOnScrollListener(getRvScrollListener());

        // A null or empty result shows the message and leaves offerListAdapter null.
        offers = OfferRepository.getOrderedOffers();
        if (offers == null || offers.size() == 0) {
            orderedOffersEmptyTextView.setVisibility(View.VISIBLE);
            orderedOffersRecyclerView.setVisibility(View.GONE);
        } else {
            orderedOffersEmptyTextView.setVisibility(View.GONE);
            orderedOffersRecyclerView.setVisibility(View.VISIBLE);

            TypeRecyclerView typeRecyclerView = getTypeView();
            // Only GRID gives a grid. Any other saved type, including COLUMN or null, falls to the
            // linear branch, and that value is passed to the adapter as is.
            if (TypeRecyclerView.GRID.equals(typeRecyclerView)) {
                orderedOffersRecyclerView.setHasFixedSize(true);
                offerListAdapter = new OfferListAdapter(getActivity(), offers, Glide.with(this));
                // The same column count from Utils goes to both the layout manager and the
                // adapter, so their spans match.
                int columns = Utils.getRVColumnsNumber(getContext());
                GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), columns);
                offerListAdapter.setGridSpanCount(columns);
                orderedOffersRecyclerView.setLayoutManager(layoutManager);
                offerListAdapter.setTypeRecyclerView(typeRecyclerView);
                orderedOffersRecyclerView.setAdapter(offerListAdapter);
            } else {
                orderedOffersRecyclerView.setHasFixedSize(true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                orderedOffersRecyclerView.setLayoutManager(layoutManager);
                offerListAdapter = new OfferListAdapter(getActivity(), offers, Glide.with(this));
                offerListAdapter.setTypeRecyclerView(typeRecyclerView);
                orderedOffersRecyclerView.setAdapter(offerListAdapter);
            }
        }
    }

    /**
     * LIST gives a linear layout and any other type gives a grid with the adapter in GRID mode, so
     * COLUMN shows a multi-column grid here. A fresh adapter is built over the current offers each
     * time. If the list was empty at creation, an adapter is attached, but the RecyclerView stays
     * GONE.
     */
    public void changeTypeRecyclerView(TypeRecyclerView type) {
        if (orderedOffersRecyclerView == null) {
            return;
        }
        if (TypeRecyclerView.LIST.equals(type)) {
            orderedOffersRecyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            orderedOffersRecyclerView.setLayoutManager(layoutManager);
            offerListAdapter = new OfferListAdapter(getActivity(), offers, Glide.with(this));
            offerListAdapter.setTypeRecyclerView(TypeRecyclerView.LIST);
            orderedOffersRecyclerView.setAdapter(offerListAdapter);
        } else {
            orderedOffersRecyclerView.setHasFixedSize(true);
            offerListAdapter = new OfferListAdapter(getActivity(), offers, Glide.with(this));
            offerListAdapter.setTypeRecyclerView(TypeRecyclerView.GRID);
            int columns = Utils.getRVColumnsNumber(getContext());
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), columns);
            offerListAdapter.setGridSpanCount(columns);
            orderedOffersRecyclerView.setLayoutManager(layoutManager);
            orderedOffersRecyclerView.setAdapter(offerListAdapter);
        }
    }

    @Override
    public void onDestroyView() {
        // The RecyclerView field is nulled so that a later changeTypeRecyclerView call returns
        // early.
        offerListAdapter = null;
        orderedOffersRecyclerView = null;
        orderedOffersEmptyTextView = null;
        super.onDestroyView();
    }
}
