/*
 * Shows the offers for a URL passed in the arguments in a RecyclerView, with separate loading,
 * content and error panes. onCreate obtains the ViewModel and starts the first load. onViewCreated
 * binds observers for the title, the loading status and the offer page to the view lifecycle.
 * Status values are passed to StatusSwitch, which drives the LoadCallBacks methods here that
 * toggle the panes, and each OfferPage is passed to RemoteOffersAdapter. Swipe-to-refresh, the
 * update button and the snackbar action each reset the adapter and then reload the ViewModel. The
 * error snackbar is only subscribed between onResume and onPause.
 */
package com.ib.xmlshop.fragments.offers.custom.remote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.ib.xmlshop.R;
import com.ib.xmlshop.data.model.LoadCallBacks;
import com.ib.xmlshop.data.model.LoadingStatus;
import com.ib.xmlshop.data.model.Offer;
import com.ib.xmlshop.data.model.OfferPage;
import com.ib.xmlshop.data.model.StatusSwitch;
import com.ib.xmlshop.data.model.TypeRecyclerView;
import com.ib.xmlshop.fragments.BaseFragment;
import com.ib.xmlshop.utils.Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class CustomRemoteOffersFragment extends BaseFragment implements LoadCallBacks {

    /**
     * Argument key under which newInstance stores the URL and onCreate reads it back.
     */
    public static final String URL = "URL";
    private CustomOfferViewModel viewModel;
    private RemoteOffersAdapter offerListAdapter;

    private View layoutContent;
    private View layoutLoading;
    private View layoutError;
    private TextView offersEmptyTextView;
    private RecyclerView offerRecyclerView;
    private Snackbar snackbar;
    private SwipeRefreshLayout swlOffers;
    /**
     * Scroll distance in pixels that must accumulate in one direction before the chat button is
     * hidden or shown.
     */
    private int hideThresold = 20;
    private int scrolledDistance = 0;
    private boolean controlsVisible = true;

    private StatusSwitch statusSwitch = new StatusSwitch(this);
    private CompositeDisposable disposable = new CompositeDisposable();

    public static CustomRemoteOffersFragment newInstance(String url, String title) {
        Bundle args = new Bundle();
        args.putString(URL, url);

        CustomRemoteOffersFragment fragment = new CustomRemoteOffersFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * An empty Bundle ensures getArguments() is never null in onCreate; without newInstance, the
     * URL read there is null.
     */
    public CustomRemoteOffersFragment() {
        this.setArguments(new Bundle());
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewModelProviders.of(this) scopes the ViewModel to this fragment, so it outlives view
        // recreation, and init's guard prevents a second first-page load.
        viewModel = ViewModelProviders.of(this).get(CustomOfferViewModel.class);
        viewModel.init(getArguments().getString(URL));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_custom_remote_offers, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        offersEmptyTextView = view.findViewById(R.id.offersEmptyTextView);
        offerRecyclerView = view.findViewById(R.id.offerRecyclerView);

        layoutLoading = view.findViewById(R.id.layout_loading);
        layoutContent = view.findViewById(R.id.layout_content);
        layoutError = view.findViewById(R.id.layout_error);

        setToolbarBackNavigation();
        hideShareToolbarIcon();
        // The adapter must exist before the observers below, because the offer-page observer calls
        // update on it.
        initRecyclerView(new ArrayList<Offer>());

        // Observers are bound to getViewLifecycleOwner so they are removed in onDestroyView and
        // are not duplicated when the view is created again.
        viewModel.getTitle().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                setToolbarTitle(s);
            }
        });
        swlOffers = view.findViewById(R.id.srl_offers);
        swlOffers.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the adapter drops its item count to 0, so the next update does a full
                // notifyDataSetChanged. The spinner is turned off at once and the status-driven
                // panes show the progress instead.
                offerListAdapter.reset();
                viewModel.reload();
                swlOffers.setRefreshing(false);
            }
        });
        view.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offerListAdapter.reset();
                viewModel.reload();
            }
        });

        viewModel.getStatus().observe(getViewLifecycleOwner(), new Observer<LoadingStatus>() {
            @Override
            public void onChanged(LoadingStatus loadingStatus) {
                if (loadingStatus == null) return;
                // Any new status dismisses a visible connection-error snackbar, so it does not
                // stay up after a retry.
                if (snackbar != null) snackbar.dismiss();
                statusSwitch.performAction(loadingStatus);
            }
        });

        viewModel.getOfferPage().observe(getViewLifecycleOwner(), new Observer<OfferPage>() {
            @Override
            public void onChanged(OfferPage offers) {
                // The check looks only at the latest page, so a page with no offers hides the list
                // and shows the empty text, whatever was shown before.
                if (offers == null|| offers.offers == null || offers.offers.size() == 0) {
                    offersEmptyTextView.setVisibility(View.VISIBLE);
                    offerRecyclerView.setVisibility(View.GONE);
                } else {
                    offersEmptyTextView.setVisibility(View.GONE);
                    offerRecyclerView.setVisibility(View.VISIBLE);
                    offerListAdapter.update(offers);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A PublishSubject does not replay values, and this subscription is cleared in onPause, so
        // errors emitted while the fragment is paused produce no snackbar.
        disposable.add(viewModel.showErrorSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                showSnackbar();
            }
        }));
    }

    private void initRecyclerView(List<Offer> offers) {
        offerRecyclerView.setHasFixedSize(true);
        TypeRecyclerView typeRecyclerView = getTypeView();
        // When no layout type is stored, GRID is used and saved through setTypeView for next time.
        if (typeRecyclerView == null) {
            // default type view for offers is Grid
            typeRecyclerView = TypeRecyclerView.GRID;
            setTypeView(typeRecyclerView);
        }
        offerListAdapter = new RemoteOffersAdapter(getActivity(),this.viewModel, Glide.with(this));
        initTypeRecyclerView(typeRecyclerView);

        // The distance is only accumulated in the direction that would change visibility. With the
        // button visible, dy values of 15 and 10 reach 25, and the next scroll event hides the
        // button and resets the distance to 0.
        offerRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The threshold is checked before the current dy is added, so the toggle happens
                // on the event after the distance crosses 20.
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

    /**
     * LIST uses a LinearLayoutManager. Any other type uses a GridLayoutManager with the adapter in
     * GRID mode, where COLUMN forces one column and the rest use the device-dependent column
     * count.
     */
    private void initTypeRecyclerView(TypeRecyclerView typeRecyclerView) {
        if (TypeRecyclerView.LIST.equals(typeRecyclerView)) {
            offerListAdapter.setTypeRecyclerView(TypeRecyclerView.LIST);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            offerRecyclerView.setLayoutManager(layoutManager);
            offerRecyclerView.setAdapter(offerListAdapter);

        } else {

            offerListAdapter.setTypeRecyclerView(TypeRecyclerView.GRID);
            int columnCount = Utils.getRVColumnsNumber(getContext());

            if (TypeRecyclerView.COLUMN.equals(typeRecyclerView)) {
                columnCount = 1;
            }

            GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), columnCount);

            offerListAdapter.setGridSpanCount(columnCount);
            offerRecyclerView.setLayoutManager(mLayoutManager);
            offerRecyclerView.setAdapter(offerListAdapter);
        }
    }

    @Override
    public void onPause() {
        // Drops the showErrorSubject subscription made in onResume, so resuming again does not
        // stack a second one.
        disposable.clear();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The view references are released because the fragment outlives its view.
        offerRecyclerView = null;
        offersEmptyTextView = null;
        super.onDestroyView();
    }

    @Override
    public void showLoading() {
        layoutLoading.setVisibility(View.VISIBLE);
    }

    /**
     * Left empty, so this callback changes no pane while more pages load behind existing content.
     */
    @Override
    public void showLoadingAndContent() {

    }

    @Override
    public void hideLoading() {
        layoutLoading.setVisibility(View.GONE);
    }

    @Override
    public void showContent() {
        // Also stops the swipe-refresh spinner whenever content is shown.
        swlOffers.setRefreshing(false);
        layoutContent.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideContent() {
        // INVISIBLE keeps the content pane's space in the layout, unlike GONE, which the other
        // hide methods use.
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


    public void showSnackbar() {
        // The snackbar is only shown when a coordinator layout is present. It stays until the next
        // status change dismisses it, and its action does the same reset and reload as
        // swipe-to-refresh.
        if (getCoordinatorLayout() != null) {
            snackbar = Snackbar.make(getCoordinatorLayout(),
                    R.string.connection_error,
                    Snackbar.LENGTH_INDEFINITE).setAction("Обновить", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    offerListAdapter.reset();
                    viewModel.reload();
                }
            }).setActionTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
            snackbar.show();
        }
    }

    @Override
    public void onDestroy() {
        offerListAdapter = null;
        super.onDestroy();
    }

}
