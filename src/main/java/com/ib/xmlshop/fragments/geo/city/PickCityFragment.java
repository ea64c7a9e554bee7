/*
 * City-picking screen that shares the activity-scoped PickLocationViewModel with its host. It
 * observes the view model's loading status to switch the content, loading and error views, and
 * passes each location list it receives to a CityAdapter. Text in the search field is debounced
 * and sent to performSearch. The update button repeats the search when online and otherwise forces
 * the error status. The confirm button asks the adapter to push its selected city into the view
 * model. Rx subscriptions sit in one CompositeDisposable that is cleared with the view and
 * disposed with the fragment.
 */
package com.ib.xmlshop.fragments.geo.city;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.ib.xmlshop.data.model.MainActivityCallback;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.fragments.geo.PickLocationActivity;
import com.ib.xmlshop.fragments.geo.PickLocationViewModel;
import com.ib.xmlshop.utils.Utils;
import com.jakewharton.rxbinding3.widget.RxTextView;

import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

public class PickCityFragment extends Fragment implements LoadCallBacks, TextView.OnEditorActionListener {
    private PickLocationViewModel viewModel;
    private View content;
    private View error;
    private View loading;

    /**
     * Created once per fragment instance. clear() in onDestroyView keeps it usable for a recreated
     * view, and dispose() runs only in onDestroy.
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    public static PickCityFragment newInstance() {
        return new PickCityFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keyed to the activity, so other fragments of the same activity that ask for
        // PickLocationViewModel get this same instance.
        viewModel = ViewModelProviders.of(
                getActivity(),
                new SavedStateViewModelFactory(
                        XmlShopApplication.getApplication(),
                        getActivity())).get(PickLocationViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pick_location_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        content = view.findViewById(R.id.cl_content);
        error = view.findViewById(R.id.error);
        loading = view.findViewById(R.id.loading);

        FragmentActivity activity = getActivity();
        // The title is set here only for hosts implementing MainActivityCallback; onResume does
        // the same for PickLocationActivity.
        if (activity instanceof MainActivityCallback) {
            ((MainActivityCallback)activity).setToolbarTitle("Выберите город");
        }

        viewModel.getStatus().observe(getViewLifecycleOwner(), new Observer<LoadingStatus>() {
            @Override
            public void onChanged(LoadingStatus status) {
                // While loading, the content stays visible under the loading view, so the list
                // remains on screen during a search. Only ERROR hides the content, and any other
                // status leaves the views as they are.
                if (status == LoadingStatus.LOADING) {
                    showContent();
                    showLoading();
                    hideError();
                }

                if (status == LoadingStatus.SHOW_CONTENT) {
                    showContent();
                    hideLoading();
                    hideError();
                }

                if (status == LoadingStatus.ERROR) {
                    showError();
                    hideContent();
                    hideLoading();
                }
            }
        });

        RecyclerView rvLocations = view.findViewById(R.id.rv_locations);
        // The adapter is a local variable, held by the RecyclerView and captured by the
        // confirm-button and list-observer lambdas below.
        CityAdapter adapter = new CityAdapter(viewModel);
        rvLocations.setAdapter(adapter);
        rvLocations.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rvLocations.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        Button button = view.findViewById(R.id.btn_confirm);
        Utils.applyColorToDrawable(button.getBackground(), SettingsProvider.getInstance().getCityButtonColor());
        button.setTextColor(SettingsProvider.getInstance().getCityButtonTextColor());
        // Confirming does nothing until the adapter knows a selected row position.
        button.setOnClickListener((v) -> adapter.makeSelection());

        viewModel.getLocationList().observe(getViewLifecycleOwner(), new Observer<LocationList>() {
            @Override
            public void onChanged(@Nullable LocationList locationList) {
                // Null values are skipped. The LocationList is passed to the adapter as its
                // List<UserLocation>, so the adapter keeps that same list object.
                if (locationList != null) {
                    adapter.setLocationList(locationList);
                }
            }
        });

        EditText etSearch = view.findViewById(R.id.et_search);
        etSearch.setOnEditorActionListener(this);

        // With no city-search endpoint configured, the field is hidden, but the text-change
        // subscription below is still made.
        if (TextUtils.isEmpty(SettingsProvider.getInstance().getApi().geoCitySearch)) {
            etSearch.setVisibility(View.GONE);
        }

        view.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, no search is started and the status is set straight to ERROR,
                // which shows the error view.
                if (NetworkChangeReceiver.isOnline(getContext())) {
                    viewModel.performSearch(etSearch.getText().toString());
                } else {
                    viewModel.setStatus(LoadingStatus.ERROR);
                }
            }
        });

        // RxBinding's textChanges emits the current text on subscribe. As a result, a search for
        // the field's initial text runs 400 ms after the view is created, and each pause of 400 ms
        // in typing sends one search. debounce with a time unit emits on RxJava's computation
        // scheduler, so performSearch is called off the main thread.
        disposable.add(RxTextView.textChanges(etSearch)
                .debounce(400, TimeUnit.MILLISECONDS)
                .subscribe(s -> {
                    viewModel.performSearch(s.toString());
                }));
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = requireActivity();
        if (activity instanceof PickLocationActivity) {
            ((PickLocationActivity)activity).setToolbarTitle("Выберите город");
        }
    }

    @Override
    public void onDestroyView() {
        // Drops the subscription that holds this view's EditText, while leaving the container
        // reusable if a new view is created.
        disposable.clear();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposable.dispose();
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

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is consumed, and it just hides the keyboard, because the
        // text-change stream has already started the search. Returning false leaves other actions
        // to their default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            Utils.hideSoftKeyboard(getActivity());
            return true;
        }
        return false;
    }

    @Override
    public void showLoadingAndContent() {
    }
}
