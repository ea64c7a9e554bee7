/*
 * Static entry point to the AppComponent held by the XmlShopApplication instance; the three narrow
 * getters return that same component typed as one of its dependency interfaces, so callers see
 * only that slice.
 */
package com.ib.xmlshop.rework.core.di;

import com.ib.xmlshop.XmlShopApplication;
import com.ib.xmlshop.rework.core.di.component.AppComponent;
import com.ib.xmlshop.rework.core.di.component.api.AppDependencies;
import com.ib.xmlshop.rework.core.di.component.api.InteractorDependencies;
import com.ib.xmlshop.rework.core.di.component.api.NetworkDependencies;

public class DI {

    public static AppDependencies getAppDependency() {
        return getAppComponent();
    }

    public static NetworkDependencies getNetworkDependency() {
        return getAppComponent();
    }

    public static InteractorDependencies getInteractorDependencies() {
        return getAppComponent();
    }

    public static AppComponent getAppComponent() {
        return XmlShopApplication.getApplication().getAppComponent();
    }

}
