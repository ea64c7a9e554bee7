/*
 * Shows the user's past orders in a list with pull-to-refresh. onViewCreated binds the views,
 * turns the spinner on and calls update(false). update either re-renders the cached orders or,
 * when the cache is empty or a refresh is forced, fetches them from the remote repository on an io
 * thread and handles the result on the main thread. Each fetch outcome ends in setOrders, which
 * stops the spinner and shows either the empty-state text or an adapter chosen by the history-size
 * setting. The orders cache and the loading flag are shared by these steps.
 */
package com.ib.xmlshop.fragments.history;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ib.xmlshop.R;
import com.ib.xmlshop.XmlShopApplication;
import com.ib.xmlshop.adapters.HistoryOrdersAdapter;
import com.ib.xmlshop.adapters.HistoryOrdersCompactAdapter;
import com.ib.xmlshop.data.model.HistoryOrder;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.RemoteRepository;
import com.ib.xmlshop.fragments.BaseFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class HistoryOrdersFragment extends BaseFragment {

    private RecyclerView rvHistoryOrders;
    private SwipeRefreshLayout swipe;
    private TextView tvHistoryEmpty;

    /**
     * Cache of the last loaded orders; because the instance is retained across configuration
     * changes, a re-created view can show these orders without a new request.
     */
    private List<HistoryOrder> orders = new ArrayList<>();

    /**
     * Holds the fetch subscription and is cleared only in onDestroy, so a request can outlive the
     * view; setOrders then drops its result because swipe is null.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    private RemoteRepository repository = XmlShopApplication.getApplication().getRemoteRepository();

    /**
     * True while a fetch is in flight; update skips all its work while it is set, so a refresh
     * during a running fetch starts no second request.
     */
    private boolean loading = false;

    public static HistoryOrdersFragment newInstance() {
        Bundle args = new Bundle();
        HistoryOrdersFragment fragment = new HistoryOrdersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this instance across configuration changes, so orders, loading and the
        // subscription survive while only the views are rebuilt.
        setRetainInstance(true);
        View v = inflater.inflate(R.layout.fragment_history_orders, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Timber.v("onViewCreated");

        rvHistoryOrders = (RecyclerView) view.findViewById(R.id.rv_history_orders);
        tvHistoryEmpty = (TextView) view.findViewById(R.id.tv_history_orders_empty);

        rvHistoryOrders.addOnScrollListener(getRvScrollListener());

        swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull forces a network fetch even when orders are already cached.
                update(true);
            }
        });
        // Spinner is shown up front; setOrders turns it off once fetched data, an error fallback
        // or the cache has been rendered.
        swipe.setRefreshing(true);
        update(false);
    }

    private void update(final boolean doForce) {
        Timber.v("UPDATE");
        // Empties the list first, so it shows nothing until setOrders installs a filled adapter.
        rvHistoryOrders.setAdapter(new HistoryOrdersCompactAdapter(new ArrayList<HistoryOrder>()));
        if (!loading) {
            // For example, after a rotation with 5 cached orders, update(false) re-renders them
            // without a request, while update(true) or an empty cache goes to the network.
            if (orders!=null && orders.size()>0 && !doForce) {
                setOrders(orders);
            } else {
                disposable.add(repository.getHistoryOrders()
                    .doOnSubscribe(disposable -> loading = true)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            result -> {
                                loading = false;
                                // An unsuccessful response keeps the previous orders, which are
                                // rendered again below.
                                if (result.success) {
                                    orders.clear();
                                    orders.addAll(result.result);
                                }
                                setOrders(orders);
                            },
                            e -> {
                                // On error the cached orders are shown so that the spinner still
                                // stops.
                                loading = false;
                                Timber.e(e);
                                setOrders(orders);
                            })
                );
            }
        }
    }

    private void setOrders(List<HistoryOrder> result) {
        // Null after onDestroyView, so a result arriving after the view is gone is discarded.
        if (swipe == null) {
            return;
        }
        swipe.setRefreshing(false);
        if (result.isEmpty()) {
            Timber.v("listHistory is empty");
            tvHistoryEmpty.setVisibility(View.VISIBLE);
        } else {
            Timber.v("listHistory is not empty");
            tvHistoryEmpty.setVisibility(View.GONE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

            orders = result;

            rvHistoryOrders.setLayoutManager(layoutManager);

            String size = SettingsProvider.getInstance().getHistorySize();
            // Only the exact value "compact" picks the compact adapter; null, empty or any other
            // value gives the full adapter.
            if (TextUtils.isEmpty(size) || !size.equals("compact")) {
                HistoryOrdersAdapter adapter = new HistoryOrdersAdapter(result);
                rvHistoryOrders.setAdapter(adapter);
            } else {
                HistoryOrdersCompactAdapter adapter = new HistoryOrdersCompactAdapter(result);
                rvHistoryOrders.setAdapter(adapter);
            }

            rvHistoryOrders.setHasFixedSize(true);
        }
    }

    @Override
    public void onDestroy() {
        disposable.clear();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        swipe = null;
        rvHistoryOrders = null;
        tvHistoryEmpty = null;
        super.onDestroyView();
    }

}
