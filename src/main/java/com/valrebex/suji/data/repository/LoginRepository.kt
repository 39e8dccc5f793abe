/*
 * Wraps the login, captcha and account-revocation calls of ApiService so that each call returns a
 * Kotlin Result instead of throwing. Each suspend method calls one endpoint and requires both an
 * HTTP success and a non-null body. Every method except sendCaptcha also checks the body's own
 * isSuccess flag. The three login methods then pass the returned token string through
 * parseJwtToken to build a LoginInfo. Any exception thrown along the way becomes Result.failure,
 * and when no message is available the failure falls back to a fixed text for that operation.
 */
package com.valrebex.suji.data.repository

import android.util.Base64
import com.valrebex.suji.data.api.ApiService
import com.valrebex.suji.data.model.BaseResponse
import com.valrebex.suji.data.model.CaptchaRequest
import com.valrebex.suji.data.model.LoginInfo
import com.valrebex.suji.data.model.MobileLoginRequest
import com.valrebex.suji.data.model.QQLoginRequest
import com.valrebex.suji.data.model.WeChatLoginRequest
import org.json.JSONObject

class LoginRepository(private val apiService: ApiService) {
    
    suspend fun sendCaptcha(mobile: String): Result<BaseResponse<Any>> {
        return try {
            val response = apiService.sendCaptcha(
                CaptchaRequest(mobile = mobile)
            )
            // Unlike the login methods, this does not check body.isSuccess(), so a body that
            // reports a business-level error still arrives as Result.success and the caller must
            // inspect it.
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!)
            } else {
                Result.failure(Exception(response.message() ?: "发送验证码失败"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    suspend fun loginByMobile(mobile: String, captcha: String): Result<LoginInfo> {
        return try {
            val response = apiService.loginByMobile(
                MobileLoginRequest(mobile = mobile, captcha = captcha)
            )
            if (response.isSuccessful && response.body() != null) {
                val body = response.body()!!
                // Both checks are needed because a body can have isSuccess() true with no data; in
                // that case it fails with errorMessage, or with the fallback text when
                // errorMessage is null.
                if (body.isSuccess() && body.data != null) {
                    // 从token中解析用户信息（JWT token的payload部分）
                    val loginInfo = parseJwtToken(body.data)
                    Result.success(loginInfo)
                } else {
                    Result.failure(Exception(body.errorMessage ?: "登录失败"))
                }
            } else {
                Result.failure(Exception(response.message() ?: "登录失败"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    /**
     * Never throws, so a token that is not in the expected shape still logs the user in, with only
     * the token filled in. For example, "h.p.s" reads segment "p" as the payload, while "abc"
     * splits into one part and yields LoginInfo(token = "abc").
     */
    private fun parseJwtToken(token: String): LoginInfo {
        return try {
            val parts = token.split(".")
            if (parts.size >= 2) {
                // The second dot-separated segment is decoded with the URL-safe alphabet; the
                // first and third segments are ignored.
                val payload = Base64.decode(parts[1], Base64.URL_SAFE)
                val payloadJson = String(payload, Charsets.UTF_8)
                val json = JSONObject(payloadJson)
                LoginInfo(
                    token = token,
                    userId = json.optString("userId", null),
                    userName = json.optString("userName", null)
                )
            } else {
                LoginInfo(token = token)
            }
        } catch (e: Exception) {
            // Bad Base64, bad UTF-8 text or malformed JSON all end here, with the same token-only
            // result as the short-token branch.
            LoginInfo(token = token)
        }
    }
    
    /**
     * Same flow as loginByMobile, but it sends the identity token in a WeChatLoginRequest.
     */
    suspend fun loginByWeChat(identityToken: String): Result<LoginInfo> {
        return try {
            val response = apiService.loginByWeChat(
                WeChatLoginRequest(identityToken = identityToken)
            )
            if (response.isSuccessful && response.body() != null) {
                val body = response.body()!!
                if (body.isSuccess() && body.data != null) {
                    val loginInfo = parseJwtToken(body.data)
                    Result.success(loginInfo)
                } else {
                    Result.failure(Exception(body.errorMessage ?: "微信登录失败"))
                }
            } else {
                Result.failure(Exception(response.message() ?: "微信登录失败"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    /**
     * Same flow as loginByWeChat, but it sends a QQLoginRequest to the QQ endpoint.
     */
    suspend fun loginByQQ(identityToken: String): Result<LoginInfo> {
        return try {
            val response = apiService.loginByQQ(
                QQLoginRequest(identityToken = identityToken)
            )
            if (response.isSuccessful && response.body() != null) {
                val body = response.body()!!
                if (body.isSuccess() && body.data != null) {
                    val loginInfo = parseJwtToken(body.data)
                    Result.success(loginInfo)
                } else {
                    Result.failure(Exception(body.errorMessage ?: "QQ登录失败"))
                }
            } else {
                Result.failure(Exception(response.message() ?: "QQ登录失败"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    suspend fun revokeAccount(): Result<Unit> {
        return try {
            val response = apiService.revokeAccount()
            if (response.isSuccessful && response.body() != null) {
                val body = response.body()!!
                // Only the success flag matters here; any data in the body is ignored, and the
                // result carries Unit.
                if (body.isSuccess()) {
                    Result.success(Unit)
                } else {
                    Result.failure(Exception(body.errorMessage ?: "注销失败"))
                }
            } else {
                Result.failure(Exception(response.message() ?: "注销失败"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
