/*
 * Stand-in for PersistentCookieJar's com.franmontiel.persistentcookiejar.ClearableCookieJar
 * (library not served by any reachable registry). Written from this project's callers.
 */
package com.franmontiel.persistentcookiejar;

import okhttp3.CookieJar;

/**
 * A CookieJar whose cookies can be dropped: session cookies only, or all of them.
 */
public interface ClearableCookieJar extends CookieJar {

    /**
     * Drops the cookies that only live for this session (those without an expiry date) and
     * keeps the persisted ones.
     */
    void clearSession();

    /**
     * Drops every cookie, from memory and from storage.
     */
    void clear();
}
