/*
 * Shows a loading screen while the cart is checked against current offers, then either opens
 * checkout or lists what changed. The fragment-scoped VerifyOrderViewModel holds the check.
 * Subscribing to its state in onViewCreated is what starts the check. On VERIFIED, confirmOrder
 * rereads the cart, computes totals through configureTotalInfo and swaps in a checkout fragment.
 * On CHANGED, showChanges fills the list from the result the view model stored. On ERROR, a toast
 * is shown and the screen is popped. The totals fields are written only by configureTotalInfo and
 * read by confirmOrder straight after.
 */
package com.ib.xmlshop.fragments.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ib.xmlshop.R;
import com.ib.xmlshop.analitics.AnaliticManager;
import com.ib.xmlshop.data.model.CartOfferObj;
import com.ib.xmlshop.data.model.MainActivityCallback;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.CartRepository;
import com.ib.xmlshop.fragments.BaseFragment;
import com.ib.xmlshop.fragments.order.validate.ValidateOfferAdapter;
import com.ib.xmlshop.fragments.order.validate.ValidationResult;
import com.ib.xmlshop.fragments.order.validate.VerifyState;
import com.ib.xmlshop.rework.feature.order.presentation.ui.fragment.OrderFragment;

import java.util.List;

/**
 * Страница верификации заказа, проверка на изменения.
 */
public class VerifyOrderFragment extends BaseFragment {

    private AnaliticManager analiticManager = new AnaliticManager();
    /**
     * Totals and ids are valid only after configureTotalInfo has run. Before that, totalPrice is
     * null and the array is unset.
     */
    private int totalCount;
    private Double totalPrice;
    private String currency;
    private String[] orderOfferIdArray;
    private List<CartOfferObj> offers;
    /**
     * Held only while the view exists and cleared in onDestroyView, so it must not be touched
     * after the view is gone.
     */
    private RecyclerView rvChanges;
    private VerifyOrderViewModel viewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the stored result survives a configuration change but not
        // the fragment leaving.
        viewModel = ViewModelProviders.of(this).get(VerifyOrderViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_verify_order, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View loadingView = view.findViewById(R.id.cl_loading);
        View changesView = view.findViewById(R.id.cl_changes);
        rvChanges = view.findViewById(R.id.rv_changes);
        // Shown on the changes panel. It pops the back stack through getBack.
        view.findViewById(R.id.btn_check_changes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               getBack();
            }
        });
        setToolbarHomeNavigation();

        // getState() starts a new validation on every call, so each new view of this fragment
        // triggers a fresh check.
        viewModel.getState().observe(getViewLifecycleOwner(), new Observer<VerifyState>() {
            @Override
            public void onChanged(VerifyState state) {
                // No loading views are reset here because confirmOrder replaces this fragment in
                // the container.
                if(state == VerifyState.VERIFIED){
                    //показываем страницу оформления заказа
                    confirmOrder();
                }
                if(state == VerifyState.LOADING){
                    loadingView.setVisibility(View.VISIBLE);
                    changesView.setVisibility(View.GONE);
                }
                // The panel is made visible before the list is filled. showChanges reads the
                // result that the view model stored just before posting this state.
                if(state == VerifyState.CHANGED){
                    loadingView.setVisibility(View.GONE);
                    changesView.setVisibility(View.VISIBLE);
                    showChanges();
                }
                if(state == VerifyState.ERROR){
                    Toast.makeText(getContext(),"Ошибка проверки актуальности заказа, проверьте соединение " +
                            "с интернетом и попробуйте еще раз", Toast.LENGTH_SHORT).show();
                    getBack();

                }
            }
        });

        hideChatButton();

    }

    /**
     * Returns without filling the list when there is no result or no change list, so the changes
     * panel stays empty.
     */
    private void showChanges(){
        ValidationResult result = viewModel.getResult();
        if(result == null || result.changes == null){
            return;
        }

        ValidateOfferAdapter adapter = new ValidateOfferAdapter();
        rvChanges.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        rvChanges.setAdapter(adapter);
        rvChanges.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        adapter.setOfferChanges(result.changes);
    }

    private void getBack(){
        // Pops the most recent entry of the activity's back stack.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onResume() {
        super.onResume();
        setToolbarBackNavigation();
    }


    /**
     * Подтягиваем актуальные предложения
     */
    private void updateOffers(){
        // Rereads the cart so that the totals sent to checkout match the cart as it is now.
        offers = CartRepository.getInCartOffers();
        configureTotalInfo();
    }

    /**
     * Открываем фрагмент оформления заказа
     */
    public void confirmOrder(){
        // Must come first: putDouble unboxes totalPrice, which is null until configureTotalInfo
        // sets it.
        updateOffers();
        Bundle args = new Bundle();
        args.putDouble("totalPrice", totalPrice);
        args.putInt("totalCount", totalCount);
        args.putString("currency", currency);
        args.putStringArray("orderIds", orderOfferIdArray);
        // When a listener is attached, its popStackImmediate runs before the replace below is
        // committed.
        MainActivityCallback callback = getListener();
        if (callback != null)
            callback.popStackImmediate();
        Fragment fragment;
        // A setting chooses between web-view checkout and the native OrderFragment. Both receive
        // the same arguments.
        if(SettingsProvider.getInstance().isCheckoutWebViewEnabled()){
            fragment = new OrderWebViewFragment();
        }else {
            fragment = new OrderFragment();
        }
        fragment.setArguments(args);
        // The replace is added to the back stack, so Back returns to what the container held
        // before. The four animations cover enter, exit, pop-enter and pop-exit.
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_pop_enter, R.anim.fragment_pop_exit)
                .replace(R.id.mainFragmentContainer, fragment, "verify")
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onDestroyView() {
        rvChanges = null;
        super.onDestroyView();
    }

    /**
     * метод подсчитывает количество и сумму предложений в корзине
     */
    public void configureTotalInfo(){
        // Example: offers (price 100, count 2) and (price 50, count 1) give ids in cart order,
        // totalCount 3 and totalPrice 250.0. An empty cart gives an empty array and zeros.
        orderOfferIdArray = new String[offers.size()];
        int i = 0;
        totalCount = 0;
        totalPrice = (double) 0;
        for(CartOfferObj obj: offers){
            orderOfferIdArray[i] = obj.getOfferId();
            double count = obj.getCount();
            Double lineTotal = obj.getCartPrice() * count ;
            // count is a double. The compound assignment narrows the running sum back to int.
            totalCount+=count;
            totalPrice += lineTotal;
            i++;
        }
        currency = SettingsProvider.getInstance().getCurrencySymbol();
    }
}
