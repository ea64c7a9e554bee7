/*
 * Shared view model that activities and fragments use to exchange UI state through LiveData:
 * lease-check results, the geo selection screen state, one-shot login and popup events, cart
 * events and the cart badge state. Background work (the lease check, reading the saved location,
 * reading the cart indicator) runs on the io scheduler and is delivered on the main thread. Every
 * subscription is held in one CompositeDisposable that onCleared disposes. The constructor
 * registers this instance as the selection listener of its own CartActionProvider, so cart actions
 * made through getCartActionProvider or addToCart come back here as CartEvent emissions.
 */
package com.ib.xmlshop.activities;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.ib.xmlshop.XmlShopApplication;
import com.ib.xmlshop.data.json.EventBanner;
import com.ib.xmlshop.data.model.CartEvent;
import com.ib.xmlshop.data.model.FetchResult;
import com.ib.xmlshop.data.model.Offer;
import com.ib.xmlshop.data.model.OfferOption;
import com.ib.xmlshop.data.model.SingleLiveEvent;
import com.ib.xmlshop.data.model.UserLocation;
import com.ib.xmlshop.data.providers.CartActionProvider;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.RemoteRepository;
import com.ib.xmlshop.fragments.geo.state.GeoScreenState;
import com.ib.xmlshop.fragments.geo.state.LocationState;
import com.ib.xmlshop.fragments.offers.SelectionListener;
import com.ib.xmlshop.rework.core.di.DI;
import com.ib.xmlshop.rework.feature.cart.domain.model.CartState;
import com.ib.xmlshop.rework.feature.cartinformer.domain.interactor.CartInformerInteractor;
import com.ib.xmlshop.rework.feature.cartinformer.domain.model.CartInformerState;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class MainViewModel extends ViewModel implements SelectionListener<OfferOption> {

  /**
   * Scoped to the activity, so every caller passing the same activity gets the same instance; the
   * Fragment overload gives an instance scoped to that fragment instead.
   */
  public static MainViewModel getViewModel(FragmentActivity activity) {
    return ViewModelProviders.of(activity).get(MainViewModel.class);
  }

  public static MainViewModel getViewModel(Fragment fragment) {
    return ViewModelProviders.of(fragment).get(MainViewModel.class);
  }

  private final MutableLiveData<Boolean> checkResult = new MutableLiveData<>();
  private final MutableLiveData<GeoScreenState> geoScreenState = new MutableLiveData<>();

  /**
   * Holds every Rx subscription made by this view model; disposed in onCleared so pending
   * callbacks stop writing to LiveData once the owner is gone.
   */
  private CompositeDisposable disposable = new CompositeDisposable();

  private CartActionProvider cartActionProvider = CartActionProvider.newInstance();

  /*Cart indicator interactor*/
  private CartInformerInteractor cartInteractor =
      DI.getInteractorDependencies().getCartInformerInteractor();

  /**
   * Keeps performCheck from starting overlapping lease checks; it is set before subscribing and
   * cleared only in the success callback on the main thread.
   */
  private boolean running = false;

  private RemoteRepository remoteRepository = XmlShopApplication.getApplication().getRemoteRepository();

  /**
   * Tags for which a login suggestion was already emitted during this view model's life, so each
   * tag triggers at most one loginEvent.
   */
  private HashMap<String, Boolean> suggestedLogin = new HashMap<>();

  private SingleLiveEvent<Boolean> loginEvent = new SingleLiveEvent<>();
  private SingleLiveEvent<EventBanner> popup = new SingleLiveEvent<>();

  private MutableLiveData<CartInformerState> cartIndicator = new MutableLiveData<>();
  public MainViewModel() {
    // Registering here routes CartActionProvider outcomes to the SelectionListener methods below.
    this.cartActionProvider.setListener(this);
  }

  private MutableLiveData<CartEvent> cartEventLiveEvent = new MutableLiveData<>();

  public LiveData<Boolean> getResult() {
    return checkResult;
  }

  public LiveData<GeoScreenState> getScreenState() {
    return geoScreenState;
  }

  public LiveData<Boolean> getLoginSuggestionEvent() {
    return loginEvent;
  }
  public LiveData<EventBanner> getPopupEvent() {
    return popup;
  }

  public LiveData<CartInformerState> getCartIndicatorState() {
    return cartIndicator;
  }
  /**
   * Runs remoteRepository.performLeaseCheck on the io thread and posts its Boolean to checkResult
   * on the main thread; calls made while a check is in flight return immediately.
   */
  public void performCheck() {
    // check if already running
    if (running) {
      return;
    }
    running = true;
    // Disposable to handle or Rx lifecycle. This disposes the call before leaving the activity
    disposable.add(Single.fromCallable(() -> remoteRepository.performLeaseCheck())
        // create a task from the background thread.
        .subscribeOn(Schedulers.io())
        // handle result on on the main android UI thread
        .observeOn(AndroidSchedulers.mainThread())
        // handle results
        .subscribe(result -> {
          checkResult.setValue(result);
          running = false;
        })
    );
  }
  /**
   * Returns true only when a suggestion was already made for this tag. Otherwise it returns false
   * and emits loginEvent, recording the tag. The exception is when city selection is enabled and
   * no location is saved yet: then nothing is emitted or recorded, so a later call can still
   * suggest. Example: the first call with "cart" and a saved city emits true and returns false; a
   * second call with "cart" returns true.
   */
  public boolean suggestLogin(String tag) {
    if (suggestedLogin.get(tag) != null) {
      return true;
    }
    if (SettingsProvider.getInstance().isCitySelectionEnabled()) {
      if (UserLocation.getSavedGeo() == null) {
        return false;
      }
    }
    loginEvent.setValue(true);
    suggestedLogin.put(tag, true);
    return false;
  }

  /**
   * Reads the saved location on the io thread, wrapped in a FetchResult. With nothing saved the
   * screen goes to IN_SELECTION; otherwise the "enter_app" popups are checked and the state
   * becomes SELECTED.
   */
  public void checkCity() {
    disposable.add(Single.fromCallable(() -> {
      UserLocation location = UserLocation.getSavedGeo();
      FetchResult<UserLocation> response = new FetchResult<>();
      response.result = location;
      response.success = true;
      return response;
    })
        // create a task from the background thread.
        .subscribeOn(Schedulers.io())
        // handle result on on the main android UI thread
        .observeOn(AndroidSchedulers.mainThread())
        // handle results
        .subscribe(result -> {
          GeoScreenState state = new GeoScreenState();
          if (result.result == null) {
            Timber.v("IN SELECTION");
            state.setState(LocationState.IN_SELECTION);
          } else {
            getPopup("enter_app");
            state.setState(LocationState.SELECTED);
          }
          geoScreenState.setValue(state);
        })
    );
  }

  public void confirmCity() {
    // Saves the address held in the current screen state, so geoScreenState must already hold a
    // value, such as the one set by changeLocation.
    UserLocation.saveUserLocation(geoScreenState.getValue().getAddress());
    GeoScreenState state = new GeoScreenState();
    state.setState(LocationState.SELECTED);
    geoScreenState.setValue(state);
  }
  /**
   * Emits each banner configured for this event whose image is not yet marked shown in
   * PrefManager. With several matches, popup is set once per banner, in list order. A null banner
   * list means no popup.
   */
  public void getPopup(String event) {
    List<EventBanner> banners = SettingsProvider.getInstance().getPopupEvents();
    if (banners == null) {
      return;
    }
    for (EventBanner banner : banners) {
      if (!banner.event.equals(event)) {
        continue;
      }
      if (!PrefManager.isShown(event, banner.image)) {
        popup.setValue(banner);
      }
    }
  }

  /**
   * Marks the banner's event and image pair as shown, so getPopup skips it afterwards.
   */
  public void shown(EventBanner banner) {
    PrefManager.setShown(banner.event, banner.image);
  }

  @Override
  protected void onCleared() {
    disposable.dispose();
    super.onCleared();
  }

  /**
   * Reopens selection with the currently saved location preset as the address, which confirmCity
   * later saves.
   */
  public void changeLocation() {
    UserLocation savedLocation = UserLocation.getSavedGeo();
    GeoScreenState state = new GeoScreenState();
    state.setState(LocationState.IN_SELECTION);
    state.setAddress(savedLocation);
    geoScreenState.setValue(state);
  }

  public LiveData<CartEvent> getCartEvents() {
    return cartEventLiveEvent;
  }

  /**
   * Each listener method below fills the matching CartEvent constant with its data and emits it,
   * then emits NO_EVENT at once. As a result, an observer that subscribes later gets NO_EVENT as
   * the latest value instead of a replay of the action.
   */
  @Override
  public void makeSelection(Offer offer, OfferOption option) {
    CartEvent e = CartEvent.MAKE_SELECTION;
    e.setOffer(offer);
    cartEventLiveEvent.setValue(e);
    cartEventLiveEvent.setValue(CartEvent.NO_EVENT);
  }

  @Override
  public void offerCountChanged(Offer offer, double count) {
    CartEvent e = CartEvent.COUNT_CHANGE;
    e.setOffer(offer);
    e.setCount(count);
    cartEventLiveEvent.setValue(e);
    cartEventLiveEvent.setValue(CartEvent.NO_EVENT);
  }

  @Override
  public void offerAddedToCart(Offer offer, double count) {
    CartEvent e = CartEvent.ADD_TO_CART;
    e.setOffer(offer);
    e.setCount(count);
    cartEventLiveEvent.setValue(e);
    cartEventLiveEvent.setValue(CartEvent.NO_EVENT);
  }

  @Override
  public void offerAlreadyInCart(Offer offer, double count) {
    CartEvent e = CartEvent.ALREADY_IN_CART;
    e.setOffer(offer);
    e.setCount(count);
    cartEventLiveEvent.setValue(e);
    cartEventLiveEvent.setValue(CartEvent.NO_EVENT);
  }

  @Override
  public void offerRemovedFromCart(Offer offer) {
    CartEvent e = CartEvent.REMOVE_FROM_CART;
    e.setOffer(offer);
    cartEventLiveEvent.setValue(e);
    cartEventLiveEvent.setValue(CartEvent.NO_EVENT);
  }

  @Override
  public void offerAddedToFavourites() {
    CartEvent e = CartEvent.ADD_FAV;
    cartEventLiveEvent.setValue(e);
    cartEventLiveEvent.setValue(CartEvent.NO_EVENT);
  }

  @Override
  public void offerRemovedFromFavourites() {
    CartEvent e = CartEvent.REMOVE_FAV;
    cartEventLiveEvent.setValue(e);
    cartEventLiveEvent.setValue(CartEvent.NO_EVENT);
  }

  @Override
  public void offerCantBeAdded(String reason) {
    CartEvent e = CartEvent.CANT_ADD;
    e.setMessage(reason);
    cartEventLiveEvent.setValue(e);
    cartEventLiveEvent.setValue(CartEvent.NO_EVENT);
  }

  public void addToCart(Offer offer) {
    cartActionProvider.addToCart(offer);
  }

  public CartActionProvider getCartActionProvider() {
    return cartActionProvider;
  }

  /**
   * Loads the indicator state stored by the interactor; errors are only logged and leave
   * cartIndicator unchanged.
   */
  public void refreshCartIndicatorFromCache() {
    disposable.add(cartInteractor.getSavedIndicatorState()
                       .subscribeOn(Schedulers.io())
                       .observeOn(AndroidSchedulers.mainThread())
                       .subscribe(cartInformerState -> {
                         cartIndicator.setValue(cartInformerState);
                       }, Timber::e));
  }
  /**
   * Asks the interactor for a refreshed indicator state and delivers it the same way as
   * refreshCartIndicatorFromCache.
   */
  public void refreshCart() {
    disposable.add(cartInteractor.refreshIndicatorState()
                       .subscribeOn(Schedulers.io())
                       .observeOn(AndroidSchedulers.mainThread())
                       .subscribe(cartInformerState -> {
                         cartIndicator.setValue(cartInformerState);
                       }, Timber::e));
  }
  public void refreshCart(CartState cartState) {
    CartInformerState cartInformerState;
    // Any exception while reading the total or the offer list (for example a null list) falls back
    // to an empty badge of 0.0 and 0.
    try {
      cartInformerState = new CartInformerState(cartState.getTotalSum(), cartState.getOffers().size());
    } catch (Exception t) {
      cartInformerState = new CartInformerState(0.0, 0);
    }
    cartIndicator.setValue(cartInformerState);
  }
}
