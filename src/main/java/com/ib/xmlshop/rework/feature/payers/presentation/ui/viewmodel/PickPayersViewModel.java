/*
 * Loads the payer types from RemoteRepository off the main thread and exposes the list, a loading
 * status, the chosen type and one-shot events as LiveData. performSearch starts a load, and
 * getPayersInitialList moves the status through LOADING to SHOW_CONTENT or ERROR. setPayerType
 * records a choice, saves it and signals finished. Pending work sits in one CompositeDisposable,
 * which is cleared before each new load and when the view model is cleared.
 */
package com.ib.xmlshop.rework.feature.payers.presentation.ui.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.ib.xmlshop.XmlShopApplication;
import com.ib.xmlshop.data.json.PayersList;
import com.ib.xmlshop.data.model.LoadingStatus;
import com.ib.xmlshop.data.model.SingleLiveEvent;
import com.ib.xmlshop.data.model.UserLocation;
import com.ib.xmlshop.data.model.UserTypeOfPayer;
import com.ib.xmlshop.data.repositories.RemoteRepository;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class PickPayersViewModel extends ViewModel {

    /**
     * Key under which getCountry reads a UserLocation from the saved state.
     */
    public static final String COUNTRY ="country";

    private RemoteRepository remoteRepository;
    private MutableLiveData<LoadingStatus> status;
    private CompositeDisposable disposable = new CompositeDisposable();
    private SavedStateHandle savedState;

    private SingleLiveEvent<Boolean> pickPayersEvent;
    private SingleLiveEvent<Boolean> finished;

    private MutableLiveData<PayersList> payerslistMutableLiveData;

    private MutableLiveData<UserTypeOfPayer> selectedTypeOfPayer;



    public PickPayersViewModel(SavedStateHandle savedStateHandle) {
        remoteRepository = XmlShopApplication.getApplication().getRemoteRepository();
        status = new MutableLiveData<>();
        pickPayersEvent = new SingleLiveEvent<>();
        finished = new SingleLiveEvent<>();
        payerslistMutableLiveData = new MutableLiveData<>();
        selectedTypeOfPayer = new MutableLiveData<>();
        if (savedStateHandle != null) {
            this.savedState = savedStateHandle;
        }
    }

    public SingleLiveEvent<Boolean> getPickPayersEvent() {
        return pickPayersEvent;
    }

    public LiveData<Boolean> getFinished() {
        return finished;
    }

    public LiveData<PayersList> getPayerslist() {
        return payerslistMutableLiveData;
    }

    public LiveData<UserTypeOfPayer> getSelectedTypeOfPayer() {return selectedTypeOfPayer;}

    public LiveData<LoadingStatus> getStatus() {
        return status;
    }


    public void pickTypeOfPayer() {
        pickPayersEvent.setValue(true);
    }

    public UserLocation getCountry() {
       return savedState.get(COUNTRY);
    }

    private void getPayersInitialList() {

        // postValue lets LOADING be set from any thread; the results below use setValue because
        // they arrive on the main thread.
        status.postValue(LoadingStatus.LOADING);
        disposable.add(
                Single.fromCallable(() -> {

                    // The repository call runs on the io scheduler inside fromCallable, and the
                    // result is handled on the main thread, where setValue is allowed.
                    return remoteRepository.getInitialPayers();
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(payersListFetchResult -> {

                            // On success the list is published before the status, so it is already
                            // in place when SHOW_CONTENT arrives. A failed fetch only sets ERROR
                            // and keeps any earlier list.
                            if (payersListFetchResult.success) {

                                payerslistMutableLiveData.setValue(payersListFetchResult.result);
                                status.setValue(LoadingStatus.SHOW_CONTENT);
                            } else {
                                status.setValue(LoadingStatus.ERROR);
                            }

                        })

        );
    }


    public void performSearch(String query) {

        // Clearing disposes any load still running, so an older result cannot overwrite the one
        // started next.
        disposable.clear();
        getPayersInitialList();


    }

    /**
     * By the time finished fires, the chosen type is already in selectedTypeOfPayer and saved, so
     * observers of finished can rely on both.
     */
    public void setPayerType(UserTypeOfPayer payerType) {

        this.selectedTypeOfPayer.setValue(payerType);
        UserTypeOfPayer.saveUserTypeofPayer(payerType);
        finished.setValue(true);
    }

    @Override
    protected void onCleared() {
        disposable.clear();
        super.onCleared();
    }
}
