/*
 * Creates view models by reflection, passing the BFClient and Context held by this factory to the
 * model's constructor.
 */
package com.brivaza.bfsdk.viewmodels.factorys

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.brivaza.bfsdk.clientapi.BFClient

class UserLoginViewModelFactory(private val client: BFClient, private val context: Context) : ViewModelProvider.Factory {
    /**
     * modelClass must declare a public constructor taking (BFClient, Context), or getConstructor
     * throws NoSuchMethodException; the stored context is passed on unchanged.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return modelClass.getConstructor(BFClient::class.java, Context::class.java).newInstance(client, context)
    }

}
