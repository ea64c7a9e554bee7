/*
 * Loads the offers for one category or one vendor on a background thread and publishes them, with
 * a screen title and the category's info, through LiveData for the list screen. init reads the
 * arguments once, picks the first configured sort order and starts the first load, and setOrderBy
 * starts each later load. Each load builds a ParamFilter, queries OfferRepository in the current
 * orderBy and keeps only the offers that the filter passes. A generation counter lets only the
 * newest load reach offersLiveData, and the public offers field holds the latest filtered list for
 * callers that read it directly.
 */
package com.ib.xmlshop.fragments.offers.local;

import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ib.xmlshop.data.json.SortType;
import com.ib.xmlshop.data.model.Category;
import com.ib.xmlshop.data.model.CategoryInfo;
import com.ib.xmlshop.data.model.Offer;
import com.ib.xmlshop.data.model.User;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.CategoriesRepository;
import com.ib.xmlshop.data.repositories.OfferRepository;
import com.ib.xmlshop.data.repositories.UsersRepository;
import com.ib.xmlshop.utils.ParamFilter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import timber.log.Timber;

public class OfferViewModel extends ViewModel {

    private String type;
    private Long categoryId;
    private Long parentId;
    private long filterId;
    public String orderBy = "id";
    public List<Offer> offers = new ArrayList<>();

    private CompositeDisposable disposable = new CompositeDisposable();

    /**
     * Incremented on every loadOffers call. A finished load publishes only if the value it
     * captured still equals this one, so a slower load for an older sort order that completes late
     * is dropped.
     */
    private int loadGeneration = 0;

    private ParamFilter filters;

    public List<SortType> sortTypes = SettingsProvider.getInstance().getOffersSortType();

    private List<Offer> filteredOffers;

    private CategoryInfo info = new CategoryInfo();

    /**
     * Set after the first init. A recreated fragment gets the same ViewModel back and calls init
     * again, and this flag stops that second call from reloading.
     */
    private boolean init = false;
    private String vendor = null;
    private boolean legalEntity = false;

    private MutableLiveData<List<Offer>> offersLiveData = new MutableLiveData<>();
    private MutableLiveData<String> titleLiveData = new MutableLiveData<>();
    private MutableLiveData<CategoryInfo> categoryInfo = new MutableLiveData<>();


    public LiveData<List<Offer>> getOffers() {
        return offersLiveData;
    }

    public LiveData<String> getTitle() {
        return titleLiveData;
    }

    public LiveData<CategoryInfo> getInfo() {
        return categoryInfo;
    }

    public void init(Bundle bundle) {
        if (init) {
            return;
        }
        User user = UsersRepository.getUserfromDatabase();

        if (user != null && user.isLegalEntity()) {
            legalEntity = true;
        }

        extractArguments(bundle);

        Timber.v("VENDOR " + vendor + " FILTER ID " + filterId);

        // When categoryId is -25000, the info comes from the parent category instead, which
        // matches the getAllOffersByCategory(parentId) query that loadOffers runs for that id.
        Category category = CategoriesRepository.getCategoryById(categoryId);

        if (categoryId == -25000) {
            category = CategoriesRepository.getCategoryById(parentId);
        }

        if (category != null) {
            info = new CategoryInfo(category.getInfo());
        }

        // The first sort type is the default. Its clause goes through queryOrder so that orderBy
        // is stored in the same rewritten form that setOrderBy produces.
        if (sortTypes != null
                && sortTypes.size() > 0
                && sortTypes.get(0).orderBy != null) {
            orderBy = queryOrder(sortTypes.get(0).orderBy);
        }

        loadOffers();
        init = true;

        // setValue needs the main thread, which holds here because the fragment calls init from
        // onCreate.
        categoryInfo.setValue(info);
    }

    private void extractArguments(Bundle args) {
        if (args == null)
            return;

        this.type = args.getString("type");
        // getLong gives 0 for a missing key. A category of 0 makes loadOffers skip the query,
        // while filterId falls back to -1, meaning no saved filter.
        this.categoryId = args.getLong("category");
        this.parentId = args.getLong("parent");
        this.filterId = args.getLong("filterId", -1);
        this.vendor = args.getString("vendor");
    }

    private void setToolbarTitle(String title) {
        // postValue is used because loadOffers calls this from the io thread.
        titleLiveData.postValue(title);
    }

    private void loadOffers() {
        // load offers
        final int generation = ++loadGeneration;
        disposable.add(Observable.fromCallable(new Callable<List<Offer>>() {
            @Override
            public List<Offer> call() throws Exception {
              // Loads run on io threads and can overlap when the sort changes quickly. The lock
              // keeps their writes to filters and offers from interleaving.
              synchronized (OfferViewModel.this) {
                if ("category".equals(type)) {

                    // A saved filter id takes precedence over a filter built from the category and
                    // parent.
                    if (filterId != -1) {
                        filters = ParamFilter.newInstanceByFilterId(filterId);
                    } else {
                        filters = ParamFilter.newInstanceByCategory(
                                categoryId, parentId);
                    }

                    Category category = CategoriesRepository
                            .getCategoryById(categoryId);

                    if (category != null) {
                        setToolbarTitle(category.getName());
                    }

                    // With categoryId 0 no query runs, and offers keeps whatever list it held
                    // before, initially empty.
                    if (categoryId != 0) {
                        if (categoryId == -25000L) {
                            offers = OfferRepository
                                    .getAllOffersByCategory(parentId, orderBy);
                        } else {
                            offers = OfferRepository
                                    .getOffersByCategory(categoryId, orderBy);
                        }

                        filteredOffers = filters.filter(offers);
                        offers = filteredOffers;
                    }

                } else if ("vendor".equals(type)) {
                    Timber.v("VENDOR =" + vendor);


                    // Same precedence as for categories: a saved filter id wins over one built
                    // from the vendor name.
                    if (filterId != -1) {
                        filters = ParamFilter.newInstanceByFilterId(filterId);
                    } else {
                        filters = ParamFilter.newInstanceByVendor(vendor);
                    }

                    setToolbarTitle(vendor);

                    // A null or empty vendor skips the query, so offers keeps its previous list.
                    if (vendor != null && vendor.length() > 0) {
                        offers = OfferRepository
                                .getOffersByVendor(vendor, orderBy);
                        filteredOffers = filters.filter(offers);
                        offers = filteredOffers;
                    }
                }
                return offers;
              }
            }
        }).subscribeOn(Schedulers.io())
         .observeOn(AndroidSchedulers.mainThread())
         .subscribe(new Consumer<List<Offer>>() {
             @Override
             public void accept(List<Offer> offers) throws Exception {
                 // Only the latest load's result reaches the observers, and older ones are
                 // discarded here on the main thread.
                 if (generation == loadGeneration) {
                     offersLiveData.setValue(offers);
                 }
             }
         }, new Consumer<Throwable>() {
             @Override
             public void accept(Throwable throwable) throws Exception {
                Timber.e(throwable);
             }
         }));
    }

    /**
     * Persists the filter built by the latest load and returns its data id, which the fragment
     * passes to the filter screen.
     */
    public long saveFilter() {
        filters.save();
        return filters.getDataId();
    }

    /**
     * For legal entities every "price" in the clause is replaced, e.g. "price DESC" becomes
     * "price1 DESC".
     */
    public String queryOrder(String orderBy) {
        return legalEntity ? orderBy.replace("price", "price1") : orderBy;
    }

    /**
     * The form that queryOrder gives is what stays in orderBy.
     */
    public void setOrderBy(String orderBy) {
        // Storing the rewritten clause lets the fragment match it against queryOrder of each sort
        // type when it restores a selection.
        this.orderBy = queryOrder(orderBy);
        // Bumps the generation, so any load still running for the previous order no longer
        // publishes.
        loadOffers();
    }

    @Override
    protected void onCleared() {
        // Disposing drops pending loads so their results are not delivered after the ViewModel is
        // gone.
        disposable.dispose();
        super.onCleared();
    }
}
