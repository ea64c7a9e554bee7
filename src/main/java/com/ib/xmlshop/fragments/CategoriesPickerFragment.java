/*
 * Lets the user pick root categories to load, then starts the image service with a selective-load
 * action and closes the screen. onViewCreated reads the first page of root categories from the
 * repository and hands it to the adapter, which holds the selection. The select-all and confirm
 * buttons both act on that adapter. Confirming with nothing selected only shows a message.
 */
package com.ib.xmlshop.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ib.xmlshop.R;
import com.ib.xmlshop.adapters.CategoriesSelectorAdapter;
import com.ib.xmlshop.data.model.Category;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.CategoriesRepository;
import com.ib.xmlshop.services.ImagesService;

import java.util.List;

import timber.log.Timber;

public class CategoriesPickerFragment extends BaseFragment {

    /**
     * Number of root categories read per request; this screen reads only page 0.
     */
    public static final int PAGE_SIZE = 30;
    /**
     * Half a page, which is 15 with a page size of 30.
     */
    public static final int THRESHOLD_LOADING = PAGE_SIZE/2;

    private RecyclerView categoryRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private Bundle paramBundle = new Bundle();
    private CategoriesSelectorAdapter adapter;
    private List<Category> categories;
    private int currentPage;
    private boolean isLastPage = false;
    private boolean isVendorsExist = false;

    public CategoriesPickerFragment() {
        // An empty bundle is set up front so getArguments is never null; it has no title or logo
        // keys for BaseFragment.onCreate to read.
        setArguments(new Bundle());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category_picker, container, false);
        categoryRecyclerView = (RecyclerView) rootView.findViewById(R.id.categoryRecyclerView);
        categoryRecyclerView.setBackgroundColor(SettingsProvider.getInstance().getCategorySeparatorColor());
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        hideShareToolbarIcon();
        // Only the first PAGE_SIZE root categories are read. categories must be set before
        // initRecyclerView builds the adapter from it.
        categories = CategoriesRepository.getRootCategoriesByPage(0, PAGE_SIZE);
        Timber.v("currentPage = %d", currentPage);
        for(int i =1; i <= currentPage; i++) {
        }
        initRecyclerView();

        view.findViewById(R.id.btn_select_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.selectAll();
            }
        });
        view.findViewById(R.id.btn_select).setOnClickListener(v -> {
            // Empty selection: the screen stays open with a message instead of starting a load.
            if(adapter.selectedNone()) {
                Toast.makeText(getContext(), "Выберите хотя бы одну категорию для загрузки", Toast.LENGTH_SHORT).show();
            } else {
                // Persists the adapter's selection, then starts ImagesService with the
                // "selectiveLoad" action and leaves the screen through back navigation.
                adapter.save();
                Intent intent = new Intent(getActivity(), ImagesService.class);
                intent.setAction("selectiveLoad");
                getActivity().startService(intent);
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * инициализация recyclerView
     */
    private void initRecyclerView() {
        // The recycler view is set in onCreateView and cleared in onDestroyView, so this returns
        // when no view exists.
        if(categoryRecyclerView == null){
            return;
        }
        categoryRecyclerView.setHasFixedSize(false);
        mLayoutManager = new LinearLayoutManager(getActivity());
        categoryRecyclerView.setLayoutManager(mLayoutManager);
        adapter = new CategoriesSelectorAdapter(getActivity(), categories);
        categoryRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // BaseFragment.onResume runs first, and then back navigation and a fixed title are applied
        // on every resume.
        this.setToolbarBackNavigation();
        this.setToolbarTitle("Категории для загрузки");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // View references are dropped with the view; onViewCreated builds new ones when the view
        // is recreated.
        categoryRecyclerView = null;
        mLayoutManager = null;
        adapter = null;
        super.onDestroyView();
    }
}
