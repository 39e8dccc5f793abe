/*
 * Defines the string IDs passed as eventId to TrackEventReporter, which also builds its stored
 * dedup keys from them.
 */
package com.valrebex.suji.utils

object TrackEvents {
    const val APP_ACTIVATE = "app_activate"
    const val DAILY_ACTIVE = "daily_active"
    const val LOGIN_SUCCESS = "login_success"
    const val LOGIN_FAIL = "login_fail"
    const val LOGOUT_SUCCESS = "logout_success"
    const val DAILY_DIARY = "daily_diary"
    const val SUBSCRIBE_VIEW = "subscribe_view"
}
