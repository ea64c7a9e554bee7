/*
 * Loads the home-screen section list and publishes it, together with a loading status, as LiveData
 * for TitleFragment. Each load subscribes to one concatenated observable that reads the cached
 * copy and then the remote one on an IO thread, and delivers both results on the main thread. A
 * raw body string remembered from the last shown result keeps an unchanged response from replacing
 * the list. When the API is disabled, the list comes straight from SettingsProvider. Calls that
 * arrive while a load is running are dropped, and a LoginTracker can force a cache clear and
 * reload on resume.
 */
package com.ib.xmlshop.fragments.banners.fragments;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ib.xmlshop.XmlShopApplication;
import com.ib.xmlshop.data.json.TitleDisplayList;
import com.ib.xmlshop.data.model.FetchResult;
import com.ib.xmlshop.data.model.LoadingStatus;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.RemoteRepository;
import com.ib.xmlshop.fragments.banners.model.TitleDisplay;
import com.ib.xmlshop.fragments.user.LoginTracker;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

import timber.log.Timber;

public class TitleViewModel extends ViewModel {

    private RemoteRepository repository = XmlShopApplication.getApplication().getRemoteRepository();
    private CompositeDisposable disposable = new CompositeDisposable();


    private MutableLiveData<List<TitleDisplay>> display = new MutableLiveData<>();
    private Observable<FetchResult<TitleDisplayList>> fetchResultObservable;
    private MutableLiveData<LoadingStatus> status = new MutableLiveData<>();
    public PublishSubject<Boolean> showErrorSubject = PublishSubject.create();
    private Boolean loggedIn = null;

    public TitleViewModel() {
        Timber.v("NEW VIEWMODEL");
        // fromCallable defers both repository calls, so every subscription in loadBanners reads
        // the cache and queries the server again. concat makes the cached result arrive before the
        // remote one.
        fetchResultObservable = Observable.concat(
                Observable.fromCallable(() -> repository.getTitleDisplayCached()),
                Observable.fromCallable(() -> repository.getTitleDisplayRemote())
        );
        status.setValue(LoadingStatus.LOADING);
        // The load starts with the view model, before any observer exists. LiveData keeps the
        // latest status and list for TitleFragment to receive when it observes.
        loadBanners();
    }

    public LiveData<List<TitleDisplay>> getDisplay() {
        return display;
    }

    public LiveData<LoadingStatus> getStatus() {
        return status;
    }

    private boolean loading = false;

    public void loadBanners() {
        // Guards against overlapping loads. The flag is cleared on the API-disabled path, on the
        // remote result or on an error, never on the cached result.
        if (loading) return;
        loading = true;

        if (!SettingsProvider.getInstance().isApiEnabled()) {
            status.setValue(LoadingStatus.SHOW_CONTENT);
            display.setValue(SettingsProvider.getInstance().getTitleDisplay());
            loading = false;
            return;
        } else{
            status.setValue(LoadingStatus.LOADING);
        }

        disposable.add(fetchResultObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    Timber.v("RESULT " + result.toString());
                    if (result.remote) loading = false;


                    // Example: the cache holds body A, so status becomes SHOW_CONTENT and the list
                    // from A is set. When the remote then returns A again, the status stays
                    // SHOW_CONTENT but display is not set, so the children are not rebuilt. A
                    // remote body B would replace the list.
                    if (!result.remote && result.success) {
                        status.setValue(LoadingStatus.SHOW_CONTENT);
                        if (!TextUtils.equals(body, result.body)){
                            display.setValue(result.result);
                            body = result.body;
                        }
                    }

                    if (result.remote) {

                        if (result.success) {
                            status.setValue(LoadingStatus.SHOW_CONTENT);
                            if (!TextUtils.equals(body, result.body)){
                                display.setValue(result.result);
                                body = result.body;
                            }
                        } else {
                            // A failed remote fetch is fatal only when nothing has been shown yet.
                            // With a list on screen, the status stays SHOW_CONTENT and
                            // showErrorSubject emits true instead.
                            if (display.getValue() == null) {
                                status.setValue(LoadingStatus.ERROR);
                            } else {
                                Timber.v("ERROR SMALL");
                                status.setValue(LoadingStatus.SHOW_CONTENT);
                                showErrorSubject.onNext(true);
                            }
                        }

                    }
                }, e -> {
                    Timber.v("UNCATCHED ERROR");
                    Timber.e(e);
                    loading = false;
                    status.setValue(LoadingStatus.ERROR);
                }));

    }

    private String body = null;

    @Override
    protected void onCleared() {
        disposable.dispose();
        showErrorSubject.onComplete();
        super.onCleared();
    }

    public void clearCache() {
        // Overwrites the title-screen cache kept by PrefManager. The reload that follows still
        // goes through the cached read first.
        PrefManager.setTitleScreenCache("");
    }

    private LoginTracker loginTracker = new LoginTracker();

    public void checkLogin() {

        if (loginTracker.needsRefresh()) {
            clearCache();
            loadBanners();
        }

    }
}
