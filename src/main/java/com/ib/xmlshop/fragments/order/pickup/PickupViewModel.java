/*
 * Backs a pickup-point picker. loadLocations fetches the points for a delivery on an IO thread,
 * keeps the full list and publishes it. performSearch narrows the shown list with a
 * case-insensitive text match that runs off the main thread. The last query is remembered, so a
 * search typed before the download completes is applied once the list arrives. showLocation and
 * confirmLocation raise one-shot events, and confirming saves the chosen point with the delivery
 * id from the latest load. Download and save work sit in a separate container from search work, so
 * a new search cancels only earlier searches.
 */
package com.ib.xmlshop.fragments.order.pickup;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.ib.xmlshop.XmlShopApplication;
import com.ib.xmlshop.data.json.PickupPoint;
import com.ib.xmlshop.data.model.LoadingStatus;
import com.ib.xmlshop.data.model.SingleLiveEvent;
import com.ib.xmlshop.data.repositories.RemoteRepository;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class PickupViewModel extends ViewModel {
    /**
     * Full unfiltered list from the last successful load. Searches always filter this list, never
     * the currently shown one, so narrowing and then widening a query works.
     */
    private List<PickupPoint> pickupPoints = new ArrayList<>();
    /**
     * Last query given to searchCity, stored even when no points are loaded yet.
     */
    private String query;
    /**
     * Holds the download and the save from confirmLocation. performSearch never clears it, so a
     * search cannot cancel them.
     */
    private CompositeDisposable downloadDisposable = new CompositeDisposable();
    /**
     * Search work only. It is cleared on each performSearch, so a slower earlier filter cannot
     * overwrite a newer result.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    private RemoteRepository remoteRepository = XmlShopApplication.getApplication().getRemoteRepository();
    private SavedStateHandle savedState;
    /**
     * Set by loadLocations and stamped onto the point in confirmLocation. It is null if no load
     * was started.
     */
    private String deliveryId;

    private MutableLiveData<LoadingStatus> status = new MutableLiveData<>();
    private SingleLiveEvent<PickupPoint> finished = new SingleLiveEvent<>();
    private MutableLiveData<List<PickupPoint>> locationListMutableLiveData = new MutableLiveData<>();
    private SingleLiveEvent<PickupPoint> showLocationEvent = new SingleLiveEvent<>();

    public PickupViewModel(SavedStateHandle savedState) {
        if (savedState != null) {
            this.savedState = savedState;
        }
    }

    public LiveData<LoadingStatus> getStatus() {
        return status;
    }

    public LiveData<PickupPoint> getFinished() {
        return finished;
    }

    public LiveData<List<PickupPoint>> getLocationList() {
        return locationListMutableLiveData;
    }

    public LiveData<PickupPoint> getShowLocationEvent() {
        return showLocationEvent;
    }

    public void loadLocations(String deliveryId) {
        this.deliveryId = deliveryId;
        // postValue works from any calling thread. The result handler below runs on the main
        // thread and uses setValue.
        status.postValue(LoadingStatus.LOADING);
        downloadDisposable.add(remoteRepository
                .getPickupLocations(deliveryId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.success) {
                        pickupPoints = result.result;
                        locationListMutableLiveData.setValue(result.result);
                        // re-apply a search entered before the points were loaded
                        if (query != null && query.length() > 0) {
                            searchCity(query);
                        }
                        status.setValue(LoadingStatus.SHOW_CONTENT);
                    } else {
                        status.setValue(LoadingStatus.ERROR);
                    }
                }));
    }

    private void searchCity(String query) {
        this.query = query;
        // Nothing to filter yet. The query is already stored above, and loadLocations re-runs it
        // after the download.
        if (pickupPoints == null || pickupPoints.size() == 0) {
            return;
        }

        status.postValue(LoadingStatus.LOADING);
        disposable.add(Single.fromCallable(() -> {
            List<PickupPoint> result = new ArrayList<>();
            String lower = query.toLowerCase();
            for (PickupPoint p : pickupPoints) {
                // A point matches if its address, metro station or code contains the query,
                // ignoring case, and a null field simply doesn't match. For example, query "ab"
                // keeps a point whose Code is "XAB1" even when its address has no match.
                if (p.FullAddress != null && p.FullAddress.toLowerCase().contains(lower) ||
                        p.MetroStation != null && p.MetroStation.toLowerCase().contains(lower) ||
                        p.Code != null && p.Code.toLowerCase().contains(lower)) {
                    result.add(p);
                }
            }
            return result;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((result) -> {
                    status.setValue(LoadingStatus.SHOW_CONTENT);
                    locationListMutableLiveData.setValue(result);
                }));
    }

    public void performSearch(String query) {
        // Drops any filter still running before a new one starts.
        disposable.clear();
        searchCity(query);
    }

    @Override
    protected void onCleared() {
        // Disposing both containers stops pending callbacks from updating LiveData after the view
        // model is cleared.
        disposable.dispose();
        downloadDisposable.dispose();
        super.onCleared();
    }

    public void showLocation(PickupPoint pickupPoint) {
        showLocationEvent.setValue(pickupPoint);
    }

    public void confirmLocation(PickupPoint pickupPoint) {
        // The save runs on an IO thread. finished fires on the main thread only after save returns
        // without throwing, so observers receive a point that is already stored.
        downloadDisposable.add(Completable.fromAction(() -> {
            pickupPoint.setDeliveryId(deliveryId);
            pickupPoint.save();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    finished.setValue(pickupPoint);
                }));
    }
}
