/*
 * Shows paged root categories in a RecyclerView, with extra rows for sales, vendors, history, news
 * and articles that open other screens. onViewCreated rebuilds the list from the repository,
 * loading page zero plus every page up to the saved currentPage, and a scroll listener loads
 * further pages. State moves in a fixed order: onPause captures the page and expanded ids into
 * paramBundle, then onSaveInstanceState and onDestroyView copy it into the arguments under
 * "internal", and the next onViewCreated reads it back.
 */
package com.ib.xmlshop.fragments.categories;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ib.xmlshop.R;
import com.ib.xmlshop.adapters.CategoriesAdapter;
import com.ib.xmlshop.data.model.Category;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.CategoriesRepository;
import com.ib.xmlshop.data.repositories.NewsRepository;
import com.ib.xmlshop.data.repositories.OfferRepository;
import com.ib.xmlshop.fragments.BaseFragment;
import com.ib.xmlshop.fragments.history.HistoryFragment;
import com.ib.xmlshop.fragments.news.NewsListFragment;
import com.ib.xmlshop.fragments.offers.SaleOffersFragment;
import com.ib.xmlshop.utils.Utils;

import java.util.List;
import java.util.Stack;

import timber.log.Timber;

public class CategoriesFragment extends BaseFragment {

    /**
     * Loading starts once the last visible row is within this many rows of the end.
     */
    public static final int THRESHOLD_LOADING = 15;
    /**
     * Each repository page holds this many root categories, and a shorter page marks the end.
     */
    public static final int PAGE_SIZE = 30;

    private List<Category> categories;

    /**
     * Index of the last page loaded, where 0 means only the first page.
     */
    private int currentPage;

    private CategoriesAdapter adapter;
    private RecyclerView categoryRecyclerView;
    private LinearLayoutManager mLayoutManager;

    /**
     * Filled in onPause, and starts empty, so an early save stores an empty bundle.
     */
    private Bundle paramBundle = new Bundle();

    private boolean isLastPage = false;

    private boolean isVendorsExist = false;

    private long[] expandedCategoriesArray;

    /**
     * Sets empty arguments up front so the save and restore helpers find a Bundle to use.
     */
    public CategoriesFragment() {
        setArguments(new Bundle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category_list, container, false);
        categoryRecyclerView = rootView.findViewById(R.id.categoryRecyclerView);

        categoryRecyclerView.setBackgroundColor(SettingsProvider.getInstance().getCategorySeparatorColor());

        return rootView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restores first, so currentPage and expandedCategoriesArray are known before the pages
        // are loaded below.
        restoreStateFromArguments();
        hideShareToolbarIcon();
        categories = CategoriesRepository.getRootCategoriesByPage(0, PAGE_SIZE);
        Timber.v("currentPage = %d", currentPage);
        // Reloads every page seen before, so the list is as long as it was before the view was
        // rebuilt. For example, with currentPage 2, pages 1 and 2 are appended after page 0.
        if (currentPage > 0) {
            for (int i = 1; i <= currentPage; i++) {
                List<Category> pageItems = CategoriesRepository.getRootCategoriesByPage(i, PAGE_SIZE);
                categories.addAll(pageItems);
            }
        }

        // Runs before the adapter is built, so the inserted row is part of the initial list.
        addVendorsCategory();

        initRecyclerView();

        initAdditionalCategories(view);

        // The array was filled by popping the adapter's stack, so it is in pop order, and it goes
        // through Utils.reverseArray before being handed back to the adapter.
        if (expandedCategoriesArray != null && expandedCategoriesArray.length > 0) {
            Utils.reverseArray(expandedCategoriesArray);
            adapter.restoreState(expandedCategoriesArray);
        }
    }

    private void addVendorsCategory() {
        List<String> vendors = OfferRepository.getVendors();
        // Adds the vendors row only when more than one vendor exists, and the flag later gates the
        // vendors shortcut as well.
        if (vendors != null && vendors.size() > 1) {
            Category category = new Category();
            category.setLevel(0);
            category.setParentId(0L);
            category.setId(-13L);
            // The row goes at index 0, so every repository category sits one position further
            // down.
            categories.add(0, category);
            isVendorsExist = true;
        }
    }

    private void initRecyclerView() {
        if (categoryRecyclerView == null) {
            return;
        }

        categoryRecyclerView.setHasFixedSize(false);
        mLayoutManager = new LinearLayoutManager(getActivity());
        categoryRecyclerView.setLayoutManager(mLayoutManager);

        adapter = new CategoriesAdapter(getActivity(), categories);
        categoryRecyclerView.setAdapter(adapter);

        RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);

                // Any scroll that is not downward, including dy 0, shows the chat button again.
                if (dy > 0) {
                    hideChatButton();
                } else {
                    showChatButton();
                }

                int visibleItemCount = mLayoutManager.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();

                if (dy > 0) {
                    // Loads only while scrolling down. For example, after page 0 (30 items) with 8
                    // rows past and 8 visible, 16 >= 15 holds.
                    if (!isLastPage && (visibleItemCount + pastVisibleItems >= totalItemCount - THRESHOLD_LOADING)) {
                        // Finds the page holding the last visible row and asks for the next one.
                        // For example, (8 + 8 - 1) / 30 = 0, so page 1 is requested.
                        int page = (pastVisibleItems + visibleItemCount - 1);
                        page = page / PAGE_SIZE;
                        loadNextItems(page + 1);
                    }
                }
            }
        };
        categoryRecyclerView.addOnScrollListener(mScrollListener);
    }

    private void loadNextItems(int page) {
        // Repeated scroll events for the same page are ignored, because currentPage already
        // matches.
        if (currentPage < page) {
            List<Category> pageItems = CategoriesRepository.getRootCategoriesByPage(page, PAGE_SIZE);
            // A page shorter than PAGE_SIZE, including an empty one, stops further loading.
            if (pageItems.size() < PAGE_SIZE) {
                isLastPage = true;
            }
            // Advances by one rather than jumping to page, so pages are counted in the order they
            // were loaded.
            currentPage++;
            // Notifies only the appended range, so the rows already shown keep their position.
            int positionStart = categories.size();
            categories.addAll(pageItems);
            adapter.notifyItemRangeInserted(positionStart, pageItems.size());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the bundle captured in the last onPause, not a fresh snapshot.
        saveStateToArguments(paramBundle);
    }

    @Override
    public void onPause() {
        // Captured here while the adapter still exists, since onDestroyView later disposes of it
        // and sets it to null.
        paramBundle = saveState();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Stores the paused state in the arguments, so the next onViewCreated can restore it after
        // the view is rebuilt.
        saveStateToArguments(paramBundle);
        categoryRecyclerView = null;
        mLayoutManager = null;
        adapter.dispose();
        adapter = null;

        super.onDestroyView();
    }

    private void saveStateToArguments(Bundle bundle) {
        if (bundle != null) {
            Bundle b = getArguments();
            if (b != null) {
                b.putBundle("internal", bundle);
            } else {
                b = new Bundle();
                b.putBundle("internal", bundle);
            }
        }
    }

    /**
     * Returns true only when a nested "internal" bundle was found and applied.
     */
    private boolean restoreStateFromArguments() {
        Bundle b = getArguments();
        if (b != null) {
            Bundle bundle = b.getBundle("internal");
            if (bundle != null) {
                restoreState(bundle);
                return true;
            }
        }
        return false;
    }

    private Bundle saveState() {
        Bundle b = new Bundle();
        b.putInt("currentPage", currentPage);
        // Pops every id from the adapter's expanded stack in turn, so the top of the stack ends up
        // first in the array.
        Stack<Long> cats = adapter.getExpandedCat();
        long[] expandedCategories = new long[cats.size()];
        for (int i = 0; i < expandedCategories.length; i++) {
            expandedCategories[i] = cats.pop();
        }
        b.putLongArray("expandedCategories", expandedCategories);

        return b;
    }

    private void restoreState(Bundle bundle) {
        Timber.v("restoreState");
        if (bundle != null) {
            // getInt gives 0 when the key is missing, which matches a fresh first page.
            int page = bundle.getInt("currentPage");
            Timber.v("page = %d", page);
            if (page >= 0) {
                currentPage = page;
            }
            expandedCategoriesArray = bundle.getLongArray("expandedCategories");
        }
    }

    void initAdditionalCategories(View rootView) {
        RelativeLayout relSales = rootView.findViewById(R.id.rl_sale);
        RelativeLayout relVendors = rootView.findViewById(R.id.rl_vendors);
        RelativeLayout relHistory = rootView.findViewById(R.id.rl_history);
        RelativeLayout relNews = rootView.findViewById(R.id.rl_news);
        RelativeLayout relArticles = rootView.findViewById(R.id.rl_articles);

        if (relSales != null) {
            if (SettingsProvider.getInstance().isSalesShown()) {
                relSales.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSales();
                    }
                });
            } else {
                relSales.setVisibility(View.GONE);
            }
        }

        if (relVendors != null) {
            // The vendors shortcut needs both the inserted vendors row and the settings flag,
            // otherwise it is hidden.
            if (isVendorsExist && SettingsProvider.getInstance().isVendorsShown()) {
                relVendors.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openVendors();
                    }
                });
            } else {
                relVendors.setVisibility(View.GONE);
            }
        }

        // History and news rows are always clickable when present in the layout, and each row is
        // null-checked because a layout may leave it out.
        if (relHistory != null) {
            relHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openHistory();
                }
            });
        }

        if (relNews != null) {
            relNews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openNews();
                }
            });
        }

        if (relArticles != null) {
            // The articles row is hidden when there are no articles and clickable otherwise.
            if (NewsRepository.isArticlesEmpty()) {
                relArticles.setVisibility(View.GONE);
            } else {
                relArticles.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openArticles();
                    }
                });
            }
        }
    }

    void openSales() {
        SaleOffersFragment fragment = new SaleOffersFragment();
        openFragment(fragment);
    }

    void openVendors() {
        VendorListFragment fragment = new VendorListFragment();
        openFragment(fragment);
    }

    void openHistory() {
        HistoryFragment fragment = new HistoryFragment();
        openFragment(fragment);
    }

    void openNews() {
        NewsListFragment fragment = NewsListFragment.newInstanceNews();
        openFragment(fragment);
    }

    void openArticles() {
        NewsListFragment fragment = NewsListFragment.newInstanceArticles();
        openFragment(fragment);
    }

    private void openFragment(Fragment fragment) {
        // Replaces the main container and adds the transaction to the back stack, so Back returns
        // to this list, which then restores from its arguments.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.mainFragmentContainer, fragment).addToBackStack(null).commit();
    }
}
