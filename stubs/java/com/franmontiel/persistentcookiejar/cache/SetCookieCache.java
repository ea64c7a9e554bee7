/*
 * Stand-in for PersistentCookieJar's com.franmontiel.persistentcookiejar.cache.SetCookieCache
 * (library not served by any reachable registry). Written from this project's callers.
 */
package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Cookie;

/**
 * CookieCache holding at most one cookie per identity (name, domain, path, secure, host-only).
 * Not thread-safe on its own; PersistentCookieJar synchronizes its calls.
 */
public class SetCookieCache implements CookieCache {

    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    @Override
    public void addAll(Collection<Cookie> newCookies) {
        if (newCookies == null) {
            return;
        }
        for (Cookie cookie : newCookies) {
            String key = keyOf(cookie);
            // remove first so a replaced cookie moves to the end, like a fresh insert
            cookies.remove(key);
            cookies.put(key, cookie);
        }
    }

    @Override
    public void clear() {
        cookies.clear();
    }

    @Override
    public Iterator<Cookie> iterator() {
        return cookies.values().iterator();
    }

    static String keyOf(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path()
                + "|" + cookie.name() + (cookie.hostOnly() ? "|host" : "");
    }
}
