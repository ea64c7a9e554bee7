/*
 * Shows the offers that match the query in the "search" argument, loaded from OfferRepository with
 * an offset that grows by 50 per page. The user can re-sort them, switch between grid and list
 * layouts, or jump to the catalog or history screens. onViewCreated binds the views and navigation
 * shortcuts, then initRecyclerView loads the first page. Only when that page has results does it
 * wire the scroll paging, the layout toggle and the sort spinner. The offset and orderBy fields
 * are shared state: the spinner resets them to restart paging under a new order, and
 * requestMoreItems advances offset as the list reaches its bottom.
 */
package com.ib.xmlshop.fragments.offers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ib.xmlshop.R;
import com.ib.xmlshop.adapters.OfferListAdapter;
import com.ib.xmlshop.analitics.AnaliticManager;
import com.ib.xmlshop.data.json.SortType;
import com.ib.xmlshop.data.model.Offer;
import com.ib.xmlshop.data.model.TypeRecyclerView;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.OfferRepository;
import com.ib.xmlshop.fragments.BaseFragment;
import com.ib.xmlshop.fragments.categories.CategoriesFragment;
import com.ib.xmlshop.fragments.history.HistoryFragment;
import com.ib.xmlshop.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

public class SearchResultFragment extends BaseFragment {

	/**
	 * Called once per view creation, with the query and the size of the first page.
	 */
	AnaliticManager analiticManager = new AnaliticManager();

	/**
	 * Backing list given to every new adapter; it is replaced when the sort changes and grown by
	 * requestMoreItems.
	 */
	private List<Offer> offers = new ArrayList<>();
	private OfferListAdapter offerListAdapter;
	private String searchRequest;
	private Spinner searchResultSortSpinner;
	private ImageButton searchResultChangeViewImageButton;

	private RecyclerView searchResultRecyclerView;
	private LinearLayout searchResultEmptyContainer;
	private LinearLayout searchResultCatalogCategoryContainer;
	private LinearLayout searchResultViewedCategoryContainer;
	private LinearLayout searchResultOrderedCategoryContainer;
	private CardView searchResultToolBar;

	private int hideThresold = 20;
	private int scrolledDistance = 0;
	/**
	 * Offset of the last loaded page: 0 for the first page, plus 50 for each further page, and
	 * back to 0 when the sort changes.
	 */
	private int offset = 0;
	private boolean controlsVisible = true;

	/**
	 * Spinner entries in display order, so the position from onItemSelected indexes this list
	 * directly.
	 */
	private ArrayList<SortType> sortTypes;

	/**
	 * Sort key passed to every search call; null asks for the default order. It must match the
	 * spinner so that later pages keep the chosen order.
	 */
	String orderBy = null;

	public SearchResultFragment() {
		// Ensures getArguments() is non-null when initRecyclerView reads the "search" key.
		setArguments(new Bundle());
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		return layoutInflater.inflate(R.layout.fragment_search_result, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		hideShareToolbarIcon();

		// Views are found through the activity, so these ids must be unique in the whole activity
		// hierarchy while this fragment is shown.
		searchResultEmptyContainer = getActivity().findViewById(R.id.searchResultEmptyContainer);
		searchResultRecyclerView = getActivity().findViewById(R.id.searchResultRecyclerView);
		searchResultToolBar = getActivity().findViewById(R.id.searchResultToolBar);
		searchResultSortSpinner = getActivity().findViewById(R.id.searchResultSortSpinner);
		searchResultChangeViewImageButton = getActivity().findViewById(R.id.searchResultChangeViewImageButton);

		searchResultCatalogCategoryContainer = getActivity().findViewById(R.id.catalogCategoryContainer);
		searchResultViewedCategoryContainer = getActivity().findViewById(R.id.viewedCategoryContainer);
		searchResultOrderedCategoryContainer = getActivity().findViewById(R.id.orderedCategoryContainer);


		// Each shortcut replaces the main container and is added to the back stack, so Back
		// returns to these results.
		searchResultCatalogCategoryContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CategoriesFragment categoriesFragment = new CategoriesFragment();
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.mainFragmentContainer, categoriesFragment).addToBackStack(null).commit();
			}
		});

		searchResultViewedCategoryContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HistoryFragment historyFragment = new HistoryFragment();
				Bundle arguments = new Bundle();
				// The history screen is opened with "viewed" as its tabName argument; the next
				// shortcut passes "ordered".
				arguments.putString("tabName", "viewed");
				historyFragment.setArguments(arguments);
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.mainFragmentContainer, historyFragment).addToBackStack(null).commit();
			}
		});

		searchResultOrderedCategoryContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HistoryFragment historyFragment = new HistoryFragment();
				Bundle arguments = new Bundle();
				arguments.putString("tabName", "ordered");
				historyFragment.setArguments(arguments);
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.mainFragmentContainer, historyFragment).addToBackStack(null).commit();
			}
		});

		setToolbarBackNavigation();

		// Runs after the views above are bound, because it sets their visibility.
		initRecyclerView();
	}

	/**
	 * Fetches the page after the current offset with the current orderBy and appends it. Example:
	 * with offset 0 it asks for offset 50; if that search returns nothing, offset goes back to 0,
	 * so the next request at the bottom asks for 50 again instead of skipping to 100.
	 */
	private void requestMoreItems() {
		offset = offset + 50;

		// This local list shadows the field and holds only the new page.
		List<Offer> offers = OfferRepository.search(searchRequest, offset, orderBy);

		if (offers.isEmpty()) {
			offset = offset - 50;
			return;
		}

		this.offers.addAll(offers);

		// The adapter gets the whole accumulated list, not just the new page, and redraws
		// everything.
		offerListAdapter.setOffers(this.offers);
		offerListAdapter.notifyDataSetChanged();
	}

	private void initRecyclerView() {

		// A missing key gives a null query.
		searchRequest = getArguments().getString("search");
		setToolbarTitle(searchRequest);


		// A null or empty query skips the search, so offers stays the initial empty list and the
		// empty state is shown.
		if (searchRequest != null && searchRequest.length() > 0) {
			offers = OfferRepository.search(searchRequest, offset, orderBy);
		}

		// The repository result is checked for null both here and in the test below.
		int offersSize = offers != null ? offers.size() : 0;
		analiticManager.registerSearch(searchRequest, offersSize);

		// Paging, the layout toggle and the sort spinner are set up only when the first page has
		// results; otherwise the screen stays empty and never pages.
		if (offers != null && offers.size() >= 1) {
			searchResultEmptyContainer.setVisibility(View.GONE);
			searchResultToolBar.setVisibility(View.VISIBLE);
			searchResultRecyclerView.setVisibility(View.VISIBLE);
			searchResultRecyclerView.setHasFixedSize(true);

			// When no layout is stored yet, GRID is stored and used, so later getTypeView calls
			// return GRID.
			TypeRecyclerView typeRecyclerView = getTypeView();
			if (typeRecyclerView != null) {
				initTypeRecyclerView(typeRecyclerView);
			} else {
				typeRecyclerView = TypeRecyclerView.GRID;
				setTypeView(typeRecyclerView);
				initTypeRecyclerView(typeRecyclerView);
			}

			searchResultRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);

					if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
						scrolledDistance += dy;
					}

					// Load the next page once the list reaches its bottom
					if (!recyclerView.canScrollVertically(1)) {
						requestMoreItems();
					}

				}
			});

			// Both of these work on offerListAdapter, so they run only after initTypeRecyclerView
			// has created it.
			initChangeViewImageButton();

			initSortSpinner();

		} else {
			searchResultEmptyContainer.setVisibility(View.VISIBLE);
			searchResultToolBar.setVisibility(View.GONE);
			searchResultRecyclerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a new adapter over the current offers list and attaches it with a matching layout
	 * manager. Any value other than LIST, including null, gets a grid. The grid's column count
	 * comes from Utils.getRVColumnsNumber and is also given to the adapter.
	 */
	private void initTypeRecyclerView(TypeRecyclerView typeRecyclerView) {
		if (TypeRecyclerView.LIST.equals(typeRecyclerView)) {
			offerListAdapter = new OfferListAdapter(getActivity(), offers, Glide.with(this));
			offerListAdapter.setTypeRecyclerView(TypeRecyclerView.LIST);
			LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
			searchResultRecyclerView.setLayoutManager(layoutManager);
			searchResultRecyclerView.setAdapter(offerListAdapter);
		} else {
			offerListAdapter = new OfferListAdapter(getActivity(), offers, Glide.with(this));
			offerListAdapter.setTypeRecyclerView(TypeRecyclerView.GRID);
			int gridSpanCount = Utils.getRVColumnsNumber(getContext());

			if (TypeRecyclerView.LIST.equals(typeRecyclerView)) {
				gridSpanCount = 1;
			}
			GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), gridSpanCount);
			offerListAdapter.setGridSpanCount(gridSpanCount);
			searchResultRecyclerView.setLayoutManager(gridLayoutManager);
			searchResultRecyclerView.setAdapter(offerListAdapter);
		}
	}

	private void initSortSpinner() {

		// Copied so that inserting the default entry below leaves the list held by
		// SettingsProvider unchanged.
		sortTypes = new ArrayList<SortType>(SettingsProvider.getInstance().getOffersSortType());

		// The default entry goes first with a null orderBy, so spinner position 0 means the
		// repository's default order.
		SortType mostSuitable = new SortType("Лучшее совпадение", "search");
		mostSuitable.orderBy = null;
		sortTypes.add(0, mostSuitable);

		List<String> spinnerItemNames = new ArrayList<String>();
		for (SortType sortType : sortTypes) {
			spinnerItemNames.add(sortType.title);
		}

		//Создаем адаптер для spinner
		ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, spinnerItemNames.toArray(new String[]{}));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		searchResultSortSpinner.setAdapter(adapter);

		searchResultSortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Both branches restart paging at offset 0 under the new order. Position 0 uses
				// null directly; any other position takes orderBy from the same index in
				// sortTypes.
				if (position == 0) {
					offset = 0;
					orderBy = null;
					offers = OfferRepository.search(searchRequest, offset, null);
				} else {
					boolean reversed = sortTypes.get(position).reversed;

					offset = 0;
					orderBy = sortTypes.get(position).orderBy;

					offers = OfferRepository.search(searchRequest, offset, orderBy);
				}

				// The existing adapter is cleared and refilled rather than replaced, so the
				// current layout and span count stay. An empty or null result leaves the list
				// empty.
				if (offers != null && offers.size() > 0) {
					offerListAdapter.clearAll();
					offerListAdapter.addAll(offers);
				} else {
					offerListAdapter.clearAll();
					offerListAdapter.addAll(new ArrayList<Offer>());
				}
				offerListAdapter.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	private void initChangeViewImageButton() {
		// The icon shows the layout a tap switches to: cards while in LIST, and list while in GRID
		// or when nothing is stored.
		TypeRecyclerView typeRecyclerView = getTypeView();
		if (TypeRecyclerView.LIST.equals(typeRecyclerView)) {
			searchResultChangeViewImageButton.setImageResource(R.drawable.ic_action_view_cards);
		} else {
			searchResultChangeViewImageButton.setImageResource(R.drawable.ic_action_view_list);
		}
		searchResultChangeViewImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap reads the stored layout, flips it, stores the new one with setTypeView
				// and rebuilds the adapter and layout manager for it.
				TypeRecyclerView typeRecyclerView = getTypeView();
				if (TypeRecyclerView.LIST.equals(typeRecyclerView)) {
					searchResultChangeViewImageButton.setImageResource(R.drawable.ic_action_view_list);
					typeRecyclerView = TypeRecyclerView.GRID;
					setTypeView(typeRecyclerView);
					initTypeRecyclerView(typeRecyclerView);
				} else {
					searchResultChangeViewImageButton.setImageResource(R.drawable.ic_action_view_cards);
					typeRecyclerView = TypeRecyclerView.LIST;
					setTypeView(typeRecyclerView);
					initTypeRecyclerView(typeRecyclerView);
				}
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
	}


	private List<Offer> sortSearchedOffersAsc(List<Offer> offerList) {
		Collections.sort(offerList, new OfferPriceComparatorAsc());
		return offerList;
	}

	private List<Offer> sortSearchedOffersDesc(List<Offer> offerList) {
		Collections.sort(offerList, new OfferPriceComparatorDesc());
		return offerList;
	}

	private boolean checkIsRussianString(String searchText) {
		Pattern pattern = Pattern.compile("[а-яА-ЯёЁ\\d]*");
		return pattern.matcher(searchText).matches();
	}

	private class OfferPriceComparatorAsc implements Comparator<Offer> {

		@Override
		public int compare(Offer o1, Offer o2) {
			if (o1.getPrice() < (o2.getPrice()))
				return -1;
			else return 1;
		}
	}

	private class OfferPriceComparatorDesc implements Comparator<Offer> {

		@Override
		public int compare(Offer o1, Offer o2) {
			if (o1.getPrice() < (o2.getPrice()))
				return 1;
			else return -1;
		}
	}

	@Override
	public void onDestroyView() {
		// Drops the view references, so the fragment holds none of its destroyed views while it
		// waits on the back stack.
		offerListAdapter = null;
		searchResultRecyclerView = null;
		searchResultEmptyContainer = null;
		searchResultCatalogCategoryContainer = null;
		searchResultViewedCategoryContainer = null;
		searchResultOrderedCategoryContainer = null;
		searchResultToolBar = null;
		searchResultSortSpinner = null;
		searchResultChangeViewImageButton = null;

		super.onDestroyView();
	}
}
