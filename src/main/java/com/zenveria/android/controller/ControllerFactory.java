/*
 * Builds registration controllers, pairing each view with the code object that the injected app
 * returns for a fresh ZenveriaFriend token. The constructor fills the app field from the global
 * component.
 */
package com.zenveria.android.controller;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.contract.MCodeRegisterContract;

import javax.inject.Inject;

public class ControllerFactory {

    @Inject transient IZenveria app;

    public ControllerFactory() {
        Zenveria.getComponent().inject(this);
    }

    public MCodeRegisterController createMCodeRegisterController(MCodeRegisterContract.View view) {
        return new MCodeRegisterController(view, app.accessMCode(new ZenveriaFriend()));
    }

    /**
     * The private constructor keeps any class outside ControllerFactory from creating this token.
     */
    public static class ZenveriaFriend {
        private ZenveriaFriend() {

        }
    }
}
