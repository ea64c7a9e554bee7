/*
 * Instance wrapper around the static PrefManager calls that save, read and clear the
 * server-assigned user id, so the id store can be passed in as a dependency.
 */
package com.ib.xmlshop.rework.feature.cart.data.preferences;

import com.ib.xmlshop.data.providers.PrefManager;

public class PreferenceRepository {

    public void saveFUserId(String fUserId) {
        PrefManager.saveFUserId(fUserId);
    }

    public String getFUserId() {
        return PrefManager.getFUserId();
    }

    public void clearFUserId() {
        PrefManager.clearFUserId();
    }
}
