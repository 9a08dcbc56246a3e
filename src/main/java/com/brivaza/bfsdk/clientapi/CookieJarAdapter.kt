package com.brivaza.bfsdk.clientapi

import okhttp3.CookieJar
import okhttp3.JavaNetCookieJar
import java.net.CookieManager

/**
 * Lets OkHttp keep its cookies in a java.net CookieManager.
 */
class CookieJarAdapter(cookieManager: CookieManager) : CookieJar by JavaNetCookieJar(cookieManager)
