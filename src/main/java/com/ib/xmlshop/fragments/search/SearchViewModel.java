/*
 * Runs product searches through RemoteRepository on an IO thread and publishes the results and a
 * loading flag as LiveData. Each new query cancels the previous request, and an empty query clears
 * the results without a request. A repeat of the last successful query is skipped while its
 * results are non-empty.
 */
package com.ib.xmlshop.fragments.search;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ib.xmlshop.XmlShopApplication;
import com.ib.xmlshop.data.json.SearchResult;
import com.ib.xmlshop.data.repositories.RemoteRepository;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SearchViewModel extends ViewModel {
    private RemoteRepository repository = XmlShopApplication.getApplication().getRemoteRepository();
    private CompositeDisposable disposable = new CompositeDisposable();
    private String previousQuery = "";
    private MutableLiveData<List<SearchResult>> searchResults = new MutableLiveData<>();
    private MutableLiveData<Boolean> errorVisible = new MutableLiveData<>();
    private MutableLiveData<Boolean> loadingVisible = new MutableLiveData<>(false);
    /**
     * True after an empty query, so the fragment can tell a cleared search from a search with no
     * matches.
     */
    public boolean queryEmpty = false;

    public LiveData<Boolean> getProgressBarVisible() {
        return loadingVisible;
    }

    public void querySearch(String query) {
        // Null or empty text cancels any request and publishes an empty list. Values are posted
        // because the fragment calls this from its background debounce thread.
        if (query == null || query.equals("")) {
            disposable.clear();
            loadingVisible.postValue(false);
            searchResults.postValue(new ArrayList<>());
            errorVisible.postValue(false);
            queryEmpty = true;
            return;
        }

        queryEmpty = false;
        errorVisible.postValue(true);
        // skip repeating a query that already has results
        if (previousQuery.equals(query) && searchResults.getValue() != null && searchResults.getValue().size() > 0) {
            disposable.clear();
            loadingVisible.postValue(false);
            return;
        }

        loadingVisible.postValue(true);
        // Clearing first means only the newest query's result reaches searchResults.
        disposable.clear();
        disposable.add(Observable.fromCallable(() -> repository.search(query))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                            if (result.success) {
                                // Only a success is remembered, so a failed query is requested
                                // again when retried.
                                previousQuery = query;
                            }

                            // Published whether or not the call succeeded. The fragment treats a
                            // null or empty list as not found, or as an error when offline.
                            searchResults.setValue(result.result);
                            loadingVisible.setValue(false);
                        },
                        e -> {
                            loadingVisible.setValue(false);
                        }));
    }

    public LiveData<List<SearchResult>> getSearchResults() {
        return searchResults;
    }

    @Override
    protected void onCleared() {
        disposable.dispose();
        super.onCleared();
    }
}
