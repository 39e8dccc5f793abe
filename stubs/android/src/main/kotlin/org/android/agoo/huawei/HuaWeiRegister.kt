// Plain stand-in for a vendor push channel of the Umeng push SDK (org.android.agoo, not served by any registry
// here): there is no vendor push service on this device, so registering does nothing.
package org.android.agoo.huawei

import android.content.Context

object HuaWeiRegister {
    @JvmStatic
    fun register(context: Context) {
    }
}
