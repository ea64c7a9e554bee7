package com.ib.xmlshop.rework.core.di.modules;

import android.app.Application;
import android.content.Context;

import com.ib.xmlshop.rework.core.presentation.ResourceManager;
import com.ib.xmlshop.utils.SessionManager;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * App-wide objects. The Context handed out is the Application itself, so it lives as long as the
 * component.
 */
@Module
public class AppModule {

    private final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    @Provides
    @Singleton
    public Context provideContext() {
        return application;
    }

    @Provides
    @Singleton
    public ResourceManager provideResourceManager(Context context) {
        return new ResourceManager(context);
    }

    /**
     * SessionManager reads XmlShopApplication.getApplication(), so it must not be built before the
     * application has published itself; the component builds it lazily on first request.
     */
    @Provides
    @Singleton
    public SessionManager provideSessionManager() {
        return new SessionManager();
    }
}
