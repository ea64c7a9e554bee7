/*
 * Shows a server-backed list of offers for one category, with sorting, filtering, a choice of list
 * layout, pull-to-refresh and retry on connection errors. The fragment holds no list data itself:
 * it asks OfferRemoteViewModel to load from the arguments bundle, then reacts to the view model's
 * LiveData for status, page contents, category info, title and reload events. Loading status goes
 * through a StatusSwitch, which is given this fragment as its LoadCallBacks, so the show and hide
 * methods at the bottom toggle the loading, content and error layouts. Sorting is offered either
 * by a spinner row or, when top navigation is enabled, by a bottom-navigation style bar that also
 * opens filters and category info pages.
 */
package com.ib.xmlshop.fragments.offers.remote;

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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.ib.xmlshop.NetworkChangeReceiver;
import com.ib.xmlshop.R;
import com.ib.xmlshop.adapters.SortAdapter;
import com.ib.xmlshop.data.json.SortType;
import com.ib.xmlshop.data.model.CategoryInfo;
import com.ib.xmlshop.data.model.LoadCallBacks;
import com.ib.xmlshop.data.model.LoadingStatus;
import com.ib.xmlshop.data.model.Offer;
import com.ib.xmlshop.data.model.OfferPage;
import com.ib.xmlshop.data.model.StatusSwitch;
import com.ib.xmlshop.data.model.TypeRecyclerView;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.fragments.BaseFragment;
import com.ib.xmlshop.fragments.InfoDialogFragment;
import com.ib.xmlshop.fragments.filters.FiltersApiFragment;
import com.ib.xmlshop.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class OfferRemoteFragment extends BaseFragment implements LoadCallBacks {

    /**
     * Scoped to this fragment, so it outlives view recreation; every view reference below is
     * dropped in onDestroyView while this stays.
     */
    private OfferRemoteViewModel viewModel;
    private RecyclerView offerRecyclerView;
    private RemoteOffersAdapter offerListAdapter;
    private TextView offersEmptyTextView;
    private CardView offerListToolBar;
    private Spinner offerListSortSpinner;
    private ImageButton offerListChangeViewImageButton;
    private ImageButton offerListFilterImageButton;
    private View layoutLoading;
    private View layoutContent;
    private View layoutError;
    private Snackbar snackbar;
    private SwipeRefreshLayout swlOffers;
    private TextView filterCounter;
    private RelativeLayout spinnerToolbar;
    private BottomNavigationView navToolbarTop;

    /**
     * Pixel distance, in RecyclerView scroll deltas, that must build up in one direction before
     * the chat button is hidden or shown again.
     */
    private int hideThresold = 20;
    /**
     * Running total of dy taken only in the direction that can change the button's state; it is
     * set back to zero each time the state flips.
     */
    private int scrolledDistance = 0;
    /**
     * Starts true because the chat button is taken to be showing when the list first appears.
     */
    private boolean controlsVisible = true;

    /**
     * Receives this fragment as its LoadCallBacks, so the status observer can drive the layout
     * show and hide methods through it.
     */
    private StatusSwitch statusSwitch = new StatusSwitch(this);

    public OfferRemoteFragment() {
        // Gives a non-null arguments bundle even when the framework builds the fragment with no
        // arguments, so getArguments() passed to viewModel.init never yields null from here.
        setArguments(new Bundle());
    }

    public static OfferRemoteFragment newInstance(Bundle bundle) {
        // The supplied bundle replaces the empty one set in the constructor and is what the view
        // model is initialised from.
        OfferRemoteFragment fragment = new OfferRemoteFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When offline, init is skipped and only the ERROR status is set; the retry button in
        // onViewCreated is what later calls init and reload once a connection exists.
        viewModel = ViewModelProviders.of(this).get(OfferRemoteViewModel.class);
        if (NetworkChangeReceiver.isOnline(getContext())) {
            initViewModelWithArguments();
        } else {
            viewModel.setStatus(LoadingStatus.ERROR);
        }
    }

    private void initViewModelWithArguments() {
        viewModel.init(getArguments());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_remote_offer_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Every widget must be looked up before the init calls below run, since those calls read
        // the fields directly.
        super.onViewCreated(view, savedInstanceState);

        offersEmptyTextView = view.findViewById(R.id.offersEmptyTextView);
        offerRecyclerView = view.findViewById(R.id.offerRecyclerView);
        offerListToolBar = view.findViewById(R.id.offerListToolBar);
        offerListSortSpinner = view.findViewById(R.id.offerListSortSpinner);
        offerListChangeViewImageButton = view.findViewById(R.id.offerListChangeViewImageButton);
        layoutLoading = view.findViewById(R.id.layout_loading);
        layoutContent = view.findViewById(R.id.layout_content);
        layoutError = view.findViewById(R.id.layout_error);
        filterCounter = view.findViewById(R.id.tv_filter_counter);
        spinnerToolbar = view.findViewById(R.id.rl_topBar);
        navToolbarTop = view.findViewById(R.id.bnv_top_navigation);

        // Tints the filter counter badge with the configured cart informer colour so it matches
        // the badge used in the top navigation bar.
        Utils.applyColorToDrawable(filterCounter.getBackground(), SettingsProvider.getInstance().getCartInformerColor());
        setToolbarBackNavigation();
        hideShareToolbarIcon();
        // The adapter starts with an empty list; the list parameter is not read, and offers reach
        // the adapter through the view model handed to it.
        initRecyclerView(new ArrayList<>());
        initChangeViewImageButton();
        // The spinner row is shown only when top navigation is disabled; in the other case
        // initTopPanel builds the sort and filter controls once category info arrives.
        initSpinner(!SettingsProvider.getInstance().isTopNavigationEnabled(), viewModel.getFilterNumber());
        offerListFilterImageButton = view.findViewById(R.id.offerListFilterImageButton);
        if (!SettingsProvider.getInstance().isFiltersEnabled()) {
            offerListFilterImageButton.setVisibility(View.GONE);
        } else {
            offerListFilterImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goFilter();
                }
            });
        }

        // Observers are tied to the view lifecycle owner so they stop with the view and are added
        // again on recreation without piling up.
        viewModel.getInfo().observe(getViewLifecycleOwner(), new Observer<CategoryInfo>() {
            @Override
            public void onChanged(CategoryInfo categoryInfo) {
                initTopPanel(categoryInfo);
            }
        });

        viewModel.getTitle().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String title) {
                setToolbarTitle(title);
            }
        });

        swlOffers = view.findViewById(R.id.srl_offers);
        swlOffers.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh indicator is cleared right after asking for a reload instead of
                // waiting for data; showContent also clears it.
                viewModel.reload();
                swlOffers.setRefreshing(false);
            }
        });

        view.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Init runs again before reload because onCreate skips init when it starts
                // offline, so the view model may never have received its arguments.
                if (NetworkChangeReceiver.isOnline(getContext())) {
                    initViewModelWithArguments();
                    viewModel.reload();
                } else {
                    viewModel.setStatus(LoadingStatus.ERROR);
                }
            }
        });

        viewModel.getReloadEvent().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean reloadEvent) {
                // Any reload event, whatever its Boolean value, clears the adapter's current
                // contents.
                offerListAdapter.reset();
            }
        });
        viewModel.getStatus().observe(getViewLifecycleOwner(), new Observer<LoadingStatus>() {
            @Override
            public void onChanged(LoadingStatus status) {
                if (status == null) return;
                // A connection-error snackbar left from an earlier state is dismissed before the
                // new status is applied, so it does not linger over fresh content.
                if (snackbar != null) {
                    snackbar.dismiss();
                }
                statusSwitch.performAction(status);
            }
        });
        viewModel.getOfferPage().observe(getViewLifecycleOwner(), new Observer<OfferPage>() {
            @Override
            public void onChanged(OfferPage page) {
                // A null page, a null offer list and an empty list are all treated as no results:
                // the empty message shows and both the toolbar and the list are hidden.
                if (page == null || page.offers==null || page.offers.size() == 0) {
                    offersEmptyTextView.setVisibility(View.VISIBLE);
                    offerListToolBar.setVisibility(View.GONE);
                    offerRecyclerView.setVisibility(View.GONE);
                } else {
                    offersEmptyTextView.setVisibility(View.GONE);
                    offerListToolBar.setVisibility(View.VISIBLE);
                    offerRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void goFilter() {
        // The filter screen gets the category id and the view model's current JSON; it replaces
        // this fragment and is added to the back stack so Back returns to this list.
        Fragment fragment = FiltersApiFragment.newInstance(viewModel.getCategoryId(), viewModel.getJSON());
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.mainFragmentContainer, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including after returning from the filter or info screens.
        viewModel.checkLogin();
    }

    private void setFilterCounter(int counter) {
        // A count of zero hides the badge entirely; for example 3 shows the text "3".
        if (counter == 0) {
            filterCounter.setVisibility(View.GONE);
        } else {
            filterCounter.setVisibility(View.VISIBLE);
            filterCounter.setText(Integer.toString(counter));
        }
    }

    private void initRecyclerView(List<Offer> offers) {
        offerRecyclerView.setHasFixedSize(true); //performance
        // A null stored layout type falls back to GRID and that choice is saved, so
        // initChangeViewImageButton can read a non-null type right after this.
        TypeRecyclerView typeRecyclerView = getTypeView();
        if (typeRecyclerView == null) {
            typeRecyclerView = TypeRecyclerView.GRID;
            setTypeView(typeRecyclerView);
        }
        // A new adapter is built every time the view is created, because onDestroyView drops the
        // previous one.
        offerListAdapter = new RemoteOffersAdapter(getActivity(), viewModel, Glide.with(this), getViewLifecycleOwner());

        initTypeRecyclerView(typeRecyclerView);
        offerRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Хак для того чтобы кнопка исчезала только в двух случаях:
                // если она видна и мы ей скроллим или если она не видна и мы скроллим вверх
                if (scrolledDistance > hideThresold && controlsVisible) {
                    // With threshold 20 and the button visible, scrolls of dy 15 then 10 give a
                    // total of 25 on the second call, and the button hides on the next callback,
                    // since the check runs before the current dy is added.
                    hideChatButton();
                    controlsVisible = false;
                    scrolledDistance = 0;
                } else if (scrolledDistance < -hideThresold && !controlsVisible) {
                    showChatButton();
                    controlsVisible = true;
                    scrolledDistance = 0;
                }
                // Only movement that could change the state is counted: downward scrolls while
                // visible, upward while hidden; movement the other way is ignored rather than
                // subtracted.
                if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
                    scrolledDistance += dy;
                }
            }
        });
    }

    private void initTypeRecyclerView(TypeRecyclerView typeRecyclerView) {
        // LIST uses a linear manager; every other value, including COLUMN, tells the adapter GRID
        // and uses a grid manager.
        if (TypeRecyclerView.LIST.equals(typeRecyclerView)) {
            offerListAdapter.setTypeRecyclerView(TypeRecyclerView.LIST);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            offerRecyclerView.setLayoutManager(layoutManager);
            offerRecyclerView.setAdapter(offerListAdapter);
        } else {
            offerListAdapter.setTypeRecyclerView(TypeRecyclerView.GRID);
            // For example GRID gets the column count Utils works out for the device, while COLUMN
            // forces one column, so it looks like a list but keeps grid-style items.
            int columns = Utils.getRVColumnsNumber(getContext());
            if (TypeRecyclerView.COLUMN.equals(typeRecyclerView)) {
                columns = 1;
            }
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), columns);
            // The adapter is told the span count as well as the layout manager, so both must be
            // updated together when switching types.
            offerListAdapter.setGridSpanCount(columns);
            offerRecyclerView.setLayoutManager(layoutManager);
            offerRecyclerView.setAdapter(offerListAdapter);
        }
    }

    private void initTopPanel(CategoryInfo categoryInfo) {
        List<String> sortNames = new ArrayList<>();
        for (SortType st : viewModel.sortTypes) {
            sortNames.add(st.title);
        }
        // The spinner row is hidden here, so this bar and the spinner are never shown at the same
        // time.
        if (SettingsProvider.getInstance().isTopNavigationEnabled()) {
            navToolbarTop.setVisibility(View.VISIBLE);
            spinnerToolbar.setVisibility(View.GONE);
            // Items are hidden by position 0, 1 and 2, so the menu order must stay description,
            // files, video; the click handlers below dereference these fields, relying on hidden
            // items not being clicked.
            if (categoryInfo.description == null) navToolbarTop.getMenu().getItem(0).setVisible(false);
            if (categoryInfo.files == null) navToolbarTop.getMenu().getItem(1).setVisible(false);
            if (categoryInfo.videos == null) navToolbarTop.getMenu().getItem(2).setVisible(false);

            int size = navToolbarTop.getMenu().size();
            // Making every item non-checkable leaves the bar acting as a set of buttons with no
            // selection highlight.
            for (int i = 0; i < size; i++) {
                navToolbarTop.getMenu().getItem(i).setCheckable(false);
                navToolbarTop.getMenu().getItem(i).setChecked(false);
            }

            BadgeDrawable badge = navToolbarTop.getOrCreateBadge(R.id.nav_action_filter);
            if (badge != null) {
                badge.setVerticalOffset(Utils.getSizeInDP(10, getContext()));
                badge.setHorizontalOffset(-Utils.getSizeInDP(10, getContext()));
                badge.setBackgroundColor(SettingsProvider.getInstance().getCartInformerColor());
                // A filter count of zero hides the badge instead of showing 0.
                if (categoryInfo.filterCount == 0) {
                    badge.setVisible(false);
                } else {
                    badge.setVisible(true);
                    badge.setNumber(categoryInfo.filterCount);
                }
            }
            navToolbarTop.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    if (item.getItemId() == R.id.nav_action_sort) {
                        // The dialog adapter starts from the view model's current orderBy; the
                        // choice is only applied when the positive button is pressed.
                        SortAdapter sortAdapter = new SortAdapter(viewModel.sortTypes, viewModel.orderBy);
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        View view = getLayoutInflater().inflate(R.layout.alert_dialog_type_list, null);
                        builder.setView(view);
                        builder.setTitle("Сортировать");
                        builder.setPositiveButton("Выбрать", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                String nVal = sortAdapter.getOrderBy();
                                // The index starts at the current selection and is changed only
                                // when some sort type's orderBy matches the chosen value, the last
                                // match winning; a null choice keeps the old index.
                                int index = viewModel.getSelectedSorting();
                                for (int i = 0; i < viewModel.sortTypes.size(); i++) {
                                    if (nVal != null && nVal.equals(viewModel.sortTypes.get(i).orderBy)) index = i;
                                }
                                viewModel.setOrderBy(nVal, index);
                            }
                        });
                        builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        RecyclerView recyclerView = view.findViewById(R.id.rv_type_list);
                        recyclerView.setAdapter(sortAdapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                    if (item.getItemId() == R.id.nav_action_filter) {
                        goFilter();
                    }
                    if (item.getItemId() == R.id.nav_action_description) {
                        Fragment fragment = InfoDialogFragment.newInstance(categoryInfo.description.content, SettingsProvider.getInstance().getBaseUrl(), categoryInfo.description.title);
                        getActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.mainFragmentContainer, fragment)
                                .addToBackStack(null)
                                .commit();
                    }
                    if (item.getItemId() == R.id.nav_action_files) {
                        Fragment fragment = InfoDialogFragment.newInstance(categoryInfo.files.content, SettingsProvider.getInstance().getBaseUrl(), categoryInfo.files.title);
                        getActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.mainFragmentContainer, fragment)
                                .addToBackStack(null)
                                .commit();
                    }
                    if (item.getItemId() == R.id.nav_action_video) {
                        Fragment fragment = InfoDialogFragment.newInstance(categoryInfo.videos.content, SettingsProvider.getInstance().getBaseUrl(), categoryInfo.videos.title);
                        getActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.mainFragmentContainer, fragment)
                                .addToBackStack(null)
                                .commit();
                    }
                    // Returning false keeps the tapped item from being shown as selected, so the
                    // same action can be tapped again.
                    return false;
                }
            });
        }
    }

    private void initSpinner(boolean visible, int filterNumber) {
        // The filter counter is updated only when the spinner row is shown, since the badge sits
        // inside it.
        if (!visible) {
            spinnerToolbar.setVisibility(View.GONE);
        } else {
            setFilterCounter(filterNumber);
            List<String> sortNames = new ArrayList<>();
            for (SortType st : viewModel.sortTypes) {
                sortNames.add(st.title);
            }
            spinnerToolbar.setVisibility(View.VISIBLE);

            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, sortNames.toArray(new String[0]));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            offerListSortSpinner.setAdapter(adapter);
            // The saved sorting index is applied before the listener is attached, so the spinner
            // reopens on the current sort.
            offerListSortSpinner.setSelection(viewModel.getSelectedSorting());
            offerListSortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
                    Timber.v("ITEM SELECTED");
                    // The spinner sends the sort type's type field, while the sort dialog in the
                    // top bar sends its orderBy field.
                    String nVal = viewModel.sortTypes.get(selectedItemPosition).type;
                    // When offline the selection is not applied and only the error state is shown,
                    // so no load is started.
                    if (NetworkChangeReceiver.isOnline(getContext())) {
                        viewModel.setOrderBy(nVal, selectedItemPosition);
                    } else {
                        statusSwitch.showError();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    private void initChangeViewImageButton() {
        TypeRecyclerView typeRecyclerView = getTypeView();
        // Relies on initRecyclerView having stored a type beforehand; the icon shown is that of
        // the current layout.
        offerListChangeViewImageButton.setImageResource(typeRecyclerView.picture);
        offerListChangeViewImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TypeRecyclerView typeRecyclerView = getTypeView();
                // Tapping cycles COLUMN to GRID, GRID to LIST, and LIST or any other value to
                // COLUMN.
                TypeRecyclerView nextTypeRecyclerView = TypeRecyclerView.COLUMN;
                if (TypeRecyclerView.COLUMN.equals(typeRecyclerView)) {
                    nextTypeRecyclerView = TypeRecyclerView.GRID;
                } else if (TypeRecyclerView.GRID.equals(typeRecyclerView)) {
                    nextTypeRecyclerView = TypeRecyclerView.LIST;
                }
                offerListChangeViewImageButton.setImageResource(nextTypeRecyclerView.picture);
                // The new type is saved before the layout is rebuilt, so it persists and the next
                // tap reads it back through getTypeView.
                setTypeView(nextTypeRecyclerView);
                initTypeRecyclerView(nextTypeRecyclerView);
                // A full refresh is needed because existing item views were bound for the old
                // layout type.
                offerListAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The fragment can outlive its view, so every view reference and the view-bound adapter
        // are released here so old views are not kept alive.
        offerRecyclerView = null;
        offersEmptyTextView = null;
        offerListToolBar = null;
        offerListSortSpinner = null;
        offerListChangeViewImageButton = null;
        offerListFilterImageButton = null;
        layoutLoading = null;
        layoutContent = null;
        layoutError = null;
        snackbar = null;
        swlOffers = null;
        filterCounter = null;
        spinnerToolbar = null;
        navToolbarTop = null;

        offerListAdapter = null;
        super.onDestroyView();
    }

    @Override
    public void showLoading() {
        layoutLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        layoutLoading.setVisibility(View.GONE);
    }

    @Override
    public void showLoadingAndContent() {
    }

    @Override
    public void showContent() {
        // Stops any pull-to-refresh indicator still showing when content becomes visible.
        swlOffers.setRefreshing(false);
        layoutContent.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideContent() {
        // INVISIBLE rather than GONE keeps the content's space in the layout while it is hidden.
        layoutContent.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showError() {
        layoutError.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideError() {
        layoutError.setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void showSnackbar() {
        // Does nothing when there is no coordinator layout to attach to; the snackbar is kept in a
        // field so the status observer can dismiss it later.
        if (getCoordinatorLayout() != null) {
            snackbar = Snackbar.make(getCoordinatorLayout(), R.string.connection_error, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("Обновить", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter is cleared before reloading so stale offers are not shown while
                    // the new request runs.
                    offerListAdapter.reset();
                    viewModel.reload();
                }
            }).setActionTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
            snackbar.show();
        }
    }

    @Override
    public void onDestroy() {
        // Cleared again here in case the fragment is destroyed along a path where onDestroyView
        // left it set.
        offerListAdapter = null;
        super.onDestroy();
    }

}
