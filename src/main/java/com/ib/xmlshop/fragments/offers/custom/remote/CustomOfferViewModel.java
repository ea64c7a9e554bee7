/*
 * Loads offers for one URL from the remote repository page by page and publishes them to the
 * screen through LiveData. Each fetch runs on an IO thread and its result is handled on the main
 * thread. A request is skipped while its page is flagged in isLoading. Each successful page is
 * merged into the offers map and posted as the latest OfferPage. A loading status is posted before
 * each fetch, and a result status after it. init must run first because it sets the URL, and
 * reload clears the cached state and starts again from page 1.
 */
package com.ib.xmlshop.fragments.offers.custom.remote;

import android.util.SparseBooleanArray;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.recyclerview.widget.DiffUtil;

import com.ib.xmlshop.XmlShopApplication;
import com.ib.xmlshop.data.json.SortType;
import com.ib.xmlshop.data.model.CategoryInfo;
import com.ib.xmlshop.data.model.FetchResult;
import com.ib.xmlshop.data.model.LoadingStatus;
import com.ib.xmlshop.data.model.Offer;
import com.ib.xmlshop.data.model.OfferPage;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.RemoteRepository;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import timber.log.Timber;

public class CustomOfferViewModel extends ViewModel {

    private static final String TAG = "OfferRemoteViewModel";
    /**
     * Maps adapter positions to 1-based page numbers as position / PAGE_SIZE + 1, so position 50
     * belongs to page 3.
     */
    public static final int PAGE_SIZE = 24;
    private final RemoteRepository repository;
    private final CompositeDisposable disposable = new CompositeDisposable();

    public String orderBy = "id";
    public final List<SortType> sortTypes = SettingsProvider.getInstance().getOffersSortType();

    private CategoryInfo info = new CategoryInfo();
    private boolean init = false;
    public final HashMap<Integer, Offer> offers;
    private Long categoryId;
    private String url;
    private Long parentId;

    private int size = 0;

    private DiffUtil.ItemCallback<Offer> callback =    new DiffUtil.ItemCallback<Offer>() {
        @Override
        public boolean areItemsTheSame(@NonNull Offer oldItem, @NonNull Offer newItem) {
            return oldItem.getId().equals(newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull Offer oldItem, @NonNull Offer newItem) {
            return oldItem.getPictureUrl().equals(newItem.getPictureUrl());
        }
    };
    private MutableLiveData<LoadingStatus> status = new MutableLiveData<>();
    private MutableLiveData<OfferPage> offerPageLiveData = new MutableLiveData<>();
    private MutableLiveData<String> titleLiveData = new MutableLiveData<>();
    private MutableLiveData<CategoryInfo> categoryInfo = new MutableLiveData<>();
    /**
     * Per-page flag: true while that page's request is in flight, and also left true after a
     * successful fetch with a null result, which blocks that page until reset.
     */
    private SparseBooleanArray isLoading = new SparseBooleanArray();
    public PublishSubject<Boolean> showErrorSubject = PublishSubject.create();


    public CustomOfferViewModel() {
        super();
        repository = XmlShopApplication.getApplication().getRemoteRepository();
        offers = new HashMap<>();
    }

    public LiveData<LoadingStatus> getStatus() {
        return status;
    }

    public LiveData<OfferPage> getOfferPage() {
        return offerPageLiveData;
    }


    public LiveData<String> getTitle() {
        return titleLiveData;
    }

    public LiveData<CategoryInfo> getInfo() {
        return categoryInfo;
    }

    /**
     * The guard makes later calls no-ops, so a fragment recreated against the same ViewModel does
     * not fetch page 1 again or switch the URL.
     */
    public void init(String url) {
        if (init) {
            return;
        }
        this.url = url;
        loadMoreOffers(1);
        init = true;
    }

    private void setToolbarTitle(String name) {
        titleLiveData.postValue(name);
    }

    private void loadMoreOffers(int page) {
        Timber.v("loadMoreOffers() called with: page = [" + page + "]");
        // Rebinding the same positions calls in here repeatedly, so a page that is already flagged
        // returns at once instead of issuing a second fetch.
        if (isLoading.get(page, false)) return;
        isLoading.put(page, true);
        // LOADING is posted when nothing has been cached yet, and LOADING_AND_CONTENT when earlier
        // pages are already on screen; setValue requires the main thread, so this runs on the
        // caller's main-thread path.
        if (offers.size() == 0){
            status.setValue(LoadingStatus.LOADING);
        } else {
            status.setValue(LoadingStatus.LOADING_AND_CONTENT);
        }
        // The repository call runs on the IO scheduler and the result is observed on the main
        // thread, so isLoading, offers and the LiveData values are only changed there.
        disposable.add(Observable.fromCallable(new Callable<FetchResult<OfferPage>>() {
            @Override
            public FetchResult<OfferPage> call() throws Exception {
                    return repository.getCustomOffers(url, (page));
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FetchResult<OfferPage>>() {
                    @Override
                    public void accept(FetchResult<OfferPage> offerFetchResult) throws Exception {
                        // Clearing the flag first lets a failed page be requested again on the
                        // next bind.
                        isLoading.put(page, false);
                        if (offerFetchResult.success) {
                            if (offerFetchResult.result != null) {
                                status.setValue(LoadingStatus.SHOW_CONTENT);
                                Timber.v("POSITION " + ((page-1) * PAGE_SIZE));
                                offers.putAll(offerFetchResult.result.offers);
                                size = offerFetchResult.result.totalCount;
                                offerPageLiveData.setValue(offerFetchResult.result);
                            } else {
                                // A success with no result re-flags the page, so it is not fetched
                                // again until reset clears isLoading.
                                isLoading.put(page, true);
                            }
                        } else if (offers.size() == 0) {
                            status.setValue(LoadingStatus.ERROR);
                        } else {
                            status.setValue(LoadingStatus.SHOW_CONTENT);
                            showErrorSubject.onNext(true);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only logs and unflags the page; no status is posted, so the status set
                        // before the request stays in place.
                        Timber.e(throwable);
                        isLoading.put(page, false);
                    }
                }));
    }

    private void reset() {
        // clear() cancels in-flight fetches without disposing the container, so new requests can
        // still be added and results from before a reload cannot arrive afterwards.
        disposable.clear();
        isLoading.clear();
        offers.clear();
    }

    private void loadMore(int position) {
        Timber.v("loadMore() called with: position = [" + position + "]");
        // For example, position 30 gives 30 / 24 + 1 = page 2.
        loadMoreOffers((position / PAGE_SIZE) + 1);
    }

    public void reload() {
        reset();
        loadMoreOffers(1);
    }

    /**
     * Called with bound positions; it loads the page containing the position only when the
     * position is in the first half of its page.
     */
    public void checkItsTimeToLoad(int position) {
        Timber.v("checkItsTimeToLoad() called with: position = [" + position + "]");
        // With a page size of 24, position 26 gives 26 % 24 = 2, which is below 12 and requests
        // page 2; position 40 gives 16 and does nothing.
        if ((position % PAGE_SIZE) < PAGE_SIZE / 2) {
            loadMore(position);
        }
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    /**
     * Used by the adapter when it has no offer at a position; it loads the page containing that
     * position.
     */
    public void requestOffer(int position) {
        loadMore(position);
    }

    @Override
    protected void onCleared() {
        // dispose() cancels pending fetches for good once the ViewModel is discarded.
        disposable.dispose();
        super.onCleared();
    }
}
