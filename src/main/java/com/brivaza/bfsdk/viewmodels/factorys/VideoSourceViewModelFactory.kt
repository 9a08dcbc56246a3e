/*
 * Creates view models by reflection through a public constructor that takes only a BFClient.
 */
package com.brivaza.bfsdk.viewmodels.factorys

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.brivaza.bfsdk.clientapi.BFClient

class VideoSourceViewModelFactory(private val clientAPI: BFClient) : ViewModelProvider.Factory {
    /**
     * If modelClass lacks a public constructor taking a single BFClient, getConstructor throws
     * NoSuchMethodException.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return modelClass.getConstructor(BFClient::class.java).newInstance(clientAPI)
    }
}
