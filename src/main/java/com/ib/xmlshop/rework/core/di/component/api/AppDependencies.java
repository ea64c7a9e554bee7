/*
 * Declares the getters a dependency component exposes for the Android context, the session manager
 * and the resource manager.
 */
package com.ib.xmlshop.rework.core.di.component.api;

import android.content.Context;

import com.ib.xmlshop.rework.core.presentation.ResourceManager;
import com.ib.xmlshop.utils.SessionManager;

public interface AppDependencies {

    Context getContext();
    SessionManager getSessionManager();
    ResourceManager getResourceManager();
}
