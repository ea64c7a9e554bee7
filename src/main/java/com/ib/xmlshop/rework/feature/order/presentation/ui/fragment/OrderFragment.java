/*
 * Drives the checkout screen: it collects delivery, payment, payer type, city, date, time, pickup
 * point, bonus and promo choices, shows the running total, and posts the order as JSON. Selections
 * cascade through observers: choosing a payment makes the view model re-emit it, which reloads
 * deliveries; the new delivery list selects a delivery, which fires needUpdateFieldsEvent to load
 * custom fields and a payment list; that payment list re-runs initPayment. DiscountProvider holds
 * the price, bonus and coupon state that configureTotalPriceWithDelivery reads each time a choice
 * changes. SendRequestTask builds the JSON on the main thread, sends it in the background, then
 * routes to payment, history or a result screen.
 */
package com.ib.xmlshop.rework.feature.order.presentation.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ib.xmlshop.R;
import com.ib.xmlshop.XmlShopApplication;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.adapters.DeliveryAdapter;
import com.ib.xmlshop.adapters.DeliveryTimeAdapter;
import com.ib.xmlshop.adapters.PaymentAdapter;
import com.ib.xmlshop.analitics.AnaliticManager;
import com.ib.xmlshop.data.json.DeliveryOption;
import com.ib.xmlshop.data.json.Login;
import com.ib.xmlshop.data.json.PickupPoint;
import com.ib.xmlshop.data.model.CartOfferObj;
import com.ib.xmlshop.data.model.Delivery;
import com.ib.xmlshop.data.model.DeliveryTime;
import com.ib.xmlshop.data.model.HistoryOrder;
import com.ib.xmlshop.data.model.HistoryProduct;
import com.ib.xmlshop.data.model.IdOrdered;
import com.ib.xmlshop.data.model.LoadCallBacks;
import com.ib.xmlshop.data.model.Order;
import com.ib.xmlshop.data.model.OrderRes;
import com.ib.xmlshop.data.model.Payment;
import com.ib.xmlshop.data.model.Shop;
import com.ib.xmlshop.data.model.User;
import com.ib.xmlshop.data.model.UserLocation;
import com.ib.xmlshop.data.model.UserTypeOfPayer;
import com.ib.xmlshop.data.model.customfields.CustomFieldsOrder;
import com.ib.xmlshop.data.providers.DiscountProvider;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.CartRepository;
import com.ib.xmlshop.data.repositories.CommonDataRepository;
import com.ib.xmlshop.data.repositories.DeliveryRepository;
import com.ib.xmlshop.data.repositories.OfferRepository;
import com.ib.xmlshop.data.repositories.PaymentRepository;
import com.ib.xmlshop.data.repositories.RemoteRepository;
import com.ib.xmlshop.data.repositories.UsersRepository;
import com.ib.xmlshop.fragments.BaseFragment;
import com.ib.xmlshop.fragments.banners.fragments.fixedbanners.DeliveryIntervalsFragment;
import com.ib.xmlshop.fragments.history.HistoryFragment;
import com.ib.xmlshop.fragments.order.OrderResultFragment;
import com.ib.xmlshop.fragments.order.PaymentFragment;
import com.ib.xmlshop.fragments.order.pickup.PickupActivity;
import com.ib.xmlshop.rework.core.data.UrlProvider;
import com.ib.xmlshop.rework.core.data.network.MainAppApiMapper;
import com.ib.xmlshop.rework.core.di.DI;
import com.ib.xmlshop.rework.feature.order.presentation.model.OrderInfo;
import com.ib.xmlshop.rework.feature.order.presentation.model.OrderOffer;
import com.ib.xmlshop.rework.feature.order.presentation.ui.viewmodel.OrderViewModel;
import com.ib.xmlshop.rework.feature.order.presentation.ui.viewmodel.OrderViewModelFactory;
import com.ib.xmlshop.utils.Utils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.Response;

import timber.log.Timber;

/**
 * The instance is retained across view recreation (see onCreateView), so selections, in-flight
 * flags and a running send task outlive a rebuilt view, while every view field is bound again in
 * onViewCreated and nulled in onDestroyView. As LoadCallBacks it only toggles the order panel,
 * scroll view and error layout; the loading callbacks are empty.
 */
public class OrderFragment extends BaseFragment implements LoadCallBacks {

    /**
     * Bundle key under which newInstance stores the parcelable OrderInfo that onCreate reads back.
     */
    public final static String ARG_KEY_ORDER_INFO = "ORDER_INFO";
    /**
     * Content type for JSON request bodies, with a UTF-8 charset.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Cart snapshot passed in by the caller; its offers feed saveOrderToHistory and its total
     * seeds totalPrice.
     */
    private OrderInfo orderInfo;
    /**
     * Result of the last order submission, written by SendRequestTask on a background thread and
     * read in onPostExecute; reset to false before each send.
     */
    boolean successSendEmail = false;
    private AnaliticManager analiticManager = new AnaliticManager();
    private RemoteRepository remoteRepository = XmlShopApplication.getApplication().getRemoteRepository();
    /**
     * Sends the order POST; built from the same Gson and OkHttp client as the shared remote
     * repository, so it shares their configuration.
     */
    private MainAppApiMapper mainAppApiMapper = new MainAppApiMapper(
            XmlShopApplication.getApplication().getRemoteRepository().getGson(),
            XmlShopApplication.getApplication().getRemoteRepository().getOkhttpClient(),
            new UrlProvider()
    );
    /**
     * Non-null only while an order submission runs; onPostExecute sets it back to null, and
     * onViewCreated keeps a rebuilt view on the progress layout while it is set.
     */
    private SendRequestTask task;

    private User user;
    private ClearableCookieJar cookieJar;
    private RemoteRepository repository = XmlShopApplication.getApplication().getRemoteRepository();
    /**
     * Goods total before delivery, first from OrderInfo and later from the view model's
     * total-price stream; calculateDeliveryPrice compares it against free-delivery and option
     * thresholds.
     */
    private double totalPrice;
    private String currency;
    /**
     * Starts as the last six digits of the submission time, then is replaced by the message field
     * of the server reply; shown to the user and passed to the payment and result screens.
     */
    private String orderNumber     = "";


    // date/time
    private ArrayList<Date>   restrictedDates = new ArrayList<>();
    /**
     * Interval strings for the chosen day; positions match the rows of the time picker dialog.
     */
    private ArrayList<String> deliveryTimeList;
    /**
     * Chosen delivery day as a Date; deliveryDate is the same day formatted dd.MM.yyyy, and
     * clearOptions clears both together.
     */
    private Date              dateDelivery;
    private String            deliveryDate;
    /**
     * Chosen interval text; set back to null whenever the date or delivery changes so a slot from
     * an earlier choice is not submitted.
     */
    private String            deliveryTime;
    /**
     * Computed delivery cost; null means no price applies, and both the total line and the order
     * JSON then leave it out.
     */
    private Double            deliveryPrice;
    // additional data
    private String            metroInfo;
    private String            shopName        = "";
    private String            shopUrl         = "";
    private String            shopPhone       = "";
    private String            shopEmail       = "";
    private String            shopDelivery    = "";
    private String            orderPhone      = "";
    private String            orderEmail      = "";
    private String            orderAddress    = "";
    private String            orderClosestMetro  = "";
    private String            orderDistanceZaMKAD = "";
    /**
     * Kilometres typed into the za-MKAD field, or 0 when the text is not an integer; multiplied by
     * deliveryKMzaMKADprice in calculateDeliveryPrice.
     */
    private int deliveryKMzaMKAD = 0;
    private int deliveryKMzaMKADprice = 0;
    /**
     * Non-null while a promo-code check runs, so further taps on the promo button do not start a
     * second task.
     */
    private SendPromoRequestTask promoTask = null;
    /**
     * Holds base price, bonus, coupon and delivery-discount state; every total shown and sent is
     * read from it.
     */
    private DiscountProvider mDiscountProvider = new DiscountProvider();
    private RelativeLayout orderInputDataContainer;
    private View           orderBonusLayout;
    private Switch         orderSubscribeCheckBox;
    private TextView       orderBonusInfo;
    private TextView       orderBonusText;
    private TextView       orderBonusTitle;
    private Button         orderBonusAuthButton;
    private RelativeLayout rlNonUserBonusContainer;
    private EditText       orderBonusEditText;
    private Button         orderBonusButton;
    private EditText orderPromoEditText;
    private Button   orderPromoButton;
    private Switch   confPolicySwitch;
    /**
     * Holds delivery and interval requests; cleared with the view so results never touch nulled
     * views, and disposed only in onDestroy.
     */
    private CompositeDisposable disposable      = new CompositeDisposable();
    /**
     * Holds at most one custom-fields request; its size doubles as the in-flight flag checked by
     * updateCustomFields.
     */
    private CompositeDisposable disposableNewApi      = new CompositeDisposable();
    /**
     * Pickup point loaded from storage for the current delivery; required before sending when the
     * delivery has a store.
     */
    private PickupPoint         selectedPickup  = null;
    private Shop                shop;
    private NestedScrollView       myScroll;
    private View                   paymentInfoContainer;
    private View                   orderLayout;
    private View                   rl_order_pickup_container;
    private Button                 orderActionButton;
    private Button                 orderClearDataButton;
    private EditText               orderClosestMetroEditText;
    private EditText               etMetroInput;
    private EditText               etOrderDeliveryZaMkad;
    private LinearLayout           optionalFieldsContainer;
    private LinearLayout           rlPromoContainer;
    private LinearLayout           orderInfoContainer;
    private RelativeLayout         rlTypeOfPayerContainter;
    private TextView               tvOrderPayerValue;
    private RelativeLayout         rlOrderDeliveryContainer;
    private RelativeLayout         rlOrderPaymentContainer;
    private RelativeLayout         rlOrderDeliveryDateContainer;
    private RelativeLayout         rlOrderDeliveryTimeContainer;
    private RelativeLayout         rlOrderDeliveryZaMkadContainer;
    private RelativeLayout         rlOrderCityContainer;
    private RelativeLayout         orderProgressContainer;
    private TextView               orderTotalTextView;
    private TextView               orderItemsTextView;
    private TextView               orderDiscountTextView;
    private TextView               orderDeliveryTextView;
    private TextView               tvOrderDeliveryValue;
    private TextView               tvOrderDeliveryZaMkadValue;
    private TextView               tvOrderDeliveryDateValue;
    private TextView               tvOrderDeliveryTimeValue;
    private TextView               tvOrderPickupValue;
    private TextView               tvOrderCityValue;
    private TextView               tvOrderPaymentValue;
    private View                   orderPanel;
    private TextView               tvPaymentDivider;
    private WebView                orderInfoValue;
    private WebView                paymentInfo;
    private View                   layoutError;
    private List<Payment>          paymentList;
    private List<Delivery>         deliveryList;
    private Delivery               selectedDelivery;
    private Payment                selectedPayment;
    private UserLocation           selectedCity;

    /**
     * Fires CheckNetworkTask every five seconds while the fragment is resumed; onStop cancels it
     * and onResume creates a new one.
     */
    private Timer                  timer;
    /**
     * Last bonus watcher added by configureBonus, kept so it can be removed before a new one is
     * attached and watchers do not pile up on the field.
     */
    private TextWatcher            bonusTextWatcher;
    /**
     * Dialog listing items removed from the cart; dismissed before a new one is shown and when the
     * view is destroyed.
     */
    private AlertDialog dialog;

    /**
     * Latest delivery list from the server; its observer runs initDelivery and initDeliveryDate,
     * and the init methods fall back to the local repository while it holds nothing.
     */
    private MutableLiveData<List<Delivery>> deliveries = new MutableLiveData<>();


    /**
     * Set while an interval request runs; because disposable.clear drops the request without
     * calling its callbacks, a flag still true in a new view means the request must be sent again.
     */
    private boolean intervalsUpdateUnfinished = false;
    /**
     * Same role as intervalsUpdateUnfinished, for the delivery list request.
     */
    private boolean deliveryUpdateUnfinished = false;
    private View clDeliveryLoading;
    private ConstraintLayout clTimeLoading;
    private OrderViewModel viewModel;

    /**
     * Dynamic form fields for the order; null between onDestroyView and the next onCreateView,
     * which creates a fresh instance.
     */
    private 	CustomFieldsOrder customFields;

    /**
     * The supported way to build this fragment: onCreate reads the OrderInfo argument without a
     * null check.
     */
    public static OrderFragment newInstance(OrderInfo orderInfo) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_KEY_ORDER_INFO, orderInfo);
        OrderFragment fragment = new OrderFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The factory supplies interactors and managers from the DI container; the view model is
        // scoped to this fragment, so it lives as long as the fragment instance.
        viewModel = new ViewModelProvider(this, new OrderViewModelFactory(
                DI.getAppDependency().getResourceManager(),
                DI.getInteractorDependencies().getRepeatOrderInteractor(),
                DI.getInteractorDependencies().getPromoCodeInteractor(),
                DI.getAppDependency().getSessionManager(),
                DI.getInteractorDependencies().getCartScreenInteractor()
        )).get(OrderViewModel.class);
        this.orderInfo = getArguments().getParcelable(ARG_KEY_ORDER_INFO);
        // Seeds totalPrice; onViewCreated reads it again, and the view model's total stream later
        // overrides it.
        this.totalPrice = orderInfo.getTotalPrice();
    }

    /**
     * Reloads deliveries for the saved payer type and the selected payment, sending empty strings
     * when either is missing. While loading it hides the delivery row and order panel and shows a
     * spinner. On success it keeps the previous delivery if an item with the same id is in the new
     * list; otherwise it clears it so initDelivery picks the first item.
     */
    private void updateDeliveries() {
        disposable.add(
                repository.getDeliveriesListNewApi(UserTypeOfPayer.getSavedPayer() == null ? "" : UserTypeOfPayer.getSavedPayer().getNAME(), selectedPayment == null || selectedPayment.getId() == null ? "" : selectedPayment.getId().toString())
                        .subscribeOn(Schedulers.io())
                        .doOnSubscribe(disposable -> {deliveryUpdateUnfinished = true; this.deliveryList = null; this.clDeliveryLoading.setVisibility(View.VISIBLE); rlOrderDeliveryContainer.setVisibility(View.GONE); orderPanel.setVisibility(View.GONE);  })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                            deliveryUpdateUnfinished = false;
                            if (result.success && result.result != null) {
                                // keep the previously selected delivery if it is still in the new list
                                boolean keepSelection = false;
                                // Rebinds to the new object with the same id so later reads see
                                // fresh prices and options; e.g. old id 7 and new list ids 3 and 7
                                // keep the id-7 entry, while a list of 3 and 5 clears the
                                // selection.
                                if (selectedDelivery != null) {
                                    for (Delivery delivery: result.result) {
                                        if (Objects.equals(delivery.getId(), selectedDelivery.getId())) {
                                            selectedDelivery = delivery;
                                            keepSelection = true;
                                            break;
                                        }
                                    }
                                    if (!keepSelection) selectedDelivery = null;
                                }
                                // Setting the LiveData triggers the observer in onViewCreated,
                                // which re-runs initDelivery and initDeliveryDate.
                                this.deliveries.setValue(result.result);
                                this.clDeliveryLoading.setVisibility(View.GONE);
                                rlOrderDeliveryContainer.setVisibility(View.VISIBLE);
                                orderPanel.setVisibility(View.VISIBLE);
                                // Slides the order panel up from 300 dp below its place over half
                                // a second.
                                TranslateAnimation animation = new TranslateAnimation(0,0, Utils.getSizeInDP(300, getContext()), 0);
                                animation.setDuration(500);
                                orderPanel.startAnimation(animation);
                                viewModel.sync(getListener());
                            } else {
                                // A response without success or result and a thrown error both end
                                // in the blocking retry dialog; each path clears the in-progress
                                // flag first.
                                showDeliveryErrorDialog();
                            }
                        }, error -> {deliveryUpdateUnfinished = false; showDeliveryErrorDialog();})
        );
    }

    /**
     * Same request as updateDeliveries, but it always drops the selected delivery, so initDelivery
     * falls back to the first item of the new list.
     */
    private  void updateDeliveriesOld() {

        disposable.add(
                repository.getDeliveriesListNewApi(UserTypeOfPayer.getSavedPayer() == null ? "" : UserTypeOfPayer.getSavedPayer().getNAME(), selectedPayment == null || selectedPayment.getId() == null ? "" : selectedPayment.getId().toString())
                        .subscribeOn(Schedulers.io())
                        .doOnSubscribe(disposable -> {deliveryUpdateUnfinished = true; this.selectedDelivery = null; this.deliveryList = null; this.clDeliveryLoading.setVisibility(View.VISIBLE); rlOrderDeliveryContainer.setVisibility(View.GONE); orderPanel.setVisibility(View.GONE);  })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                            deliveryUpdateUnfinished = false;
                            if (result.success && result.result != null) {
                                this.selectedDelivery = null;
                                this.deliveries.setValue(result.result);
                                this.clDeliveryLoading.setVisibility(View.GONE);
                                rlOrderDeliveryContainer.setVisibility(View.VISIBLE);
                                orderPanel.setVisibility(View.VISIBLE);
                                TranslateAnimation animation = new TranslateAnimation(0,0, Utils.getSizeInDP(300, getContext()), 0);
                                animation.setDuration(500);
                                orderPanel.startAnimation(animation);
                            } else {
                                showDeliveryErrorDialog();
                            }
                        }, error -> {deliveryUpdateUnfinished = false; showDeliveryErrorDialog();})
        );

    }

    /**
     * Non-cancelable dialog: one button pops the screen, the other retries updateDeliveries. Title
     * and message are cut from one string resource at fixed offsets, so that resource must have
     * more than five characters.
     */
    private void showDeliveryErrorDialog() {
        new MaterialAlertDialogBuilder(getContext())
                .setTitle(getString(R.string.connection_error).substring(0, 4))
                .setMessage(getString(R.string.connection_error).substring(5))
                .setNegativeButton("Выход", (d, which) -> getListener().popStack())
                .setPositiveButton("Обновить", (d, which) -> updateDeliveries())
                .setCancelable(false)
                .show();
    }

    /**
     * Same dialog as showDeliveryErrorDialog, but the retry repeats the interval request for the
     * current dateDelivery.
     */
    private void showTimeErrorDialog() {
        new MaterialAlertDialogBuilder(getContext())
                .setTitle(getString(R.string.connection_error).substring(0, 4))
                .setMessage(getString(R.string.connection_error).substring(5))
                .setNegativeButton("Выход", (d, which) -> getListener().popStack())
                .setPositiveButton("Обновить", (d, which) -> updateTimeIntervals(dateDelivery))
                .setCancelable(false)
                .show();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_order, container, false);
        // Keeps this instance, with its selections and running tasks, when the activity is
        // recreated; only the view is rebuilt.
        setRetainInstance(true);

        // The intervals banner is added only when a delivery range is configured and the setting
        // allows showing it on the order screen.
        if (!TextUtils.isEmpty(SettingsProvider.getInstance().getApi().deliveryRange) && SettingsProvider.getInstance().isDeliveryRangeInOrderShown()) getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_intervals, DeliveryIntervalsFragment.newInstance(null)).commit();
        optionalFieldsContainer = v.findViewById(R.id.optionalFieldsContainer);
        optionalFieldsContainer.setVisibility(View.VISIBLE);
        // A retained instance keeps its fields, but onDestroyView nulls customFields, so a fresh
        // one is made for each new view.
        if (customFields == null) customFields = new CustomFieldsOrder();

        // Each event asks for a custom-field reload; updateCustomFields drops the call if a
        // request is already running or no delivery is chosen.
        viewModel.needUpdateFieldsEvent.observe(getViewLifecycleOwner(), needsUpdate -> {
            updateCustomFields(inflater);
        });

        // Every newly selected payment reloads deliveries, because the delivery request carries
        // the payment id.
        viewModel.getSelectedPayment().observe(getViewLifecycleOwner(), payment -> {
           updateDeliveries();
        });

        Utils.setupUIforKeyboardClosing(v, getActivity());
        return v;
    }

    /**
     * Stops the network check while the screen is not visible; onResume restarts it through
     * initCheckConnection.
     */
    @Override public void onStop() {
        super.onStop();
        if (null == this.timer) {
            return;
        }
        this.timer.cancel();
        this.timer.purge();
        this.timer = null;
    }

    /**
     * Loads delivery intervals for a day and stores them on the selected delivery, where
     * initDeliveryTime reads them through DeliveryRepository. While loading, the time row and
     * order panel are hidden and a spinner shows; a failure opens the retry dialog bound to
     * dateDelivery.
     */
    private void updateTimeIntervals(Date dateDelivery) {
        disposable.add(
            repository.getIntervalsByDate(dateDelivery)
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(disposable -> {intervalsUpdateUnfinished = true; deliveryTimeList = null; deliveryTime = null; clTimeLoading.setVisibility(View.VISIBLE); rlOrderDeliveryTimeContainer.setVisibility(View.GONE); orderPanel.setVisibility(View.GONE);  })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        intervalsUpdateUnfinished = false;
                        // Writes the intervals onto the current selectedDelivery, which must be
                        // non-null when the result arrives.
                        selectedDelivery.setDeliveryTimesList(result);
                        // Clears the chosen slot before rebuilding the time row, since the old
                        // slot may not be in the new list.
                        deliveryTime = null; initDeliveryTime();
                        clTimeLoading.setVisibility(View.GONE);
                        rlOrderDeliveryTimeContainer.setVisibility(View.VISIBLE);
                        orderPanel.setVisibility(View.VISIBLE);
                        TranslateAnimation animation = new TranslateAnimation(0,0, Utils.getSizeInDP(300, getContext()), 0);
                        animation.setDuration(500);
                        orderPanel.startAnimation(animation);
                    }, error -> {intervalsUpdateUnfinished = false; showTimeErrorDialog();})
        );
    }

    @Override public void onViewCreated(View rootView, Bundle savedInstanceState) {

        super.onViewCreated(rootView, savedInstanceState);

        hideSearchToolbarIcon();

        UsersRepository.getUserfromDatabase();

        myScroll = (NestedScrollView) rootView.findViewById(R.id.orderScrollView);
        // The fragment itself is passed as the scroll listener, so its type must implement that
        // listener, here through BaseFragment.
        myScroll.setOnScrollChangeListener(this);
        clDeliveryLoading = rootView.findViewById(R.id.cl_delivery_loading);
        clTimeLoading = rootView.findViewById(R.id.cl_time_loading);
        cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(getContext()));
        orderPanel = rootView.findViewById(R.id.orderActionBar);
        orderInfoValue = (WebView) rootView.findViewById(R.id.orderInfoValue);
        paymentInfo = (WebView) rootView.findViewById(R.id.paymentInfo);
        paymentInfoContainer = rootView.findViewById(R.id.paymentInfoContainer);
        rlOrderPaymentContainer = (RelativeLayout) rootView.findViewById(R.id.rl_order_payment_container);
        tvOrderPaymentValue = (TextView) rootView.findViewById(R.id.tv_order_payment_value);

        rlPromoContainer = (LinearLayout)rootView.findViewById(R.id.orderPromoContainer);
        tvOrderPayerValue = rootView.findViewById(R.id.tv_order_payer_value);

        rlOrderDeliveryContainer = (RelativeLayout) rootView.findViewById(R.id.rl_order_delivery_container);
        tvOrderDeliveryValue = (TextView) rootView.findViewById(R.id.tv_order_delivery_value);
        etMetroInput = (EditText) rootView.findViewById(R.id.et_order_delivery_metro);
        rlNonUserBonusContainer = (RelativeLayout) rootView.findViewById(R.id.rl_non_user_bonus);

        tvPaymentDivider = (TextView) rootView.findViewById(R.id.tv_payment_divider);

        // delivery za MKAD
        rlOrderDeliveryZaMkadContainer = (RelativeLayout) rootView.findViewById(R.id.rl_order_delivery_za_mkad_container);
        rlOrderDeliveryZaMkadContainer.setVisibility(View.GONE);
        tvOrderDeliveryZaMkadValue = (TextView) rootView.findViewById(R.id.tv_order_delivery_za_mkad_value);
        etOrderDeliveryZaMkad = rootView.findViewById(R.id.delivery_za_mkad);
        // Looked up through getView, which by onViewCreated returns the same root view passed in.
        orderClosestMetroEditText = (EditText) getView().findViewById(R.id.et_order_closest_metro);

        // Pickup
        rl_order_pickup_container = rootView.findViewById(R.id.rl_order_pickup_container);
        tvOrderPickupValue = rootView.findViewById(R.id.tv_order_pickup_value);

        ((TextView) rootView.findViewById(R.id.tv_subscribe)).setText(SettingsProvider.getInstance().getSubscribeText());

        // Hides the whole privacy-policy block when policies are off; the send checks also skip
        // the switch in that case.
        if (!SettingsProvider.getInstance().isPolicyEnabled()) {
            getView().findViewById(R.id.orderConfPolicyContainer).setVisibility(View.GONE);
        }

        // Re-parses the za-MKAD distance on each edit and recomputes the total. A value over the
        // delivery's maximum is rejected by clearing the field; clearing re-enters this watcher
        // with empty text, whose parse fails and sets the distance to 0. E.g. with a maximum of
        // 20, typing 25 gives a toast, an empty field and no extra charge.
        etOrderDeliveryZaMkad.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    deliveryKMzaMKAD = Integer.parseInt(etOrderDeliveryZaMkad.getText().toString());
                    // Any failure here, including a missing maximum or no selected delivery, lands
                    // in the catch and zeroes the distance already assigned above.
                    if (deliveryKMzaMKAD > Integer.parseInt(selectedDelivery.getDeliveryDistanceMax())) {
                        Toast.makeText(getContext(), R.string.delivery_distance_warning, Toast.LENGTH_SHORT).show();
                        s.clear();
                    }
                } catch (Exception ex) {
                    deliveryKMzaMKAD = 0;
                }

                configureTotalPriceWithDelivery();
            }
        });

        orderLayout = rootView.findViewById(R.id.orderLayout);

        rlOrderDeliveryDateContainer = (RelativeLayout) rootView.findViewById(R.id.rl_order_delivery_date_container);
        tvOrderDeliveryDateValue = (TextView) rootView.findViewById(R.id.tv_order_delivery_date_value);
        rlOrderDeliveryTimeContainer = (RelativeLayout) rootView.findViewById(R.id.rl_order_delivery_time_container);
        tvOrderDeliveryTimeValue = (TextView) rootView.findViewById(R.id.tv_order_delivery_time_value);
        orderClearDataButton = (Button) rootView.findViewById(R.id.orderClearDataButton);
        orderTotalTextView = (TextView) rootView.findViewById(R.id.orderTotalTextView);
        orderDiscountTextView = (TextView) rootView.findViewById(R.id.orderDiscountTextView);
        orderDeliveryTextView = (TextView) rootView.findViewById(R.id.orderDeliveryTextView);
        orderItemsTextView = (TextView) rootView.findViewById(R.id.orderItemsTotalTextView);
        orderActionButton = (Button) rootView.findViewById(R.id.orderActionButton);
        layoutError = rootView.findViewById(R.id.layout_error);

        // progress
        orderProgressContainer = (RelativeLayout) rootView.findViewById(R.id.orderProgressContainer);

        orderInfoContainer = (LinearLayout) rootView.findViewById(R.id.orderInfoContainer);

        orderInputDataContainer = (RelativeLayout) rootView.findViewById(R.id.orderInputDataContainer);
        orderBonusLayout = rootView.findViewById(R.id.orderBonusLayout);
        orderSubscribeCheckBox = (Switch) rootView.findViewById(R.id.orderSubscribeCheckBox);
        orderBonusTitle = (TextView) rootView.findViewById(R.id.orderBonusTitle);
        orderBonusInfo = (TextView) rootView.findViewById(R.id.orderBonusInfo);
        orderBonusText = (TextView) rootView.findViewById(R.id.orderBonusText);
        orderBonusAuthButton = (Button) rootView.findViewById(R.id.orderBonusAuthButton);
        Utils.applyColorToDrawable(orderBonusAuthButton.getBackground(),
                SettingsProvider.getInstance().getDiscountButtonsBackground());
        orderBonusAuthButton.setTextColor(SettingsProvider.getInstance().getDiscountButtonsTextColor());
        orderBonusEditText = (EditText) rootView.findViewById(R.id.orderBonusEditText);
        orderBonusButton = (Button) rootView.findViewById(R.id.orderBonusButton);
        Utils.applyColorToDrawable(orderBonusButton.getBackground(),
                SettingsProvider.getInstance().getDiscountButtonsBackground());
        orderBonusButton.setTextColor(SettingsProvider.getInstance().getDiscountButtonsTextColor());

        orderPromoEditText = (EditText) rootView.findViewById(R.id.et_promo);
        orderPromoButton = (Button) rootView.findViewById(R.id.btn_promo);
        Utils.applyColorToDrawable(orderPromoButton.getBackground(),
                SettingsProvider.getInstance().getDiscountButtonsBackground());
        orderPromoButton.setTextColor(SettingsProvider.getInstance().getDiscountButtonsTextColor());

        confPolicySwitch = (Switch) rootView.findViewById(R.id.orderConfPolicySwitch);
        confPolicySwitch.setChecked(SettingsProvider.getInstance().isPolicyEnabledByDefault());

        ((TextView) rootView.findViewById(R.id.orderConfPolicyText)).setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                String url = SettingsProvider.getInstance().getPolicyUrl();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        viewModel.sync(getListener());

        setToolbarTitle(getResources().getString(R.string.nav_title_order));
        hideShareToolbarIcon();
        shop = CommonDataRepository.getShopFromDataBase();

        // Without a shop record or its delivery text, the shop info web view starts hidden;
        // updateShopInfo can show it again.
        if (shop == null || null == shop.getDelivery()) {
            orderInfoValue.setVisibility(View.GONE);

        }

        totalPrice = orderInfo.getTotalPrice();
        // DiscountProvider computes every later price from this base.
        mDiscountProvider.update(this.totalPrice);

        currency = SettingsProvider.getInstance().getCurrencySymbol();

        String yourTotalPrice = Utils.formatDouble(totalPrice);
        yourTotalPrice = String.format(getResources().getString(R.string.cart_total_info), yourTotalPrice, this.currency);
        orderTotalTextView.setText(yourTotalPrice);

        // Sends the guest to the login flow so bonuses can be used.
        orderBonusAuthButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                getListener().goUserReturn();
            }
        });

        // The bonus button toggles: with bonuses applied it cancels them; otherwise it parses the
        // field, checks the amount against the provider's limit, applies it and, when bonus and
        // coupon may not be combined, disables the promo button. E.g. entering text that is not a
        // number shows the enter-error toast and changes nothing.
        orderBonusButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {

                if (mDiscountProvider.getBonusAmountApplied() > 0){
                    mDiscountProvider.resetBonus();
                    configureTotalPriceWithDelivery();
                    return;
                }

                double bonusToUse = -1;
                try{
                    bonusToUse = Double.parseDouble(orderBonusEditText.getText().toString());
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.cart_bonus_enter_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mDiscountProvider.checkEnteredAmount(bonusToUse) == false) {
                    // The limit is rounded to a whole number for the message, e.g. 149.6 shows as
                    // 150.
                    String s = String.format(getResources().getString(R.string.cart_bonus_enter_more), Long.toString(Math.round(mDiscountProvider.getMaxBonuses())));
                    Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
                    return;
                }

                mDiscountProvider.applyBonus(bonusToUse);
                Toast.makeText(getContext(), "Списаны бонусы:  " + bonusToUse + " - скидка " + mDiscountProvider.getBonusDiscountText() + " " + currency, Toast.LENGTH_LONG).show();
                if (!mDiscountProvider.isBonusAndCouponAddUp()){
                    orderPromoButton.setEnabled(false);
                    orderPromoButton.setTextColor(SettingsProvider.getInstance().getDiscountInactiveTextColor());
                }
                configureTotalPriceWithDelivery();

            }
        });

        // Also a toggle: a successful coupon is removed on tap; otherwise the typed code is stored
        // and checked in the background unless a check is already running.
        orderPromoButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                if (mDiscountProvider.isPromoCodeSuccess()){
                    mDiscountProvider.resetCoupon();
                    configureTotalPriceWithDelivery();
                    return;
                }

                mDiscountProvider.setPromoCode(orderPromoEditText.getText().toString());
                if (promoTask == null) {
                    promoTask = new SendPromoRequestTask();
                    promoTask.execute();
                }
            }
        });

        orderClearDataButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // Clears the dynamic form fields only; delivery, payment and discount choices
                // stay.
                customFields.clear();
            }
        });

        Utils.applyColorToDrawable(orderActionButton.getBackground(), SettingsProvider.getInstance().getOrderButtonColor());

        // Checks run in order and stop at the first failure: network, a send already in progress,
        // custom-field validation, required date, required time once a date exists, pickup point
        // for store deliveries, za-MKAD distance limit, then the policy switch. Only when all pass
        // does a new SendRequestTask start.
        orderActionButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                if (!isNetworkAvailable()) {
                    Toast.makeText(getContext(), getResources().getString(R.string.connection_warning), Toast.LENGTH_SHORT).show();
                    return;
                }

                // hideUI shows the progress container for the whole send, so this blocks a double
                // submission.
                if (orderProgressContainer.getVisibility() == View.VISIBLE) {
                    return;
                }

                if (checkInputFields()) {

                    // check delivery date and time
                    if (SettingsProvider.getInstance().isDeliveryDateEnabled() && SettingsProvider.getInstance().isDeliveryDateNecessary() && deliveryDate == null) {
                        // no date selected
                        Toast.makeText(getActivity(), R.string.cart_conf_date_error, Toast.LENGTH_SHORT).show();
                        // A missing required date stops here; a time is demanded only in the next
                        // branch, once a date exists, since the time row stays hidden without one.
                        return;
                    } else if (SettingsProvider.getInstance().isDeliveryTimeNecessary() && deliveryDate != null && deliveryTime == null) {
                        // no time selected
                        Toast.makeText(getActivity(), R.string.cart_conf_time_error, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // check pickup point if needed
                    if (selectedDelivery != null && selectedDelivery.isHasStore() && selectedPickup == null) {
                        Toast.makeText(getActivity(), R.string.warning_pickup_point, Toast.LENGTH_SHORT).show();
                        return;
                    }


                    // Reads the distance text again so the order JSON carries exactly what is in
                    // the field; empty or non-numeric text counts as 0 km.
                    orderDistanceZaMKAD = etOrderDeliveryZaMkad.getText().toString();
                    try {
                        deliveryKMzaMKAD = Integer.parseInt(orderDistanceZaMKAD);
                        // Over the delivery's maximum the send is blocked instead of the field
                        // being cleared.
                        if (deliveryKMzaMKAD > Integer.parseInt(selectedDelivery.getDeliveryDistanceMax())) {
                            Toast.makeText(getActivity(), R.string.delivery_distance_warning, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception ex) {
                        deliveryKMzaMKAD = 0;
                    }

                    // check policy
                    if (SettingsProvider.getInstance().isPolicyEnabled() && !confPolicySwitch.isChecked()) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.cart_conf_policy_error), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    task = new SendRequestTask();
                    task.execute();
                }
            }
        });

        // Keeps metroInfo equal to the metro field text; it goes into the order only when
        // non-empty.
        etMetroInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                metroInfo = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Mail subscription defaults to on each time the view is created.
        orderSubscribeCheckBox.setChecked(true);

        if (!SettingsProvider.getInstance().isNearestMetroEnabled()) {
            orderClosestMetroEditText.setVisibility(View.GONE);
        }

        // Restores saved field values and the stored delivery before the first date, time and
        // payment setup, so those see the restored selection.
        populateFields(savedInstanceState);
        initDeliveryDate();
        initDeliveryTime();
        initPayment();

        setupRemovedItemsDialog();

        analiticManager.registerViewOrder();

        // A send that outlived the old view keeps the new view on the progress layout until
        // onPostExecute.
        if (task != null) {
            hideUI();
        }

        //Типы плательщиков
        rlTypeOfPayerContainter = (RelativeLayout) rootView.findViewById(R.id.rl_type_of_payer_container);
        // Payer type and city are picked on other screens; onResume reads their saved values back.
        rlTypeOfPayerContainter.setOnClickListener(v -> {
            getListener().goPickPayerType();
        });

        rlOrderCityContainer = rootView.findViewById(R.id.rl_order_city_container);
        tvOrderCityValue = rootView.findViewById(R.id.tv_order_city_value);
        rlOrderCityContainer.setOnClickListener(v -> {
            getListener().goPickLocation();
        });


        deliveries.observe(getViewLifecycleOwner(), deliveryList -> {
            this.deliveryList = deliveryList;
            initDelivery();
            initDeliveryDate();

        });

        // Requests dropped by disposable.clear in onDestroyView are sent again here; the delivery
        // reload also needs a city already chosen.
        if (deliveryUpdateUnfinished && selectedCity != null) {
            updateDeliveries();

        }
        if (intervalsUpdateUnfinished && dateDelivery != null) updateTimeIntervals(dateDelivery);


        // When the view model reports the custom fields inflated, saved values are filled into
        // them again.
        viewModel.getInflated().observe(getViewLifecycleOwner(), inflated -> {
                    if (inflated) {
                        populateFields(savedInstanceState);
                    }
                }
        );



        viewModel.getPaymentList().observe(getViewLifecycleOwner(), paymentList -> {
            this.paymentList = paymentList;
            initPayment();
        });

        // A new goods total from the view model resets the discount base and redraws every price
        // line.
        viewModel.getTotalPrice().observe(getViewLifecycleOwner(), newTotalPrice -> {
            totalPrice = newTotalPrice;
            mDiscountProvider.update(totalPrice);
            configureTotalPriceWithDelivery();
        });


    }

    /**
     * Makes sure a payer type is saved, storing a default with id 1 and a fixed name when none is,
     * because updateCustomFields and updateDeliveries read the saved payer's name. Then it shows
     * the name and refreshes field visibility.
     */
    private void updateTypeOfPayers() {
        UserTypeOfPayer savedPayer = UserTypeOfPayer.getSavedPayer();
        if (savedPayer == null) {
            UserTypeOfPayer payer = new UserTypeOfPayer();
            payer.setId(1); payer.setNAME("Физическое лицо");
            UserTypeOfPayer.saveUserTypeofPayer(payer);
            savedPayer = UserTypeOfPayer.getSavedPayer();
        }

        tvOrderPayerValue.setText(savedPayer.getNAME());
        customFields.check();
        updateFieldVisibility();
    }

    /**
     * Loads the custom fields and payment list for the current city, payer, delivery and payment.
     * It returns at once when a request is already in the composite or no delivery is selected, so
     * overlapping triggers are dropped rather than queued. On success the old fields are removed,
     * the new ones inflated, and the payment list handed to the view model, whose observer re-runs
     * initPayment.
     */
    private void updateCustomFields(LayoutInflater inflater) {
        int size = disposableNewApi.size();
        if (size == 1) return;
        if (selectedDelivery != null && disposableNewApi.size() < 1) {

            disposableNewApi.add(
                    Single.fromCallable(() -> remoteRepository.getCustomField(selectedCity == null ? "" : selectedCity.getCity_id(), UserTypeOfPayer.getSavedPayer().getNAME(), selectedDelivery == null ? "" : selectedDelivery.getId().toString(), selectedPayment == null || selectedPayment.getId() == null ? "" : selectedPayment.getId().toString()))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(result -> {
                                    if (result.success) {
                                        optionalFieldsContainer.removeAllViews();
                                        customFields.setCustomFields(result.result.customFieldArrayList);
                                        viewModel.setPaymentList(result.result.paymentArrayList);
                                        customFields.inflateFields(inflater, optionalFieldsContainer);
                                        updateFieldVisibility();
                                        viewModel.setInflate();
                                        // Emptying the composite ends the in-flight state so the
                                        // next trigger can run; the failure and error paths do the
                                        // same.
                                        disposableNewApi.clear();
                                    } else {
                                        disposableNewApi.clear();
                                    }
                            }, error -> disposableNewApi.clear())
            );
        }

    }

    /**
     * Shows or hides the city row by setting. When a saved city differs from the one already
     * chosen the user is warned that cart contents may have changed. Each call with a saved city
     * fires needUpdateFieldsEvent so the fields match the city.
     */
    private void updateCity() {
        if (!SettingsProvider.getInstance().isCitySelectionEnabled()){
            rlOrderCityContainer.setVisibility(View.GONE);
        } else {
            rlOrderCityContainer.setVisibility(View.VISIBLE);
            UserLocation savedCity = UserLocation.getSavedGeo();
            if (savedCity == null){
                tvOrderCityValue.setText("Не выбран");
            } else {
                if (this.selectedCity != null && !this.selectedCity.getCity_id().equals(savedCity.getCity_id())){
                    Toast.makeText(getContext(), "Вы изменили город! Состав и цены в корзине могли измениться", Toast.LENGTH_LONG).show();
                }
                tvOrderCityValue.setText(savedCity.getCity());
                this.selectedCity = savedCity;
                viewModel.needUpdateFieldsEvent.setValue(true);
            }

        }
    }

    /**
     * Saves current field input, then validates; the error text returned by the check is toasted.
     * On success the legacy email, phone and address are copied out for history and payment
     * screens.
     */
    private boolean checkInputFields() {
        saveUserInput();
        String error = customFields.check();
        if (error != null) {
            Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            orderEmail = customFields.legacyEmail;
            orderPhone = customFields.legacyPhone;
            orderAddress = customFields.legacyAddress;
            return true;
        }
    }

    /**
     * Sets bonus widgets from settings and the applied amount: no bonus program hides them all;
     * applied bonuses turn the button into a cancel button and hide the input; otherwise the input
     * and normal label return and the promo button is enabled again. The promo container is hidden
     * in every case.
     */
    private void configureVisibility() {
        if (!SettingsProvider.getInstance().isBonus()) {
            rlNonUserBonusContainer.setVisibility(View.GONE);
            orderBonusInfo.setVisibility(View.GONE);
            orderBonusTitle.setVisibility(View.GONE);
            orderBonusEditText.setVisibility(View.GONE);
            orderBonusButton.setVisibility(View.GONE);
        } else {
            //show layout
            if (mDiscountProvider.getBonusAmountApplied() > 0)  {
                orderBonusButton.setText("Отменить");
                orderBonusEditText.setVisibility(View.GONE);
                orderBonusLayout.setVisibility(View.GONE);
                if (!mDiscountProvider.isBonusAndCouponAddUp()){
                    orderPromoButton.setEnabled(false);
                    orderPromoButton.setTextColor(SettingsProvider.getInstance().getDiscountInactiveTextColor());
                }
                orderBonusTitle.setVisibility(View.VISIBLE);
                orderBonusTitle.setText(" Списано бонусов: "+Utils.formatDouble(mDiscountProvider.getBonusAmountApplied()));
            }
            else {
                orderBonusButton.setText(R.string.cart_bonus_button);
                orderBonusLayout.setVisibility(View.VISIBLE);
                orderBonusEditText.setVisibility(View.VISIBLE);
                orderPromoButton.setEnabled(true);
                orderPromoButton.setTextColor(SettingsProvider.getInstance().getDiscountButtonsTextColor());
                orderBonusTitle.setVisibility(View.GONE);
                orderBonusTitle.setText(R.string.setBonusTitle);
            }
        }

        rlPromoContainer.setVisibility(View.GONE);

    }

    /**
     * With login required at checkout and no session, the screen closes; the pop is posted so it
     * runs after onResume returns.
     */
    @Override public void onResume() {
        super.onResume();
        if (SettingsProvider.getInstance().isLoginRequiredOnCheckout() && !PrefManager.isLoggedIn()) {
            new Handler().post(() -> getListener().popStack());
            return;
        }
        increaseChatButtonMargin();
        // Restarts the five-second network check; city, payer type and pickup are then re-read,
        // since they may have changed on other screens.
        initCheckConnection();
        // get city from preference
        updateCity();
        updateTypeOfPayers();
        initPickup();

    }

    /**
     * Shows the delivery row from the server list, or from the local repository until one arrives.
     * With no deliveries it hides the rows and recomputes the total without delivery. Otherwise it
     * picks the first item when none is chosen, shows name and discount, toggles the metro and
     * za-MKAD inputs, recomputes the total and binds the pickup and delivery pickers.
     */
    void initDelivery() {
        this.deliveryList = this.deliveries.getValue();

        if (deliveryList == null) deliveryList = DeliveryRepository.getAllDeliveryVariants();
        if ( deliveryList.isEmpty() ) {
            rlOrderDeliveryContainer.setVisibility(View.GONE);
            rlOrderDeliveryZaMkadContainer.setVisibility(View.GONE);
            configureTotalPriceWithDelivery();
        } else {
            rlOrderDeliveryContainer.setVisibility(View.VISIBLE);
            if (selectedDelivery == null) {
                selectedDelivery = deliveryList.get(0);
                viewModel.needUpdateFieldsEvent.setValue(true);
                PickupPoint.reset();
            }
            initPickup();
            //устанавливаем текст скидки
            if (selectedDelivery.getDeliveryDiscount() != null && !selectedDelivery.getDeliveryDiscount().equals("")  && Double.parseDouble(selectedDelivery.getDeliveryDiscount()) > 0) {
                tvOrderDeliveryValue.setText(selectedDelivery.getDeliveryName() + " (Скидка " + selectedDelivery.getDeliveryDiscount() + "%)");
                mDiscountProvider.setDeliveryDiscount(selectedDelivery.getDeliveryDiscount());
                updateShopInfo(selectedDelivery.getDeliveryDescription());
            }
            else {
                mDiscountProvider.setDeliveryDiscount("0");
                tvOrderDeliveryValue.setText(selectedDelivery.getDeliveryName());
                updateShopInfo(selectedDelivery.getDeliveryDescription());
            }

            // Delivery names containing the literal word show the metro field; any other name
            // clears and hides it and drops metroInfo.
            if (selectedDelivery.getDeliveryName().contains("метро")) {
                showMetroInput();
            } else {
                hideMetroInput();
                metroInfo = null;
            }

            // если нет цены за километр МКАД - прячем поле для выбора километров
            if (!TextUtils.isEmpty(selectedDelivery.getDeliveryDistancePrice())) {
                rlOrderDeliveryZaMkadContainer.setVisibility(View.VISIBLE);
                deliveryKMzaMKADprice = Integer.parseInt(selectedDelivery.getDeliveryDistancePrice());
                tvOrderDeliveryZaMkadValue.setText(selectedDelivery.getDeliveryDistancePrice() + " рублей км, максимум " + selectedDelivery.getDeliveryDistanceMax() + " км");
            } else {
                rlOrderDeliveryZaMkadContainer.setVisibility(View.GONE);
            }

            configureTotalPriceWithDelivery();

            // Passes the delivery id as the ID extra; the chosen point is read back from storage
            // by initPickup on resume.
            rl_order_pickup_container.setOnClickListener(v -> {
                Intent i = new Intent(getActivity(), PickupActivity.class);
                i.putExtra("ID", selectedDelivery.getId().toString());
                startActivity(i);
            } );

            // Saves typed input first so rebuilding field visibility after a choice does not lose
            // it. A choice repeats initDelivery's display steps and also resets date, time and
            // pickup, because those depend on the delivery.
            rlOrderDeliveryContainer.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    saveUserInput();
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Выберите тип доставки");
                    builder.setAdapter(new DeliveryAdapter(getActivity(), deliveryList), new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            selectedDelivery = deliveryList.get(which);
                            viewModel.needUpdateFieldsEvent.setValue(true);
                            PickupPoint.reset();

                            // устанавливаем текст скидки
                            if (selectedDelivery.getDeliveryDiscount() != null && !selectedDelivery.getDeliveryDiscount().equals("") && Double.parseDouble(selectedDelivery.getDeliveryDiscount()) > 0) {
                                tvOrderDeliveryValue.setText(selectedDelivery.getDeliveryName() + " (Скидка " + selectedDelivery.getDeliveryDiscount() + "%)");
                                mDiscountProvider.setDeliveryDiscount(selectedDelivery.getDeliveryDiscount());
                            }
                            else {
                                tvOrderDeliveryValue.setText(selectedDelivery.getDeliveryName());
                                mDiscountProvider.setDeliveryDiscount("0");
                            }

                            updateShopInfo(selectedDelivery.getDeliveryDescription());

                            if (selectedDelivery.getDeliveryName().contains("метро")) {
                                showMetroInput();
                            } else {
                                hideMetroInput();
                                metroInfo = null;
                            }

                            // если нет цены за километр МКАД - прячем поле для выбора километров
                            if (!TextUtils.isEmpty(selectedDelivery.getDeliveryDistancePrice())) {
                                rlOrderDeliveryZaMkadContainer.setVisibility(View.VISIBLE);
                                deliveryKMzaMKADprice = Integer.parseInt(selectedDelivery.getDeliveryDistancePrice());
                                tvOrderDeliveryZaMkadValue.setText(selectedDelivery.getDeliveryDistancePrice() + " рублей км, максимум " + selectedDelivery.getDeliveryDistanceMax() + " км");
                            } else {
                                rlOrderDeliveryZaMkadContainer.setVisibility(View.GONE);
                            }

                            // Date and time belong to the previous delivery's calendar, so both
                            // are cleared and their rows rebuilt.
                            deliveryDate = null;
                            initDeliveryDate();
                            deliveryTime = null;
                            initDeliveryTime();
                            configureTotalPriceWithDelivery();
                            initPickup();
                            updateFieldVisibility();
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        }
        updateFieldVisibility();
    }

    /**
     * Shows address fields only when the delivery needs an address, or all of them when none is
     * chosen. Descendant focus is blocked during the change so a field appearing or disappearing
     * cannot grab focus, and restored on the next main-loop pass; the null check covers a view
     * destroyed in between.
     */
    private void updateFieldVisibility() {
        // block focus while fields change visibility, restore it afterwards
        optionalFieldsContainer.setDescendantFocusability(LinearLayout.FOCUS_BLOCK_DESCENDANTS);
        if (selectedDelivery == null) customFields.updateVisibility(true);
        else customFields.updateVisibility(selectedDelivery.needsAddress());

        new Handler().post(() -> {if (optionalFieldsContainer != null) optionalFieldsContainer.setDescendantFocusability(LinearLayout.FOCUS_BEFORE_DESCENDANTS);});
    }

    /**
     * Hides the pickup row for deliveries without a store. Otherwise it loads the saved point and
     * discards it when it was saved for another delivery id; e.g. a point saved for id 4 while id
     * 9 is selected is reset and the row asks for a choice.
     */
    void initPickup(){
        if ( selectedDelivery == null || !selectedDelivery.isHasStore() ) {
            rl_order_pickup_container.setVisibility(View.GONE);
            customFields.updateVisibility(true);
        } else {
            selectedPickup = PickupPoint.getSavedPickupLocation();
            if(selectedPickup != null && selectedPickup.getDeliveryId() != null && !selectedPickup.getDeliveryId().equals(selectedDelivery.getId().toString())){
                PickupPoint.reset();
                selectedPickup = null;
            }
            rl_order_pickup_container.setVisibility(View.VISIBLE);
            if ( selectedPickup == null ) tvOrderPickupValue.setText("Выбрать");
            else tvOrderPickupValue.setText(selectedPickup.Name);
        }
    }

    /**
     * Shows the date row when deliveries exist and dates are enabled, and rebuilds restrictedDates
     * from the delivery's blocked dates, or else from its holiday string. The click handler
     * computes the first allowed day and opens a picker with blocked days disabled.
     */
    void initDeliveryDate() {

        this.deliveryList = this.deliveries.getValue();
        if (deliveryList == null) deliveryList = DeliveryRepository.getAllDeliveryVariants();
        if ( deliveryList.isEmpty() || !SettingsProvider.getInstance().isDeliveryDateEnabled() ) rlOrderDeliveryDateContainer.setVisibility(View.GONE);
        else {

            rlOrderDeliveryDateContainer.setVisibility(View.VISIBLE);
            if (deliveryDate == null )
                tvOrderDeliveryDateValue.setText("Выберите удобную дату доставки");
            else
                tvOrderDeliveryDateValue.setText(deliveryDate);

            if (selectedDelivery != null) {
                DeliveryTime deliveryTime = DeliveryRepository .getTimeForDelivery(selectedDelivery.getId());
                restrictedDates.clear();
                // Blocked dates on the delivery take priority; holidays from the stored time
                // record are used only when that list is empty or missing.
                if (selectedDelivery.getBlockedDates() != null && selectedDelivery.getBlockedDates().size() > 0) parseDates(selectedDelivery.getBlockedDates());
                else if (deliveryTime != null) {
                    Timber.v("PARSING");
                    parseDates(deliveryTime.getDeliveryHollydays());
                }
            }

            rlOrderDeliveryDateContainer.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {

                    Calendar now = Calendar.getInstance();
                    // 24 means no cut-off: the hour of day never exceeds 23, so without a
                    // last-order hour today stays selectable.
                    int     lastOrderedHour = 24;
                    DeliveryTime timeForDelivery = null;
                    if (selectedDelivery != null) {
                        timeForDelivery = DeliveryRepository.getTimeForDelivery(selectedDelivery.getId());

                        if (timeForDelivery != null && !TextUtils.isEmpty(timeForDelivery.getDeliveryTimeLastOrder())) lastOrderedHour = Integer.parseInt(timeForDelivery.getDeliveryTimeLastOrder());

                        DeliveryRepository.getAllDeliveryTimeVariants(selectedDelivery, now.getTime());
                    }

                    // After the cut-off hour the earliest day moves forward by 86,400,000 ms, one
                    // day. E.g. cut-off 14: at 15:10, 15 > 14 so tomorrow is first; at 14:50, 14 >
                    // 14 is false and today stays.
                    if (now.get(Calendar.HOUR_OF_DAY) > lastOrderedHour)
                        // delivery date shifted to the next day
                        now.setTimeInMillis(now.getTimeInMillis() + Long.parseLong("86400000"));

                    int y = now.get(Calendar.YEAR);
                    int m = now.get(Calendar.MONTH);
                    int d = now.get(Calendar.DAY_OF_MONTH);

                    // Opens the picker on the previously chosen day instead of the earliest one.
                    if (dateDelivery != null) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(dateDelivery.getTime());

                        y = cal.get(Calendar.YEAR);
                        m = cal.get(Calendar.MONTH);
                        d = cal.get(Calendar.DAY_OF_MONTH);
                    }

                    DatePickerDialog dialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerDialog view, int year, int month, int day) {
                            Calendar cal = Calendar.getInstance();
                            Long deliveryDateMillis;
                            Long currentDate = Calendar.getInstance().getTimeInMillis();
                            // cal keeps the current time of day, so picking today gives a value a
                            // few ms before currentDate; the +1000 ms margin below accepts it
                            // while rejecting earlier days.
                            cal.set(year,month,day);
                            // Restricted days are rejected here with the configured message, in
                            // addition to being disabled in the picker.
                            if (!checkDate(cal))
                                Toast.makeText(getContext(), SettingsProvider.getInstance().getWrongDateMessage(), Toast.LENGTH_LONG).show();
                            else {
                                deliveryDateMillis = cal.getTime().getTime();
                                if ( (deliveryDateMillis + 1000) >= currentDate ) {
                                    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                                    dateDelivery = cal.getTime();
                                    deliveryDate = sdf.format(cal.getTime());
                                    tvOrderDeliveryDateValue.setText(deliveryDate);
                                    deliveryTime = null;
                                    // The time row is rebuilt from local data first; intervals are
                                    // fetched from the server only when that setting is on.
                                    initDeliveryTime();

                                    // если настроена загрузка интервалов с сервера, выполняем обновление списка
                                    if (SettingsProvider.getInstance().isDeliveryTimeLoadEnabled())
                                        updateTimeIntervals(dateDelivery);
                                }
                                else Toast.makeText(getContext(), "Недоступная дата для доставки. Пожалуйста, выберите верную дату.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, y, m, d);

                    Calendar maxCal = Calendar.getInstance();
                    // The latest selectable day is 30 days (2,592,000,000 ms) after the earliest
                    // one, not after today.
                    maxCal.setTimeInMillis( now.getTimeInMillis() + 30 * 24 * 60 * 60 * 1000L);
                    dialog.setMinDate(now);
                    dialog.setMaxDate(maxCal);

                    // Restricted dates are converted to Calendars, the type the picker takes for
                    // disabled days.
                    ArrayList<Calendar> bannedDays = new ArrayList<>();
                    Iterator<Date> iter = restrictedDates.iterator();
                    while (iter.hasNext()) {
                        Calendar restrictedDate = Calendar.getInstance();
                        restrictedDate.setTime(iter.next());
                        bannedDays.add(restrictedDate);
                    }

                    Calendar[] array = bannedDays.toArray(new Calendar[]{});
                    dialog.setDisabledDays(array);
                    dialog.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
                }
            });

        }
    }

    /**
     * Parses dd-MM-yyyy strings into restrictedDates, replacing its content; an entry that fails
     * to parse is logged and skipped.
     */
    private void parseDates(List<String> dates) {
        restrictedDates.clear();
        for (String date: dates) {
            try {
                Date d = new SimpleDateFormat("dd-MM-yyyy").parse(date);
                Timber.v("parsed date: " + date);

                restrictedDates.add(d);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each new removed-items text replaces any dialog still open, so only one is shown at a time.
     */
    private void setupRemovedItemsDialog() {
        viewModel.getRemovedItemsText().observe(getViewLifecycleOwner(), text -> {
            if (dialog != null) dialog.dismiss();
            dialog = new MaterialAlertDialogBuilder(requireContext())
                    .setTitle(R.string.removed_offers_dialog_title)
                    .setMessage(text)
                    .setNegativeButton(R.string.close, (d, which) -> d.dismiss())
                    .show();
        });
    }



    /**
     * Hides the time row until a date and delivery exist and dates are enabled. Otherwise it loads
     * interval strings for that delivery and day; an empty list, or one whose first item is empty,
     * hides the row and removes its click handler. Else the row shows the chosen slot or a prompt,
     * and a tap opens a list picker.
     */
    void initDeliveryTime() {

        if (deliveryDate == null || !SettingsProvider.getInstance().isDeliveryDateEnabled() || selectedDelivery == null) rlOrderDeliveryTimeContainer.setVisibility(View.GONE);
        else if (selectedDelivery.getId() != null) {
            deliveryTimeList = DeliveryRepository.getAllDeliveryTimeVariants(selectedDelivery, dateDelivery);
            if (deliveryTimeList == null || deliveryTimeList.size() == 0 || deliveryTimeList.get(0).equals("")) {
                rlOrderDeliveryTimeContainer.setVisibility(View.GONE);
                tvOrderDeliveryTimeValue.setText("Нет доступных интервалов доставки в данный день. Пожалуйста выберите другой день для доставки");
                rlOrderDeliveryTimeContainer.setOnClickListener(null);
            }
            else {
                rlOrderDeliveryTimeContainer.setVisibility(View.VISIBLE);
                if ( deliveryTime == null )
                    tvOrderDeliveryTimeValue.setText("Выберите удобное время доставки");
                else
                    tvOrderDeliveryTimeValue.setText(deliveryTime);
                rlOrderDeliveryTimeContainer.setOnClickListener(new OnClickListener() {
                    @Override public void onClick(View v) {
                            // Repeats the date check at tap time, since deliveryDate may be
                            // cleared after the handler was set.
                            if (deliveryDate == null)
                                Toast.makeText(getContext(), "Выберите дату доставки", Toast.LENGTH_SHORT).show();
                            else {
                                AlertDialog.Builder builder;
                                builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle("Выберите время доставки");
                                builder.setAdapter(new DeliveryTimeAdapter(getActivity(), deliveryTimeList), new DialogInterface.OnClickListener() {
                                    @Override public void onClick(DialogInterface dialog, int which) {
                                        // Получение элемента по позиции
                                        deliveryTime = deliveryTimeList.get(which);
                                        tvOrderDeliveryTimeValue.setText(deliveryTime);
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                    }
                });
            }
        }

    }

    /**
     * Falls back to locally stored payments until the view model supplies a list; with none, the
     * row and divider hide. When nothing is chosen the first item is selected and sent to the view
     * model, which triggers a delivery reload. A chosen payment whose id is missing from the list
     * is replaced by the first entry.
     */
    void initPayment() {
        if (paymentList == null) paymentList = PaymentRepository.getAllPaymentVariants();
        if ( paymentList.isEmpty() ){
            rlOrderPaymentContainer.setVisibility(View.GONE);
            tvPaymentDivider.setVisibility(View.GONE);
        }
        else {
            tvPaymentDivider.setVisibility(View.VISIBLE);
            rlOrderPaymentContainer.setVisibility(View.VISIBLE);
            if ( selectedPayment == null) {
                selectedPayment = paymentList.get(0);
                viewModel.setSelectedPayment(selectedPayment);
            }
            if (selectedPayment != null && paymentList != null) {
                boolean paymentFound = false;
                for (Payment payment: paymentList) if (payment.getId().equals(selectedPayment.getId())) paymentFound = true;
                if (!paymentFound) selectedPayment = paymentList.get(0);
            }
            updatePaymentInfo();
            rlOrderPaymentContainer.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Выберите тип оплаты");
                    // A pick goes to the view model too, so deliveries reload for the new payment.
                    builder.setAdapter(new PaymentAdapter(getContext(), paymentList), new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            selectedPayment = paymentList.get(which);
                            viewModel.setSelectedPayment(selectedPayment);
                            updatePaymentInfo();
                        }
                    });

                    AlertDialog       alert = builder.create();
                    alert.show();
                }
            });
        }
    }

    /**
     * Needs selectedPayment non-null. The HTML description is wrapped in a zero-margin page and
     * base64-encoded, so loadData shows it as UTF-8 without URL-escaping its characters.
     */
    private void updatePaymentInfo() {
        tvOrderPaymentValue.setText(selectedPayment.getPaymentName());
        //webview paymentinfo
        if (!TextUtils.isEmpty(selectedPayment.getDescription())) {
            paymentInfoContainer.setVisibility(View.VISIBLE);
            String encodedData = Base64.encodeToString(("<html><body style=\"margin: 0; padding: 0\">" + selectedPayment.getDescription() + "</body></html>").getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
            paymentInfo.loadData(encodedData, "text/html; charset=utf-8", "base64");
        } else {
            paymentInfoContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the order JSON for sending: a provisional six-digit number from the clock, shop
     * contacts from the database, then delivery, payment, city, pickup, date, time, price, metro,
     * distance, subscription and bonus data. Offers and gifts are added only when the cart API
     * setting is off. Custom fields, when present, are merged into the serialized tree.
     */
    private String configureJsonOrder() {
        long orderTime = new Date().getTime();
        orderNumber = String.valueOf(orderTime);
        // Keeps the last six digits of the epoch milliseconds, e.g. 1234567890123 becomes 890123.
        if (orderNumber.length() > 6) {
            orderNumber = orderNumber.substring(orderNumber.length() - 6);
        }

        Shop shop = CommonDataRepository.getShopFromDataBase();
        // Each shop field keeps its earlier value when the shop record or that value is missing.
        if (shop != null && shop.getName() != null) shopName = shop.getName();
        if (shop != null && shop.getUrl() != null) shopUrl = shop.getUrl();
        if (shop != null && shop.getEmail() != null) shopEmail = shop.getEmail();
        if (shop != null && shop.getPhone() != null) shopPhone = shop.getPhone();
        if (shop != null && null != shop.getDelivery()) shopDelivery = shop.getDelivery();

        Order order;
        order = new Order();
        order.setOrderNumber(orderNumber);
        if (selectedDelivery != null && selectedDelivery.getId() != null) order.setDeliveryId(selectedDelivery.getId().toString());
        if (selectedPayment != null && selectedPayment.getId() != null) order.setPaymentId(selectedPayment.getId().toString());
        order.setAdminEmail(shopEmail);
        order.setShopName(shopName);
        order.setShopPhone(shopPhone);
        if (selectedCity != null) order.setCityId(selectedCity.getCity_id());
        if ( selectedDelivery != null) {
            order.setDelivery(selectedDelivery.getDeliveryName());
            order.setDeliveryPrice(selectedDelivery.getDeliveryPrice());
            if (selectedDelivery.isHasStore() && selectedPickup != null) {
                order.setPickupPointId(selectedPickup.getCode());
                order.setPickupPointAddress(selectedPickup.FullAddress);
            }
        }
        else
            order.setDelivery(shopDelivery);
        if ( selectedPayment != null ) order.setPayment(selectedPayment.getPaymentName());
        if (!TextUtils.isEmpty(deliveryDate)) order.setDeliveryDate(deliveryDate);
        if ( !TextUtils.isEmpty(deliveryTime)) order.setDeliveryTime(deliveryTime);
        // The computed deliveryPrice overrides the raw delivery price set above, so the sent price
        // includes free thresholds, options and distance charges.
        if ( deliveryPrice != null ) order.setDeliveryPrice(String.valueOf(deliveryPrice));
        if ( !TextUtils.isEmpty( metroInfo) ) order.setDeliveryMetro(metroInfo);
        order.setDeliveryDistance(orderDistanceZaMKAD);
        order.setNearestMetro(orderClosestMetro);
        order.setSubscribeMailDelivery(orderSubscribeCheckBox.isChecked());
        order.setPayBonuses(mDiscountProvider.getBonusDiscountText());
        order.setGetBonuses(Double.toString(mDiscountProvider.getNewBonuses()));
        order.setBonusCode(mDiscountProvider.getPromoCode());

        // Offers and gifts go into the JSON only when the cart API setting is off.
        if (!SettingsProvider.getInstance().isCartApiEnabled()) {
            List<CartOfferObj> cartOfferObjs = CartRepository.getInCartOffers();
            List<CartOfferObj> gifts = CartRepository.getGiftOffers();
            if (gifts != null && gifts.size() > 0) {
                cartOfferObjs.addAll(gifts);
            }

            order.setOfferList(cartOfferObjs);
        }

        Gson gson = new Gson();
        String jsonOrder = gson.toJson(order);

        // Custom fields are written into the tree of the serialized order, so their keys sit
        // beside the Order's own keys.
        if (customFields != null && customFields.size() > 0) {
            JsonElement jelement = gson.toJsonTree(order);
            JsonObject  jobject = jelement.getAsJsonObject();
            customFields.addToJson(jobject);
            jsonOrder = jobject.toString();
        } else Timber.v(jsonOrder);

        return jsonOrder;
    }


    /**
     * Builds the JSON handed to OrderResultFragment after a send: the same shop, delivery,
     * payment, date, time, price and bonus data, plus cart offers and gifts in every case, but no
     * custom fields, city or pickup point. It reuses orderNumber instead of making a new one.
     */
    private String configureJsonOrderNoUserData() {
        Shop shop = CommonDataRepository.getShopFromDataBase();
        if (shop != null && shop.getName() != null)     shopName = shop.getName();
        if (shop != null && shop.getUrl() != null)      shopUrl = shop.getUrl();
        if (shop != null && shop.getEmail() != null)    shopEmail = shop.getEmail();
        if (shop != null && shop.getPhone() != null)    shopPhone = shop.getPhone();
        if (shop != null && null != shop.getDelivery()) shopDelivery = shop.getDelivery();
        List<CartOfferObj> cartOfferObjs = CartRepository.getInCartOffers();
        Order order;
        order = new Order();
        order.setOrderNumber(orderNumber);
        if (selectedDelivery != null && selectedDelivery.getId() != null) order.setDeliveryId(selectedDelivery.getId().toString());
        if (selectedPayment != null && selectedPayment.getId() != null) order.setPaymentId(selectedPayment.getId().toString());

        order.setAdminEmail(shopEmail);
        order.setShopName(shopName);
        order.setShopPhone(shopPhone);

        if (selectedDelivery != null) {
            order.setDelivery(selectedDelivery.getDeliveryName());
            order.setDeliveryPrice(selectedDelivery.getDeliveryPrice());
        } else order.setDelivery(shopDelivery);
        if (selectedPayment != null) order.setPayment(selectedPayment.getPaymentName());
        if (!TextUtils.isEmpty(deliveryDate)) order.setDeliveryDate(deliveryDate);
        if (!TextUtils.isEmpty(deliveryTime)) order.setDeliveryTime(deliveryTime);

        if ( deliveryPrice != null ) order.setDeliveryPrice(String.valueOf(deliveryPrice));
        if ( !TextUtils.isEmpty( metroInfo) ) order.setDeliveryMetro(metroInfo);
        order.setDeliveryDistance(orderDistanceZaMKAD);
        order.setNearestMetro(orderClosestMetro);
        order.setSubscribeMailDelivery(orderSubscribeCheckBox.isChecked());
        // Sends the applied bonus amount, where configureJsonOrder sends the bonus discount text.
        order.setPayBonuses(Double.toString(mDiscountProvider.getBonusAmountApplied()));
        order.setGetBonuses(Long.toString(mDiscountProvider.getNewBonuses()));
        order.setBonusCode(mDiscountProvider.getPromoCode());
        List<CartOfferObj> gifts = CartRepository.getGiftOffers();
        if (gifts != null && gifts.size() > 0) {
            cartOfferObjs.addAll(gifts);
        }
        order.setOfferList(cartOfferObjs);
        Gson gson = new Gson();
        return  gson.toJson(order);
    }

    /**
     * One-field JSON object with the current promo code, built by string concatenation.
     */
    private String configureJsonPromoCode() {
        return "{" +
                    "\"bonusCode\": " + "\"" + mDiscountProvider.getPromoCode() + "\"" +
                "}";
    }

    /**
     * Posts the order JSON to the configured URL on the calling thread and reports success. An
     * empty URL, an IOException, a non-2xx reply, an unreadable body or an empty order number all
     * give false. On success the reply's message, when non-empty, becomes orderNumber.
     */
    private boolean sendOrderRequest(String jsonString) {

        boolean result = true;
        String sentToUrl = SettingsProvider.getInstance().getUrlOrder();
        if (TextUtils.isEmpty(sentToUrl)) return false;
        Response res = null;

        try {
            res = mainAppApiMapper.makeOrder(jsonString, sentToUrl);
        } catch (IOException e) {
            Timber.e("IOException: %s", e.getMessage());
        }
        result = res != null && res.isSuccessful();
        // Closes only unsuccessful responses; a successful one is consumed by body().string(),
        // which closes it in OkHttp.
        if (res != null && !result) res.close();

        String resBody = null;
        if (result && res != null) {
            try {
                resBody = res.body().string();
                Timber.v("avm75 - resBody - " + resBody);
                OrderRes orderRes = new Gson().fromJson(resBody, OrderRes.class);
                if (orderRes != null && !TextUtils.isEmpty(orderRes.message)) orderNumber = orderRes.message;
            } catch (Exception ex) {
                result = false;
            }
            if (TextUtils.isEmpty(orderNumber)) result = false;
        }

        return result;
    }

    /**
     * Fills bonus texts for a logged-in user with a positive balance, a zero balance, or a guest.
     * For a positive balance it attaches a watcher that strips a leading zero and caps input at
     * the provider's maximum, and prefills the field with that maximum.
     */
    private void configureBonus() {
        Timber.v("CONFIGURE BONUS");
        user = UsersRepository.getUserfromDatabase();
        if (user != null) {
            mDiscountProvider.getNewBonuses();
            String example = "";
            if (user.getBonus() > 0) {
                if (SettingsProvider.getInstance().isPromo()) {
                    example = String.format(getResources().getString(R.string.cart_bonus_promo_auth), user.getBonus(), Double.toString(mDiscountProvider.getMaxBonuses()));
                } else {
                    example = String.format(getResources().getString(R.string.cart_bonus_auth), user.getBonus(), Double.toString(mDiscountProvider.getMaxBonuses()));
                }
                if (bonusTextWatcher != null) orderBonusEditText.removeTextChangedListener(bonusTextWatcher);
                orderBonusEditText.addTextChangedListener(bonusTextWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Removes one leading zero per change; the delete re-enters the watcher,
                        // so "007" becomes "7" over nested calls.
                        if ( orderBonusEditText.getText().toString().length() > 0 && orderBonusEditText.getText().toString().startsWith("0")) {
                            s.delete(0,1);
                        }
                        try {
                            int intValue = Integer.parseInt(orderBonusEditText.getText().toString());
                            // Over the maximum the text becomes the maximum in Double form, e.g.
                            // "150.0"; that re-enters the watcher, where parseInt on "150.0"
                            // throws and the empty catch ends the chain.
                            if (intValue > mDiscountProvider.getMaxBonuses()){
                                Toast.makeText(getContext(), "Вы можете списать максимум " + Double.toString(mDiscountProvider.getMaxBonuses()) + " бонусов", Toast.LENGTH_SHORT).show();
                                orderBonusEditText.setText(Double.toString(mDiscountProvider.getMaxBonuses()));
                            }
                        } catch (Exception ex) {

                        }
                    }
                });
            } else {
                example = getResources().getString(R.string.cart_bonus_zero_auth);
                orderBonusTitle.setVisibility(View.GONE);
                orderBonusEditText.setVisibility(View.GONE);
                orderBonusButton.setVisibility(View.GONE);
            }

            orderBonusInfo.setText(example);
            // The prefill also fires the watcher; the Double text fails parseInt and is left as it
            // is.
            orderBonusEditText.setText(Double.toString(mDiscountProvider.getMaxBonuses()));
            rlNonUserBonusContainer.setVisibility(View.GONE);
        } else {
            // Guests see only the earn text, or a sign-in prompt when bonuses are hidden; the
            // input and button stay hidden.
            String example = String.format(getResources().getString(R.string.cart_bonus_non_auth), Double.toString(mDiscountProvider.getNewBonuses()));

            if (SettingsProvider.getInstance().hideBonus()) {
                example = "Войдите или зарегистрируйтесь, чтобы получить бонусы за заказ";
            }
            orderBonusText.setText(example);
            orderBonusInfo.setVisibility(View.GONE);
            orderBonusTitle.setVisibility(View.GONE);
            orderBonusEditText.setVisibility(View.GONE);
            orderBonusButton.setVisibility(View.GONE);
            rlNonUserBonusContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Redraws every price line from DiscountProvider: visibility and bonus texts, goods subtotal,
     * delivery line, one discount line and the total. Delivery shows its price when positive, a
     * free label at zero only if that setting is on, and nothing when null.
     */
    private void configureTotalPriceWithDelivery() {
        configureVisibility();

        if (SettingsProvider.getInstance().isBonus()) {
            configureBonus();
        }

        double price = mDiscountProvider.getBasePrice();
        String basePrice = Utils.formatPriceWithCurrency(price, currency);
        orderItemsTextView.setText(String.format(getString(R.string.items_total), basePrice));

        // delivery
        calculateDeliveryPrice();

        if (deliveryPrice == null) {
            orderDeliveryTextView.setVisibility(View.GONE);
        } else {
            orderDeliveryTextView.setVisibility(View.VISIBLE);
            if (deliveryPrice > 0) {
                orderDeliveryTextView.setText(String.format(getString(R.string.delivery_total), Utils.formatPriceWithCurrency(deliveryPrice, currency)));
            } else {
                if (SettingsProvider.getInstance().isShowZeroCostDeliveryPrice()) {
                    orderDeliveryTextView.setText(R.string.delivery_free);
                } else {
                    orderDeliveryTextView.setVisibility(View.GONE);
                }
            }
        }

        // discount

        if (mDiscountProvider.getTotalDiscount() > 0){
            // Only one discount line shows, chosen in order: a percentage total discount, a
            // fixed-sum promo amount, any gap between base and discounted price, or none. E.g.
            // base 1000 and discounted 900 with no percentage or fixed promo shows a 100
            // total-discount line.
            orderDiscountTextView.setVisibility(View.VISIBLE);
            String discount = Utils.formatDouble(mDiscountProvider.getTotalDiscount()) + "%";
            orderDiscountTextView.setText(String.format(getString(R.string.discount_coupon), discount));
        } else if (mDiscountProvider.getPromoCodeDiscount() > 0 && mDiscountProvider.isPromoCodeFixedSum()) {
            orderDiscountTextView.setVisibility(View.VISIBLE);
            String discount = Utils.formatDouble(mDiscountProvider.getPromoCodeDiscount()) + Utils.NON_BREAKABLE_SPACE + currency;
            orderDiscountTextView.setText(String.format(getString(R.string.discount_coupon), discount));
        } else if (mDiscountProvider.getBasePrice() != mDiscountProvider.getDiscountPrice()){
            orderDiscountTextView.setVisibility(View.VISIBLE);
            String discount = Utils.formatDouble(mDiscountProvider.getDiscount()) + Utils.NON_BREAKABLE_SPACE + currency;
            orderDiscountTextView.setText(String.format(getString(R.string.discount_total), discount));
        }
        else {
            orderDiscountTextView.setVisibility(View.GONE);
        }

        // total
        double total = mDiscountProvider.getDiscountPrice();
        // Total is discounted goods plus delivery, e.g. 900 + 300 shows 1200.
        if (deliveryPrice != null) total += deliveryPrice;
        String totalPrice = Utils.formatPriceWithCurrency(total, currency);
        orderTotalTextView.setText(String.format(getString(R.string.pay_total), totalPrice));
    }

    /**
     * Sets deliveryPrice in three stages: a flat price, zeroed when totalPrice reaches the free
     * threshold; then the cheapest option whose threshold totalPrice reaches; then per-km za-MKAD
     * charges. E.g. price 300, free from 3000: a total of 3500 gives 0, 2000 gives 300; with 30
     * per km and 5 km another 150 is added.
     */
    private void calculateDeliveryPrice() {

        // The flat price applies only when a price exists and the free threshold is digits only;
        // an empty threshold passes that check and leaves the plain price.
        if (selectedDelivery != null && !TextUtils.isEmpty(selectedDelivery.getDeliveryPrice()) && TextUtils.isDigitsOnly(selectedDelivery.getDeliveryFree())) {
            Double price = Double.valueOf(selectedDelivery.getDeliveryPrice());
            if (!TextUtils.isEmpty(selectedDelivery.getDeliveryFree())) {
                Double freeSum = Double.valueOf(selectedDelivery.getDeliveryFree());
                deliveryPrice = totalPrice >= freeSum ? 0 : price;
            } else {
                deliveryPrice = price;
            }
        } else {
            deliveryPrice = null;
        }

        // options are a JSON array of price thresholds; the cheapest applicable one wins
        if ( selectedDelivery != null && !TextUtils.isEmpty(selectedDelivery.getDeliveryOptions()) ){
            try
            {
                // Takes the text from the first "[" to the first "]" inclusive, so anything around
                // the array is ignored.
                List<DeliveryOption> list = new Gson()
                        .fromJson(selectedDelivery.getDeliveryOptions()
                                                  .substring(selectedDelivery.getDeliveryOptions().indexOf('['),
                                                             selectedDelivery.getDeliveryOptions().indexOf(']')+1),
                                  new TypeToken<List<DeliveryOption>>() {
                                  }.getType());

                if (list != null) {
                    // 100000 is the sentinel for no matching option. E.g. options (from 0: 300)
                    // and (from 2000: 0): a total of 2500 picks 0, a total of 1500 picks 300; with
                    // none reachable the flat price stays.
                    double minPrice = 100000;
                    for (int i = 0; i < list.size(); i++) {

                        DeliveryOption option = list.get(i);
                        double priceFrom = option.getPriceFrom();
                        double price = option.getPrice();
                        if (totalPrice >= priceFrom && price < minPrice) minPrice = price;
                    }
                    if (minPrice < 100000) deliveryPrice = minPrice;
                }

              }
            catch (Exception ex){
                // A malformed options string is logged and the price from the first stage is kept.
                Timber.v("avm75 - Exception"+ex.toString());
            }
        }

        // расчет дополнительной оплаты за протяженность МКАД
        if ( selectedDelivery != null && !TextUtils.isEmpty(selectedDelivery.getDeliveryDistancePrice())) {
            // A null price counts as 0 here, so a delivery with only a per-km price still gets a
            // distance charge.
            deliveryPrice = (deliveryPrice == null ? 0 : deliveryPrice) + deliveryKMzaMKADprice * deliveryKMzaMKAD;
        }

    }

    /**
     * Needs a non-null user; serializes its stored login and password as JSON.
     */
    private String configureLoginJsonRequest() {
        Login login = new Login();
        login.setLogin(user.getLogin());
        login.setPassword(user.getPassword());
        return new Gson().toJson(login);
    }


    /**
     * Stores a local history record: marks each offer as ordered, serializes the offers and saves
     * totals with delivery included. Paid sum and final price are set only when a discount exists;
     * the total amount is base price plus delivery in every case.
     */
    private void saveOrderToHistory() {

        List<HistoryProduct> productList = new ArrayList<>();
        for (OrderOffer offer : orderInfo.getOffers()) {
            // Reuses the stored record for the offer if there is one rather than adding another.
            IdOrdered idOrdered = OfferRepository.getOrderedByOfferId(offer.getId());
            if (null == idOrdered) idOrdered = new IdOrdered();
            idOrdered.setOfferId(offer.getId());
            idOrdered.save();
            productList.add(new HistoryProduct(offer.getId(), offer.getName(), offer.getName(), offer.getSku(), offer.getCount(), offer.getPrice(), null));
        }

        String productListJson = new Gson().toJson(productList);
        HistoryOrder order;
        order = new HistoryOrder();

        double price = null == this.deliveryPrice ? 0 : this.deliveryPrice;

        if (mDiscountProvider.getDiscount() > 0){
            order.setSumPaid(mDiscountProvider.getDiscount());
            order.setFinalPrice(mDiscountProvider.getDiscountPrice() + price);
        }

        order.setTotalAmount(mDiscountProvider.getBasePrice() + price);
        if (deliveryPrice != null) order.setDeliveryPrice(deliveryPrice);
        order.setOrderDate(new Date());
        order.setProductListJson(productListJson);
        order.setOrderNumber(orderNumber);
        order.setDeliveryAddress(orderAddress);
        order.setOrderEmail(orderEmail);
        order.setOrderPhone(orderPhone);
        order.save();
    }

    /**
     * Sends the order off the main thread. onPreExecute builds the JSON while views are reachable
     * and shows progress; doInBackground posts it and renews authorization for logged-in users;
     * onPostExecute clears task and, on success, shows a dialog whose cancel clears the cart and
     * opens the next screen, or on failure restores the form and may open a fail result screen.
     */
    class SendRequestTask extends AsyncTask<Void, Void, Void> {

                    private String json;

                    @Override protected void onPreExecute() {
                    super.onPreExecute();
                    successSendEmail = false;
                    json = configureJsonOrder();
                    hideUI();
                    }

                    @Override protected Void doInBackground(Void... params) {
                    String s = "avm75 - order - " + json;
                    Timber.v(s);
                    // Blocking network call, which is why it runs in doInBackground.
                    successSendEmail = sendOrderRequest(json);
                    if (PrefManager.isLoggedIn()) {
                    user = UsersRepository.getUserfromDatabase();
                    if (user != null) {
                    // Authorization is renewed only for a logged-in session that also has a stored
                    // user record.
                    XmlShopApplication.getApplication().getRemoteRepository().renewAuthorization();
                    }
                    }

                    return null;
                    }

                    @Override protected void onPostExecute(final Void v) {
                    super.onPostExecute(v);

                    task = null;

                    if (successSendEmail) {
                    String successMessage = SettingsProvider.getInstance().getSendOrderMessage();
                    viewModel.sync(getListener());


                    // The configured message is a format string receiving orderNumber, which by
                    // now holds the server's number.
                    successMessage = String.format(successMessage, orderNumber);
                    Toast.makeText(getActivity(), successMessage, Toast.LENGTH_LONG).show();


                    if (null != orderNumber && !orderNumber.isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    final String text = successMessage;
                    builder.setTitle("");
                    builder.setMessage(text);
                    // The button cancels rather than dismisses, so it runs the same cancel
                    // listener as the back key.
                    builder.setNeutralButton("Понятно", ((dialog, which) -> dialog.cancel()));
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override public void onCancel(DialogInterface dialog) {
                    // сохраняем заказ в истории просмотра первыми

                    if (!PrefManager.isLoggedIn()) {
                    // Only guests get a local history entry here.
                    saveOrderToHistory();
                    }

                    // Очистка корзины

                    OfferRepository.truncateCartIds();
                    // The cart ids are truncated before the indicators refresh, so they read the
                    // emptied cart.
                    getListener().refreshCartIndicator();
                    getListener().setDrawerCartIndicatorValue();
                    // Clears date and time in memory and the stored order login preferences.
                    clearOptions();
                    BaseFragment fragment = null;
                    boolean launchBrowser = false;
                    // Online payment goes either to the browser, with history shown underneath, or
                    // to the in-app payment screen with the final price; other payments go to
                    // history, or to the success result screen when a success URL is set. E.g.
                    // goods 900 and delivery 300 pass 1200 to the payment screen.
                    if (selectedPayment != null && selectedPayment.isOnlinePayment()) {
                        double finalPrice = mDiscountProvider.getDiscountPrice();
                        if (deliveryPrice != null) finalPrice += deliveryPrice;
                        if (SettingsProvider.getInstance().useBrowserPayment()) {
                            fragment = new HistoryFragment();
                            Bundle b = new Bundle();
                            b.putString("tabName", "history");
                            b.putString("ORDER_NUMBER", orderNumber);
                            fragment.setArguments(b);
                            launchBrowser = true;
                        } else {
                            fragment = PaymentFragment.newInstance(finalPrice, orderNumber, orderEmail, orderPhone);
                        }
                    } else {
                        if (TextUtils.isEmpty(SettingsProvider.getInstance().getOrderUrlSuccess())) {
                            fragment = new HistoryFragment();
                            Bundle b = new Bundle();
                            b.putString("tabName", "history");
                            b.putString("ORDER_NUMBER", orderNumber);
                            fragment.setArguments(b);
                        } else {
                            fragment = OrderResultFragment.newInstance(orderNumber, "&success", configureJsonOrderNoUserData());

                        }

                        ((MainActivity) getActivity()).refreshCartIndicator();
                        ((MainActivity) getActivity()).setDrawerCartIndicatorValue();
                    }
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    // popBackStack is asynchronous; one call per entry queues pops that empty the
                    // stack before the queued replace adds the new screen.
                    for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                    fm.popBackStack();
                    }

                    if (fragment != null) {
                    getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mainFragmentContainer, fragment).addToBackStack(null).commit();
                    }

                    if (launchBrowser) {
                        // The pay URL is the configured address with the order number appended as
                        // an order_num parameter; it opens in a Custom Tab with the title hidden
                        // and the URL bar hiding on scroll.
                        Uri uri = Uri.parse(SettingsProvider.getInstance().getOrderUrlPay() + "&order_num=" + orderNumber);

                        // prepare custom tabs
                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        builder.setShowTitle(false);
                        builder.setUrlBarHidingEnabled(true);

                        CustomTabsIntent customTabsIntent = builder.build();
                        customTabsIntent.launchUrl(requireContext(), uri);
                    }

                    }
                    });
                    builder.show();
                    }

                    } else {
                    // On failure the form returns, and a fail result screen opens only when a fail
                    // URL is set.
                    Toast.makeText(getActivity(), R.string.email_send_error, Toast.LENGTH_SHORT).show();
                    orderLayout.setVisibility(View.VISIBLE);
                    orderProgressContainer.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(SettingsProvider.getInstance().getOrderUrlFail())) {
                    OrderResultFragment fragment = OrderResultFragment.newInstance(orderNumber, "&fail", configureJsonOrderNoUserData());
                    getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.mainFragmentContainer, fragment)
                    .addToBackStack(null)
                    .commit();
                    }
                    }

                    }

                    }

    /**
     * Clearing the text also empties metroInfo through the metro field's watcher.
     */
    private void hideMetroInput() {
        etMetroInput.setVisibility(View.GONE);
        etMetroInput.setText("");
    }

    private void showMetroInput() {
        etMetroInput.setVisibility(View.VISIBLE);
        // Focus moves to the newly shown field.
        etMetroInput.requestFocus();
    }

    /**
     * Checks the promo code in the background. Success is reset first so an earlier result is not
     * read. A positive discount shows percent or a fixed sum, chosen by the provider's type, and
     * redraws prices; otherwise the provider's error text, or a default, is shown and the coupon
     * is reset.
     */
    class SendPromoRequestTask extends AsyncTask<Void, Void, Void> {
        @Override protected void onPreExecute() {
            super.onPreExecute();
            mDiscountProvider.setPromoCodeSuccess(false);
        }

        @Override protected Void doInBackground(Void... params){
            mDiscountProvider.sendPromoCodeRequest(SettingsProvider.getInstance().getUrlPromo());
            return null;
        }

        @Override protected void onPostExecute(final Void v) {
            super.onPostExecute(v);
            // Cleared so the next tap can start a new check.
            promoTask = null;

            // The non-short-circuit & evaluates both sides; the outcome is the same as with &&.
            if (mDiscountProvider.isPromoCodeSuccess() & mDiscountProvider.getPromoCodeDiscount() > 0) {
                if (!mDiscountProvider.isPromoCodeFixedSum())
                    Toast.makeText(getContext(), getString(R.string.promo_message) + " " + Utils.formatDouble(mDiscountProvider.getPromoCodeDiscount()) + "%", Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getContext(), getString(R.string.promo_message)  + " " + Utils.formatDouble(mDiscountProvider.getPromoCodeDiscount()) + " " + currency, Toast.LENGTH_LONG).show();
                configureTotalPriceWithDelivery();
            } else {
                if (mDiscountProvider.getErrorMessage() == null) {
                    Toast.makeText(getActivity(), R.string.cart_promo_error, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), mDiscountProvider.getErrorMessage() + " " + currency, Toast.LENGTH_LONG).show();
                }
                mDiscountProvider.resetCoupon();
            }
        }

    }

    /**
     * Swaps the form for the progress layout; the send button's guard tests that layout's
     * visibility.
     */
    private void hideUI() {
        orderLayout.setVisibility(View.GONE);
        orderProgressContainer.setVisibility(View.VISIBLE);
    }

    private void showUI() {
        orderLayout.setVisibility(View.VISIBLE);
        orderProgressContainer.setVisibility(View.GONE);
    }

    /**
     * Nothing is saved when there are no custom fields or after onDestroyView nulled them.
     */
    private void saveUserInput() {
        if (customFields == null || customFields.size() <= 0) return;
        if (customFields    != null)          customFields.save();
    }

    /**
     * Same guard as saveUserInput(), writing the values into the given bundle instead.
     */
    private void saveUserInput(Bundle savedInstanceState) {
        if (customFields == null || customFields.size() <= 0) return;
        if (customFields    != null)          customFields.save(savedInstanceState);
    }

    /**
     * Takes epoch ms, with -1 meaning none; rejects restricted days and times more than one second
     * in the past, and otherwise sets dateDelivery and deliveryDate as the picker does.
     */
    private boolean checkDate(Long dateMillis) {
        if (dateMillis == -1L) return false;
        Calendar cal = Calendar.getInstance();
        Long currentDate = Calendar.getInstance().getTimeInMillis();
        cal.setTimeInMillis(dateMillis);
        if (!checkDate(cal)) {
            Timber.v("date check failed");
            return false;
        }
        if ((cal.getTime().getTime() + 1000) >= currentDate) {
            dateDelivery = cal.getTime();
            deliveryDate = new SimpleDateFormat("dd.MM.yyyy").format(dateDelivery);
            return true;
        }
        return false;
    }

    /**
     * Custom field values go into the bundle before the superclass saves its state.
     */
    @Override public void onSaveInstanceState(Bundle outState) {
        saveUserInput(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Clears requests so callbacks never reach nulled views; their in-progress flags stay set and
     * onViewCreated sends them again. Saves input, then drops customFields and view references so
     * the retained instance does not hold the old view tree.
     */
    @Override public void onDestroyView() {
        disposable.clear();
        disposableNewApi.clear();
        saveUserInput();
        customFields = null;
        clDeliveryLoading = null;
        clTimeLoading = null;
        tvPaymentDivider = null;
        orderProgressContainer = null;
        orderInfoContainer = null;
        orderInputDataContainer = null;
        orderBonusLayout = null;
        if (dialog != null) dialog.dismiss();
        rlOrderPaymentContainer = null;
        tvOrderPaymentValue = null;
        orderInfoValue = null;
        rlOrderDeliveryContainer = null;
        tvOrderDeliveryValue = null;
        etMetroInput = null;
        rlOrderDeliveryZaMkadContainer = null;
        tvOrderDeliveryZaMkadValue = null;
        etOrderDeliveryZaMkad = null;
        rlOrderDeliveryDateContainer = null;
        tvOrderDeliveryDateValue = null;
        rlOrderDeliveryTimeContainer = null;
        tvOrderDeliveryTimeValue = null;


        orderClearDataButton = null;
        orderClosestMetroEditText = null;
        orderSubscribeCheckBox = null;
        orderTotalTextView = null;
        orderActionButton = null;
        orderLayout = null;
        myScroll = null;
        orderBonusInfo = null;
        orderBonusText = null;
        orderBonusTitle = null;
        orderBonusAuthButton = null;
        rlNonUserBonusContainer = null;
        orderBonusEditText = null;
        orderBonusButton = null;
        orderPromoEditText = null;
        orderPromoButton = null;
        confPolicySwitch = null;
        optionalFieldsContainer = null;
        rlOrderCityContainer = null;
        tvOrderCityValue = null;
        paymentInfoContainer = null;
        paymentInfo = null;



        super.onDestroyView();
    }

    @Override public void onPause() {
        super.onPause();
        saveUserInput();
    }

    /**
     * dispose, unlike clear, leaves both composites refusing later additions, which fits the end
     * of the fragment's life.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        disposable.dispose();
        disposableNewApi.dispose();
    }

    /**
     * Content visibility toggles the order panel and the scroll view together.
     */
    @Override public void showContent() {
        orderPanel.setVisibility(View.VISIBLE);
        myScroll.setVisibility(View.VISIBLE);
    }

    @Override public void hideContent() {
        orderPanel.setVisibility(View.GONE);
        myScroll.setVisibility(View.GONE);
    }

    @Override public void showError() {
        layoutError.setVisibility(View.VISIBLE);
    }

    @Override public void hideError() {
        layoutError.setVisibility(View.GONE);
    }

    /**
     * The loading callbacks have no effect on this screen.
     */
    @Override public void hideLoading() {
    }

    @Override public void showLoading() {
    }

    @Override public void showLoadingAndContent() {
    }

    /**
     * Timer task that hops to the main thread through the given handler and shows the connection
     * warning when there is no active network; it returns early once the view or the warning view
     * is gone.
     */
    class CheckNetworkTask extends TimerTask {

                    Handler mh;

                    CheckNetworkTask(Handler h) {
                    mh = h;
                    }

                    public void run() {

                    mh.post(new Runnable() {
                    public void run() {
                    if (OrderFragment.this.getView() == null) {
                    return;
                    }

                    TextView textView = (TextView) OrderFragment.this.getView().findViewById(R.id.connection_warning);

                    if (textView == null) {
                    return;
                    }

                    if (isNetworkAvailable()) {
                    textView.setVisibility(View.GONE);
                    } else {
                    textView.setVisibility(View.VISIBLE);
                    }
                    }
                    });
                    }
    }

    /**
     * Reads the active network info; no network or one that is not connected counts as offline.
     */
    private boolean isNetworkAvailable() {
                    ConnectivityManager conMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
                    return (activeNetwork != null && activeNetwork.isConnected());
    }

    /**
     * The Handler binds to the calling thread's looper, here the main thread from onResume. Any
     * running timer is cancelled first, then the check runs at once and every 5000 ms.
     */
    public void initCheckConnection() {
                    Handler _mHandler = new Handler();
                    if (this.timer != null) this.timer.cancel();
                    this.timer = new Timer();
                    this.timer.scheduleAtFixedRate(new CheckNetworkTask(_mHandler), 0, (long) 5000);
    }

    /**
     * A date passes unless it shares both day of year and year with a restricted date; with no
     * restrictions or a null date everything passes. E.g. a restricted date rejects that calendar
     * day whatever the time of day.
     */
    private boolean checkDate(Calendar date) {
        // return true if we can use this date
        if (restrictedDates == null || restrictedDates.size() == 0) return true;
        if (date == null) return true;

        boolean datePass = true;
        for (Date restrictedDate : restrictedDates) {
            Calendar restrictedDateCal = Calendar.getInstance();
            restrictedDateCal.setTime(restrictedDate);

            if (date.get(Calendar.DAY_OF_YEAR) == restrictedDateCal.get(Calendar.DAY_OF_YEAR) && date.get(Calendar.YEAR) == restrictedDateCal.get(Calendar.YEAR)) {
                datePass = false;
                break;
            }
        }
        return  datePass;
    }

    /**
     * Comma-separated variant of parseDates; an empty string leaves no restrictions.
     */
    private void parseDates(String s) {
        restrictedDates.clear();

        if  (TextUtils.isEmpty(s)) return;
        Timber.v("parsing");

        for (String date: s.split(",")) {
            try {
                Date d =  new SimpleDateFormat("dd-MM-yyyy").parse(date);
                Timber.v("parsed date: " + date);
                restrictedDates.add(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resets date and time in memory and clears stored order login preferences after a successful
     * order.
     */
    private void clearOptions() {
        SharedPreferences prefs = PrefManager.getOrderPreferences();
        SharedPreferences.Editor editor = prefs.edit();

        dateDelivery = null;
        deliveryDate = null;
        deliveryTime = null;
        editor.commit();
        PrefManager.truncateOrderLoginPreferences();
    }

    /**
     * Fills custom fields from the bundle, then reselects the delivery whose id is stored under
     * "delivery", with -10000 as the default when none is stored. A match fires the custom-field
     * reload, and payment setup follows.
     */
    private void populateFields(Bundle savedInstanceState) {
        user = UsersRepository.getUserfromDatabase();
        this.customFields.populateFields(savedInstanceState);

        SharedPreferences prefs = PrefManager.getOrderPreferences();
        Long deliveryId = prefs.getLong("delivery", -10000);
        Long paymentId = prefs.getLong("payment", -10000);

        this.deliveryList = this.deliveries.getValue();
        if (deliveryList == null) deliveryList = DeliveryRepository.getAllDeliveryVariants();
        for (Delivery delivery : deliveryList) {
            if (delivery.getId().equals(deliveryId)) {
                this.selectedDelivery = delivery;
                viewModel.needUpdateFieldsEvent.setValue(true);
                break;
            }
        }

        initPayment();
    }



    /**
     * Shows delivery description HTML in the info web view, base64-encoded like the payment info;
     * empty text hides the whole info container.
     */
    public void updateShopInfo(String html) {
        if (!TextUtils.isEmpty(html)){
            orderInfoValue.setVisibility(View.VISIBLE);
            orderInfoContainer.setVisibility(View.VISIBLE);
            String encodedData = Base64.encodeToString(("<html><body style=\"margin: 0; padding: 0\">" + html + "</body></html>").getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
            orderInfoValue.loadData(encodedData, "text/html; charset=utf-8", "base64");
        } else {
            orderInfoContainer.setVisibility(View.GONE);
        }
    }
}
