/*
 * Holds the state and background loading for picking a user location. Each repository call runs
 * inside Single.fromCallable on the io scheduler and delivers its result on the main thread into
 * LiveData. That LiveData covers a loading status, the country and city lists, and a suggested
 * city. SingleLiveEvents tell the activity which list screen to show and when a location has been
 * saved. The chosen country lives in the SavedStateHandle, which scopes city queries and survives
 * process recreation. All subscriptions share one CompositeDisposable.
 */
package com.ib.xmlshop.fragments.geo;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.ib.xmlshop.XmlShopApplication;
import com.ib.xmlshop.data.json.LocationList;
import com.ib.xmlshop.data.model.FetchResult;
import com.ib.xmlshop.data.model.LoadingStatus;
import com.ib.xmlshop.data.model.SingleLiveEvent;
import com.ib.xmlshop.data.model.UserLocation;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.RemoteRepository;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

import timber.log.Timber;

public class PickLocationViewModel extends ViewModel {

    private RemoteRepository remoteRepository;
    private MutableLiveData<LoadingStatus> status;
    private SingleLiveEvent<Boolean> finished;
    private MutableLiveData<LocationList> locationListMutableLiveData;
    private MutableLiveData<LocationList> countryListLiveData;
    /**
     * performSearch clears this, which cancels every pending request, including checkCity and
     * getCountryList. onCleared disposes it for good.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    private SavedStateHandle savedState;
    private MutableLiveData<UserLocation> cityLiveData;

    /**
     * Key under which the chosen country is stored in savedState.
     */
    public static final String COUNTRY = "country";
    private SingleLiveEvent<PickLocationStatus> pickLocationEvent;


    public PickLocationViewModel(SavedStateHandle state) {
        remoteRepository = XmlShopApplication.getApplication().getRemoteRepository();
        status = new MutableLiveData<>();
        finished = new SingleLiveEvent<>();
        pickLocationEvent = new SingleLiveEvent<>();
        locationListMutableLiveData = new MutableLiveData<>();
        countryListLiveData = new MutableLiveData<>();
        cityLiveData = new MutableLiveData<>();
        if (state != null) {
            savedState = state;
        }

    }

    /**
     * Uses setValue, so callers must be on the main thread.
     */
    public void setStatus(LoadingStatus s) {
        status.setValue(s);
    }

    public LiveData<LoadingStatus> getStatus() {
        return status;
    }

    public LiveData<Boolean> getFinished() {
        return finished;
    }

    public LiveData<LocationList> getLocationList() {
        return locationListMutableLiveData;
    }

    public LiveData<LocationList> getCountryListLiveData() {
        return countryListLiveData;
    }

    public LiveData<UserLocation> getCity() {
        return cityLiveData;
    }

    public SingleLiveEvent<PickLocationStatus> getPickLocationEvent() {
        return pickLocationEvent;
    }

    /**
     * Uses the saved location if there is one; otherwise asks the repository to resolve one from
     * the device IP. An unsuccessful result or an exception both set null, so observers can fall
     * back to manual picking.
     */
    public void checkCity() {
        disposable.add(
                Single
                        .fromCallable(new Callable<FetchResult<UserLocation>>() {
                            @Override
                            public FetchResult<UserLocation> call() throws Exception {
                                FetchResult<UserLocation> result;
                                UserLocation savedGeo = UserLocation.getSavedGeo();
                                if (savedGeo == null) {
                                    result = remoteRepository.getAddressByIp();
                                } else {
                                    // The saved location is wrapped as a successful result so both
                                    // branches feed the same subscriber.
                                    result = new FetchResult<>();
                                    result.result = savedGeo;
                                    result.success = true;
                                }
                                return result;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                                    if (result.success) {
                                        cityLiveData.setValue(result.result);
                                    } else {
                                        cityLiveData.setValue(null);
                                    }
                                },
                                e -> {
                                    cityLiveData.setValue(null);
                                }))

        ;
    }

    /**
     * Null until setCountry has stored a country.
     */
    public UserLocation getCountry() {
        return savedState.get(COUNTRY);
    }


    public void getCountryList() {
        Timber.v("GET COUNTRY LIST");
        // postValue lets this start from any thread. The result callbacks then use setValue
        // because they run on the main thread.
        status.postValue(LoadingStatus.LOADING);
        disposable.add(Single.fromCallable(() -> remoteRepository.getCountries())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.success) {
                        countryListLiveData.setValue(result.result);
                        status.setValue(LoadingStatus.SHOW_CONTENT);
                    } else {
                        status.setValue(LoadingStatus.ERROR);
                    }
                })
        );
    }


    private void getCitiesInitialList() {

        status.postValue(LoadingStatus.LOADING);
        // With no country chosen, for example when the flow went straight to cities, the
        // repository receives a null country id.
        disposable.add(
                Single.fromCallable(() -> remoteRepository.getInitialLocations(getCountry() == null ? null : getCountry().getCountry_id()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                            if (result.success) {
                                locationListMutableLiveData.setValue(result.result);
                                status.setValue(LoadingStatus.SHOW_CONTENT);
                            } else {
                                status.setValue(LoadingStatus.ERROR);
                            }
                        })
        );
    }

    private void searchCity(String query) {
        status.postValue(LoadingStatus.LOADING);
        // Same country scoping as the initial list, so results stay within the chosen country when
        // one is set.
        disposable.add(Single.fromCallable(() -> remoteRepository.getSearchedLocations(query, getCountry() == null ? null : getCountry().getCountry_id()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.success) {
                        locationListMutableLiveData.setValue(result.result);
                        status.setValue(LoadingStatus.SHOW_CONTENT);
                    } else {
                        status.setValue(LoadingStatus.ERROR);
                    }
                })
        );
    }

    /**
     * Clearing first drops earlier requests, so a slower old response cannot overwrite newer
     * results. Null, empty or short queries load the initial list: "Mo" loads it, "Mos" searches.
     */
    public void performSearch(String query) {
        disposable.clear();
        if (query != null && !"".equals(query) && query.length() >= 3) {
            searchCity(query);
        } else {
            getCitiesInitialList();
        }
    }

    /**
     * With no suggestion, or one lacking a city id, the user is sent to manual picking. Otherwise
     * the suggestion is saved and finished fires, which the activity turns into opening
     * MainActivity.
     */
    public void confirmSuggestedCity() {
        if (cityLiveData.getValue() == null || cityLiveData.getValue().getCity_id() == null) {
            pickLocation();
        } else {
            UserLocation.saveUserLocation(cityLiveData.getValue());
            finished.setValue(true);
        }
    }

    /**
     * Saves the picked location and fires finished, just as an accepted suggestion does.
     */
    public void setUserLocation(UserLocation selected) {
        UserLocation.saveUserLocation(selected);
        finished.setValue(true);
    }

    @Override
    protected void onCleared() {
        // Unlike clear, dispose also disposes anything added later, so no request can outlive the
        // view model.
        disposable.dispose();
        super.onCleared();
    }

    /**
     * A non-empty getCountries setting means a country is picked first. Otherwise the city list
     * opens directly, with no country scoping unless one was set earlier.
     */
    public void pickLocation() {
        if (!TextUtils.isEmpty(SettingsProvider.getInstance().getApi().getCountries)) {
            pickLocationEvent.setValue(PickLocationStatus.PICK_COUNTRY);
        } else {
            pickLocationEvent.setValue(PickLocationStatus.PICK_CITY);
        }
    }

    /**
     * The country is stored before the event fires, so the city list's queries can read it back
     * through getCountry.
     */
    public void setCountry(UserLocation country) {
        savedState.set(COUNTRY, country);
        pickLocationEvent.setValue(PickLocationStatus.PICK_CITY);
    }
}
