/*
 * Fetches subscription products and payment parameters through ApiService and keeps the last
 * product list as JSON in private SharedPreferences, together with a timestamp.
 * getSubscriptionData first hands any cached list to onCacheLoaded, then fetches from the network
 * and passes the Result to onNetworkLoaded. getProducts wraps that call so the caller receives
 * only the product list. A successful fetch with a non-null product list overwrites the cache and
 * its timestamp. Network and response errors come back as Result.failure instead of being thrown.
 */
package com.valrebex.suji.data.repository

import android.content.Context
import com.valrebex.suji.data.api.ApiService
import com.valrebex.suji.data.model.SubscriptionData
import com.valrebex.suji.data.model.SubscriptionProduct
import com.valrebex.suji.data.model.TradePayRequest
import com.valrebex.suji.data.model.TradePayResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * 订阅Repository
 * 处理会员订阅相关的数据获取和缓存
 */
class SubscriptionRepository(
    private val apiService: ApiService,
    private val context: Context
) {
    
    companion object {
        private const val PREF_NAME = "subscription_cache"
        private const val KEY_PRODUCTS = "products"
        private const val KEY_CACHE_TIME = "cache_time"
        /**
         * The cache lifetime is 86,400,000 ms.
         */
        private const val CACHE_DURATION = 24 * 60 * 60 * 1000L // 24小时
    }
    
    /**
     * Lazy, so the preferences file is only opened on first use, not when the repository is built.
     */
    private val prefs by lazy {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }
    
    private val gson = Gson()
    
    /**
     * 从缓存获取商品数据
     *
     * @return 缓存的商品列表，如果没有缓存返回 null
     */
    fun getCachedProducts(): List<SubscriptionProduct>? {
        // A missing key returns null before any parsing, so no cache callback fires.
        val cachedJson = prefs.getString(KEY_PRODUCTS, null) ?: return null
        
        return try {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // SubscriptionProduct objects for each element.
            val type = object : TypeToken<List<SubscriptionProduct>>() {}.type
            gson.fromJson(cachedJson, type)
        } catch (e: Exception) {
            // Malformed cached JSON is treated the same as having no cache.
            null
        }
    }
    
    /**
     * 检查缓存是否有效
     *
     * @return 缓存是否在24小时内
     */
    fun isCacheValid(): Boolean {
        val cacheTime = prefs.getLong(KEY_CACHE_TIME, 0)
        // With no timestamp stored the default 0 makes the difference huge, so the cache counts as
        // invalid. Saved at time T, it is still valid at T + 86,399,999 ms and invalid from T +
        // 86,400,000 ms on.
        return System.currentTimeMillis() - cacheTime < CACHE_DURATION
    }
    
    /**
     * 缓存商品数据
     *
     * @param products 商品列表
     */
    private fun cacheProducts(products: List<SubscriptionProduct>) {
        val json = gson.toJson(products)
        // The list and its timestamp are written through one editor, so they are committed
        // together; apply() writes to disk asynchronously.
        prefs.edit()
            .putString(KEY_PRODUCTS, json)
            .putLong(KEY_CACHE_TIME, System.currentTimeMillis())
            .apply()
    }
    
    /**
     * 清除缓存
     */
    fun clearCache() {
        // Removes every key in this preferences file, the timestamp included.
        prefs.edit().clear().apply()
    }
    
    /**
     * 从服务器获取商品数据
     *
     * @return 商品列表结果
     */
    suspend fun fetchSubscriptionData(): Result<SubscriptionData> {
        return try {
            val response = apiService.getProductList()
            
            // This checks success at the HTTP level; the body's isSuccess() check below is a
            // separate, second check.
            if (response.isSuccessful && response.body() != null) {
                val body = response.body()!!
                if (body.isSuccess() && body.data != null) {
                    val productList = body.data!!
                    val products = productList.subscribeProducts
                    val supportTradeMethods = productList.supportTradeMethods
                    
                    // When the product list is null, this returns a failure and leaves the cache
                    // as it was. A null trade-method list becomes an empty list.
                    if (products != null) {
                        cacheProducts(products)
                        Result.success(SubscriptionData(products, supportTradeMethods ?: emptyList()))
                    } else {
                        Result.failure(Exception(body.errorMessage ?: "获取商品列表失败"))
                    }
                } else {
                    Result.failure(Exception(body.errorMessage ?: "获取商品列表失败"))
                }
            } else {
                Result.failure(Exception(response.message() ?: "获取商品列表失败"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    /**
     * 获取商品数据（优先使用缓存）
     *
     * @param onCacheLoaded 加载缓存数据的回调
     * @param onNetworkLoaded 加载网络数据的回调
     */
    suspend fun getSubscriptionData(
        onCacheLoaded: ((List<SubscriptionProduct>) -> Unit)? = null,
        onNetworkLoaded: ((Result<SubscriptionData>) -> Unit)? = null
    ) {
        // 先加载缓存
        val cachedProducts = getCachedProducts()
        if (cachedProducts != null) {
            // The cached list is delivered even when it is older than 24 hours, because
            // isCacheValid is not checked here.
            onCacheLoaded?.invoke(cachedProducts)
        }
        
        // 从网络获取最新数据
        val result = fetchSubscriptionData()
        // Called for both success and failure, after any cache callback.
        onNetworkLoaded?.invoke(result)
    }
    
    /**
     * 获取商品数据
     *
     * @param onCacheLoaded 加载缓存数据的回调
     * @param onNetworkLoaded 加载网络数据的回调
     */
    suspend fun getProducts(
        onCacheLoaded: ((List<SubscriptionProduct>) -> Unit)? = null,
        onNetworkLoaded: ((Result<List<SubscriptionProduct>>) -> Unit)? = null
    ) {
        getSubscriptionData(
            onCacheLoaded = onCacheLoaded,
            onNetworkLoaded = { result ->
                onNetworkLoaded?.invoke(result.map { it.products })
            }
        )
    }
    
    /**
     * 请求支付参数
     *
     * @param productId 商品ID
     * @param payMethod 支付方式
     * @return 支付参数结果
     */
    suspend fun requestPayment(
        productId: String,
        payMethod: String
    ): Result<TradePayResponse> {
        return try {
            val request = TradePayRequest(
                productId = productId,
                payMethod = payMethod
            )
            val response = apiService.tradePay(request)
            
            // Uses the same two-level check as fetchSubscriptionData, but nothing is cached here.
            if (response.isSuccessful && response.body() != null) {
                val body = response.body()!!
                if (body.isSuccess() && body.data != null) {
                    Result.success(body.data!!)
                } else {
                    Result.failure(Exception(body.errorMessage ?: "获取支付参数失败"))
                }
            } else {
                Result.failure(Exception(response.message() ?: "获取支付参数失败"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
}
