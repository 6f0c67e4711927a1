/*
 * Holds message screen state. getMessage and postMessage each pass a callback to MessageService,
 * and the callback publishes the result or failure status through LiveData that observers watch.
 * Both outcomes call processFinished, so isLoading is written once per finished request.
 */
package com.belranix.vyrtrack.viewmodel

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.belranix.vyrtrack.model.callback.ICallback
import com.belranix.vyrtrack.model.data.MessageData
import com.belranix.vyrtrack.model.data.MessageDialog
import com.belranix.vyrtrack.model.service.MessageService

class MessageViewModel: ViewModel() {

    private val messageService = MessageService()
    /**
     * Filled with postValue, so a successful result can be delivered from any thread.
     */
    var messageDialog = MutableLiveData<MessageDialog>()
    var messageData = MutableLiveData<MessageData>()
    var errorCode = MutableLiveData<String?>()
    var isLoading = MutableLiveData<Boolean>()

    fun getMessage(appContext: Context){
        Log.d("LOG - MessageService... ", "Message: $messageService")
        messageService.getMessage(appContext, object : ICallback<MessageDialog> {
            override fun onSuccess(result: MessageDialog) {
                // Here isLoading is written before the dialog is posted, while postMessage writes
                // it after its result.
                processFinished()
                messageDialog.postValue(result)
            }

            override fun onFailed(status: String) {
                processFinished()
                errorCode.value = status
            }
        })
    }

    fun postMessage(appContext: Context) {
        messageService.postMessage(appContext, object : ICallback<MessageData> {
            override fun onSuccess(result: MessageData) {
                messageData.postValue(result)
                processFinished()
            }

            override fun onFailed(status: String) {
                errorCode.value = status
                processFinished()
            }
        })
    }

    /**
     * Writes through value, which LiveData only allows on the main thread.
     */
    fun processFinished() {
        isLoading.value = true
    }
}
