/*
 * Shows a list of offers chosen by the "displayType" argument: a category id, a vendor name or a
 * custom query, each fetched from OfferRepository once in onViewCreated. When the fetch returns
 * offers, the list is shown using the layout type kept by BaseFragment. If no type is kept yet, it
 * uses GRID and saves that choice. Otherwise only the empty text is shown. initTypeRecyclerView
 * builds a fresh adapter and layout manager over the shared offers field on each call, so it can
 * be called again to switch layouts while the view exists.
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

import timber.log.Timber;

public class QueryOffersFragment extends BaseFragment {

  public static QueryOffersFragment newInstance(Bundle bundle) {
    QueryOffersFragment queryOffersFragment = new QueryOffersFragment();
    queryOffersFragment.setArguments(bundle);
    return queryOffersFragment;
  }

  private String type;
  private Long categoryId;
  private String vendor;
  private String query;
  /**
   * Starts empty; when no branch below fetches, it keeps its current value, which at first leads
   * to the empty text.
   */
  private List<Offer> offers = new ArrayList<>();
  private TextView customOffersEmptyTextView;
  private RecyclerView customOffersRecyclerView;
  private OfferListAdapter offerListAdapter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_custom_offers_fixed, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    hideShareToolbarIcon();

    customOffersEmptyTextView = view.findViewById(R.id.customOffersEmptyTextView);
    customOffersRecyclerView = view.findViewById(R.id.customOffersRecyclerView);

    setToolbarBackNavigation();

    Bundle arguments = getArguments();
    type = arguments.getString("displayType");

    // Any exception in the fetch or list setup is only logged, and the views keep whatever
    // visibility was set before it.
    try {
      if ("category".equals(type)) {
        // Bundle.getLong gives 0 when the key is missing, so 0 is treated as no category and
        // nothing is fetched.
        categoryId = arguments.getLong("category");

        if (!categoryId.equals(0L)) {
          offers = OfferRepository.getOffersByCategory(categoryId, null);
        }

      } else if ("vendor".equals(type)) {
        vendor = arguments.getString("vendor");

        if (vendor != null && vendor.length() > 0) {
          offers = OfferRepository.getOffersByVendor(vendor, null);
        }

      } else if ("custom".equals(type)) {
        query = arguments.getString("categoryOfferQuery");

        if (query != null && query.length() > 0) {
          offers = OfferRepository.getOffersByCustomQuery(query);
        }
      }

      // A null result and an empty list both end in the empty text.
      if (offers != null && offers.size() != 0) {
        customOffersEmptyTextView.setVisibility(View.GONE);
        customOffersRecyclerView.setVisibility(View.VISIBLE);

        TypeRecyclerView typeView = getTypeView();

        if (typeView != null) {
          initTypeRecyclerView(typeView);
        } else {
          // With no saved type, GRID is stored through setTypeView so later screens find it, then
          // applied here.
          typeView = TypeRecyclerView.GRID;
          setTypeView(typeView);
          initTypeRecyclerView(typeView);
        }
      } else {
        customOffersEmptyTextView.setVisibility(View.VISIBLE);
        customOffersRecyclerView.setVisibility(View.GONE);
      }

    } catch (Exception e) {
      Timber.e(e);
    }

  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  public void initTypeRecyclerView(TypeRecyclerView typeRecyclerView) {

    // Returns quietly when called before onViewCreated or after onDestroyView, when there is no
    // list to configure.
    if (customOffersRecyclerView == null) {
      return;
    }

    // Only LIST gets a linear layout; GRID, COLUMN and null all take the grid branch.
    if (TypeRecyclerView.LIST.equals(typeRecyclerView)) {
      offerListAdapter = new OfferListAdapter(getActivity(), offers, Glide.with(this));
      offerListAdapter.setTypeRecyclerView(TypeRecyclerView.LIST);

      RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
      customOffersRecyclerView.setHasFixedSize(true);
      customOffersRecyclerView.setLayoutManager(layoutManager);
      customOffersRecyclerView.setNestedScrollingEnabled(false);
      customOffersRecyclerView.setAdapter(offerListAdapter);

    } else {
      offerListAdapter = new OfferListAdapter(getActivity(), offers, Glide.with(this));
      offerListAdapter.setTypeRecyclerView(TypeRecyclerView.GRID);

      // COLUMN keeps the grid adapter mode but forces one span: if the helper returns 3, GRID lays
      // out 3 columns and COLUMN lays out 1.
      int numberColumns = Utils.getRVColumnsNumber(getContext());

      if (TypeRecyclerView.COLUMN.equals(typeRecyclerView)) {
        numberColumns = 1;
      }

      RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), numberColumns);
      // The adapter gets the same span count as the layout manager so both agree on the column
      // count.
      offerListAdapter.setGridSpanCount(numberColumns);

      customOffersRecyclerView.setHasFixedSize(true);
      customOffersRecyclerView.setLayoutManager(layoutManager);
      customOffersRecyclerView.setNestedScrollingEnabled(false);
      customOffersRecyclerView.setAdapter(offerListAdapter);
    }

  }

  @Override
  public void onDestroyView() {
    // Dropping the view references lets the views be freed while the fragment lives on, and makes
    // initTypeRecyclerView a no-op until the next onViewCreated.
    customOffersRecyclerView = null;
    offerListAdapter = null;
    customOffersEmptyTextView = null;

    super.onDestroyView();
  }

}
