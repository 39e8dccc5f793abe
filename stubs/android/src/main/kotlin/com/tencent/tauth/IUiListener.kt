// Plain stand-in for the QQ open SDK (com.tencent.tauth, not served by any registry here): result of a QQ call.
package com.tencent.tauth

interface IUiListener {
    fun onComplete(response: Any?)
    fun onError(error: UiError?)
    fun onCancel()
    fun onWarning(code: Int)
}
