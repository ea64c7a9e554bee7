/*
 * Detects a flip in PrefManager.isLoggedIn() between calls: each call records the current value,
 * and true comes back only when an earlier value existed and differs, so the first call returns
 * false.
 */
package com.ib.xmlshop.fragments.user;

import com.ib.xmlshop.data.providers.PrefManager;

public class LoginTracker {

    private Boolean loggedIn = null;


    public boolean needsRefresh() {
        if (loggedIn != null && PrefManager.isLoggedIn() == !loggedIn) {
            loggedIn = PrefManager.isLoggedIn();
            return true;
        } else {
            loggedIn = PrefManager.isLoggedIn();
            return false;
        }
    }
}
