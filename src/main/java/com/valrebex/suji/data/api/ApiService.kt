/*
 * Declares the backend HTTP endpoints as a Retrofit interface. Paths are relative and resolve
 * against the base URL of whichever Retrofit instance builds this interface. Every method is a
 * suspend function returning `Response`. Retrofit therefore hands back HTTP error statuses as an
 * unsuccessful `Response`, while I/O failures are still thrown. All results except the two generic
 * data calls wrap their payload in `BaseResponse`. Every endpoint outside the generic data group
 * uses POST, including queries that send no body.
 */
package com.valrebex.suji.data.api

import com.valrebex.suji.data.model.ApiResponse
import com.valrebex.suji.data.model.BaseResponse
import com.valrebex.suji.data.model.CaptchaRequest
import com.valrebex.suji.data.model.CloudSyncRequest
import com.valrebex.suji.data.model.DiaryQueryRequest
import com.valrebex.suji.data.model.DiarySaveRequest
import com.valrebex.suji.data.model.MobileBindCaptchaRequest
import com.valrebex.suji.data.model.MobileBindRequest
import com.valrebex.suji.data.model.MobileLoginRequest
import com.valrebex.suji.data.model.ProductListResponse
import com.valrebex.suji.data.model.QQLoginRequest
import com.valrebex.suji.data.model.RemoteDiary
import com.valrebex.suji.data.model.RemoteFontInfo
import com.valrebex.suji.data.model.ThirdAccountBindRequest
import com.valrebex.suji.data.model.ThirdAccountUnbindRequest
import com.valrebex.suji.data.model.TradePayRequest
import com.valrebex.suji.data.model.TradePayResponse
import com.valrebex.suji.data.model.UseStatistics
import com.valrebex.suji.data.model.UserInfo
import com.valrebex.suji.data.model.WeChatLoginRequest
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * API服务接口
 *
 * 这是应用与后端服务器的核心通信接口
 * 使用 Retrofit 框架实现，所有方法都是 suspend 函数（协程）
 *
 * 功能分组：
 * 1. 应用数据API
 * 2. 登录相关API - 手机号、第三方登录
 * 3. 用户管理API - 绑定、解绑、注销
 * 4. 用户信息API - 查询、设置
 * 5. 用户统计API - 使用时长、统计数据
 * 6. 事件上报API - 埋点
 * 7. 日记云同步API - 保存、查询日记
 * 8. 字体API - 获取字体列表
 * 9. 文件上传API - 图片上传
 * 10. 订阅支付API - 商品列表、创建订单
 */
interface ApiService {
    // ===================== 应用数据相关API =====================
    @GET("api/data")
    suspend fun getDataList(
        @Query("page") page: Int = 1,
        @Query("size") size: Int = 20
    ): Response<ApiResponse<List<Any>>>

    /**
     * `id` is substituted into the `{id}` path segment and is URL-encoded by Retrofit.
     */
    @GET("api/data/{id}")
    suspend fun getDataById(
        @Path("id") id: Long
    ): Response<ApiResponse<Any>>

    // ===================== 登录相关API =====================

    @POST("diary/api/login/v1/mobile-captcha")
    suspend fun sendCaptcha(
        @Body request: CaptchaRequest
    ): Response<BaseResponse<Any>>

    /**
     * Returns a plain `String` payload inside `BaseResponse`, as the WeChat and QQ login calls
     * below do.
     */
    @POST("diary/api/login/v1/mobile")
    suspend fun loginByMobile(
        @Body request: MobileLoginRequest
    ): Response<BaseResponse<String>>

    /**
     * Same response shape as mobile login; only the request body type differs.
     */
    @POST("diary/api/login/v1/wx")
    suspend fun loginByWeChat(
        @Body request: WeChatLoginRequest
    ): Response<BaseResponse<String>>

    /**
     * Same response shape as the other two login endpoints.
     */
    @POST("diary/api/login/v1/qq")
    suspend fun loginByQQ(
        @Body request: QQLoginRequest
    ): Response<BaseResponse<String>>

    // =====================用户管理 API =====================
    @POST("diary/api/user/v1/moblie-bind-captcha")
    suspend fun sendMobileBindCaptcha(
        @Body request: MobileBindCaptchaRequest
    ): Response<BaseResponse<Any>>

    /**
     * Pairs with `sendMobileBindCaptcha` above; both paths share the same spelling and must match
     * the server exactly.
     */
    @POST("diary/api/user/v1/moblie-bind")
    suspend fun bindMobile(
        @Body request: MobileBindRequest
    ): Response<BaseResponse<Any>>

    /**
     * The path string is sent as written, so it must stay identical to the server's route.
     */
    @POST("diary/api/user/v1/third-acount-bind")
    suspend fun bindThirdAccount(
        @Body request: ThirdAccountBindRequest
    ): Response<BaseResponse<Any>>

    /**
     * Counterpart of `bindThirdAccount`, using the same path spelling.
     */
    @POST("diary/api/user/v1/third-acount-unbind")
    suspend fun unbindThirdAccount(
        @Body request: ThirdAccountUnbindRequest
    ): Response<BaseResponse<Any>>

    /**
     * Sends no body; the account to revoke is not given in any parameter.
     */
    @POST("diary/api/user/v1/revoke")
    suspend fun revokeAccount(): Response<BaseResponse<Any>>

    // ===================== 用户信息API =====================
    @POST("diary/api/user/v1/query")
    suspend fun getUserInfo(): Response<BaseResponse<UserInfo>>

    /**
     * The map is serialized as a flat JSON object of string pairs. The deprecated calls below show
     * the keys `cloudSync` and `umengToken` being routed through here.
     */
    @POST("diary/api/user/v1/setting")
    suspend fun updateSetting(
        @Body request: Map<String, String>
    ): Response<BaseResponse<Any>>

    /**
     * `ReplaceWith` lets the IDE rewrite callers to `updateSetting`, moving the `cloudSync` field
     * into the map.
     */
    @Deprecated(
        message = "使用 updateSetting 替代",
        ReplaceWith("updateSetting(mapOf(\"cloudSync\" to request.cloudSync))")
    )
    /**
     * Still a working endpoint; deprecation only warns at compile time.
     */
    @POST("diary/api/user/v1/cloud-sync-set")
    suspend fun setCloudSync(
        @Body request: CloudSyncRequest
    ): Response<BaseResponse<Any>>

    @Deprecated(
        message = "使用 updateSetting 替代",
        ReplaceWith("updateSetting(mapOf(\"umengToken\" to request[\"token\"]))")
    )
    /**
     * The suggested replacement reads the caller's `token` entry and sends it under the key
     * `umengToken`.
     */
    @POST("diary/api/user/v1/push-token-sync")
    suspend fun syncPushToken(
        @Body request: Map<String, String>
    ): Response<BaseResponse<Any>>

    // ===================== 用户使用时长 =====================
    @POST("diary/api/user/v1/app/use-statistics")
    suspend fun getUseStatistics(): Response<BaseResponse<UseStatistics>>

    /**
     * Values are `Long`, so durations are sent as JSON numbers; the key names come entirely from
     * the caller.
     */
    @POST("diary/api/user/v1/app/use-time-add")
    suspend fun reportUseTime(
        @Body request: Map<String, Long>
    ): Response<BaseResponse<Any>>

    // ===================== 事件上报 =====================
    @POST("diary/api/track/v1/event")
    suspend fun reportEvent(
        @Body request: Map<String, String>
    ): Response<BaseResponse<Any>>

    // ===================== 日记云同步API =====================
    @POST("diary/api/record/v1/save")
    suspend fun saveDiary(
        @Body request: DiarySaveRequest
    ): Response<BaseResponse<Any>>

    /**
     * Returns the matching diaries as a list of `RemoteDiary`. Filtering is defined solely by
     * `DiaryQueryRequest`.
     */
    @POST("diary/api/record/v1/query")
    suspend fun queryDiaries(
        @Body request: DiaryQueryRequest
    ): Response<BaseResponse<List<RemoteDiary>>>

    // ===================== 字体API =====================
    @POST("diary/api/common/v1/fonts")
    suspend fun getFontList(): Response<BaseResponse<List<RemoteFontInfo>>>

    // ===================== 文件上传API =====================
    @Multipart
    @POST("diary/api/file/v1/img-upload")
    suspend fun uploadImage(@Part file: MultipartBody.Part): Response<BaseResponse<String>>

    // ===================== 付费订阅服务API =====================
    @POST("diary/api/subscribe/v1/product-list")
    suspend fun getProductList(): Response<BaseResponse<ProductListResponse>>

    /**
     * Returns the order data as `TradePayResponse`, typically fetched after choosing from
     * `getProductList`.
     */
    @POST("diary/api/subscribe/v1/trade-pay")
    suspend fun tradePay(
        @Body request: TradePayRequest
    ): Response<BaseResponse<TradePayResponse>>
}
