/*
 * Gives view models a shared way to launch coroutines in viewModelScope, sending uncaught
 * exceptions to an overridable handler that by default prints the stack trace.
 */
package com.valrebex.suji.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

abstract class BaseViewModel : ViewModel() {
    protected open fun handleException(throwable: Throwable) {
        throwable.printStackTrace()
    }

    // Coroutine exception handler for viewModelScope.launch
    protected val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        handleException(throwable)
    }

    // Helper function to launch coroutines with built-in exception handling
    protected fun launchCoroutine(block: suspend CoroutineScope.() -> Unit) {
        // Passing exceptionHandler to launch makes a failing block go to handleException and end
        // that coroutine only, without cancelling the scope.
        viewModelScope.launch(exceptionHandler) { block() }
    }
}
