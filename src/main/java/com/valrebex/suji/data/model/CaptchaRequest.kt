/*
 * Request body holding a mobile number, which Gson writes under the userMobile key.
 */
package com.valrebex.suji.data.model

import com.google.gson.annotations.SerializedName

data class CaptchaRequest(
    @SerializedName("userMobile") val mobile: String
)
