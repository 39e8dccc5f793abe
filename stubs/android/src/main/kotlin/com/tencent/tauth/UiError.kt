// Plain stand-in for the QQ open SDK (com.tencent.tauth, not served by any registry here): an error report.
package com.tencent.tauth

class UiError(
    @JvmField val errorCode: Int,
    @JvmField val errorMessage: String?,
    @JvmField val errorDetail: String?,
) {
    override fun toString() = "UiError(code=$errorCode, msg=$errorMessage, detail=$errorDetail)"
}
