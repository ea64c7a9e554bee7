/*
 * Shows a collapsible titled list of offers looked up by id. onCreate resolves each argument id
 * through OfferRepository into offers, and onViewCreated hands that list to a SimpleRecAdapter in
 * a vertical RecyclerView. Tapping the view toggles the list and rotates the arrow; on opening, it
 * also asks a parent OfferDetailFragment to scroll to this section. onSaveInstanceState writes the
 * open state under a title-based key for recreation. onStop copies it into onLoadOpen, so a view
 * rebuilt from the back stack, which gets no saved bundle, reopens the same way.
 */
package com.ib.xmlshop.fragments.showcase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ib.xmlshop.R;
import com.ib.xmlshop.adapters.SimpleRecAdapter;
import com.ib.xmlshop.data.model.Offer;
import com.ib.xmlshop.data.repositories.OfferRepository;
import com.ib.xmlshop.fragments.offer.OfferDetailFragment;

import java.util.ArrayList;

public class DisplayItemsFragment extends Fragment {
    private SimpleRecAdapter adapter;
    private static final String OFFER_IDS = "OFFER_IDS";
    private static final String OFFER_ID = "OFFER_ID";
    private static final String GROUP_TITLE = "TITLE";
    private static final String ON_LOAD_OPEN = "onloadopen";

    private ArrayList<String> offerIds;
    private ArrayList<Offer> offers;
    private String id;
    private String title;
    private boolean onLoadOpen;

    private View ivArrow;
    private RecyclerView rvOfferRec;

    public static DisplayItemsFragment newInstance(ArrayList<String> rec, String ID, String title, boolean onLoadOpen) {
        DisplayItemsFragment view = new DisplayItemsFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(OFFER_IDS, rec);
        args.putString(OFFER_ID, ID);
        args.putString(GROUP_TITLE, title);
        args.putBoolean(ON_LOAD_OPEN, onLoadOpen);
        view.setArguments(args);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            offerIds = getArguments().getStringArrayList(OFFER_IDS);
            id = getArguments().getString(OFFER_ID);
            title = getArguments().getString(GROUP_TITLE);
            onLoadOpen = getArguments().getBoolean(ON_LOAD_OPEN, false);
        }
        offers = new ArrayList<>();
        if (offerIds != null) {
            for (String oid : offerIds) {
                // Each id is looked up with the prefix "short;". Ids the repository cannot resolve
                // are skipped, so offers can be shorter than offerIds.
                Offer offer = OfferRepository.getOfferById("short;" + oid);
                if (offer != null) {
                    offers.add(offer);
                }
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_display_items_collapsable, container, false);
        return view;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no ids the view stays as inflated and gets no click handler. rvOfferRec also stays
        // null, which the null checks in onStop and onSaveInstanceState then handle.
        if (offerIds == null || offerIds.isEmpty()) return;

        ivArrow = view.findViewById(R.id.iv_arrow);
        rvOfferRec = (RecyclerView) view.findViewById(R.id.rv_display);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        if (title != null) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        if (savedInstanceState != null) {
            if (savedInstanceState.getInt("visibility_"+title) == View.VISIBLE) {
                rvOfferRec.setVisibility(View.VISIBLE);
                ivArrow.animate().setDuration(200).rotation(180);
            }
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rvOfferRec.getVisibility() == View.VISIBLE) {
                    rvOfferRec.setVisibility(View.GONE);
                    ivArrow.animate().setDuration(200).rotation(0);
                } else {
                    rvOfferRec.setVisibility(View.VISIBLE);
                    ivArrow.animate().setDuration(200).rotation(180);
                    // Only an OfferDetailFragment parent is asked to bring this section into view;
                    // under any other parent the list simply opens in place.
                    if (getParentFragment() != null && getParentFragment() instanceof OfferDetailFragment) {
                        ((OfferDetailFragment) getParentFragment()).scrollTo(getView());
                    }
                }
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setAutoMeasureEnabled(true);

        int orientation = getResources().getConfiguration().orientation;

        // Glide.with(this) ties image loading to this fragment's lifecycle, so requests are paused
        // and cleared along with it.
        adapter = new SimpleRecAdapter(getContext(), offers, Glide.with(this));

        rvOfferRec.setHasFixedSize(true);
        rvOfferRec.setLayoutManager(manager);
        rvOfferRec.setAdapter(adapter);
        // With nested scrolling disabled, an enclosing scroll container moves the list with the
        // page instead of the list scrolling on its own.
        rvOfferRec.setNestedScrollingEnabled(false);

        // After a rotation the bundle exists and its key decides, even when onLoadOpen is true.
        // After a return from the back stack the bundle is null, and onLoadOpen, captured in
        // onStop, decides.
        if (savedInstanceState != null || onLoadOpen) {
            // Saved state, when present, takes precedence over onLoadOpen.
            if (savedInstanceState != null ? savedInstanceState.getInt("visibility_"+title) == View.VISIBLE : onLoadOpen) {
                rvOfferRec.setVisibility(View.VISIBLE);
                ivArrow.animate().setDuration(200).rotation(180);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (rvOfferRec != null) {
            // onStop runs before onDestroyView clears rvOfferRec, so the last visible state is
            // kept for the next time the view is built.
            onLoadOpen = rvOfferRec.getVisibility() == View.VISIBLE;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (rvOfferRec != null) {
            outState.putInt("visibility_" + title, rvOfferRec.getVisibility());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        if (adapter != null) {
            // The adapter's items are cleared before the adapter and the view references are
            // dropped.
            adapter.clear();
        }
        adapter = null;
        rvOfferRec = null;
        ivArrow = null;
        super.onDestroyView();
    }
}
