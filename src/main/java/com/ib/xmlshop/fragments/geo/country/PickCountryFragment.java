/*
 * Shows the country picker step. It loads the country list through a PickLocationViewModel that is
 * shared with the hosting activity and feeds each emitted list into a CountryAdapter. A status
 * LiveData switches between the content panel and the error panel: LOADING and SHOW_CONTENT show
 * the content, and ERROR shows the error. The confirm button hands the adapter's pending choice to
 * the view model. The update button reloads the list, or forces ERROR when offline. Each onResume
 * sets the toolbar title and a tinted back arrow, but only when the host is a
 * PickLocationActivity.
 */
package com.ib.xmlshop.fragments.geo.country;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.SavedStateViewModelFactory;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ib.xmlshop.NetworkChangeReceiver;
import com.ib.xmlshop.R;
import com.ib.xmlshop.XmlShopApplication;
import com.ib.xmlshop.data.json.LocationList;
import com.ib.xmlshop.data.model.LoadCallBacks;
import com.ib.xmlshop.data.model.LoadingStatus;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.fragments.geo.PickLocationActivity;
import com.ib.xmlshop.fragments.geo.PickLocationViewModel;
import com.ib.xmlshop.utils.Utils;

import io.reactivex.disposables.CompositeDisposable;

public class PickCountryFragment extends Fragment implements LoadCallBacks {

    public static PickCountryFragment newInstance() {
        return new PickCountryFragment();
    }

    private PickLocationViewModel viewModel;

    /**
     * Cleared when the view is destroyed, so it can take new subscriptions if the view is rebuilt,
     * and disposed for good in onDestroy.
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    private View content;
    private View error;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The model is scoped to the activity, so every fragment of that activity gets the same
        // instance and sees the same chosen country. The factory lets the model's constructor
        // receive a SavedStateHandle tied to the activity.
        viewModel = ViewModelProviders.of(getActivity(),
                new SavedStateViewModelFactory(XmlShopApplication.getApplication(), getActivity()))
                .get(PickLocationViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pick_country_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        content = view.findViewById(R.id.cl_content);
        error = view.findViewById(R.id.error);

        // Observing with the view lifecycle removes the observer when the view is destroyed, so
        // observers don't pile up when the view is recreated.
        viewModel.getStatus().observe(getViewLifecycleOwner(), new Observer<LoadingStatus>() {
            @Override
            public void onChanged(LoadingStatus loadingStatus) {
                // Any other status leaves both panels as they are.
                if (loadingStatus == LoadingStatus.LOADING || loadingStatus == LoadingStatus.SHOW_CONTENT) {
                    showContent();
                    hideError();
                }

                if (loadingStatus == LoadingStatus.ERROR) {
                    showError();
                    hideContent();
                }
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.rv_locations);
        // Kept final so the confirm listener and the list observer can capture it.
        final CountryAdapter adapter = new CountryAdapter(viewModel);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        Button button = view.findViewById(R.id.btn_confirm);
        // The button background and text take their colours from the settings.
        Utils.applyColorToDrawable(button.getBackground(), SettingsProvider.getInstance().getCityButtonColor());
        button.setTextColor(SettingsProvider.getInstance().getCityButtonTextColor());
        button.setOnClickListener(v -> adapter.makeSelection());

        viewModel.getCountryListLiveData().observe(getViewLifecycleOwner(), new Observer<LocationList>() {
            @Override
            public void onChanged(LocationList locationList) {
                // Each emission replaces the list and seeds the selection again from the view
                // model's current country.
                adapter.setLocationList(locationList);
            }
        });

        view.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, no request is made. Setting ERROR makes the status observer show
                // the error panel.
                if (NetworkChangeReceiver.isOnline(getContext())) {
                    viewModel.getCountryList();
                } else {
                    viewModel.setStatus(LoadingStatus.ERROR);
                }
            }
        });
        // The list is requested on every view creation, including after the view is recreated.
        viewModel.getCountryList();
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = requireActivity();
        if (activity instanceof PickLocationActivity) {
            ((PickLocationActivity) activity).setToolbarTitle("Выберите страну");
        }
        showBack();
    }

    private void showBack() {
        // The instanceof test also rejects a null activity. This returns early when the fragment
        // is detached or hosted elsewhere.
        if (!(getActivity() instanceof PickLocationActivity)) {
            return;
        }
        ActionBar supportActionBar = ((PickLocationActivity) getActivity()).getSupportActionBar();
        if (supportActionBar == null) {
            return;
        }
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        // The arrow icon is tinted with the top-icons colour from the settings before it becomes
        // the up indicator.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp);
        drawable.setColorFilter(SettingsProvider.getInstance().getTopIconsColor(), PorterDuff.Mode.SRC_ATOP);
        supportActionBar.setHomeAsUpIndicator(drawable);
        supportActionBar.setDisplayShowHomeEnabled(true);
    }

    @Override
    public void onDestroyView() {
        disposable.clear();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposable.dispose();
    }

    @Override
    public void showContent() {
        content.setVisibility(View.VISIBLE);
    }

    /**
     * Left empty: this screen has no loading indicator, and only the content and error panels are
     * toggled.
     */
    @Override
    public void showLoadingAndContent() {

    }

    @Override
    public void hideContent() {
        content.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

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
