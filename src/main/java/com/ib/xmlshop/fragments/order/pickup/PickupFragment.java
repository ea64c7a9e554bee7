/*
 * Lists pickup points for the id the screen is created with, and offers search and retry. It
 * shares the activity-scoped PickupViewModel. onCreate starts loadLocations. onViewCreated maps
 * the view model's status onto the content, error and loading panels, and feeds the location list
 * into PickupAdapter. It also sends debounced search text to performSearch. The text subscription
 * is cleared with each view and disposed with the fragment.
 */
package com.ib.xmlshop.fragments.order.pickup;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateViewModelFactory;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ib.xmlshop.R;
import com.ib.xmlshop.XmlShopApplication;
import com.ib.xmlshop.data.model.LoadCallBacks;
import com.ib.xmlshop.data.model.LoadingStatus;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.utils.Utils;
import com.jakewharton.rxbinding3.widget.RxTextView;

import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

public class PickupFragment extends Fragment implements LoadCallBacks, TextView.OnEditorActionListener {
    private PickupViewModel viewModel;
    private View content;
    private View error;
    private View loading;
    public static final String ID = "ID";
    private String id;
    private CompositeDisposable disposable = new CompositeDisposable();


    /**
     * Arguments carry the id so it survives recreation. PickupActivity passes its own "ID" extra
     * here.
     */
    public static PickupFragment newInstance(String id){
        Bundle args = new Bundle();
        args.putString(ID, id);
        PickupFragment pickupFragment = new PickupFragment();
        pickupFragment.setArguments(args);
        return pickupFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity scope is what lets PickupActivity and PickupConfirmFragment see the same
        // selection events.
        viewModel = ViewModelProviders.of(getActivity(), new SavedStateViewModelFactory(XmlShopApplication.getApplication(), getActivity())).get(PickupViewModel.class);
        // Uses the same key as the ID constant. A missing key becomes "".
        id = getArguments().getString("ID", "");
        // Loading starts once per fragment instance, not each time the view is rebuilt.
        viewModel.loadLocations(id);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pickup_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        content = view.findViewById(R.id.cl_content);
        error = view.findViewById(R.id.error);
        loading = view.findViewById(R.id.loading);

        TextView load = loading.findViewById(R.id.tv_load_message);
        load.setText(SettingsProvider.getInstance().getPickupLoadingTitle());

        // LOADING does not change the content panel, so a list already shown stays visible while a
        // reload runs.
        viewModel.getStatus().observe(getViewLifecycleOwner(), status -> {
            if(status == LoadingStatus.SHOW_CONTENT){
                showContent();
                hideError();
                hideLoading();
            }
            if(status == LoadingStatus.ERROR){
                showError();
                hideContent();
                hideLoading();
            }
            if(status == LoadingStatus.LOADING){
                showLoading();
                hideError();
            }
        });

        // Retry reloads with the same id that was read in onCreate.
        view.findViewById(R.id.btn_update).setOnClickListener(v -> {
            viewModel.loadLocations(id);
        });

        RecyclerView list = view.findViewById(R.id.rv_locations);
        PickupAdapter adapter = new PickupAdapter(viewModel);
        list.setAdapter(adapter);
        list.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        list.addItemDecoration(new DividerItemDecoration(requireContext(), RecyclerView.VERTICAL));
        viewModel.getLocationList().observe(getViewLifecycleOwner(), adapter::setLocationList);

        EditText search = view.findViewById(R.id.et_search);
        search.setOnEditorActionListener(this);

        // RxTextView emits the current text on subscribe, so one search runs about 400 ms after
        // the view appears. debounce emits on RxJava's computation scheduler, so performSearch is
        // called off the main thread.
        disposable.add(RxTextView.textChanges(search)
                .debounce(400, TimeUnit.MILLISECONDS)
                .subscribe(charSequence -> {
                    viewModel.performSearch(charSequence.toString());
                }));
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Searching already follows text changes, so this only hides the keyboard and consumes the
        // action.
        if(actionId == EditorInfo.IME_ACTION_SEARCH){
            Utils.hideSoftKeyboard(getActivity());
            return true;
        }
        return false;
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // clear() keeps the container usable for the next view's subscription. dispose() in
        // onDestroy ends it for good.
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
    public void showLoadingAndContent() {

    }
}
