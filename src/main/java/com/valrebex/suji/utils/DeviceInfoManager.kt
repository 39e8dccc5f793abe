/*
 * Collects the device's manufacturer, model and OAID, and stores them through
 * SharedPreferencesHelper so later reads need no platform or SDK call. fetchAndCacheDeviceInfo
 * writes manufacturer and model right away, then asks the Umeng SDK for the OAID. The OAID is
 * stored only when the listener receives a non-empty string; that same callback hands it to
 * NetworkInterceptor and may report the app_activate event. The getters read back the stored
 * values and fall back to the live Build fields, or to an empty OAID, when nothing has been stored
 * yet.
 */
package com.valrebex.suji.utils

import android.content.Context
import android.os.Build
import android.util.Log
import com.umeng.commonsdk.UMConfigure
import com.umeng.commonsdk.listener.OnGetOaidListener

/**
 * 设备信息管理器
 * 负责获取并缓存设备的厂商、型号和OAID信息
 *
 * 功能：
 * 1. 获取设备厂商信息
 * 2. 获取设备型号信息
 * 3. 异步获取OAID（Open Anonymous Identifier）
 * 4. 将信息缓存到SharedPreferences
 */
object DeviceInfoManager {
    private const val TAG = "DeviceInfoManager"

    // SharedPreferences 缓存键
    private const val KEY_OAID = "device_oaid"
    private const val KEY_MANUFACTURER = "device_manufacturer"
    private const val KEY_MODEL = "device_model"
    /**
     * This key is read here but never written here. When it holds true, app_activate is skipped
     * after an OAID arrives.
     */
    private const val KEY_LEGACY_OAID_EVENT_REPORTED = "oaid_event_reported"

    /**
     * 获取设备信息并缓存
     * 包括厂商、型号和OAID
     *
     * @param context 应用上下文
     */
    fun fetchAndCacheDeviceInfo(context: Context) {
        // 获取设备厂商
        cacheManufacturerAndModel(context)

        // 异步获取OAID
        fetchOaid(context)
    }

    /**
     * 获取并缓存设备厂商和型号信息
     * 这个操作是同步的，可以立即执行
     *
     * @param context 应用上下文
     */
    private fun cacheManufacturerAndModel(context: Context) {
        try {
            // These are the values read at this moment; an empty string is stored as-is rather
            // than skipped.
            val manufacturer = Build.MANUFACTURER ?: ""
            val model = Build.MODEL ?: ""

            // 缓存厂商和型号信息
            SharedPreferencesHelper.putString(context, KEY_MANUFACTURER, manufacturer)
            SharedPreferencesHelper.putString(context, KEY_MODEL, model)

            Log.i(TAG, "Manufacturer cached: $manufacturer")
            Log.i(TAG, "Model cached: $model")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to cache manufacturer and model", e)
        }
    }

    /**
     * 异步获取OAID
     * OAID将在获取后保存到缓存
     *
     * @param context 应用上下文
     */
    private fun fetchOaid(context: Context) {
        try {
            // The OAID is stored only inside this callback, so getCachedOaid returns "" until a
            // non-empty value has been delivered.
            UMConfigure.getOaid(context, object : OnGetOaidListener {
                override fun onGetOaid(oaid: String?) {
                    if (!oaid.isNullOrEmpty()) {
                        // 缓存OAID到SharedPreferences
                        SharedPreferencesHelper.putString(context, KEY_OAID, oaid)

                        // 更新NetworkInterceptor中的OAID缓存
                        NetworkInterceptor.saveOaid(oaid)

                        Log.i(TAG, "OAID fetched and cached: $oaid")

                        // Activation is reported only from here, after the OAID has been stored
                        // and passed to NetworkInterceptor, and only if the stored flag is not
                        // already true.
                        if (SharedPreferencesHelper.getBoolean(context, KEY_LEGACY_OAID_EVENT_REPORTED, false)) {
                            Log.d(TAG, "Legacy OAID event already reported, skip app_activate")
                        } else {
                            TrackEventReporter.reportOnce(context, "app_activate")
                        }
                    } else {
                        Log.w(TAG, "OAID is null or empty")
                    }
                }
            })
        } catch (e: Exception) {
            Log.e(TAG, "Failed to fetch OAID", e)
        }
    }

    /**
     * 从缓存中获取OAID
     *
     * @param context 应用上下文
     * @return OAID字符串，如果未获取则返回空字符串
     */
    fun getCachedOaid(context: Context): String {
        return SharedPreferencesHelper.getString(context, KEY_OAID, "")
    }

    /**
     * 从缓存中获取设备厂商
     *
     * @param context 应用上下文
     * @return 设备厂商，如果未缓存则返回Build.MANUFACTURER
     */
    fun getCachedManufacturer(context: Context): String {
        return SharedPreferencesHelper.getString(context, KEY_MANUFACTURER, Build.MANUFACTURER ?: "")
    }

    /**
     * 从缓存中获取设备型号
     *
     * @param context 应用上下文
     * @return 设备型号，如果未缓存则返回Build.MODEL
     */
    fun getCachedModel(context: Context): String {
        return SharedPreferencesHelper.getString(context, KEY_MODEL, Build.MODEL ?: "")
    }
}
