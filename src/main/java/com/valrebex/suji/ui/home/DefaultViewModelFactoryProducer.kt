/*
 * Returns the activity's default ViewModel factory each time it is invoked, for use as a
 * factory-producer lambda.
 */
package com.valrebex.suji.ui.home

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class DefaultViewModelFactoryProducer(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
