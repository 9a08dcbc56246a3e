package com.brivaza.bfcommon

import android.content.Context
import com.brivaza.bfandroid.BuildConfig

/**
 * Where the app finds its app config. The URLs ship with the app as string resources.
 */
object BootStrapConfig {

    enum class ConfigType { Release, Debug, Redirect }

    /**
     * Redirect is never chosen here, so the redirect URL is used only when a caller passes
     * Redirect.
     */
    fun getConfigType(): ConfigType = if (BuildConfig.DEBUG) ConfigType.Debug else ConfigType.Release

    fun getAppConfigURL(type: ConfigType, ctx: Context): String {
        val model = BootStrapConfigModel(
            ctx.getString(R.string.release_app_config_url),
            ctx.getString(R.string.debug_app_config_url),
            ctx.getString(R.string.redirect_app_config_url)
        )
        return when (type) {
            ConfigType.Release -> model.releaseAppConfigUrl
            ConfigType.Debug -> model.debugAppConfigUrl
            ConfigType.Redirect -> model.redirectAppConfigUrl
        }
    }
}
