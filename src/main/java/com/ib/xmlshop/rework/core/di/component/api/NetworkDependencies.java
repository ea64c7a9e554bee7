/*
 * Declares the getters a dependency component exposes for the remote repository and the API
 * mapper.
 */
package com.ib.xmlshop.rework.core.di.component.api;

import com.ib.xmlshop.data.repositories.RemoteRepository;
import com.ib.xmlshop.rework.core.data.network.MainAppApiMapper;

public interface NetworkDependencies {

    RemoteRepository getRemoteRepository();
    MainAppApiMapper getApiMapper();
}
