/*
 * Shows the remote category tree in a RecyclerView with loading, content and error panels, plus
 * shortcut rows that open sales, vendors, history, news and articles screens. Categories and their
 * loading status come from an activity-scoped CategoriesViewModel obtained in onCreate.
 * onViewCreated asks it for categories when online and observes both LiveData streams; status
 * changes go through a StatusSwitch, and the fragment implements the LoadCallBacks show/hide
 * methods. The ids of expanded categories are kept in the fragment's arguments bundle: saved in
 * onPause and on swipe refresh, read back into a field, then reapplied to the adapter whenever a
 * new category list arrives. onResume subscribes to an error subject, and onPause clears that
 * subscription.
 */
package com.ib.xmlshop.fragments.categories;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.ib.xmlshop.NetworkChangeReceiver;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainViewModel;
import com.ib.xmlshop.data.model.Category;
import com.ib.xmlshop.data.model.LoadCallBacks;
import com.ib.xmlshop.data.model.LoadingStatus;
import com.ib.xmlshop.data.model.StatusSwitch;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.NewsRepository;
import com.ib.xmlshop.fragments.BaseFragment;
import com.ib.xmlshop.fragments.history.HistoryFragment;
import com.ib.xmlshop.fragments.news.NewsListFragment;
import com.ib.xmlshop.fragments.offers.SaleOffersFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.List;

import timber.log.Timber;

public class RemoteCategoriesFragment extends BaseFragment implements LoadCallBacks, RemoteCategoriesAdapter.CategoryAdapterClickListener {
    /**
     * Key under which the adapter's expanded category ids are stored in the arguments bundle.
     */
    public  final static String EXPANDED_CATEGORIES = "expandedCategories";
    private LinearLayoutManager mLayoutManager;
    private RecyclerView categoryRecyclerView;
    private BaseRemoteCategoriesAdapter adapter;
    private CategoriesViewModel viewModel;
    /**
     * Built with this fragment, which implements LoadCallBacks.
     */
    private StatusSwitch statusSwitch = new StatusSwitch(this);
    private Snackbar snackbar;

    private View layoutLoading;
    private SwipeRefreshLayout layoutContent;
    private View layoutError;

    /**
     * Expanded ids read back from the arguments; null until a save has stored them, and reapplied
     * to the adapter on every non-null category emission.
     */
    private long[] expandedCategoriesArray;

    /**
     * Holds the showErrorSubject subscription; onPause uses clear rather than dispose, so the same
     * container can take a new subscription in the next onResume.
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    public RemoteCategoriesFragment() {
        // An arguments bundle exists from construction, so the expanded-category state has
        // somewhere to live that outlasts the view while this fragment sits on the back stack.
        setArguments(new Bundle());  //   for keeping categories tree
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_remote_categories, container, false);

        categoryRecyclerView = view.findViewById(R.id.categoryRecyclerView);


        return view;
    }

    /**
     * Back navigation inside the category tree is delegated entirely to the adapter, and its
     * boolean result is returned unchanged.
     */
    public boolean pressback(){

        return adapter.popCategory();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The popup is requested from the activity-scoped MainViewModel, so it is shared with the
        // hosting activity rather than this fragment.
        ViewModelProviders.of(getActivity()).get(MainViewModel.class).getPopup("enter_catalog");


        layoutLoading = view.findViewById(R.id.layout_loading);
        layoutContent = view.findViewById(R.id.layout_content);
        layoutError = view.findViewById(R.id.layout_error);

        // Runs before the category observer is registered, because LiveData delivers its current
        // value on observe and that first delivery must already see the restored expanded ids.
        restoreStateFromArguments();

        hideShareToolbarIcon();

        initAdditionalCategories(view);

        // The adapter must exist before the observers below, since an already loaded list may be
        // delivered to them immediately.
        initRecyclerView();


        // When offline, no request is made and the error panel is shown; the observers are
        // registered in both cases, so a later successful load still fills the list.
        if (!NetworkChangeReceiver.isOnline(getContext())) {
            statusSwitch.showError();
        } else {
            viewModel.setCategories();
        }
        viewModel.getCategories().observe(getViewLifecycleOwner(), new Observer<List<Category>>() {
            @Override
            public void onChanged(List<Category> categories) {
                if (categories != null) {
                    Timber.v("OBSERVER TRIGGERED ");

                    adapter.setCategories(categories);
                    // Only a non-empty saved array is reapplied; otherwise the tree keeps whatever
                    // expansion the adapter's own setCategories gives it.
                    if (expandedCategoriesArray != null && expandedCategoriesArray.length > 0) {
                        adapter.restoreState(expandedCategoriesArray);
                    }

                }

            }
        });

        viewModel.getStatus().observe(getViewLifecycleOwner(), new Observer<LoadingStatus>() {
            @Override
            public void onChanged(LoadingStatus loadingStatus) {
                // Every status hides any connection snackbar, so a stale "connection error"
                // message never stays over fresh content or a new loading state.
                switch (loadingStatus) {
                    case LOADING: {
                        statusSwitch.showLoading();
                        if (snackbar != null) snackbar.dismiss();
                        break;
                    }
                    case SHOW_CONTENT: {
                        statusSwitch.showSuccess();
                        if (snackbar != null) snackbar.dismiss();
                        break;
                    }
                    case ERROR: {
                        if (snackbar != null) snackbar.dismiss();
                        statusSwitch.showError();
                        break;
                    }
                }
            }
        });


        View updateBtn = view.findViewById(R.id.btn_update);
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetworkChangeReceiver.isOnline(getContext())) {
                    statusSwitch.showError();
                } else {
                    viewModel.loadCategories();
                }
            }
        });

        layoutContent.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Saving and then restoring copies the adapter's current expansion into
                // expandedCategoriesArray, so the reload's observer reopens the same branches.
                saveStateToArguments();
                restoreStateFromArguments();
                if (!NetworkChangeReceiver.isOnline(getContext())) {
                    statusSwitch.showError();
                } else {
                    viewModel.loadCategories();
                }
                // The swipe spinner is stopped at once; progress is then shown by the LOADING
                // status through statusSwitch.
                layoutContent.setRefreshing(false);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so loaded categories survive this fragment's view being
        // destroyed and recreated. It is created here so it exists before onViewCreated uses it.
        viewModel = ViewModelProviders.of(requireActivity()).get(CategoriesViewModel.class);
    }


    private void initRecyclerView() {
        if (categoryRecyclerView == null) {
            return;
        }

        categoryRecyclerView.setHasFixedSize(true);

        // A setting picks the adapter class. Only RemoteCategoriesAdapter receives this fragment
        // as its click listener, so the scroll-on-click in onClick is wired only for that adapter.
        if (SettingsProvider.getInstance().getCategoryUseNewList()) {
            adapter = new RemoteCategoriesNewAdapter(getActivity());
        } else {
            adapter = new RemoteCategoriesAdapter(getContext(), this);
        }
        categoryRecyclerView.setHasFixedSize(true);

        DividerItemDecoration dividerR = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerR.setDrawable(getResources().getDrawable(R.drawable.divider));



        // The divider drawable is always built but is attached only when the setting enables it.
        if (SettingsProvider.getInstance().getCategoryUseDivider()) {
            categoryRecyclerView.addItemDecoration(dividerR);
        }


        categoryRecyclerView.setAdapter(adapter);

        mLayoutManager = new LinearLayoutManager(getActivity());
        categoryRecyclerView.setLayoutManager(mLayoutManager);

        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                // Scrolling down (dy > 0) hides the chat button; scrolling up or a zero delta
                // shows it again.
                if (dy > 0) {
                    hideChatButton();
                } else {
                    showChatButton();
                }
            }
        };

        categoryRecyclerView.addOnScrollListener(onScrollListener);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void saveState(Bundle outState) {
        // Needs a non-null adapter, so it can only run while the view exists.
        outState.putLongArray(EXPANDED_CATEGORIES, adapter.getExpandedCategories());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving here captures the expansion before onDestroyView nulls the adapter, for example
        // when another screen replaces this one via openFragment.
        saveStateToArguments();
        disposable.clear();
    }

    @Override
    public void onDestroyView() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
        snackbar = null;
        // View references are dropped because the fragment instance can outlive its view while on
        // the back stack.
        categoryRecyclerView = null;
        mLayoutManager  = null;
        adapter = null;
        layoutLoading = null;
        layoutContent = null;
        layoutError = null;
        snackbar = null;
        super.onDestroyView();
    }

    private void saveStateToArguments() {
        Bundle b = getArguments();
        if (b == null) {
            b = new Bundle();
            setArguments(b);
        }
        saveState(b);
    }

    /**
     * Returns true whenever an arguments bundle is present, whether or not it holds saved ids.
     */
    private boolean restoreStateFromArguments() {
        Bundle b = getArguments();
        if (b != null) {
            restoreState(b);
            return true;
        }
        return false;
    }

    private void restoreState(Bundle savedInstanceState) {
        Timber.v("restoreState");
        if (savedInstanceState != null) {
            Timber.v("expanded categories restored");
            // getLongArray yields null when nothing was saved under the key.
            expandedCategoriesArray = savedInstanceState.getLongArray(EXPANDED_CATEGORIES);
        }
    }


    /**
     * Each row is null-checked, so the layout may omit any of them. Sales and vendors rows are
     * hidden when their settings are off, articles is hidden when the repository has no articles,
     * and history and news are clickable whenever present.
     */
    void initAdditionalCategories(View view) {
        RelativeLayout rl_sale = view.findViewById(R.id.rl_sale);
        RelativeLayout rl_vendors = view.findViewById(R.id.rl_vendors);
        RelativeLayout rl_history = view.findViewById(R.id.rl_history);
        RelativeLayout rl_news = view.findViewById(R.id.rl_news);
        RelativeLayout rl_articles = view.findViewById(R.id.rl_articles);

        if (rl_sale != null) {
            if (SettingsProvider.getInstance().isSalesShown()) {
                rl_sale.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSales();
                    }
                });
            } else {
                rl_sale.setVisibility(View.GONE);
            }
        }


        if (rl_vendors != null) {
            if (SettingsProvider.getInstance().isVendorsShown()) {
                rl_vendors.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openVendors();
                    }
                });
            } else {
                rl_vendors.setVisibility(View.GONE);
            }

        }

        if (rl_history != null) {
            rl_history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openHistory();
                }
            });
        }

        if (rl_news != null) {
            rl_news.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openNews();
                }
            });
        }

        if (rl_articles != null) {
            if (NewsRepository.isArticlesEmpty()) {
                rl_articles.setVisibility(View.GONE);
            } else {
                rl_articles.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openArticles();
                    }
                });
            }
        }


    }

    void openSales() {
        openFragment(new SaleOffersFragment());
    }

    void openVendors() {
        openFragment(new VendorListFragment());
    }
    void openHistory() {
        openFragment(new HistoryFragment());
    }
    void openNews() {
        openFragment(NewsListFragment.newInstanceNews());
    }
    void openArticles() {
        openFragment(NewsListFragment.newInstanceArticles());
    }

    private void openFragment(Fragment fragment) {
        // Replaces the main container and adds the transaction to the back stack, so pressing back
        // returns here and rebuilds the view from the saved arguments.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.mainFragmentContainer, fragment).addToBackStack(null).commit();
    }

    @SuppressLint("CheckResult")
    @Override
    public void onResume() {
        super.onResume();

        // Emissions are moved to the main thread before touching views. The error panel is then
        // set directly through the LoadCallBacks methods, bypassing statusSwitch, and the emitted
        // Boolean is ignored.
        disposable.add(viewModel.showErrorSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        showError();
                        hideContent();
                        hideLoading();
                    }
                }));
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
    public void showContent() {
        layoutContent.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideContent() {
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
    public void showLoadingAndContent() {

    }

    /**
     * The snackbar is created only when a coordinator layout is available. Its action repeats the
     * same online check as the update button before reloading.
     */
    public void showSnackBar() {
        if (getCoordinatorLayout() != null) {
            snackbar = Snackbar
                    .make(getCoordinatorLayout(), R.string.connection_error, Snackbar.LENGTH_LONG)
                    .setAction("Обновить", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!NetworkChangeReceiver.isOnline(getContext())) {
                                statusSwitch.showError();
                            } else {
                                viewModel.loadCategories();
                            }
                        }
                    })
                    .setActionTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
            snackbar.show();
        }
    }

    @Override
    public void onClick(final int position) {
        // calculateTimeForScrolling returns the duration for a given pixel distance. Returning a
        // constant 200 makes each scroll step take 200 ms regardless of distance, and
        // SNAP_TO_START aligns the clicked item with the top of the list.
        final RecyclerView.SmoothScroller smoothScroller =
                new LinearSmoothScroller(getContext()) {
                    @Override
                    protected int calculateTimeForScrolling(int dx) {
                        return 200;
                    }

                    @Override
                    protected int getVerticalSnapPreference() {
                        return LinearSmoothScroller.SNAP_TO_START;
                    }
                };
        smoothScroller.setTargetPosition(position);

        // Scrolling starts 200 ms after the click. The layout manager is re-checked inside the
        // runnable because the view may have been destroyed in the meantime, which nulls it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mLayoutManager != null) {
                    mLayoutManager.startSmoothScroll(smoothScroller);
                }
            }
        }, 200);
    }


}
