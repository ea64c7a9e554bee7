/*
 * Shows the logged-in user's profile screen: discount, group, bonus and chosen city, plus rows
 * that open the user edit screen, the order history and logout. onViewCreated binds the views and
 * colours them from settings. If nobody is logged in, it pops this screen off the back stack;
 * otherwise it reads the stored user and hides each value row that is zero or disabled in
 * settings. The city row is refreshed in onResume, so a city picked elsewhere shows when the user
 * comes back. Logout clears preferences, the stored user, history orders and cookies, then sends
 * the user to the login activity or the user screen, as settings decide.
 */
package com.ib.xmlshop.fragments.user;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ib.xmlshop.R;
import com.ib.xmlshop.XmlShopApplication;
import com.ib.xmlshop.data.json.OrderProductRes;
import com.ib.xmlshop.data.model.IdOrdered;
import com.ib.xmlshop.data.model.MainActivityCallback;
import com.ib.xmlshop.data.model.User;
import com.ib.xmlshop.data.model.UserLocation;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.CommonDataRepository;
import com.ib.xmlshop.data.repositories.OfferRepository;
import com.ib.xmlshop.data.repositories.UsersRepository;
import com.ib.xmlshop.fragments.BaseFragment;
import com.ib.xmlshop.fragments.history.HistoryFragment;

import java.util.List;

import okhttp3.MediaType;

public class PrivateFragment extends BaseFragment {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Stored user read from the local database in onViewCreated, only when logged in; the
     * discount, group and bonus rows come from it.
     */
    private User user;
    /**
     * Last saved location, read again on each resume by updateCity.
     */
    private UserLocation selectedCity;

    private boolean successSendOrdersRequest = false;

    private TextView tvDiscountTitle;
    private TextView tvDiscountValue;
    private TextView tvGroupTitle;
    private TextView tvGroupValue;
    private TextView tvBonusTitle;
    private TextView tvBonusValue;
    private TextView tvCityTitle;
    private TextView tvCityValue;

    private LinearLayout llBonus;
    private LinearLayout llCity;
    private LinearLayout llGroup;
    private LinearLayout llDiscount;
    private LinearLayout llUserData;
    private LinearLayout llOrders;
    private LinearLayout llExit;

    TextView tvPrivateData;
    TextView tvHistoryOrders;
    TextView tvPrivateExit;

    /**
     * Only inflates the layout; all view binding and setup happens in onViewCreated.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_private, container, false);

        return view;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(SettingsProvider.getInstance().getLoginBackgroundColor());
        setToolbarTitle(getString(R.string.login_title));
        setToolbarBackNavigation();
        hideShareToolbarIcon();

        tvDiscountTitle = view.findViewById(R.id.discountTitle);
        tvDiscountValue = view.findViewById(R.id.discountValue);
        tvGroupTitle = view.findViewById(R.id.groupTitle);
        tvGroupValue = view.findViewById(R.id.groupValue);
        tvBonusTitle = view.findViewById(R.id.bonusTitle);
        tvBonusValue = view.findViewById(R.id.bonusValue);
        tvCityValue = view.findViewById(R.id.cityValue);
        tvCityTitle = view.findViewById(R.id.cityTitle);

        tvPrivateData = view.findViewById(R.id.privatedataText);
        tvHistoryOrders = view.findViewById(R.id.privateordersText);
        tvPrivateExit = view.findViewById(R.id.privateExitText);

        llBonus = view.findViewById(R.id.bonusGroup);
        llGroup = view.findViewById(R.id.groupGroup);
        llDiscount = view.findViewById(R.id.discountGroup);
        llUserData = view.findViewById(R.id.ll_user_data);
        llOrders = view.findViewById(R.id.ll_orders);
        llExit = view.findViewById(R.id.ll_exit);
        llCity = view.findViewById(R.id.citygroup);

        setTextViewColor(tvDiscountTitle);
        setTextViewColor(tvDiscountValue);
        setTextViewColor(tvBonusTitle);
        setTextViewColor(tvBonusValue);
        setTextViewColor(tvPrivateData);
        setTextViewColor(tvHistoryOrders);
        setTextViewColor(tvPrivateExit);
        setTextViewColor(tvGroupTitle);
        setTextViewColor(tvGroupValue);
        setTextViewColor(tvCityValue);
        setTextViewColor(tvCityTitle);

        // When logged out, the listener pops this screen. The click listeners further down are
        // still attached either way.
        boolean isLoggedIn = PrefManager.isLoggedIn();
        if (!isLoggedIn) {
            if (getListener() != null)
                getListener().popStack();
        } else {

            user = UsersRepository.getUserfromDatabase();

            TextView tvName = view.findViewById(R.id.tv_user_name);


            // Settings name a key in the login preferences, and the value under that key is
            // formatted into the user_greeting string. For example, key "NAME" holding "Ann"
            // passes "Ann" to String.format. If either the key or the value is empty, tvName keeps
            // its layout text.
            String preference = SettingsProvider.getInstance().getUserGreetingField();
            if(!TextUtils.isEmpty(preference)) {
                SharedPreferences preferences = PrefManager.getLoginPreferences();
                String userName = preferences.getString(preference, "");
                if(!TextUtils.isEmpty(userName)) {
                    String greeting = getResources().getString(R.string.user_greeting);
                    tvName.setText(String.format(greeting, userName));
                }
            }

            // A positive discount is shown with a percent sign, e.g. 5.0 becomes "5.0%". Zero or a
            // negative value hides the whole row.
            if (user.getDiscount() > 0) {
                tvDiscountValue.setText(Double.toString(user.getDiscount()) + "%");
            } else {
                llDiscount.setVisibility(View.GONE);
            }

            // The group row is hidden when settings hide it, or when the user's group id is not
            // positive.
            if( SettingsProvider.getInstance().isUserGroupHidden() ) {
                llGroup.setVisibility(View.GONE);
            }else {
                if (user.getGroupID() > 0) {
                    tvGroupValue.setText(user.getGroupDescription());
                } else {
                    llGroup.setVisibility(View.GONE);
                }
            }

            // A bonus of 120 shows as "120"; zero or less hides the row.
            if (user.getBonus() > 0) {
                tvBonusValue.setText(Integer.toString(user.getBonus()));
            } else {
                llBonus.setVisibility(View.GONE);
            }

        }

        // Opens the location picker through the activity callback; the chosen city is shown by
        // updateCity when this screen resumes.
        llCity.setOnClickListener( view1 -> getListener().goPickLocation() );

        llUserData.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userAction();
            }
        } );

        // Hiding history removes both the label and its clickable row.
        if( SettingsProvider.getInstance().isUserHistoryHidden() ) {

            tvHistoryOrders.setVisibility(View.GONE);
            llOrders.setVisibility(View.GONE);
        }

        llOrders.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                historyOrdersAction();
            }
        } );

        llExit.setOnClickListener( view1 -> {
            exitAction();
        } );

    }

    /**
     * Replaces the main container with the user edit screen and adds it to the back stack, so Back
     * returns here; the four animations cover enter, exit and the pop transitions.
     */
    private void userAction() {
        Fragment fragment = new UserFragment();
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(
                        R.anim.fragment_enter,
                        R.anim.fragment_exit,
                        R.anim.fragment_pop_enter,
                        R.anim.fragment_pop_exit)
                .replace(R.id.mainFragmentContainer, fragment)
                .addToBackStack(null)
                .commit();
    }


    /**
     * When city selection is disabled the row is hidden. Otherwise it is made visible, which
     * undoes an earlier hide, and shows the saved city or a fixed placeholder text when none is
     * saved.
     */
    private void updateCity() {
        if( !SettingsProvider.getInstance().isCitySelectionEnabled()) {
            llCity.setVisibility(View.GONE);
        }else {
            llCity.setVisibility(View.VISIBLE);
            selectedCity = UserLocation.getSavedGeo();
            if (selectedCity == null) {
                tvCityValue.setText("Не выбран");
            } else {
                tvCityValue.setText(selectedCity.getCity());
            }
        }
    }

    /**
     * Runs on every resume, not just the first, so a city picked in the location picker appears on
     * return.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateCity();
    }

    /**
     * Opens HistoryFragment with the argument tabName = "history", with the same animations and
     * back-stack entry as userAction.
     */
    private void historyOrdersAction() {
        Bundle b = new Bundle();
        b.putString("tabName", "history");
        Fragment fragment = new HistoryFragment();
        fragment.setArguments(b);
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(
                        R.anim.fragment_enter,
                        R.anim.fragment_exit,
                        R.anim.fragment_pop_enter,
                        R.anim.fragment_pop_exit)
                .replace(R.id.mainFragmentContainer, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Logout: clears the user id and order login preferences, then asks the activity to refresh
     * the cart, then wipes the stored user and history orders.
     */
    private void exitAction() {


        PrefManager.clearFUserId();
        PrefManager.truncateOrderLoginPreferences();

        getListener().refreshCart();

        // delete user from db
        UsersRepository.truncateUser();

        // delete history orders from db
        CommonDataRepository.truncateHistoryOrders();

        // clear the app and webview cookies
        XmlShopApplication.getApplication().clearCookies();
        // Removes all WebView cookies without a completion callback; flush then writes the cookie
        // store's current state to persistent storage.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();

        // clear shared preferences
        PrefManager.setLogin(false);

        // Blanks the stored user group id in app preferences; apply writes asynchronously.
        SharedPreferences.Editor editor = PrefManager.getAppPreferences().edit();
        editor.putString("com.mainapp.demobitrix_PREFERENCE_USER_GROUP_ID", "");
        editor.apply();

        // Empties all login preferences, including the greeting value read in onViewCreated;
        // commit writes synchronously before navigation.
        SharedPreferences.Editor prefEditor = PrefManager.getLoginPreferences().edit();
        prefEditor.clear();
        prefEditor.commit();


        // Without a callback nothing navigates. Otherwise this screen is popped, then the login
        // activity opens if login is required on launch, else the user screen.
        MainActivityCallback callback = getListener();
        if(callback != null) {
            callback.popStack();
            if (SettingsProvider.getInstance().isLoginRequiredOnLaunch()) {
                callback.goLoginActivity();
            } else {
                callback.goUser();
            }
        }



    }

    /**
     * Null or empty lists return at once. For each product, the existing ordered record for that
     * offer id is reused if found, so a repeated id updates one record instead of adding another.
     * The id is then set and saved.
     */
    private void saveProducts(List<OrderProductRes> products) {
        if (products == null || products.size() == 0)
            return;
        for (OrderProductRes product : products) {
            IdOrdered ordered = OfferRepository.getOrderedByOfferId(Integer.toString(product.getProductID()));
            if (ordered == null)
                ordered = new IdOrdered();

            ordered.setOfferId(Integer.toString(product.getProductID()));
            ordered.save();
        }
    }

    /**
     * All profile texts share one colour from settings.
     */
    private void setTextViewColor(TextView textView) {
        textView.setTextColor(SettingsProvider.getInstance().getProfileTextColor());
    }

    /**
     * Drops the view references so the fragment holds no part of the destroyed view hierarchy
     * while it stays on the back stack.
     */
    @Override
    public void onDestroyView() {
        tvDiscountTitle = null;
        tvDiscountValue = null;
        tvGroupTitle = null;
        tvGroupValue = null;
        tvBonusTitle = null;
        tvBonusValue = null;
        tvPrivateData = null;
        tvHistoryOrders = null;
        tvPrivateExit = null;
        tvCityTitle = null;
        llCity = null;
        tvCityValue = null;
        super.onDestroyView();
    }

}
