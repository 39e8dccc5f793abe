// Plain stand-in for the Umeng common SDK (com.umeng.commonsdk; served, but its init reports to its maker's servers):
// receives the device's OAID (null when none is available).
package com.umeng.commonsdk.listener

fun interface OnGetOaidListener {
    fun onGetOaid(oaid: String?)
}
