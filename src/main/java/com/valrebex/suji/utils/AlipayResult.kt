/*
 * Holds a payment response; each flag is an exact string match on resultStatus, and needConfirm
 * accepts two codes.
 */
package com.valrebex.suji.utils

data class AlipayResult(
    val resultStatus: String,
    val result: String,
    val memo: String?
) {
    val isSuccess: Boolean
        get() = resultStatus == "9000"

    val isCanceled: Boolean
        get() = resultStatus == "6001"

    val needConfirm: Boolean
        get() = resultStatus == "8000" || resultStatus == "6004"
}
