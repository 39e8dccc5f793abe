/*
 * Runs two activity checks in a fixed order: the notification permission dialog first, then the
 * permission-dependent reminder setup.
 */
package com.valrebex.suji.ui.home

class OnResumePermissionCheck(
    private val activity: HomeActivity,
) : () -> Unit {
    override fun invoke() {
        activity.checkAndShowNotificationPermissionDialog()
        activity.checkNotificationPermissionAndSetReminder()
    }
}
