/*
 * Drives a product search screen. Text typed into a search box borrowed from the host's toolbar is
 * debounced and handed to SearchViewModel, whose results feed a SearchResultsAdapter. The fragment
 * observes the results and a progress flag and toggles the list, a not-found label and an error
 * layout. It chooses the error layout when results are empty and the device is offline. The typed
 * text survives view destruction through the fragment arguments and PrefManager. onViewCreated
 * restores it from the arguments or, failing that, from the saved preference, and only a query
 * from the preference is searched immediately.
 */
package com.ib.xmlshop.fragments.search;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ib.xmlshop.NetworkChangeReceiver;
import com.ib.xmlshop.R;
import com.ib.xmlshop.data.model.LoadCallBacks;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.fragments.BaseFragment;
import com.ib.xmlshop.utils.Utils;
import com.jakewharton.rxbinding3.widget.RxTextView;

import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

public class SearchFragment extends BaseFragment implements TextView.OnEditorActionListener, LoadCallBacks {
    private View layoutError;
    private SearchViewModel mViewModel;
    private View searchLayout;
    private RecyclerView rvSearchResults;
    private TextView tvNotFound;
    private ProgressBar pbLoad;
    private EditText etSearch;
    private ImageView ivIcon;
    private SearchResultsAdapter adapter;
    private TextWatcher watcher;
    private CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Starts empty. getString below can set it to null when the arguments lack the key, and
     * onViewCreated handles that case.
     */
    private String query = "";

    public SearchFragment() {
    }

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            query = getArguments().getString("search");
        }
        // Scoped to this fragment, so its results survive while only the view is destroyed and
        // rebuilt.
        mViewModel = ViewModelProviders.of(this).get(SearchViewModel.class);
    }

    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The toolbar search icon stays hidden while this screen shows, and onDestroyView restores
        // it.
        hideSearchToolbarIcon();
        return inflater.inflate(R.layout.search_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showSearchView();
        setToolbarTitle("");

        rvSearchResults = view.findViewById(R.id.rv_search_results);
        tvNotFound = view.findViewById(R.id.tv_not_found);
        pbLoad = view.findViewById(R.id.pb_load);
        layoutError = view.findViewById(R.id.layout_error);

        adapter = new SearchResultsAdapter(this);
        rvSearchResults.setAdapter(adapter);
        rvSearchResults.setLayoutManager(new LinearLayoutManager(getContext()));

        // The search box comes from the view returned by BaseFragment, not from this fragment's
        // layout, and its icon is turned into a clear button.
        searchLayout = getSearchView();
        ivIcon = searchLayout.findViewById(R.id.iv_search_icon);
        ivIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_clear_black_24dp));
        etSearch = searchLayout.findViewById(R.id.et_search);
        etSearch.setOnEditorActionListener(this);

        // The arguments hold the text saved by onDestroyView, so coming back to this screen
        // restores the last typed query.
        if (getArguments() != null)
            query = getArguments().getString("search");

        // fall back to the last saved search
        if (query == null || query.isEmpty()) {
            query = PrefManager.getSearchingProduct();
            // Only a query restored from preferences is searched here; text taken from the
            // arguments triggers no search at this point.
            if (!query.isEmpty())
                mViewModel.querySearch(query);
        }

        // The text is set before the textChanges subscription below, whose initial value is
        // skipped, so restoring it fires no extra search.
        etSearch.setText(query);
        ivIcon.setOnClickListener(v -> {
            if (!etSearch.getText().toString().isEmpty()) {
                etSearch.setText("");
            }
        });

        watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        etSearch.addTextChangedListener(watcher);
        // Focusing the box and requesting the soft keyboard lets the user type at once.
        etSearch.requestFocus();
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT);

        // Only text left unchanged for 400 ms is searched, so typing "sofa" quickly yields one
        // query, not four. debounce emits on RxJava's computation scheduler, so querySearch is
        // called off the main thread.
        disposable.add(RxTextView.textChanges(etSearch)
                .skipInitialValue()
                .debounce(400, TimeUnit.MILLISECONDS)
                .subscribe(query -> mViewModel.querySearch(query.toString()), (e) -> {

                }));

        view.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the same text counts as a change, so the debounced stream runs the query
                // again. The view model sends a new request only when that query has no stored
                // results.
                etSearch.setText(etSearch.getText());
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Observed with the view's lifecycle, so updates stop when the view is destroyed and the
        // nulled views are never touched.
        mViewModel.getSearchResults().observe(getViewLifecycleOwner(), searchResults -> {
            adapter.setSearchResults(searchResults);
            adapter.notifyDataSetChanged();
            // A null list, or an empty one for a non-empty query, means nothing was found. When
            // offline, the error layout replaces both the list and the label. An empty list after
            // clearing the query shows the list with no label.
            if (searchResults == null || (searchResults.size() == 0 && !mViewModel.queryEmpty)) {
                tvNotFound.setVisibility(View.VISIBLE);

                if (!NetworkChangeReceiver.isOnline(getContext())) {
                    showError();
                    hideContent();
                    hideLoading();
                    tvNotFound.setVisibility(View.GONE);
                } else {
                    showContent();
                    hideLoading();
                    hideError();
                    tvNotFound.setVisibility(View.VISIBLE);

                }
            } else {
                tvNotFound.setVisibility(View.GONE);
                showContent();
                hideError();
            }
        });

        mViewModel.getProgressBarVisible().observe(getViewLifecycleOwner(), loadingVisible -> {
            // While loading, the not-found label and the error layout are hidden, so only the
            // progress bar and the list show.
            if (loadingVisible) {
                pbLoad.setVisibility(View.VISIBLE);
                tvNotFound.setVisibility(View.GONE);
                showContent();
                hideLoading();
                hideError();
            } else {
                pbLoad.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The text is saved to the arguments when they exist, and always to preferences. A
        // fragment made by newInstance has no arguments, so only the preference keeps its text.
        etSearch.removeTextChangedListener(watcher);
        // clear rather than dispose keeps the container usable for the next onViewCreated.
        disposable.clear();
        String query = etSearch.getText().toString();
        if (getArguments() != null && query != null)
            getArguments().putString("search", query);
        PrefManager.setSearchingProduct(query);
        rvSearchResults = null;
        pbLoad = null;
        tvNotFound = null;
        etSearch = null;
        hideSearchView();
        showSearchToolbarIcon();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                Utils.hideSoftKeyboard(getActivity());
                return true;
        }
        return false;
    }

    @Override
    public void showContent() {
        rvSearchResults.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideContent() {
        rvSearchResults.setVisibility(View.GONE);
    }

    @Override
    public void showLoadingAndContent() {

    }

    @Override
    public void showLoading() {
        
    }

    @Override
    public void hideLoading() {
        
    }

    @Override
    public void showError() {
        layoutError.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideError() {
        layoutError.setVisibility(View.GONE);
    }
}
