/*
 * Sends a feedback request in the view model scope. It then publishes the server's message, or a
 * network-error text on any exception, to observers of feedbackResult.
 */
package com.dalnelix.shhdfc

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.data.reminders.ReminderEvent
import com.network.bean.FeedbackRequest
import common.network.api.ApiFactory

class FeedbackViewModel(private val event: ReminderEvent) : BaseViewModel() {
    private val result = MutableLiveData<String>()

    fun feedbackResult(): LiveData<String> = result

    fun sendFeedback(request: FeedbackRequest) {
        launchUI {
            // Setting value directly works because launchUI runs on the main dispatcher.
            result.value = try {
                ApiFactory(1).createService().sendFeedback(request).msg
            } catch (e: Exception) {
                "网络连接异常！"
            }
        }
    }
}
