/*
 * Builds and holds one shared object graph for the process: a Room database, a Retrofit ApiService
 * over a configured OkHttp client, and the repositories and sync components built from them. init
 * must run before any getter or property, since each reads a lateinit field. Components share
 * instances: one ApiService and one set of DAOs feed every repository, and the same
 * DiarySyncManager goes to both its getter and CloudSyncCoordinator. The ViewModel factory builds
 * its view models from the repositories held here.
 */
package com.valrebex.suji.di

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.room.Room
import com.valrebex.suji.data.api.ApiService
import com.valrebex.suji.data.local.dao.UserDao
import com.valrebex.suji.data.local.database.AppDatabase
import com.valrebex.suji.data.repository.DiaryRepository
import com.valrebex.suji.data.repository.LoginRepository
import com.valrebex.suji.data.repository.SubscriptionRepository
import com.valrebex.suji.data.repository.UserRepository
import com.valrebex.suji.data.sync.CloudSyncCoordinator
import com.valrebex.suji.data.sync.CloudSyncManager
import com.valrebex.suji.data.sync.DiarySyncManager
import com.valrebex.suji.ui.viewmodel.DiaryViewModel
import com.valrebex.suji.ui.viewmodel.UserViewModel
import com.valrebex.suji.utils.Constants
import com.valrebex.suji.utils.NetworkInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * 依赖提供者：构建 Room 数据库、Retrofit ApiService、各 Repository 与同步组件（单例）。
 * 服务器地址默认 [Constants.BASE_URL]；系统属性 suji.baseUrl 可将其指向别处（如本机的后端）。
 */
object DependencyProvider {
    /**
     * Every lateinit field below throws UninitializedPropertyAccessException if read before init;
     * calling init again replaces all of them with new instances.
     */
    private lateinit var appContext: Context
    private lateinit var databaseInstance: AppDatabase
    private lateinit var apiServiceInstance: ApiService
    private lateinit var userRepositoryInstance: UserRepository
    private lateinit var subscriptionRepositoryInstance: SubscriptionRepository
    private lateinit var diarySyncManagerInstance: DiarySyncManager
    private lateinit var cloudSyncCoordinatorInstance: CloudSyncCoordinator
    private lateinit var diaryRepositoryInstance: DiaryRepository
    private lateinit var loginRepositoryInstance: LoginRepository

    /**
     * Builds the whole graph for this process; Room opens its file and OkHttp connects only on first use.
     */
    fun init(context: Context) {
        appContext = context.applicationContext
        // Migrations cover versions 2 through 10; with no destructive fallback, Room fails on open
        // when a stored database needs a step not in this list, such as one at version 1.
        databaseInstance = Room.databaseBuilder(appContext, AppDatabase::class.java, AppDatabase.DATABASE_NAME)
            .addMigrations(
                AppDatabase.MIGRATION_2_3, AppDatabase.MIGRATION_3_4, AppDatabase.MIGRATION_4_5,
                AppDatabase.MIGRATION_5_6, AppDatabase.MIGRATION_6_7, AppDatabase.MIGRATION_7_8,
                AppDatabase.MIGRATION_8_9, AppDatabase.MIGRATION_9_10
            )
            .build()
        // OkHttp runs application interceptors in the order added, so the logging interceptor sees
        // requests after the header interceptor has changed them. Timeout constants are read as
        // seconds.
        val client = OkHttpClient.Builder()
            .connectTimeout(Constants.CONNECT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(Constants.READ_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(Constants.WRITE_TIMEOUT, TimeUnit.SECONDS)
            .addInterceptor(NetworkInterceptor.createHeaderInterceptor())
            .addInterceptor(NetworkInterceptor.createLoggingInterceptor())
            .build()
        // Retrofit rejects a base URL whose path does not end in a slash, so a suji.baseUrl
        // override needs the trailing slash as well.
        apiServiceInstance = Retrofit.Builder()
            .baseUrl(System.getProperty("suji.baseUrl") ?: Constants.BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
        // The DAOs come from databaseInstance, so the database must be built before this point;
        // both are shared by every component below.
        val diaryDao = databaseInstance.diaryDao()
        val userDao = databaseInstance.userDao()
        userRepositoryInstance = UserRepository(apiServiceInstance, userDao, appContext)
        subscriptionRepositoryInstance = SubscriptionRepository(apiServiceInstance, appContext)
        diarySyncManagerInstance = DiarySyncManager(appContext, apiServiceInstance, diaryDao, userDao)
        // Needs userRepositoryInstance and diarySyncManagerInstance assigned first. The
        // CloudSyncManager is built inline and not kept in a field, so it is reachable only
        // through this coordinator.
        cloudSyncCoordinatorInstance = CloudSyncCoordinator(
            appContext, diaryDao, userDao, userRepositoryInstance, diarySyncManagerInstance,
            CloudSyncManager(appContext, apiServiceInstance, diaryDao, userDao)
        )
        diaryRepositoryInstance = DiaryRepository(appContext, diaryDao)
        loginRepositoryInstance = LoginRepository(apiServiceInstance)
    }

    fun getDatabase(): AppDatabase = databaseInstance
    fun getApiService(): ApiService = apiServiceInstance
    /**
     * Asks the database for the DAO on each call instead of reusing the one taken in init.
     */
    fun getUserDao(): UserDao = getDatabase().userDao()
    fun getUserRepository(): UserRepository = userRepositoryInstance
    fun getSubscriptionRepository(): SubscriptionRepository = subscriptionRepositoryInstance
    fun getDiarySyncManager(): DiarySyncManager = diarySyncManagerInstance
    fun getCloudSyncCoordinator(): CloudSyncCoordinator = cloudSyncCoordinatorInstance

    /**
     * The JVM names give Java callers database(), apiService() and so on; without them each
     * property getter would share a JVM signature with the matching explicit get function and fail
     * to compile.
     */
    @get:JvmName("database") val database: AppDatabase get() = getDatabase()
    @get:JvmName("apiService") val apiService: ApiService get() = getApiService()
    @get:JvmName("userDao") val userDao: UserDao get() = getUserDao()
    @get:JvmName("userRepository") val userRepository: UserRepository get() = getUserRepository()
    @get:JvmName("subscriptionRepository") val subscriptionRepository: SubscriptionRepository get() = getSubscriptionRepository()
    @get:JvmName("cloudSyncCoordinator") val cloudSyncCoordinator: CloudSyncCoordinator get() = getCloudSyncCoordinator()
    /**
     * With no explicit get functions to clash with, these two keep the default getDiaryRepository
     * and getLoginRepository names in Java.
     */
    val diaryRepository: DiaryRepository get() = diaryRepositoryInstance
    val loginRepository: LoginRepository get() = loginRepositoryInstance

    /**
     * Each call returns a new factory, but it holds no state of its own and reads the shared
     * repositories when create runs.
     */
    fun provideViewModelFactory(): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = when {
            // isAssignableFrom is true when modelClass is DiaryViewModel or a supertype of it, so
            // a request for a shared supertype such as ViewModel itself matches this first branch;
            // the branch order decides the result.
            modelClass.isAssignableFrom(DiaryViewModel::class.java) -> DiaryViewModel(diaryRepository)
            // Each create builds a new instance; any reuse across requests comes from the
            // ViewModelProvider store, not from this factory.
            modelClass.isAssignableFrom(UserViewModel::class.java) -> UserViewModel(getUserRepository())
            else -> throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        } as T
    }
}
