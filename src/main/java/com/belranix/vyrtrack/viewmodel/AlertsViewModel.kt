/*
 * Asks AlertService for alerts and turns its callback into LiveData. A success posts a mutable
 * copy of the list and a failure posts the status; in either case, loading is marked finished
 * first.
 */
package com.belranix.vyrtrack.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.belranix.vyrtrack.model.callback.ICallback
import com.belranix.vyrtrack.model.data.AlertData
import com.belranix.vyrtrack.model.service.AlertService

/**
 * Publishes the latest alerts or error code of each call, and the end of loading.
 */
class AlertsViewModel: ViewModel() {

    private val alertService = AlertService()
    var listAlerts = MutableLiveData<MutableList<AlertData>>()
    var errorCode = MutableLiveData<String>()
    /**
     * Exposed read-only through isLoading; this class only ever writes false to it.
     */
    private val loading = MutableLiveData<Boolean>()

    fun isLoading(): LiveData<Boolean> = loading

    fun getAlerts(appContext: Context) {
        alertService.getAlerts(appContext, object : ICallback<List<AlertData>> {
            override fun onSuccess(result: List<AlertData>) {
                // Loading is cleared before the data is posted, so an observer of both sees the
                // loader end first.
                processFinished()
                // toMutableList makes a copy, so later changes to the published list do not touch
                // the list the service returned.
                listAlerts.value = result.toMutableList()
            }

            override fun onFailed(status: String) {
                processFinished()
                errorCode.value = status
            }
        })
    }

    fun processFinished() {
        loading.value = false
    }
}
