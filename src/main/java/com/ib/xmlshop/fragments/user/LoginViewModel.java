/*
 * Holds the state of the login flow and runs its requests; the login fragments call it, and it
 * publishes the current LoginState and toast messages as LiveData. Requests go through
 * LoginManager on the io scheduler and report back on the main thread, where status and toast are
 * set, and every subscription sits in one CompositeDisposable disposed when the view model is
 * cleared. The SMS path needs sendCode before checkCode, because the code is checked against the
 * phone sendCode stored; social login ends in updateCookies, which starts a credentials login.
 */
package com.ib.xmlshop.fragments.user;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ib.xmlshop.R;
import com.ib.xmlshop.data.model.SingleLiveEvent;
import com.ib.xmlshop.data.model.User;
import com.ib.xmlshop.data.providers.PrefManager;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.UsersRepository;
import com.ib.xmlshop.rework.core.di.DI;
import com.ib.xmlshop.rework.core.presentation.ResourceManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.Cookie;

import timber.log.Timber;

public class LoginViewModel extends ViewModel {
    private CompositeDisposable disposable = new CompositeDisposable();
    private User user;
    private String phone;
    private String maskedPhone;
    private String login;
    private String password;

    private LoginManager loginManager = new LoginManager();
    private ResourceManager resourceManager = DI.getAppDependency().getResourceManager();

    private MutableLiveData<LoginState> status = new MutableLiveData<>();

    public LiveData<LoginState> getStatus() {
        return status;
    }

    public SingleLiveEvent<String> toastLiveData = new SingleLiveEvent<>();

    public LiveData<String> getToast() {
        return toastLiveData;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    /**
     * A stored login is replayed with the user saved in the database, passing through LOADING;
     * otherwise the first screen is SMS when enabled, else email.
     */
    public void firstLaunch() {
        if (PrefManager.isLoggedIn()) {
            user = UsersRepository.getUserfromDatabase();
            loginWithCredentials(user.getLogin(), user.getPassword());

        } else {
            if (SettingsProvider.getInstance().isSMSLoginEnabled()) {
                status.setValue(LoginState.SMS_LOGIN);
            } else {
                status.setValue(LoginState.EMAIL_LOGIN);
            }

        }
    }

    public void sendCode(String maskedPhone) {
        this.maskedPhone = maskedPhone;
        // Only digits are sent, e.g. "+1 (234) 567" becomes "1234567"; the masked form is kept for
        // getPhone and resendCode.
        phone = maskedPhone.replaceAll("[^0-9]", "");

        Disposable disposable = loginManager.sendCode(phone).
                subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
                    // On success the message shows and the flow moves to code entry; on failure
                    // only the error text shows and the state stays as it was.
                    if (result.result.isSuccess()) {
                        toastLiveData.setValue(result.result.getMessage());
                        status.setValue(LoginState.SMS_CHECK);
                    } else {
                        toastLiveData.setValue(result.result.getError());
                    }
                }, throwable -> {
                    toastLiveData.setValue(resourceManager.getString(R.string.connection_error));
                });


        run(disposable);
    }

    public String getLastPhone() {
        return PrefManager.getLastUserPhone();
    }

    public String getLastUserName() {
        return PrefManager.getLastUserName();
    }

    /**
     * Empty input is ignored, so a blank field never overwrites the last saved phone.
     */
    public void savePhone(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            PrefManager.savePhone(phone);
        }

    }

    public void saveUserName(String userName) {
        if (!TextUtils.isEmpty(userName)) {
            PrefManager.saveUserName(userName);
        }
    }

    public void checkCode(String code) {
        // Checks against the digits-only phone from the last sendCode; before any sendCode, phone
        // is null.
        run(loginManager.checkCode(phone, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.result.isSuccess()) {
                        PrefManager.clearFUserId();
                        toastLiveData.setValue(result.result.getMessage());
                        status.setValue(LoginState.LOGGED_IN);
                    } else {
                        toastLiveData.setValue(result.result.getError());
                    }
                }, throwable -> {
                    toastLiveData.setValue(resourceManager.getString(R.string.connection_error));
                }));
    }

    public void loginWithCredentials(String login, String password) {
        this.login = login;
        this.password = password;
        // LOADING is set before the request starts; success moves to LOGGED_IN, while a failed
        // result or a connection error shows a toast and falls back to EMAIL_LOGIN.
        status.setValue(LoginState.LOADING);
        disposable.add(loginManager.loginWithCredentials(login, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userResult -> {
                    if (userResult.success) {
                        PrefManager.clearFUserId();
                        status.setValue(LoginState.LOGGED_IN);
                    } else {
                        toastLiveData.setValue(userResult.message);
                        status.setValue(LoginState.EMAIL_LOGIN);
                    }
                }, error -> {
                    Timber.v("ERROR");
                    Timber.e(error);
                    toastLiveData.setValue(resourceManager.getString(R.string.connection_error));
                    status.setValue(LoginState.EMAIL_LOGIN);
                }));
    }

    /**
     * Every subscription goes into the shared container so onCleared can dispose it.
     */
    private void run(Disposable disposable) {
        this.disposable.add(disposable);
    }

    public void navigateToLoginEmail() {
        status.setValue(LoginState.EMAIL_LOGIN);
    }

    public void navigateToLoginSms() {
        status.setValue(LoginState.SMS_LOGIN);
    }

    public void navigateToLoginSocial() {
        status.setValue(LoginState.SOCIAL_LOGIN);
    }

    @Override
    protected void onCleared() {
        // Disposing cancels any request still running, so no callback sets LiveData after the view
        // model is cleared.
        disposable.dispose();
        super.onCleared();
    }


    public void resendCode() {
        if (!TextUtils.isEmpty(phone)) {
            // Passes the masked phone again, so getPhone() keeps returning the masked form.
            sendCode(maskedPhone);
        }

    }

    public String getPhone() {
        return maskedPhone;
    }

    /**
     * Cookies are handed to LoginManager first, then a credentials login with null login and
     * password runs, so the outcome follows the same LOADING, LOGGED_IN or EMAIL_LOGIN path.
     */
    public void updateCookies(String domain, List<Cookie> cookies) {
        loginManager.updateCookies(domain, cookies);
        loginWithCredentials(null, null);
    }
}
