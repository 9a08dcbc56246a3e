/*
 * Holds one shared cookie handler, a CookieJarAdapter around a fresh java.net CookieManager.
 */
package com.brivaza.bfsdk.clientapi;

import java.net.CookieManager;

public final class CookieManagerHolder {
    public static final CookieManagerHolder INSTANCE = new CookieManagerHolder();
    public static final CookieJarAdapter cookieHandler;

    private CookieManagerHolder() {
    }

    static {
        // Class initialization runs this block once, so every reader of cookieHandler or
        // getCookieHandler shares the same cookie store.
        CookieManager cookieManager = new CookieManager();
        cookieHandler = new CookieJarAdapter(cookieManager);
    }

    public final CookieJarAdapter getCookieHandler() {
        return cookieHandler;
    }
}
