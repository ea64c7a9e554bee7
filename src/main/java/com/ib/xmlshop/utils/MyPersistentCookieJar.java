/*
 * Extends the persistent OkHttp cookie jar to log each cookie's name as it is stored from a
 * response and sent with a request. Storage, lookup and clearing keep the parent's behaviour.
 */
package com.ib.xmlshop.utils;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.CookieCache;
import com.franmontiel.persistentcookiejar.persistence.CookiePersistor;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import timber.log.Timber;

public class MyPersistentCookieJar extends PersistentCookieJar {

    public MyPersistentCookieJar(CookieCache cahche, CookiePersistor persistor) {
        super(cahche, persistor);
    }

    @Override
    public void clearSession() {
        super.clearSession();
    }

    @Override
    public void clear() {
        super.clear();
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookie) {
        // The parent stores the cookies before the loop runs, so logging happens only after they
        // are saved.
        super.saveFromResponse(url, cookie);
        for(Cookie c : cookie) {
            // only the cookie name is logged, the value may be a session secret
            Timber.v("COOKIE RECEIVED: " + c.name() + "\n");
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        // The parent picks the cookies for this URL, and the same list is returned after its names
        // are logged.
        List<Cookie> cookie = super.loadForRequest(url);
        for(Cookie c : cookie) {
            Timber.v("COOKIE SENT " + c.name() + "\n");
        }
        return cookie;
    }
}
