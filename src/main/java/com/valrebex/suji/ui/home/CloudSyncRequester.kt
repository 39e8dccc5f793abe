/*
 * Passes a reason string to the shared cloud sync coordinator's sync request.
 */
package com.valrebex.suji.ui.home

import com.valrebex.suji.di.DependencyProvider

object CloudSyncRequester : (String) -> Unit {
    override fun invoke(reason: String) = DependencyProvider.cloudSyncCoordinator.requestSync(reason)
}
