/*
 * Delegates each login call unchanged to the application's RemoteRepository, fetched once when the
 * object is built, so the application must be set up before construction. The returned Singles are
 * passed back without being subscribed, so nothing is sent until the caller subscribes.
 */
package com.ib.xmlshop.fragments.user;

import com.ib.xmlshop.XmlShopApplication;
import com.ib.xmlshop.data.model.FetchResult;
import com.ib.xmlshop.data.model.User;
import com.ib.xmlshop.data.repositories.RemoteRepository;

import io.reactivex.Single;

import java.util.List;

import okhttp3.Cookie;

public class LoginManager {

    private RemoteRepository remoteRepository;

    public LoginManager() {
        remoteRepository = XmlShopApplication.getApplication().getRemoteRepository();
    }

    public Single<FetchResult<LoginResponse>> sendCode(String phone) {
        return remoteRepository.sendCode(phone);
    }

    public Single<FetchResult<LoginResponse>> checkCode(String phone, String code) {
        return remoteRepository.checkCode(phone, code);
    }

    public Single<FetchResult<User>> loginWithCredentials(String phone, String password) {
        return remoteRepository.loginWithCredentials(phone, password);
    }

    public void updateCookies(String host, List<Cookie> cookies) {
        remoteRepository.updateCookies(host, cookies);
    }
}
