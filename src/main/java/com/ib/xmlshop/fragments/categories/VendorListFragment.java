/*
 * Shows the vendor names from OfferRepository as a vertical RecyclerView list under a toolbar with
 * a title and back navigation. The list is built once when the view is created, and the view
 * references are released when the view is destroyed.
 */
package com.ib.xmlshop.fragments.categories;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ib.xmlshop.R;
import com.ib.xmlshop.adapters.VendorListAdapter;
import com.ib.xmlshop.data.repositories.OfferRepository;
import com.ib.xmlshop.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class VendorListFragment extends BaseFragment {

    private RecyclerView rvVendorsList;
    private VendorListAdapter adapter;
    private List<String> vendorList;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vendors_list, container, false);
        rvVendorsList = (RecyclerView) view.findViewById(R.id.rv_vendors_list);
        initRecyclerView();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolbarTitle("Производители");
        setToolbarBackNavigation();
        hideShareToolbarIcon();
    }

    private void initRecyclerView() {

        // Empty or null names are dropped and the rest are trimmed before the adapter gets the
        // list, so it never shows blank rows or stray whitespace.
        vendorList = OfferRepository.getVendors();
        List<String> vendorsList = new ArrayList<>();

        for (String vendor : vendorList) {
            if (!TextUtils.isEmpty(vendor)) {
                vendorsList.add(vendor.trim());
            }
        }
        vendorList = vendorsList;

        rvVendorsList.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvVendorsList.setLayoutManager(layoutManager);
        adapter = new VendorListAdapter(getActivity(), vendorList);
        rvVendorsList.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        // The adapter and RecyclerView references are cleared before super so that a fragment kept
        // on the back stack does not hold the destroyed view hierarchy.
        adapter = null;
        rvVendorsList = null;
        super.onDestroyView();
    }

}
