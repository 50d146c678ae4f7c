/*
 * Gives subclasses launchUI, which starts a suspend block on viewModelScope and returns its Job,
 * so callers can cancel it or wait on it.
 */
package com.dalnelix.shhdfc

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class BaseViewModel : ViewModel(), LifecycleObserver {
    // Runs the block in this view model's scope
    fun launchUI(blk: suspend CoroutineScope.() -> Unit): Job {
        // The coroutine is tied to viewModelScope, so it is cancelled when this view model is
        // cleared.
        return viewModelScope.launch { blk() }
    }
}
