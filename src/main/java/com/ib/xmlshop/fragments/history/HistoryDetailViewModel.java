/*
 * Builds the display data for one past order and supports repeating it. init looks the order up by
 * id, turns its fields into labelled strings in a HistoryOrderPresentation, decides whether the
 * pay button is visible, and then starts loadOffers. loadOffers parses the stored product JSON,
 * fetches every offer on an io thread, and then on the main thread hides the progress, marks the
 * model loaded and publishes the products. addProductsToCart asks RepeatOrderInteractor to repeat
 * the order and reports back through the toast and go-to-cart events. init must run first, because
 * historyOrder is set only there.
 */
package com.ib.xmlshop.fragments.history;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ib.xmlshop.XmlShopApplication;
import com.ib.xmlshop.data.model.Delivery;
import com.ib.xmlshop.data.model.HistoryOrder;
import com.ib.xmlshop.data.model.HistoryProduct;
import com.ib.xmlshop.data.model.SingleLiveEvent;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.CommonDataRepository;
import com.ib.xmlshop.data.repositories.DeliveryRepository;
import com.ib.xmlshop.data.repositories.RemoteRepository;
import com.ib.xmlshop.rework.core.di.DI;
import com.ib.xmlshop.rework.feature.order.domain.interactor.RepeatOrderInteractor;
import com.ib.xmlshop.utils.Utils;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.List;

import timber.log.Timber;

public class HistoryDetailViewModel extends ViewModel {
    public LiveData<HistoryOrderPresentation> getOrder() {
        return orderLiveData;
    }

    public LiveData<List<HistoryProduct>> getProducts() {
        return productsLiveData;
    }

    public LiveData<Boolean> getGoToCartEvent() {
        return goToCartEvent;
    }

    public LiveData<String> getToastEvent() {
        return toastEvent;
    }


    public LiveData<Boolean> isProgressVisible() {
        return loadingVisible;
    }

    public LiveData<Boolean> isButtonPayVisible() {
        return buttonPayVisible;
    }

    /**
     * Becomes true only after every offer fetch finishes, so a caller can tell whether the details
     * are already loaded.
     */
    public boolean isLoaded() {
        return isLoaded;
    }

    private long id;
    private HistoryOrder historyOrder;
    /**
     * Read once, when the view model is constructed.
     */
    private final String currencySymbol = SettingsProvider.getInstance().getCurrencySymbol();
    private boolean isLoaded = false;
    private CompositeDisposable disposable = new CompositeDisposable();
    private RepeatOrderInteractor orderInteractor = DI.getInteractorDependencies().getRepeatOrderInteractor();


    private MutableLiveData<HistoryOrderPresentation> orderLiveData = new MutableLiveData<>();
    private RemoteRepository repository = XmlShopApplication.getApplication().getRemoteRepository();
    private List<HistoryProduct> products;
    private MutableLiveData<List<HistoryProduct>> productsLiveData = new MutableLiveData<>();
    private SingleLiveEvent<Boolean> goToCartEvent = new SingleLiveEvent<>();
    private SingleLiveEvent<String> toastEvent = new SingleLiveEvent<>();

    private MutableLiveData<Boolean> loadingVisible = new MutableLiveData<>();
    private MutableLiveData<Boolean> buttonPayVisible = new MutableLiveData<>();

    public void init(long id) {
        this.id = id;
        // The id must match a stored order, because the lines below read this object without
        // checking it.
        historyOrder = CommonDataRepository.getHistoryOrderById(id);

        HistoryOrderPresentation order = new HistoryOrderPresentation();
        order.title = "Заказ № " + historyOrder.getOrderNumber();

        // The date pattern comes from the settings.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(SettingsProvider.getInstance().getTimeStampOutputFormat());
        order.date = simpleDateFormat.format(historyOrder.getOrderDate());       // Дата заказа
        if (historyOrder.getStatus() != null) {
            order.status = "Статус заказа: " + historyOrder.getStatus();
        } else {
            // A null status is shown as "sent".
            order.status = "Статус заказа: отправлен";
        }
        // A null or empty field leaves the matching presentation field null.
        if (!TextUtils.isEmpty(historyOrder.getTrackNumber())) {
            order.trackNumber = "Трек номер:" + historyOrder.getTrackNumber();
        }
        if (!TextUtils.isEmpty(historyOrder.getDeliveryAddress()))
            order.deliveryAddress = "Адрес доставки: " + historyOrder.getDeliveryAddress();
        if (!TextUtils.isEmpty(historyOrder.getOrderEmail()))
            order.email = "Email: " + historyOrder.getOrderEmail();
        if (!TextUtils.isEmpty(historyOrder.getOrderPhone()))
            order.phone = "Телефон: " + historyOrder.getOrderPhone();

        // The goods total is the final price minus the delivery price when delivery costs
        // something. For example, final 1500 with delivery 300 gives 1200, and final 1500 with
        // delivery 0 gives 1500.
        double orderPrice = 0;
        if (historyOrder == null || historyOrder.getDeliveryPrice() <= 0) {
            orderPrice = historyOrder.getFinalPrice();
        } else {
            orderPrice = historyOrder.getFinalPrice() - historyOrder.getDeliveryPrice();
        }
        order.total = "Стоимость товаров: " + Utils.formatDouble(orderPrice) + " " + currencySymbol;

        // -------------- Доставка
        double deliveryPrice = historyOrder.getDeliveryPrice();
        String deliveryName = null;
        // The name stays null when no delivery with this id is found.
        Delivery deliveryById = DeliveryRepository.getDeliveryById(historyOrder.getDeliveryId());
        if (deliveryById != null) {
            deliveryName = deliveryById.getDeliveryName();
        }

        Timber.v(deliveryName);

        // A non-zero delivery price is shown with the currency. A zero price shows "0" only when
        // the delivery type is known; otherwise delivery stays null.
        if (deliveryPrice != 0) {
            if (deliveryName != null) {
                order.delivery = "Стоимость доставки: " + Utils.formatDouble(deliveryPrice) + " " + currencySymbol;
            } else {
                order.delivery = "Стоимость доставки: " + Utils.formatDouble(deliveryPrice) + " " + currencySymbol;
            }
        } else {
            if (deliveryName != null) {
                order.delivery = "Стоимость доставки: " + 0;
            }
        }
        // An unknown delivery type gives an empty string, not null.
        if (deliveryName != null) {
            order.deliveryType = "Тип доставки: " + deliveryName;
        }else{
            order.deliveryType = "";
        }
        if (historyOrder.getSumPaid() != 0) {
            order.sumPaid = "Оплачено: " + Utils.formatDouble(historyOrder.getSumPaid()) + " " + currencySymbol;
        }
        // Amounts under 0.01 count as nothing paid. For example, sumPaid 0.004 leaves summary
        // null, while 0.01 shows the full order price.
        if (historyOrder.getSumPaid() < 0.01) {
            order.summary = null;
        } else
            order.summary = "Стоимость заказа: " + Utils.formatDouble(historyOrder.getFinalPrice()) + " " + currencySymbol;

        // If less than 0.01 is due, the remaining line and the pay button are hidden. Otherwise
        // the button follows the isPayBtnInOrderHistory setting.
        if (historyOrder.getTotalAmount() < 0.01) {
            order.remaining = null;
            buttonPayVisible.setValue(false);
        } else {
            order.remaining = "Итого к оплате: " + Utils.formatDouble(historyOrder.getTotalAmount()) + " " + currencySymbol;
            buttonPayVisible.setValue(SettingsProvider.getInstance().isPayBtnInOrderHistory());
        }

        // setValue must run on the main thread, so init has to be called there.
        orderLiveData.setValue(order);

        loadOffers();
    }

    private void loadOffers() {
        loadingVisible.setValue(true);
        products = new Gson().fromJson(historyOrder.getProductListJson(), new TypeToken<List<HistoryProduct>>() {
        }.getType());
        disposable.add(
                Completable.fromAction(() -> {
                    for (HistoryProduct product : products) {
                        repository.getOfferRemote(product.getOfferId(), false);
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(() -> {
                            // Runs on the main thread once every fetch has finished.
                            isLoaded = true;
                            loadingVisible.setValue(false);
                            productsLiveData.setValue(products);
                        })
        );
    }

    @Override
    protected void onCleared() {
        // Cancels a pending offer load or repeat request when the view model is discarded.
        disposable.clear();
        super.onCleared();
    }

    public void addProductsToCart() {
        // A non-empty message is shown as a toast whether or not the repeat succeeded. Navigation
        // to the cart happens only on success, and errors are only logged.
        disposable.add(orderInteractor.repeatOrder(historyOrder.getOrderNumber())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (!TextUtils.isEmpty(result.getMessage())) {
                        toastEvent.setValue(result.getMessage());
                    }
                    if (result.isSuccess()) {
                        goToCartEvent.setValue(true);
                    }
                }, throwable -> Timber.e(throwable)));
    }

    /**
     * Valid only after init, since historyOrder is null until then.
     */
    public String getOrderNumber() {
        return historyOrder.getOrderNumber();
    }
}
