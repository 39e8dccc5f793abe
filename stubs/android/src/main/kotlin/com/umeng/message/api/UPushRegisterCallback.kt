// Plain stand-in for the Umeng push SDK (com.umeng.message; the version the app uses is not served here):
// result of PushAgent.register.
package com.umeng.message.api

interface UPushRegisterCallback {
    fun onSuccess(deviceToken: String?)
    fun onFailure(errCode: String?, errDesc: String?)
}
