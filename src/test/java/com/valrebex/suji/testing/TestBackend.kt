package com.valrebex.suji.testing

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valrebex.suji.di.DependencyProvider
import com.valrebex.suji.utils.AuthManager
import kotlinx.coroutines.runBlocking
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import standin.backend.BackendServer
import java.net.URI

/**
 * The backend stand-in, started once per test run on the port that surefire hands the app as suji.baseUrl.
 */
object TestBackend {
    val server: BackendServer by lazy { BackendServer.start(URI(System.getProperty("suji.baseUrl")).port) }

    /** Logs in by phone through the app's own LoginRepository and AuthManager, then fetches the user as LoginActivity does. */
    fun login(context: android.content.Context, mobile: String = "13800000000"): String = runBlocking {
        server
        DependencyProvider.loginRepository.sendCaptcha(mobile).getOrThrow()
        val info = DependencyProvider.loginRepository.loginByMobile(mobile, server.store().loginCaptcha(mobile)).getOrThrow()
        AuthManager.saveLoginInfo(context, info.token, info.userId, mobile)
        DependencyProvider.userRepository.fetchAndSaveUserInfo().getOrThrow()
        info.userId!!
    }

    /** Test-only: marks the stored user as a member on the stand-in and refreshes the app's copy. */
    fun makeMember(mobile: String = "13800000000") = runBlocking {
        server.store().userByMobile(mobile).subscribeStatus = "SUBSCRIBED"
        DependencyProvider.userRepository.fetchAndSaveUserInfo().getOrThrow()
    }
}

/** Runs the main looper until nothing is left to do, waiting briefly for background work to post back. */
fun idle(rounds: Int = 40) {
    repeat(rounds) {
        ShadowLooper.idleMainLooper()
        Thread.sleep(25)
    }
    ShadowLooper.idleMainLooper()
}

/** All texts shown under a view. */
fun View.texts(): List<String> = when {
    this is TextView -> listOf(text.toString())
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}.filter { it.isNotBlank() }

fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()
