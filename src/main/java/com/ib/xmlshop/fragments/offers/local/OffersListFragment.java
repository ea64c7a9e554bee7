/*
 * Shows the offers of one category or vendor as a list or grid, driven by OfferViewModel. onCreate
 * gets the ViewModel and runs its one-time init with the fragment arguments, then onViewCreated
 * binds the views, builds the RecyclerView from the ViewModel's current offers and observes the
 * offers, the title and the category info. The category info builds the top panel, which is either
 * a bottom-navigation bar with sort, filter and info actions or a bar with a sort spinner,
 * depending on settings. Sort choices go back through setOrderBy, whose reload arrives through the
 * offers observer, and the filter button saves the current filter and opens the filter screen.
 */
package com.ib.xmlshop.fragments.offers.local;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ib.xmlshop.R;
import com.ib.xmlshop.adapters.OfferListAdapter;
import com.ib.xmlshop.adapters.SortAdapter;
import com.ib.xmlshop.data.json.SortType;
import com.ib.xmlshop.data.model.CategoryInfo;
import com.ib.xmlshop.data.model.Offer;
import com.ib.xmlshop.data.model.TypeRecyclerView;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.fragments.BaseFragment;
import com.ib.xmlshop.fragments.InfoDialogFragment;
import com.ib.xmlshop.fragments.filters.NewFilterListFragment;
import com.ib.xmlshop.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class OffersListFragment extends BaseFragment {

    private OfferListAdapter offerListAdapter;

    private RecyclerView offerRecyclerView;

    private TextView offersEmptyTextView;
    private CardView offerListToolBar;
    private Spinner offerListSortSpinner;
    private ImageButton offerListChangeViewImageButton;
    private ImageButton offerListFilterImageButton;

    /**
     * Scoped to this fragment, so it outlives the view and keeps offers and the sort order across
     * view recreation.
     */
    private OfferViewModel viewModel;

    // scroll distance after which the chat button is hidden or shown
    private int hideThresold = 20;
    /**
     * Scroll that has built up toward the next toggle. It counts only in the direction that would
     * flip controlsVisible.
     */
    private int scrolledDistance = 0;
    private boolean controlsVisible = true;

    public OffersListFragment() {
        // Gives a fragment created without newInstance a non-null, empty Bundle, so init always
        // receives arguments.
        setArguments(new Bundle());
    }

    public static OffersListFragment newInstance(Bundle bundle) {
        OffersListFragment fragment = new OffersListFragment();

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same ViewModel instance comes back after recreation, and its own init flag turns a
        // repeated init call into a no-op.
        viewModel = ViewModelProviders.of(this).get(OfferViewModel.class);
        viewModel.init(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_offer_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        offersEmptyTextView = view.findViewById(R.id.offersEmptyTextView);
        offerRecyclerView = view.findViewById(R.id.offerRecyclerView);
        offerListToolBar = view.findViewById(R.id.offerListToolBar);
        offerListSortSpinner = view.findViewById(R.id.offerListSortSpinner);
        offerListChangeViewImageButton = view.findViewById(R.id.offerListChangeViewImageButton);

        setToolbarBackNavigation();

        hideShareToolbarIcon();
        initChangeViewImageButton();
        // Starts with the ViewModel's current list, which is already filled when the view is
        // rebuilt, for example on returning from the back stack. It is empty on first creation
        // until the offers observer fires.
        initRecyclerView(viewModel.offers);

        offerListFilterImageButton = (ImageButton) view.findViewById(R.id.offerListFilterImageButton);
        if (!SettingsProvider.getInstance().isFiltersEnabled()) {
            offerListFilterImageButton.setVisibility(View.GONE);
        } else {
            offerListFilterImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The filter is saved before navigating, so the filter screen opens with the
                    // data id of the filter behind the current list.
                    NewFilterListFragment filterFragment = NewFilterListFragment.newInstance(viewModel.saveFilter());

                    FragmentActivity activity = getActivity();

                    if (activity != null) {
                        activity.getSupportFragmentManager().beginTransaction()
                                .replace(R.id.mainFragmentContainer, filterFragment)
                                .addToBackStack("OffersListFragment")
                                .commit();
                    }
                }
            });
        }


        // Observers are bound to the view lifecycle, so they detach in onDestroyView and are added
        // afresh with the next view. LiveData then redelivers the latest value, which redraws the
        // panel and the list.
        viewModel.getInfo().observe(getViewLifecycleOwner(), new Observer<CategoryInfo>() {
            @Override
            public void onChanged(CategoryInfo categoryInfo) {
                initTopPanel(categoryInfo);
            }
        });

        viewModel.getOffers().observe(getViewLifecycleOwner(), new Observer<List<Offer>>() {
            @Override
            public void onChanged(List<Offer> offers) {
                updateRVContent(offers);
            }
        });


        viewModel.getTitle().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                setToolbarTitle(s);
            }
        });

    }

    private void updateRVContent(List<Offer> offers) {
        // A null or empty list hides both the toolbar and the list and shows only the empty-state
        // text.
        if (offers == null || offers.size() < 1) {
            offersEmptyTextView.setVisibility(View.VISIBLE);
            offerListToolBar.setVisibility(View.GONE);
            offerRecyclerView.setVisibility(View.GONE);
        } else {
            offersEmptyTextView.setVisibility(View.GONE);
            offerListToolBar.setVisibility(View.VISIBLE);
            offerRecyclerView.setVisibility(View.VISIBLE);

            // Updates the adapter in place instead of rebuilding it, so the current layout type
            // and span count stay.
            offerListAdapter.setOffers(offers);
            offerListAdapter.notifyDataSetChanged();

        }
    }


    private void initRecyclerView(List<Offer> offers) {
        offerRecyclerView.setHasFixedSize(true);
        TypeRecyclerView typeView = getTypeView();

        if (typeView != null) {
            initTypeRecyclerView(typeView, offers);

        } else {
            typeView = TypeRecyclerView.GRID;
            setTypeView(typeView);
            initTypeRecyclerView(typeView, offers);
        }


        // Hides the chat button after scrolling down and shows it again after scrolling up. The
        // check runs before the current dy is added, so a toggle happens on the event after the
        // threshold is crossed.
        offerRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // With hideThresold 20 and the controls visible: dy 15 gives a distance of 15, dy
                // 10 gives 25, and the next event sees 25 > 20, hides the button and resets to 0.
                // After that only upward scrolls (dy < 0) count until -20 is passed.
                if (scrolledDistance > hideThresold && controlsVisible) {
                    hideChatButton();
                    controlsVisible = false;
                    scrolledDistance = 0;
                } else if (scrolledDistance < -hideThresold && !controlsVisible) {
                    showChatButton();
                    controlsVisible = true;
                    scrolledDistance = 0;
                }

                if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
                    scrolledDistance += dy;
                }
            }
        });

    }

    private void initTypeRecyclerView(TypeRecyclerView type, List<Offer> offers) {
        if (TypeRecyclerView.LIST.equals(type)) {
            // A new adapter is created on every switch because LIST and GRID need different item
            // layouts and layout managers.
            offerListAdapter = new OfferListAdapter(getActivity(), offers, Glide.with(this));

            offerListAdapter.setTypeRecyclerView(TypeRecyclerView.LIST);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());

            offerRecyclerView.setLayoutManager(layoutManager);
            offerRecyclerView.setAdapter(offerListAdapter);
        } else {
            offerListAdapter = new OfferListAdapter(getActivity(), offers, Glide.with(this));

            offerListAdapter.setTypeRecyclerView(TypeRecyclerView.GRID);
            // The column count comes from Utils for the current context. COLUMN reuses the grid
            // adapter with a single span.
            int gridCardNumber = Utils.getRVColumnsNumber(getContext());
            if (TypeRecyclerView.COLUMN.equals(type)) {
                gridCardNumber = 1;
            }

            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), gridCardNumber);

            // The adapter is given the same span count as the layout manager, so its item sizing
            // matches the grid.
            offerListAdapter.setGridSpanCount(gridCardNumber);

            offerRecyclerView.setLayoutManager(layoutManager);
            offerRecyclerView.setAdapter(offerListAdapter);
        }
    }


    private void initTopPanel(final CategoryInfo categoryInfo) {
        List<String> titles = new ArrayList<>();
        // The titles are used only by the spinner branch below, in the same order as sortTypes, so
        // a spinner position indexes sortTypes directly.
        for (SortType type : viewModel.sortTypes) {
            titles.add(type.title);
        }

        final BottomNavigationView bnv = getView().findViewById(R.id.bnv_top_navigation);
        final RelativeLayout topBar = getView().findViewById(R.id.rl_topBar);

        if (SettingsProvider.getInstance().isTopNavigationEnabled()) {
            bnv.setVisibility(View.VISIBLE);
            topBar.setVisibility(View.GONE);

            // Items 0, 1 and 2 are assumed to be description, files and video in menu order.
            // Hiding each one when its data is null means its handler below only runs when that
            // data exists.
            if (categoryInfo.description == null)
                bnv.getMenu().getItem(0).setVisible(false);

            if (categoryInfo.files == null)
                bnv.getMenu().getItem(1).setVisible(false);

            if (categoryInfo.videos == null)
                bnv.getMenu().getItem(2).setVisible(false);


            final int cnt = bnv.getMenu().size();
            // Every item is made non-checkable so that none stays highlighted. Together with
            // returning false from the listener, the bar acts as a set of plain action buttons.
            for (int i = 0; i < cnt; ++i) {
                bnv.getMenu().getItem(i).setCheckable(false);
                bnv.getMenu().getItem(i).setChecked(false);
            }


            bnv.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {

                    if (item.getItemId() == R.id.nav_action_sort) {
                        // The adapter receives the stored, already rewritten orderBy so that it
                        // can mark the current choice.
                        SortAdapter sortAdapter = new SortAdapter(viewModel.sortTypes, viewModel.orderBy);
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        View dialogView = getLayoutInflater().inflate(R.layout.alert_dialog_type_list, null);
                        builder.setView(dialogView);
                        builder.setTitle("Сортировать");
                        builder.setPositiveButton("Выбрать", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                String orderBy = sortAdapter.getOrderBy();
                                // setOrderBy rewrites the chosen clause through queryOrder and
                                // reloads, and the new list arrives through the offers observer.
                                viewModel.setOrderBy(orderBy);
                            }
                        });
                        builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        RecyclerView rvTypeList = dialogView.findViewById(R.id.rv_type_list);
                        rvTypeList.setAdapter(sortAdapter);
                        rvTypeList.setLayoutManager(new LinearLayoutManager(getContext()));

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }

                    if (item.getItemId() == R.id.nav_action_filter) {
                        // The filter action reuses the filter button's click handler, so both
                        // paths save the filter and navigate the same way.
                        offerListFilterImageButton.callOnClick();
                    }

                    if (item.getItemId() == R.id.nav_action_description) {
                        // The description, files and video actions each open InfoDialogFragment in
                        // the main container with that section's content and title plus the base
                        // URL from settings.
                        InfoDialogFragment fragment = InfoDialogFragment.newInstance(categoryInfo.description.content, SettingsProvider.getInstance().getBaseUrl(), categoryInfo.description.title);

                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.mainFragmentContainer, fragment)
                                .addToBackStack(null)
                                .commit();
                    }
                    if (item.getItemId() == R.id.nav_action_files) {
                        InfoDialogFragment fragment = InfoDialogFragment.newInstance(categoryInfo.files.content, SettingsProvider.getInstance().getBaseUrl(), categoryInfo.files.title);

                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.mainFragmentContainer, fragment)
                                .addToBackStack(null)
                                .commit();
                    }
                    if (item.getItemId() == R.id.nav_action_video) {
                        InfoDialogFragment fragment = InfoDialogFragment.newInstance(categoryInfo.videos.content, SettingsProvider.getInstance().getBaseUrl(), categoryInfo.videos.title);

                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.mainFragmentContainer, fragment)
                                .addToBackStack(null)
                                .commit();
                    }
                    // Returning false keeps the tapped item from showing as selected, so tapping
                    // it again still fires.
                    return false;
                }
            });

        } else {
            bnv.setVisibility(View.GONE);
            topBar.setVisibility(View.VISIBLE);

            ArrayAdapter<String> adapter = new ArrayAdapter<>(
                    getActivity(), android.R.layout.simple_spinner_item, titles.toArray(new String[0]));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            offerListSortSpinner.setAdapter(adapter);
            // Each clause goes through queryOrder before comparing, because orderBy is stored
            // rewritten. For a legal entity, "price DESC" is stored as "price1 DESC" and would
            // never match the raw clause. With no match the spinner stays at position 0.
            for (int i = 0; i < viewModel.sortTypes.size(); i++) {
                String sortOrder = viewModel.sortTypes.get(i).orderBy;
                if (sortOrder != null && viewModel.queryOrder(sortOrder).equals(viewModel.orderBy)) {
                    // Passing false for animate, and calling this before the listener is attached,
                    // keeps the restored selection from running a handler of its own.
                    offerListSortSpinner.setSelection(i, false);
                    break;
                }
            }
            // A Spinner reports its initial selection once laid out. Setting it up therefore
            // triggers a load with the selected sort type.
            offerListSortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View selectedItemView,
                                           int position, long id) {
                    Timber.v("ITEM SELECTED");
                    // The raw clause is passed on, and setOrderBy applies the legal-entity rewrite
                    // itself.
                    String orderBy = viewModel.sortTypes.get(position).orderBy;

                    viewModel.setOrderBy(orderBy);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }

            });
        }
    }

    private void initChangeViewImageButton() {
        TypeRecyclerView typeView = getTypeView();

        // The icon shows the layout the button switches to: the cards icon while in LIST, the list
        // icon in GRID or COLUMN.
        if (TypeRecyclerView.LIST.equals(typeView)) {
            offerListChangeViewImageButton.setImageResource(R.drawable.ic_action_view_cards);
        } else {
            offerListChangeViewImageButton.setImageResource(R.drawable.ic_action_view_list);
        }

        offerListChangeViewImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TypeRecyclerView currentType = getTypeView();
                TypeRecyclerView newType;

                // LIST switches to GRID, and any other type, including COLUMN, switches to LIST.
                // The choice is stored through setTypeView before the list is rebuilt.
                if (TypeRecyclerView.LIST.equals(currentType)) {
                    offerListChangeViewImageButton.setImageResource(R.drawable.ic_action_view_list);
                    newType = TypeRecyclerView.GRID;
                } else {
                    offerListChangeViewImageButton.setImageResource(R.drawable.ic_action_view_cards);
                    newType = TypeRecyclerView.LIST;
                }

                setTypeView(newType);

                // Rebuilds from the ViewModel's offers field, which holds the latest filtered
                // list, rather than from the LiveData value.
                initTypeRecyclerView(newType, viewModel.offers);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The fragment instance can outlive its view on the back stack, so view references are
        // released here. onViewCreated binds them again.
        offerListAdapter = null;
        offerRecyclerView = null;
        offersEmptyTextView = null;
        offerListToolBar = null;
        offerListSortSpinner = null;
        offerListChangeViewImageButton = null;
        offerListFilterImageButton = null;

        super.onDestroyView();
    }

}
