// Plain stand-in for the Umeng common SDK (com.umeng.commonsdk; served, but its init reports to its maker's servers):
// the app runs in a single process, so every caller is in the main process.
package com.umeng.commonsdk.utils

import android.content.Context

object UMUtils {
    @JvmStatic
    fun isMainProgress(context: Context): Boolean = true
}
