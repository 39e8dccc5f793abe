/*
 * Builds the OkHttp interceptors for the app's client: one that adds headers to each request and
 * one for logging, set to NONE. The header values come from SharedPreferencesHelper and
 * PackageManager through appContext, so init must run before they can be read. Before init, values
 * fall back to empty strings or fixed defaults, and the oaid and X-Token headers are left off.
 * Values are read again on every request, so an OAID or token saved later applies to the next call
 * without rebuilding the client.
 */
package com.valrebex.suji.utils

import android.content.Context
import android.os.Build
import android.util.Log
import okhttp3.Interceptor
import okhttp3.logging.HttpLoggingInterceptor

object NetworkInterceptor {
    /**
     * Stores only the application context, so the object never keeps an Activity alive.
     */
    private var appContext: Context? = null
    private const val KEY_OAID = "device_oaid"
    private const val KEY_TOKEN = "user_token"
    
    fun init(context: Context) {
        appContext = context.applicationContext
    }
    
    fun createLoggingInterceptor(): HttpLoggingInterceptor {
        return HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.NONE
        }
    }
    
    /**
     * Does nothing before init or when given an empty OAID.
     */
    fun saveOaid(oaid: String) {
        if (appContext != null && oaid.isNotEmpty()) {
            SharedPreferencesHelper.putString(appContext!!, KEY_OAID, oaid)
            Log.i("NetworkInterceptor", "OAID saved: $oaid")
        }
    }
    
    /**
     * A missing context and a read exception both give "", which the header interceptor treats as
     * having no OAID.
     */
    private fun getOaid(): String {
        return try {
            if (appContext != null) {
                SharedPreferencesHelper.getString(appContext!!, KEY_OAID, "")
            } else {
                ""
            }
        } catch (e: Exception) {
            ""
        }
    }

    private fun getToken(): String {
        return try {
            if (appContext != null) {
                SharedPreferencesHelper.getString(appContext!!, KEY_TOKEN, "")
            } else {
                ""
            }
        } catch (e: Exception) {
            ""
        }
    }
    
    /**
     * Uses "1.0.9" when there is no context, versionName is null, or the package lookup throws.
     */
    private fun getAppVersion(): String {
        return try {
            if (appContext != null) {
                val packageInfo = appContext!!.packageManager.getPackageInfo(appContext!!.packageName, 0)
                packageInfo.versionName ?: "1.0.9"
            } else {
                "1.0.9"
            }
        } catch (e: Exception) {
            "1.0.9"
        }
    }
    
    private fun getPackageName(): String {
        return try {
            if (appContext != null) appContext!!.packageName else "com.valrebex.suji"
        } catch (e: Exception) {
            "com.valrebex.suji"
        }
    }
    
    fun createHeaderInterceptor(): Interceptor {
        return Interceptor { chain ->
            val original = chain.request()
            val oaid = getOaid()
            val token = getToken()
            
            // header() replaces any existing value for that name, so these fixed values override
            // the same headers set by the caller.
            val requestBuilder = original.newBuilder()
                .header("Content-Type", "application/json")
                .header("Accept", "application/json")
                .header("appVersion", getAppVersion())
                .header("platform", "ANDROID")
                .header("packageName", getPackageName())
                .header("manufacturer", Build.MANUFACTURER ?: "")
                .header("model", Build.MODEL ?: "")
            
            // The oaid and X-Token headers are added only when non-empty, so empty values are
            // never sent.
            if (oaid.isNotEmpty()) {
                requestBuilder.header("oaid", oaid)
            }

            if (token.isNotEmpty()) {
                requestBuilder.header("X-Token", token)
            }
            
            val request = requestBuilder.build()
            chain.proceed(request)
        }
    }
}
