/*
 * Loads categories for observers through LiveData, emitting cached data first and then the remote
 * result, and tracks a LoadingStatus alongside. loadCategories subscribes to one shared observable
 * on the io scheduler and handles each result on the main thread. showErrorSubject tells the
 * screen about a remote failure when cached data is still shown, and onCleared disposes every
 * subscription.
 */
package com.ib.xmlshop.fragments.categories;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ib.xmlshop.XmlShopApplication;
import com.ib.xmlshop.data.model.Category;
import com.ib.xmlshop.data.model.FetchResult;
import com.ib.xmlshop.data.model.LoadingStatus;
import com.ib.xmlshop.data.repositories.RemoteRepository;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.concurrent.Callable;

import timber.log.Timber;

public class CategoriesViewModel extends ViewModel {

    private RemoteRepository repository;
    private CompositeDisposable disposable;
    private MutableLiveData<List<Category>> categories;
    /**
     * Emits true when a remote load fails while a non-empty list is already shown, and only
     * subscribers present at that moment receive it.
     */
    public PublishSubject<Boolean> showErrorSubject;
    /**
     * concat waits for the cache call to finish before calling remote, and distinctUntilChanged
     * drops a remote result equal, by FetchResult's equals, to the cache result. If either
     * callable returns null, RxJava raises an error and the error consumer runs.
     */
    private Observable<FetchResult<List<Category>>> fetchResultObservable;
    private MutableLiveData<LoadingStatus> status;

    private boolean loading;

    public CategoriesViewModel() {
        repository = XmlShopApplication.getApplication().getRemoteRepository();
        disposable = new CompositeDisposable();
        categories = new MutableLiveData<>();
        status = new MutableLiveData<>();

        showErrorSubject = PublishSubject.create();

        // cached categories first, then the remote ones
        fetchResultObservable = Observable.concat(
                Observable.fromCallable(new Callable<FetchResult<List<Category>>>() {
                    @Override
                    public FetchResult<List<Category>> call() throws Exception {
                        return repository.getCategoriesCache();
                    }
                }),
                Observable.fromCallable(new Callable<FetchResult<List<Category>>>() {
                    @Override
                    public FetchResult<List<Category>> call() throws Exception {
                        return repository.getCategoriesRemote();
                    }
                }))
                .distinctUntilChanged();
    }

    /**
     * Loads only when no list has been published yet, so a returning screen reuses the existing
     * data.
     */
    public void setCategories() {
        if (categories.getValue() == null) {
            loadCategories();
        }
    }

    public LiveData<List<Category>> getCategories() {
        return categories;
    }

    public LiveData<LoadingStatus> getStatus() {
        return status;
    }

    public void loadCategories() {
        // Set before the guard, so a repeated call still reports LOADING even when no new
        // subscription starts.
        status.setValue(LoadingStatus.LOADING);

        if (loading) {
            return;
        }
        loading = true;

        disposable.add(
                fetchResultObservable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<FetchResult<List<Category>>>() {
                            @Override
                            public void accept(FetchResult<List<Category>> result) {
                                // Cleared on the first result, normally the cache one, so the
                                // guard only blocks new loads until that result arrives.
                                loading = false;

                                Timber.v(result.toString());

                                // A failed cache result changes nothing, leaving status at LOADING
                                // until the remote result comes.
                                if (!result.remote) {
                                    // local
                                    if (result.success) {
                                        status.setValue(LoadingStatus.SHOW_CONTENT);
                                        // provide local data to everybody
                                        categories.setValue(result.result);
                                    }

                                    return;
                                }

                                if (result.success) {
                                    if (result.remote) {
                                        status.setValue(LoadingStatus.SHOW_CONTENT);

                                        categories.setValue(result.result);

                                        return;
                                    }
                                } else {
                                    // A remote failure keeps a non-empty list on screen and
                                    // signals the error separately, and with no data the status
                                    // becomes ERROR.
                                    if (categories.getValue() != null && categories.getValue().size() != 0) {
                                        Timber.v("ERROR SMALL");
                                        // response error
                                        // if we have cached data show it & notify activity about error
                                        status.setValue(LoadingStatus.SHOW_CONTENT);

                                        showErrorSubject.onNext(true);

                                        return;
                                    } else {
                                        status.setValue(LoadingStatus.ERROR);
                                    }
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) throws Exception {
                                // Errors thrown in the stream, not failed FetchResults, end here
                                // and always set ERROR.
                                Timber.v("UNCATCHED ERROR");
                                // unexpected error
                                Timber.e(e);
                                loading = false;
                                status.setValue(LoadingStatus.ERROR);
                            }
                        })
        );
    }

    @Override
    protected void onCleared() {
        // Stops the running fetches so no LiveData update arrives after the ViewModel is cleared.
        disposable.dispose();
        super.onCleared();
    }
}
