/*
 * Queues values set while no observer is active and replays them in order through setValue once
 * the LiveData becomes active; the queue has no size limit.
 */
package com.brivaza.bfsdk.livedata

import androidx.lifecycle.MutableLiveData
import java.util.LinkedList
import java.util.Queue

class ActiveMutableLiveData<T> : MutableLiveData<T>() {

    private var isActive = false
    private val values: Queue<T?> = LinkedList()

    override fun onActive() {
        isActive = true
        while(true) {
            if (values.isEmpty()) break
            // Queued nulls are discarded here, not emitted.
            val value: T = values.poll() ?: continue
            setValue(value)
        }
    }

    override fun onInactive() {
        isActive = false
    }

    override fun setValue(value: T?) {
        if (isActive) {
            super.setValue(value)
        } else {
            values.add(value)
        }
    }
}
