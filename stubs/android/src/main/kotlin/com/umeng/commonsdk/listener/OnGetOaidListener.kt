// Plain stand-in for the Umeng common SDK (com.umeng.commonsdk; the version the app uses is not served here):
// receives the device's OAID (null when none is available).
package com.umeng.commonsdk.listener

fun interface OnGetOaidListener {
    fun onGetOaid(oaid: String?)
}
