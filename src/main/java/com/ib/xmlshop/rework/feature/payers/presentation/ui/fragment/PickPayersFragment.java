/*
 * Shows the list of payer types, lets the user pick one, and switches between the content, loading
 * and error views while the list loads. onCreate gets a PickPayersViewModel scoped to the host
 * activity. onViewCreated then wires the status and list observers, hands the view model to a
 * PayersAdapter and starts a load. A row click goes back through the adapter to the view model,
 * which stores the chosen type.
 */
package com.ib.xmlshop.rework.feature.payers.presentation.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.SavedStateViewModelFactory;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ib.xmlshop.R;
import com.ib.xmlshop.XmlShopApplication;
import com.ib.xmlshop.data.model.LoadCallBacks;
import com.ib.xmlshop.data.model.LoadingStatus;
import com.ib.xmlshop.data.model.MainActivityCallback;
import com.ib.xmlshop.rework.feature.payers.presentation.ui.list.adapter.PayersAdapter;
import com.ib.xmlshop.rework.feature.payers.presentation.ui.viewmodel.PickPayersViewModel;

public class PickPayersFragment extends Fragment implements LoadCallBacks {

    private PickPayersViewModel viewModel;
    private View content;
    private View error;
    private View loading;

    private RecyclerView rvPayers;

    public static PickPayersFragment newInstance() {
        return new PickPayersFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoping to getActivity() with a SavedStateViewModelFactory gives every fragment of the
        // same activity one shared PickPayersViewModel, built with a SavedStateHandle.
        // getActivity() must be non-null here, which holds once the fragment is attached.
        this.viewModel = ViewModelProviders.of(getActivity(),
                new SavedStateViewModelFactory(
                        XmlShopApplication.getApplication(),
                        getActivity())).get(PickPayersViewModel.class);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pick_payers, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        content = view.findViewById(R.id.cl_content);
        error = view.findViewById(R.id.error);
        loading = view.findViewById(R.id.loading);

        rvPayers = view.findViewById(R.id.rv_payers);


        FragmentActivity fragmentActivity = getActivity();

        // The title is set only when the host activity implements MainActivityCallback; any other
        // host keeps its own toolbar title.
        if (fragmentActivity instanceof MainActivityCallback) {
            ((MainActivityCallback) fragmentActivity).setToolbarTitle("Тип плательщика");
        }

        // Using the view lifecycle owner removes this observer with the view, so a recreated view
        // does not stack observers on the activity-scoped view model. LOADING keeps the content
        // visible under the spinner, SHOW_CONTENT drops the spinner, and ERROR leaves only the
        // error view.
        viewModel.getStatus().observe(getViewLifecycleOwner(), loadingStatus -> {

            if (loadingStatus == LoadingStatus.LOADING) {
                showContent();
                showLoading();
                hideError();
            }

            if (loadingStatus == LoadingStatus.SHOW_CONTENT) {
                showContent();
                hideLoading();
                hideError();
            }

            if (loadingStatus == LoadingStatus.ERROR) {
                showError();
                hideContent();
                hideLoading();
            }

        });

        // The adapter gets the view model so that a row click can pass the chosen payer type
        // straight to it.
        PayersAdapter payersAdapter = new PayersAdapter(viewModel);

        rvPayers.setAdapter(payersAdapter);
        rvPayers.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rvPayers.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        // A fresh load starts each time the view is created; performSearch first cancels any load
        // still in flight.
        viewModel.performSearch("test");
        viewModel.getPayerslist().observe(getViewLifecycleOwner(), payersList -> {
            // The value read here is the list just delivered, so its personType entries replace
            // the adapter's rows and the selection is reset from the saved payer.
            payersAdapter.setPayersList(viewModel.getPayerslist().getValue().personType);
            payersAdapter.notifyDataSetChanged();
        });

    }

    @Override
    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    @Override
    public void showLoadingAndContent() {

    }

    @Override
    public void showContent() {
        content.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideContent() {
        content.setVisibility(View.GONE);
    }

    @Override
    public void showError() {
        error.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideError() {
        error.setVisibility(View.GONE);
    }
}
