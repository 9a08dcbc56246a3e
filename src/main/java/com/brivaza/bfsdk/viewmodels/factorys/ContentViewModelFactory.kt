/*
 * Builds a ContentViewModel through one of three configure factories (plain, search or site) and
 * attaches a callback to it. On success the callback stores the SerializableContentData in BFCache
 * before passing it on; failures go straight to the caller. Each callback-style method has a
 * suspend twin that wraps it in suspendCoroutine, which resumes with the data or throws the
 * ContentViewModelError. Data saved this way can be read back later by key through
 * getCachedDataFromKey.
 */
package com.brivaza.bfsdk.viewmodels.factorys

import android.content.Context

import com.brivaza.bfsdk.BFCache
import com.brivaza.bfsdk.clientapi.BFClient
import com.brivaza.bfsdk.clientapi.Callback
import com.brivaza.bfsdk.models.api.BFSite
import com.brivaza.bfsdk.models.appconfig.BFAppConfig
import com.brivaza.bfsdk.models.appconfig.BFSearch
import com.brivaza.bfsdk.models.appconfig.SerializableContentData
import com.brivaza.bfsdk.viewmodels.content.ContentViewModel
import com.brivaza.bfsdk.viewmodels.content.ContentViewModelError
import com.brivaza.bfsdk.viewmodels.content.ContentViewModelKey

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

object ContentViewModelFactory {

    /**
     * The caller learns the outcome only through callback, because the method returns nothing and
     * keeps no reference to the created view model.
     */
    fun create(context: Context, client: BFClient, appConfig: BFAppConfig, callback: Callback<SerializableContentData, ContentViewModelError>) {
        // Successful results are cached before being handed to the caller
        ContentViewModelConfigureFactory(
            client,
            appConfig,
        ).create(ContentViewModel::class.java)
            .setOnCompleteOrFailCallBack(object : Callback<SerializableContentData, ContentViewModelError> {
                override fun onFailure(t: ContentViewModelError) {
                    callback.onFailure(t)
                }

                override fun onSuccess(result: SerializableContentData) {
                    // The save finishes before callback.onSuccess runs, so a caller reading the
                    // cache inside its own onSuccess sees it already written. The save uses the
                    // application context rather than the context passed in.
                    BFCache.saveSerializableContentData(context.applicationContext, result)
                    callback.onSuccess(result)
                }

            })
    }

    /**
     * Suspends until the callback from create fires. Success resumes with the data, and failure
     * throws the ContentViewModelError in the calling coroutine. A second callback on the same
     * continuation would make resume throw IllegalStateException.
     */
    suspend fun createAsync(context: Context, client: BFClient, appConfig: BFAppConfig): SerializableContentData {
        return suspendCoroutine { cont ->

            create(context, client, appConfig, object : Callback<SerializableContentData, ContentViewModelError> {
                override fun onFailure(t: ContentViewModelError) {
                    cont.resumeWithException(t)
                }

                override fun onSuccess(result: SerializableContentData) {
                    cont.resume(result)
                }

            })

        }
    }

    /**
     * Follows the same flow as create, except the view model is configured from a BFSearch; a
     * successful result is cached the same way before it reaches callback.
     */
    fun createForSearch(context:
                        Context,
                        client: BFClient,
                        search: BFSearch,
                        appConfig: BFAppConfig,
                        callback: Callback<SerializableContentData, ContentViewModelError>) {

        ContentViewModelConfigureForSearchFactory(
            client,
            search,
            appConfig,
        ).create(ContentViewModel::class.java)
            .setOnCompleteOrFailCallBack(object : Callback<SerializableContentData, ContentViewModelError> {
                override fun onFailure(t: ContentViewModelError) {
                    callback.onFailure(t)
                }

                override fun onSuccess(result: SerializableContentData) {
                    BFCache.saveSerializableContentData(context.applicationContext, result)
                    callback.onSuccess(result)
                }

            })
    }

    /**
     * Suspending wrapper over createForSearch, so a search failure surfaces as a thrown
     * ContentViewModelError instead of an onFailure call.
     */
    suspend fun createForSearchAsync(context: Context,
                                     client: BFClient,
                                     search: BFSearch,
                                     appConfig: BFAppConfig
    ): SerializableContentData {
        return suspendCoroutine { cont ->

            createForSearch(context, client, search, appConfig, object : Callback<SerializableContentData, ContentViewModelError> {
                override fun onFailure(t: ContentViewModelError) {
                    cont.resumeWithException(t)
                }

                override fun onSuccess(result: SerializableContentData) {
                    cont.resume(result)
                }

            })

        }
    }

    /**
     * Follows the same flow as create, with the view model configured from a BFSite; only
     * successful results are written to BFCache.
     */
    fun createForSite(
        context: Context,
        client: BFClient,
        site: BFSite,
        appConfig: BFAppConfig,
        callback: Callback<SerializableContentData, ContentViewModelError>) {
        ContentViewModelConfigureForSiteFactory(
            client,
            site,
            appConfig,
        ).create(ContentViewModel::class.java)
            .setOnCompleteOrFailCallBack(object : Callback<SerializableContentData, ContentViewModelError> {
                override fun onFailure(t: ContentViewModelError) {
                    callback.onFailure(t)
                }

                override fun onSuccess(result: SerializableContentData) {
                    BFCache.saveSerializableContentData(context.applicationContext, result)
                    callback.onSuccess(result)
                }

            })

    }

    /**
     * Suspending wrapper over createForSite that resumes with the site data or throws the
     * ContentViewModelError on failure.
     */
    suspend fun createForSiteAsync(context: Context,
                                   client: BFClient,
                                   site: BFSite,
                                   appConfig: BFAppConfig
    ): SerializableContentData {
        return suspendCoroutine { cont ->

            createForSite(context, client, site, appConfig, object : Callback<SerializableContentData, ContentViewModelError> {
                override fun onFailure(t: ContentViewModelError) {
                    cont.resumeWithException(t)
                }

                override fun onSuccess(result: SerializableContentData) {
                    cont.resume(result)
                }

            })

        }
    }

    /**
     * Reads back data stored by the success paths above. The return type is nullable, so callers
     * must handle a missing entry, and the context is passed to BFCache as given rather than as
     * its application context.
     */
    fun getCachedDataFromKey(context: Context, key: ContentViewModelKey) : SerializableContentData? {
        return BFCache.fetchSerializableContentData(context, key)
    }

}
