/*
 * Looks up string resources by id through the Resources object taken once from the Context passed
 * in.
 */
package com.ib.xmlshop.rework.core.presentation;

import android.content.Context;
import android.content.res.Resources;

public class ResourceManager {
    private Resources resources;

    public ResourceManager(Context context) {
        resources = context.getResources();
    }

    public String getString(int id) {
        return resources.getString(id);
    }

}
