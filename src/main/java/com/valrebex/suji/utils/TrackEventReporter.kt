/*
 * Sends analytics events through an API at most once ever, once per calendar day, or on every
 * call, and only after a stored privacy-consent flag is true. The Context entry points check
 * consent, then launch on a shared IO scope and call the suspend variants with a
 * preferences-backed store and a Retrofit-backed API. Those suspend variants can also be called
 * directly with other EventStore and EventApi implementations. A dedup flag is written only after
 * a successful report, so a failed attempt is tried again on the next call.
 */
package com.valrebex.suji.utils

import android.content.Context
import android.util.Log
import com.valrebex.suji.data.model.BaseResponse
import com.valrebex.suji.di.DependencyProvider
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import retrofit2.Response

object TrackEventReporter {

    private const val TAG = "TrackEventReporter"
    private const val KEY_PRIVACY_AGREED = "privacy_agreed"
    private const val KEY_PREFIX_ONCE = "track_once_"
    private const val KEY_PREFIX_DAILY = "track_daily_"

    /**
     * The SupervisorJob keeps one failed launch from cancelling the scope, so later reports can
     * still run.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun reportOnce(context: Context, eventId: String) {
        if (!isPrivacyAgreed(context)) return
        coroutineScope.launch {
            reportOnce(SharedPreferencesEventStore(context), RetrofitEventApi(), eventId)
        }
    }

    suspend fun reportOnce(store: EventStore, api: EventApi, eventId: String): Boolean {
        val key = KEY_PREFIX_ONCE + eventId
        // A key set by an earlier success short-circuits here with true and makes no network call.
        if (store.getBoolean(key, false)) return true
        val ok = reportSafely(api, eventId)
        if (ok) store.putBoolean(key, true)
        return ok
    }

    fun reportDaily(context: Context, eventId: String) {
        if (!isPrivacyAgreed(context)) return
        coroutineScope.launch {
            reportDaily(SharedPreferencesEventStore(context), RetrofitEventApi(), eventId, todayKey())
        }
    }

    /**
     * The dateKey is part of the key, so the same event gets a fresh key each day; for example,
     * eventId "a" with dateKey "d" gives "track_daily_a_d".
     */
    suspend fun reportDaily(store: EventStore, api: EventApi, eventId: String, dateKey: String): Boolean {
        val key = "$KEY_PREFIX_DAILY${eventId}_$dateKey"
        if (store.getBoolean(key, false)) return true
        val ok = reportSafely(api, eventId)
        if (ok) store.putBoolean(key, true)
        return ok
    }

    fun reportEveryTime(context: Context, eventId: String) {
        if (!isPrivacyAgreed(context)) return
        coroutineScope.launch {
            reportEveryTime(SharedPreferencesEventStore(context), RetrofitEventApi(), eventId)
        }
    }

    /**
     * No flag is read or written here, so every call goes to the API.
     */
    suspend fun reportEveryTime(store: EventStore, api: EventApi, eventId: String): Boolean =
        reportSafely(api, eventId)

    /**
     * Any thrown Exception is logged and turned into false, so callers only ever see a Boolean.
     */
    private suspend fun reportSafely(api: EventApi, eventId: String): Boolean = try {
        api.report(eventId)
    } catch (e: Exception) {
        Log.e(TAG, "Report track event failed: $eventId", e)
        false
    }

    private fun isPrivacyAgreed(context: Context): Boolean =
        SharedPreferencesHelper.getBoolean(context, KEY_PRIVACY_AGREED, false)

    /**
     * The date is formatted with the device's default locale and time zone, so the day boundary
     * follows local time.
     */
    internal fun todayKey(): String =
        SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())

    interface EventStore {
        fun getBoolean(key: String, defaultValue: Boolean = false): Boolean
        fun putBoolean(key: String, value: Boolean)
    }

    interface EventApi {
        suspend fun report(eventId: String): Boolean
    }

    private class SharedPreferencesEventStore(private val context: Context) : EventStore {
        override fun getBoolean(key: String, defaultValue: Boolean): Boolean =
            SharedPreferencesHelper.getBoolean(context, key, defaultValue)

        override fun putBoolean(key: String, value: Boolean) {
            SharedPreferencesHelper.putBoolean(context, key, value)
        }
    }

    private class RetrofitEventApi : EventApi {
        /**
         * A report counts as a success only when the HTTP status is 2xx and the body's isSuccess
         * is true. Otherwise it logs the body's error message, or the HTTP code when the status is
         * not 2xx.
         */
        override suspend fun report(eventId: String): Boolean {
            val response = DependencyProvider.apiService.reportEvent(mapOf("eventId" to eventId))
            val success = isTrackSuccess(response)
            if (!success) {
                val body = response.body()
                val errorMessage = if (response.isSuccessful) {
                    body?.getErrorMessage() ?: "Unknown error"
                } else {
                    "HTTP ${response.code()}"
                }
                Log.e(TAG, "Report track event failed: $eventId, $errorMessage")
            }
            return success
        }
    }

    private fun isTrackSuccess(httpResponse: Response<BaseResponse<Any>>): Boolean =
        httpResponse.isSuccessful && httpResponse.body()?.isSuccess() == true
}
