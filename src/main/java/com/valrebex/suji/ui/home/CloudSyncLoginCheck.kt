/*
 * Checks whether a user is logged in, using the HomeActivity as context.
 */
package com.valrebex.suji.ui.home

import com.valrebex.suji.utils.AuthManager

class CloudSyncLoginCheck(
    private val activity: HomeActivity,
) : () -> Boolean {
    override fun invoke(): Boolean = AuthManager.isLoggedIn(activity)
}
