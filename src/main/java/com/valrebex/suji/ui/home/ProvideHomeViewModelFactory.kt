/*
 * Returns the ViewModel factory from DependencyProvider on every call, for use wherever a
 * factory-producer lambda is expected.
 */
package com.valrebex.suji.ui.home

import androidx.lifecycle.ViewModelProvider
import com.valrebex.suji.di.DependencyProvider

internal object ProvideHomeViewModelFactory : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = DependencyProvider.provideViewModelFactory()
}
