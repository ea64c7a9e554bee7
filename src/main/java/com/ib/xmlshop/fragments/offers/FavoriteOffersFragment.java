/*
 * Shows the favorite offers in a RecyclerView whose layout follows the stored view type, with an
 * empty-state layout when there are none. Its views are found through the activity rather than the
 * fragment's own view. A scroll listener adds up vertical scroll distance. Past a 20 px threshold
 * it slides the toolbar card up and hides the chat button, and scrolling back brings both back.
 * configurefavoriteOffersToolbar ties the card and its switch to a stored boolean preference, and
 * updateFavoritesFragmentData asks the current adapter to refresh.
 */
package com.ib.xmlshop.fragments.offers;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ib.xmlshop.R;
import com.ib.xmlshop.adapters.FavoriteOffersAdapter;
import com.ib.xmlshop.data.model.Offer;
import com.ib.xmlshop.data.model.TypeRecyclerView;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.data.repositories.OfferRepository;
import com.ib.xmlshop.fragments.BaseFragment;
import com.ib.xmlshop.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FavoriteOffersFragment extends BaseFragment {
  private RecyclerView favoritesRecyclerView;
  private FavoriteOffersAdapter favoriteOffersAdapter;
  private View favoritesEmptyLayout;
  private CardView favoriteOffersListToolbar;
  private SwitchCompat favoritesOffersListToolbarSwitch;
  private List<Offer> offers = new ArrayList<>();
  /**
   * Accumulated scroll in pixels that must be exceeded before the controls toggle.
   */
  private int hideThresold = 20;
  /**
   * Sum of dy since the last toggle. It counts only scrolls toward a toggle: downward while the
   * controls are visible, upward while they are hidden.
   */
  private int scrolledDistance = 0;
  /**
   * Whether the toolbar card and chat button are currently shown.
   */
  private boolean controlsVisible = true;

  public FavoriteOffersFragment() {
    // Required empty public constructor
  }

  public static FavoriteOffersFragment newInstance(Bundle args) {
    FavoriteOffersFragment fragment = new FavoriteOffersFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_favorite_offers, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    hideShareToolbarIcon();

    // These views are looked up in the activity's hierarchy, so the activity layout must contain
    // them; a missing recycler view fails at addOnScrollListener.
    favoriteOffersListToolbar = getActivity().findViewById(R.id.favoritesOffersListToolbar);
    favoritesOffersListToolbarSwitch = getActivity().findViewById(R.id.favoritesOffersListToolbarSwitch);

    favoritesEmptyLayout = getActivity().findViewById(R.id.favoritesEmptyLayout);
    favoritesRecyclerView = getActivity().findViewById(R.id.favoritesRecyclerView);
    favoritesRecyclerView.addOnScrollListener(listener);

    // The title is set unless the arguments carry "main" as "true".
    if (getArguments() != null) {
      if (!"true".equals(getArguments().getString("main"))) {
        setToolbarTitle(getResources().getString(R.string.nav_title_favorite));
      }
    } else {
      setToolbarTitle(getResources().getString(R.string.nav_title_favorite));
    }

    // A null result is handled like an empty list below.
    offers = OfferRepository.getFavoritesOffers();

    if (offers == null || offers.size() == 0) {
      favoritesEmptyLayout.setVisibility(View.VISIBLE);
      favoritesRecyclerView.setVisibility(View.GONE);
    } else {
      favoritesEmptyLayout.setVisibility(View.GONE);
      favoritesRecyclerView.setVisibility(View.VISIBLE);

      // Uses the stored layout type, defaulting to GRID and saving it on first use.
      TypeRecyclerView typeRecyclerView = getTypeView();
      if (typeRecyclerView != null) {
        initTypeRecyclerView(typeRecyclerView);
      } else {
        typeRecyclerView = TypeRecyclerView.GRID;
        setTypeView(typeRecyclerView);
        initTypeRecyclerView(typeRecyclerView);
      }
    }
    // The card starts hidden and becomes visible only through showBar, when scrolling back up
    // after a hide.
    favoriteOffersListToolbar.setVisibility(View.GONE);
  }

  /**
   * Builds a fresh adapter over the current favorites on every call; COLUMN gives a one-span grid
   * in GRID mode. Returns without effect once the view is gone.
   */
  public void initTypeRecyclerView(TypeRecyclerView typeRecyclerView) {
    if (favoritesRecyclerView == null) {
      return;
    }

    favoritesRecyclerView.setHasFixedSize(false);

    if (TypeRecyclerView.LIST.equals(typeRecyclerView)) {
      favoriteOffersAdapter = new FavoriteOffersAdapter(getActivity(), offers, Glide.with(this));
      favoriteOffersAdapter.setTypeRecyclerView(TypeRecyclerView.LIST);
      LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
      favoritesRecyclerView.setLayoutManager(linearLayoutManager);
      favoritesRecyclerView.setAdapter(favoriteOffersAdapter);
    } else {
      favoriteOffersAdapter = new FavoriteOffersAdapter(getActivity(), offers, Glide.with(this));
      favoriteOffersAdapter.setTypeRecyclerView(TypeRecyclerView.GRID);
      int number = Utils.getRVColumnsNumber(getContext());
      if (TypeRecyclerView.COLUMN.equals(typeRecyclerView)) {
        number = 1;
      }
      GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),
          number);
      favoriteOffersAdapter.setGridSpanCount(number);

      favoritesRecyclerView.setLayoutManager(gridLayoutManager);
      favoritesRecyclerView.setAdapter(favoriteOffersAdapter);
    }
  }

  /**
   * Sets the switch from the stored preference, which defaults to true when unset. Tapping the
   * card flips the switch, and each switch change, from the card or direct, is written back with
   * apply.
   */
  public void configurefavoriteOffersToolbar() {
    final SharedPreferences prefs = PrefManager.getAppPreferences();
    final SharedPreferences.Editor ed = prefs.edit();
    boolean isChecked = prefs.getBoolean("com.mainapp.demobitrix_preference_settings_fav_price", true);
    favoritesOffersListToolbarSwitch.setChecked(isChecked);
    favoriteOffersListToolbar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        boolean checkedState = !favoritesOffersListToolbarSwitch.isChecked();
        favoritesOffersListToolbarSwitch.setChecked(checkedState);
      }
    });

    favoritesOffersListToolbarSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        ed.putBoolean("com.mainapp.demobitrix_preference_settings_fav_price", isChecked);
        ed.apply();
      }
    });
  }

  /**
   * Does nothing before the view exists, after onDestroyView, or when no adapter was set because
   * there were no favorites.
   */
  public void updateFavoritesFragmentData() {
    if (favoritesRecyclerView == null || favoritesRecyclerView.getAdapter() == null) {
      return;
    }

    ((FavoriteOffersAdapter)favoritesRecyclerView.getAdapter()).updateFavoritesOffers();
  }

  private RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);
      // Example: while the controls are visible, onScrolled calls with dy 15 and then 10 leave the
      // sum at 25. The next call sees 25 > 20, hides the controls and resets the sum to 0. The
      // check runs before the add, so the toggle lands one event after the threshold is crossed.
      if (scrolledDistance > hideThresold && controlsVisible) {
        hideBar();
        hideChatButton();
        controlsVisible = false;
        scrolledDistance = 0;
      }
      else if (scrolledDistance < -hideThresold && !controlsVisible) {
        showBar();
        showChatButton();
        controlsVisible = true;
        scrolledDistance = 0;
      }
      // Scrolls in the other direction are ignored rather than subtracted, so they do not reduce
      // the distance already gathered.
      if((controlsVisible && dy>0) || (!controlsVisible && dy<0)) {
        scrolledDistance += dy;
      }
    }
  };

  /**
   * Setting VISIBLE is needed because onViewCreated set the card to GONE.
   */
  private void showBar(){
    favoriteOffersListToolbar.setVisibility(View.VISIBLE);
    favoriteOffersListToolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator());
  }

  private void hideBar() {
    // Slides the card up by its own height and leaves its visibility unchanged.
    favoriteOffersListToolbar.animate().translationY(-favoriteOffersListToolbar.getHeight()).setInterpolator(new AccelerateInterpolator(2));
  }

  @Override
  public void onDestroyView() {
    // Clears the view references while keeping the offers list; initTypeRecyclerView and
    // updateFavoritesFragmentData then return early.
    favoritesRecyclerView = null;
    favoritesEmptyLayout = null;
    favoriteOffersAdapter = null;
    favoriteOffersListToolbar = null;
    favoritesOffersListToolbarSwitch = null;
    super.onDestroyView();
  }

}
