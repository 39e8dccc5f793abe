/*
 * Opens this app's listing or review page in the app market that fits the device. open maps
 * Build.MANUFACTURER and Build.BRAND to a StoreFamily and tries that family's intent. If that
 * fails, it tries a generic market details link and then the Google Play web page, returning false
 * only when all of these fail to start. Every launch goes through startActivity, which turns
 * failures into false so the next fallback runs.
 */
package com.valrebex.suji.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log
import java.util.Locale

object AppStoreReviewLauncher {
    private const val TAG = "AppStoreReviewLauncher"
    private const val HEYTAP_MARKET_PACKAGE = "com.heytap.market"
    private const val OPPO_MARKET_PACKAGE = "com.oppo.market"
    // Minimum market versionCode required for the direct comment endpoint.
    private const val OPPO_DIRECT_REVIEW_MIN_VERSION = 84000L

    enum class StoreFamily { OPPO, XIAOMI, HUAWEI, HONOR, VIVO, OTHER }

    fun open(context: Context): Boolean {
        val packageName = "com.valrebex.suji"
        val storeFamily = resolveStoreFamily(Build.MANUFACTURER, Build.BRAND)
        val handled = when (storeFamily) {
            StoreFamily.OPPO -> openOppoReview(context, packageName)
            StoreFamily.XIAOMI -> openUri(context, "market://comments?id=$packageName", "com.xiaomi.market")
            StoreFamily.HUAWEI -> openHuaweiDetails(context, packageName)
            StoreFamily.HONOR -> openUri(context, "market://details?id=$packageName", "com.hihonor.appmarket")
            StoreFamily.VIVO -> openUri(context, "vivomarket://details?id=$packageName", "com.bbk.appstore")
            StoreFamily.OTHER -> false
        }
        if (handled) return true
        // Runs when the family path failed or the family is OTHER; this intent names no target
        // package, so any app that handles market URIs may open it.
        if (openUri(context, "market://details?id=$packageName")) return true
        return openUri(context, "https://play.google.com/store/apps/details?id=$packageName")
    }

    fun resolveStoreFamily(manufacturer: String?, brand: String?): StoreFamily {
        // Joins manufacturer and brand in lowercase, with nulls becoming empty, and matches by
        // substring. Example: "OnePlus" with a null brand gives "oneplus ", which hits the first
        // branch and yields OPPO.
        val deviceIdentity = "${manufacturer.orEmpty()} ${brand.orEmpty()}".lowercase(Locale.ROOT)
        return when {
            listOf("oppo", "oneplus", "realme").any(deviceIdentity::contains) -> StoreFamily.OPPO
            listOf("xiaomi", "redmi", "poco").any(deviceIdentity::contains) -> StoreFamily.XIAOMI
            // Order matters: a string that contains both honor and huawei resolves to HONOR,
            // because this check runs first.
            deviceIdentity.contains("honor") -> StoreFamily.HONOR
            deviceIdentity.contains("huawei") -> StoreFamily.HUAWEI
            listOf("vivo", "iqoo").any(deviceIdentity::contains) -> StoreFamily.VIVO
            else -> StoreFamily.OTHER
        }
    }

    private fun openOppoReview(context: Context, packageName: String): Boolean {
        // Use the direct comment endpoint only when a known market build supports it.
        // Otherwise the caller falls through to the generic market details page
        // and then Google Play.
        val targetMarket = listOf(HEYTAP_MARKET_PACKAGE, OPPO_MARKET_PACKAGE).firstOrNull {
            getPackageVersionCode(context, it) >= OPPO_DIRECT_REVIEW_MIN_VERSION
        } ?: return false
        return openUri(context, "oaps://mk/developer/comment?pkg=$packageName", targetMarket)
    }

    private fun openHuaweiDetails(context: Context, packageName: String): Boolean {
        // Uses an explicit action with the package name passed as an extra, not a URI; if that
        // market is absent, the launch fails and open falls back.
        val intent = Intent("com.huawei.appmarket.intent.action.AppDetail")
            .setPackage("com.huawei.appmarket")
            .putExtra("APP_PACKAGENAME", packageName)
        return startActivity(context, intent)
    }

    private fun getPackageVersionCode(context: Context, packageName: String): Long = try {
        // API 33 and later use the PackageInfoFlags overload, and older releases use the
        // deprecated int-flags form.
        val info = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.packageManager.getPackageInfo(
                packageName,
                PackageManager.PackageInfoFlags.of(0)
            )
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getPackageInfo(packageName, 0)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            info.longVersionCode
        } else {
            @Suppress("DEPRECATION")
            info.versionCode.toLong()
        }
    } catch (e: Exception) {
        // Any failure, including a package that is not installed, maps to -1, which falls below
        // any minimum version.
        Log.d(TAG, "Unable to read market version: $packageName", e)
        -1L
    }

    private fun openUri(context: Context, uri: String, targetPackage: String? = null): Boolean {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(uri)
            targetPackage?.let { setPackage(it) }
        }
        return startActivity(context, intent)
    }

    private fun startActivity(context: Context, intent: Intent): Boolean {
        // Starting an activity from a context that is not an Activity requires a new task; the
        // flag is added to the caller's own intent object.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Each failure is logged at its own level and returned as false, so open moves on to its
        // next fallback instead of throwing.
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            Log.d(TAG, "No activity found for review intent: $intent", e)
            false
        } catch (e: SecurityException) {
            Log.w(TAG, "Review intent was rejected: $intent", e)
            false
        } catch (e: Exception) {
            Log.e(TAG, "Failed to open review intent: $intent", e)
            false
        }
    }
}
