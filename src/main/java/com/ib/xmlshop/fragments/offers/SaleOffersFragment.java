/*
 * Shows the sale offers from OfferRepository in a list or grid, with an empty text when there are
 * none. It makes the same layout choice as QueryOffersFragment and uses the same GRID default. Its
 * views are looked up through the host activity rather than the inflated view, and onDestroyView
 * clears them, so the public methods act only between onViewCreated and onDestroyView.
 * configureSaleOffersToolbar ties a switch in a card toolbar to a boolean preference, and
 * updateSalesOffers refetches into the existing adapter. showBar and hideBar slide that toolbar in
 * and out.
 */
package com.ib.xmlshop.fragments.offers;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ib.xmlshop.R;
import com.ib.xmlshop.adapters.OfferListAdapter;
import com.ib.xmlshop.data.model.Offer;
import com.ib.xmlshop.data.model.TypeRecyclerView;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.data.repositories.OfferRepository;
import com.ib.xmlshop.fragments.BaseFragment;
import com.ib.xmlshop.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SaleOffersFragment extends BaseFragment {

  public static SaleOffersFragment newInstance(Bundle bundle) {
    SaleOffersFragment saleOffersFragment = new SaleOffersFragment();
    saleOffersFragment.setArguments(bundle);
    return saleOffersFragment;
  }

  private List<Offer> offers = new ArrayList<>();
  private TextView saleOffersEmptyTextView;
  private RecyclerView saleOffersRecyclerView;
  private OfferListAdapter offerListAdapter;
  private CardView saleOffersListToolbar;
  private SwitchCompat saleOffersListToolbarSwitch;

  private int hideThresold = 20;
  private int scrolledDistance = 0;
  private boolean controlsVisible = true;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_sale_offers, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    hideShareToolbarIcon();

    // These ids are resolved in the activity's whole view hierarchy; if one is not found the field
    // is null and its first use throws.
    saleOffersListToolbar = getActivity().findViewById(R.id.saleOffersListToolbar);
    saleOffersListToolbarSwitch = getActivity().findViewById(R.id.saleOffersListToolbarSwitch);
    saleOffersEmptyTextView = getActivity().findViewById(R.id.saleOffersEmptyTextView);
    saleOffersRecyclerView = getActivity().findViewById(R.id.saleOffersRecyclerView);

    Bundle arguments = getArguments();

    // Title and back navigation are set unless "main" is exactly "true": missing arguments, a
    // missing key or "false" all count as a pushed screen.
    if (arguments != null) {
      String main = arguments.getString("main");

      if (!"true".equals(main)) {
        setToolbarTitle(getResources().getString(R.string.nav_title_sales));
        setToolbarBackNavigation();
      }

    } else {
      setToolbarTitle(getResources().getString(R.string.nav_title_sales));
      setToolbarBackNavigation();
    }

    offers = OfferRepository.getSaleOffers();

    if (offers != null && offers.size() != 0) {
      saleOffersEmptyTextView.setVisibility(View.GONE);
      saleOffersRecyclerView.setVisibility(View.VISIBLE);

      TypeRecyclerView typeView = getTypeView();

      if (typeView != null) {
        initTypeRecyclerView(typeView);
      } else {
        typeView = TypeRecyclerView.GRID;
        setTypeView(typeView);
        initTypeRecyclerView(typeView);
      }
    } else {
      saleOffersEmptyTextView.setVisibility(View.VISIBLE);
      saleOffersRecyclerView.setVisibility(View.GONE);
    }

    // The card toolbar starts hidden; showBar is what makes it visible again.
    saleOffersListToolbar.setVisibility(View.GONE);
  }

  /**
   * Same rules as in QueryOffersFragment: only LIST is linear, COLUMN forces one span, and each
   * call replaces the adapter over the current offers.
   */
  public void initTypeRecyclerView(TypeRecyclerView typeRecyclerView) {

    if (saleOffersRecyclerView == null) {
      return;
    }

    if (TypeRecyclerView.LIST.equals(typeRecyclerView)) {
      saleOffersRecyclerView.setHasFixedSize(true);
      offerListAdapter = new OfferListAdapter(getActivity(), offers, Glide.with(this));
      offerListAdapter.setTypeRecyclerView(TypeRecyclerView.LIST);

      LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

      saleOffersRecyclerView.setLayoutManager(layoutManager);
      saleOffersRecyclerView.setAdapter(offerListAdapter);
    } else {
      saleOffersRecyclerView.setHasFixedSize(true);
      offerListAdapter = new OfferListAdapter(getActivity(), offers, Glide.with(this));
      offerListAdapter.setTypeRecyclerView(TypeRecyclerView.GRID);

      int numberColumns = Utils.getRVColumnsNumber(getContext());

      if (TypeRecyclerView.COLUMN.equals(typeRecyclerView)) {
        numberColumns = 1;
      }

      RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), numberColumns);
      offerListAdapter.setGridSpanCount(numberColumns);

      saleOffersRecyclerView.setLayoutManager(layoutManager);
      saleOffersRecyclerView.setAdapter(offerListAdapter);
    }

  }

  public void configureSaleOffersToolbar() {
    SharedPreferences preferences = PrefManager.getAppPreferences();
    final SharedPreferences.Editor editor = preferences.edit();
    // The stored flag counts as true when it has never been written.
    boolean isBigSale = preferences.getBoolean("com.mainapp.demobitrix_preference_settings_big_sale", true);

    // The switch is set before its listener is attached, so this initial state is not written
    // back.
    saleOffersListToolbarSwitch.setChecked(isBigSale);

    // Tapping anywhere on the card toggles the switch, which fires the listener below.
    saleOffersListToolbar.setOnClickListener(v -> saleOffersListToolbarSwitch.setChecked(!saleOffersListToolbarSwitch.isChecked()));

    // Each change is saved through the editor captured above; apply updates the in-memory
    // preferences at once and writes to disk in the background.
    saleOffersListToolbarSwitch.setOnCheckedChangeListener((v, value) -> {
      editor.putBoolean("com.mainapp.demobitrix_preference_settings_big_sale", value);
      editor.apply();
    });
  }

  /**
   * With no adapter, as when the first fetch was empty or the view is gone, only the field changes
   * and the screen stays as it is; the next initTypeRecyclerView call uses the new list.
   */
  public void updateSalesOffers() {
    offers = OfferRepository.getSaleOffers();

    if (offerListAdapter != null) {
      offerListAdapter.setOffers(offers);
      offerListAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Visibility is restored first because onViewCreated set the toolbar GONE; translation 0 returns
   * it to its laid-out place.
   */
  private void showBar() {
    saleOffersListToolbar.setVisibility(View.VISIBLE);
    saleOffersListToolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator());
  }

  /**
   * Slides the toolbar up by its own height, for example to -56 pixels for a 56-pixel bar, while
   * leaving it VISIBLE; factor 2 makes the slide speed up more sharply than the default.
   */
  private void hideBar() {
    saleOffersListToolbar.animate()
            .translationY(-saleOffersListToolbar.getHeight())
            .setInterpolator(new AccelerateInterpolator(2));
  }

  @Override
  public void onDestroyView() {
    // After this, initTypeRecyclerView returns early, while configureSaleOffersToolbar, showBar
    // and hideBar would throw on the null views.
    saleOffersRecyclerView = null;
    offerListAdapter = null;
    saleOffersEmptyTextView = null;
    saleOffersListToolbar = null;
    saleOffersListToolbarSwitch = null;

    super.onDestroyView();
  }

}
