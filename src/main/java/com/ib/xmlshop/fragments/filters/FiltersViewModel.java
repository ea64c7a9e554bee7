/*
 * Drives a category filter screen. The first init loads the category's filter description on an IO
 * thread, applies the saved filter JSON to it and publishes prices, properties, the sale flag and
 * sales notes through LiveData. The setters change the ApiFilterManager directly and do not
 * republish. The screen then calls queryFilteredAmount, which feeds a debounced stream that
 * serializes the current selection and asks the repository how many items match. Most methods
 * dereference filter, so they need a successful load first; only queryFilteredAmount checks for
 * null. onCleared disposes both the load and the count subscriptions.
 */
package com.ib.xmlshop.fragments.filters;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ib.xmlshop.XmlShopApplication;
import com.ib.xmlshop.data.repositories.RemoteRepository;
import com.ib.xmlshop.fragments.filters.model.ApiFilterManager;
import com.ib.xmlshop.fragments.filters.model.PriceInfo;
import com.ib.xmlshop.fragments.filters.model.SalesNotesInfo;
import com.ib.xmlshop.fragments.filters.model.json.FilterValue;
import com.ib.xmlshop.fragments.filters.model.json.FiltersApiJSON;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class FiltersViewModel extends ViewModel {

    private RemoteRepository repository;

    private CompositeDisposable disposable = new CompositeDisposable();
    private String json;
    private ApiFilterManager filter;
    private long categoryId = 0;
    //need to avoid multiple data download events, using a flag in init method
    private boolean init = false;
    /**
     * Carries ticks from queryFilteredAmount to the count stream; the emitted number is ignored,
     * only the event matters.
     */
    private PublishSubject<Integer> subject = PublishSubject.create();
    private MutableLiveData<List<FiltersApiJSON.FilterProperty>> properties = new MutableLiveData<>();
    private MutableLiveData<PriceInfo> priceInfo = new MutableLiveData<>();
    private MutableLiveData<SalesNotesInfo> salesNotesInfo = new MutableLiveData<>();
    private MutableLiveData<Boolean> saleOnly = new MutableLiveData<>(false);
    private MutableLiveData<Boolean> contentVisible = new MutableLiveData<>(false);
    private MutableLiveData<Boolean> errorVisible = new MutableLiveData<>(false);
    /**
     * Starts true so the screen shows loading before init has run.
     */
    private MutableLiveData<Boolean> loadingVisible = new MutableLiveData<>(true);
    private MutableLiveData<Integer> filteredAmount = new MutableLiveData<>(0);

    public LiveData<List<FiltersApiJSON.FilterProperty>> getProperties() {
        return properties;
    }

    public LiveData<PriceInfo> getPriceInfo() {
        return priceInfo;
    }

    public LiveData<SalesNotesInfo> getSalesNotesInfo() {
        return salesNotesInfo;
    }

    public LiveData<Boolean> isSaleOnly() {
        return saleOnly;
    }

    public LiveData<Boolean> isContentVisible() {
        return contentVisible;
    }

    public LiveData<Boolean> isErrorVisible() {
        return errorVisible;
    }

    public LiveData<Boolean> isLoadingVisible() {
        return loadingVisible;
    }

    public LiveData<Integer> getFilteredAmount() {
        return filteredAmount;
    }

    public FiltersViewModel() {
        super();
        repository = XmlShopApplication.getApplication().getRemoteRepository();
    }

    public void init(final long categoryId, String jsonFilter) {
        // Besides the download, the guard keeps a second count subscription from being added when
        // init is called again.
        if (!init) {
            init = true;
            json = jsonFilter;
            this.categoryId = categoryId;
            loadFilter();

            // Calls that arrive within 300 ms of each other collapse into one request, sent 300 ms
            // after the last call. map reads getJSON at emission time, which also rewrites the
            // manager's stored property selections. concatMap runs the requests one at a time in
            // order. Each failed fetch is logged and replaced by an empty stream, so the outer
            // subscription survives and later ticks still work.
            disposable.add(subject
                    .debounce(300, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .map(integer -> filter.getJSON())
                    .concatMap(filterJson -> Observable
                            .fromCallable(() -> repository.fetchFilteredCount(categoryId, filterJson))
                            .subscribeOn(Schedulers.io())
                            .doOnError(Timber::e)
                            .onErrorResumeNext(Observable.empty()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(value -> filteredAmount.setValue(value),
                            Timber::e)
            );

        }
    }

    /**
     * Also used by refresh. The result arrives on the main thread, so setValue is legal. On
     * success the new manager gets the JSON given to init before update and showContent run; both
     * a failed result and an exception end in the error state.
     */
    private void loadFilter() {
        showLoading();
        disposable.add(Observable.fromCallable(() -> repository.getFilters(categoryId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(filterFetchResult -> {
                    if (filterFetchResult.success) {
                        filter = filterFetchResult.result;
                        filter.applySelectedValues(json);
                        update();
                        showContent();
                    } else {
                        showError();
                    }
                }, throwable -> {
                    Timber.e(throwable);
                    showError();
                }));
    }

    /**
     * The three show methods set all three flags each time, so exactly one of loading, error or
     * content is true afterwards.
     */
    private void showLoading() {
        loadingVisible.setValue(true);
        errorVisible.setValue(false);
        contentVisible.setValue(false);
    }

    private void showError() {
        loadingVisible.setValue(false);
        errorVisible.setValue(true);
        contentVisible.setValue(false);
    }

    private void showContent() {
        loadingVisible.setValue(false);
        errorVisible.setValue(false);
        contentVisible.setValue(true);
    }

    /**
     * Pushes a snapshot of the manager's state. Only load and reset call it, so the setters below
     * do not change these LiveData values.
     */
    private void update() {
        priceInfo.setValue(filter.getPriceInfo());
        properties.setValue(filter.getVariants());
        saleOnly.setValue(filter.isDiscountOnly());
        salesNotesInfo.setValue(filter.getSalesNotesInfo());
    }

    /**
     * Values of zero or less are ignored, so clearing the field keeps the previous selected bound.
     * For example, min 0 leaves an earlier 150 in place.
     */
    public void setSelectedMinPrice(Double min) {
        if (min > 0) {
            filter.setSelectedMinPrice(min);
        }
    }

    public void setSelectedMaxPrice(Double max) {
        if (max > 0) {
            filter.setSelectedMaxPrice(max);
        }
    }

    /**
     * Clears every selection, republishes the cleared state and requests a new count.
     */
    public void reset() {
        filter.reset();
        update();
        queryFilteredAmount();
    }

    /**
     * Replaces the selection in place. It reaches getJSON only if filterProperty is one of the
     * objects held by the manager, because saveProperties reads those objects.
     */
    public void saveSelectedParameter(FiltersApiJSON.FilterProperty filterProperty,
                                          LinkedHashSet<FilterValue> values) {
        filterProperty.selectedValues.clear();
        filterProperty.selectedValues.addAll(values);
    }


    public void setSaleFiltered(boolean value) {
        filter.setShowDiscountOnly(value);
    }


    public double getMinPrice() {
        return filter.getMinPrice();
    }


    public double getMaxPrice() {
        return filter.getMaxPrice();
    }


    /**
     * Adds to the manager's own chosen set; adding a duplicate note has no effect.
     */
    public void selectSalesNote(String note) {
        filter.getChosenSalesNotes().add(note);
    }


    public void deselectSalesNote(String note) {
        filter.getChosenSalesNotes().remove(note);
    }

    public void queryFilteredAmount() {
        // Calls made before the first successful load are dropped, not queued.
        if (filter == null) {
            return;
        }
        subject.onNext(0);
    }

    public String getJSON() {
        return filter.getJSON();
    }

    public int getFilterNumber() {
        return filter.getFilterNumber();
    }

    @Override
    protected void onCleared() {
        // Disposing stops pending callbacks from setting LiveData after the ViewModel is cleared.
        disposable.dispose();
        super.onCleared();
    }

    public void refresh() {
        loadFilter();
    }
}
