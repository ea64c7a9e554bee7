/*
 * Dagger component declaration that merges the app, network, repository and interactor modules and
 * exposes their bindings through the three dependency interfaces it implements. Being @Singleton,
 * bindings scoped that way in those modules are created once per component instance;
 * DaggerAppComponent supplies the concrete bodies.
 */
package com.ib.xmlshop.rework.core.di.component;

import com.ib.xmlshop.rework.core.di.component.api.AppDependencies;
import com.ib.xmlshop.rework.core.di.component.api.InteractorDependencies;
import com.ib.xmlshop.rework.core.di.component.api.NetworkDependencies;
import com.ib.xmlshop.rework.core.di.modules.AppModule;
import com.ib.xmlshop.rework.core.di.modules.InteractorModule;
import com.ib.xmlshop.rework.core.di.modules.NetworkModule;
import com.ib.xmlshop.rework.core.di.modules.RepositoryModule;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(
        modules = {
                AppModule.class,
                NetworkModule.class,
                RepositoryModule.class,
                InteractorModule.class
        }
)
public abstract class AppComponent implements AppDependencies,
        NetworkDependencies, InteractorDependencies {
}
