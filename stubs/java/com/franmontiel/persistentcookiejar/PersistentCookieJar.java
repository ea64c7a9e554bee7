/*
 * Stand-in for PersistentCookieJar's com.franmontiel.persistentcookiejar.PersistentCookieJar
 * (library not served by any reachable registry). Written from this project's callers.
 */
package com.franmontiel.persistentcookiejar;

import com.franmontiel.persistentcookiejar.cache.CookieCache;
import com.franmontiel.persistentcookiejar.persistence.CookiePersistor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Keeps cookies in a CookieCache (memory) and writes the persistent ones through a
 * CookiePersistor, so they are loaded again when a new jar is built over the same storage.
 * Session cookies (no expiry date) live in memory only. Expired cookies are dropped when they
 * are met.
 */
public class PersistentCookieJar implements ClearableCookieJar {

    private final CookieCache cache;
    private final CookiePersistor persistor;

    public PersistentCookieJar(CookieCache cache, CookiePersistor persistor) {
        this.cache = cache;
        this.persistor = persistor;
        this.cache.addAll(persistor.loadAll());
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // The cache replaces a stored cookie with the same name, domain and path, so an expired
        // "delete" cookie from the server overwrites the old one and is dropped on the next load.
        cache.addAll(cookies);

        long now = System.currentTimeMillis();
        List<Cookie> toSave = new ArrayList<>();
        List<Cookie> toRemove = new ArrayList<>();
        for (Cookie cookie : cookies) {
            if (!cookie.persistent()) {
                continue;
            }
            if (isExpired(cookie, now)) {
                toRemove.add(cookie);
            } else {
                toSave.add(cookie);
            }
        }
        persistor.saveAll(toSave);
        persistor.removeAll(toRemove);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        long now = System.currentTimeMillis();
        List<Cookie> expired = new ArrayList<>();
        List<Cookie> valid = new ArrayList<>();

        for (Iterator<Cookie> it = cache.iterator(); it.hasNext(); ) {
            Cookie cookie = it.next();
            if (isExpired(cookie, now)) {
                expired.add(cookie);
                it.remove();
            } else if (cookie.matches(url)) {
                valid.add(cookie);
            }
        }

        persistor.removeAll(expired);
        return valid;
    }

    @Override
    public synchronized void clearSession() {
        // Memory is rebuilt from storage, which holds only the persistent cookies.
        cache.clear();
        cache.addAll(persistor.loadAll());
    }

    @Override
    public synchronized void clear() {
        cache.clear();
        persistor.clear();
    }

    private static boolean isExpired(Cookie cookie, long now) {
        return cookie.expiresAt() < now;
    }
}
