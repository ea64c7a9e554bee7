/*
 * Stand-in for PersistentCookieJar's com.franmontiel.persistentcookiejar.cache.CookieCache
 * (library not served by any reachable registry). Written from this project's callers.
 */
package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;

import okhttp3.Cookie;

/**
 * In-memory cookie store of a PersistentCookieJar. Iteration supports remove().
 */
public interface CookieCache extends Iterable<Cookie> {

    /**
     * Adds the cookies; a cookie with the same name, domain, path, secure and host-only flags
     * as a stored one replaces it.
     */
    void addAll(Collection<Cookie> cookies);

    void clear();
}
