/*
 * instanceUserService returns a new UserService on every call, typed as IUserService.
 */
package com.selbeno.loopinkit.network;

import com.selbeno.loopinkit.network.service.IUserService;
import com.selbeno.loopinkit.network.service.impl.UserService;

/**
 * Creates the network services.
 */
public class ServiceFactory {

    public static IUserService instanceUserService() {
        return new UserService();
    }
}
