/*
 * Each setter returns the builder for chaining, except filterCount, which returns void and so
 * cannot be chained onward. Null inputs, and an empty type, leave their keys unset so the
 * receiving fragment can tell a missing value from a default.
 */
package com.ib.xmlshop.fragments.offers;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.fragments.offers.local.OffersListFragment;
import com.ib.xmlshop.fragments.offers.remote.OfferRemoteFragment;

/**
 * Collects offer-list arguments in one Bundle. create() picks the remote or local fragment from
 * the API setting and the vendor, and hands it that bundle.
 */
public class OffersFragmentBuilder {

    public static final String TYPE_CATEGORY = "category";
    public static final String TYPE_VENDOR = "vendor";

    /**
     * Filled in by the setters, then passed as the arguments of whichever fragment create returns.
     */
    private Bundle bundle = new Bundle();

    /**
     * TextUtils.isEmpty is true for both null and "", so neither writes a "type" key.
     */
    public OffersFragmentBuilder type(String type) {
        if (!TextUtils.isEmpty(type)) {
            bundle.putString("type", type);
        }
        return this;
    }

    /**
     * Uses the key "category", the same text as TYPE_CATEGORY. A null id leaves the key absent
     * instead of storing 0.
     */
    public OffersFragmentBuilder categoryId(Long catId) {
        if (catId != null) {
            bundle.putLong("category", catId);
        }
        return this;
    }

    public OffersFragmentBuilder parentId(Long parentId) {
        if (parentId != null) {
            bundle.putLong("parent", parentId);
        }
        return this;
    }

    public OffersFragmentBuilder vendor(String vendor) {
        if (vendor != null) {
            bundle.putString("vendor", vendor);
        }
        return this;
    }

    /**
     * A primitive long, so it is always written, including 0.
     */
    public OffersFragmentBuilder filterId(long filterId) {
        bundle.putLong("filterId", filterId);
        return this;
    }

    /**
     * The choice rests on whether the "vendor" key is present, so even vendor("") forces the local
     * fragment.
     */
    public Fragment create() {
        // The API lists no vendor's offers, so a vendor's list is the local one.
        if (SettingsProvider.getInstance().isApiEnabled() && !bundle.containsKey("vendor")) {
            //remote
            Fragment fragment = new OfferRemoteFragment();
            fragment.setArguments(bundle);
            return fragment;
        } else {
            //local
            Fragment fragment = new OffersListFragment();
            fragment.setArguments(bundle);
            return fragment;
        }
    }

   public static final String FILTER_JSON = "filterJSON";

    public OffersFragmentBuilder filter(String filterJSON) {
        // A null string is still stored, so the key exists with a null value.
        bundle.putString(FILTER_JSON, filterJSON);
        return this;
    }

    public static final String FILTER_COUNT = "FILTER COUNT";

    /**
     * Returns void, so it has to be the last call or a separate statement.
     */
    public void filterCount(int count) {
        bundle.putInt(FILTER_COUNT, count);
    }
}
