/*
 * Drives the login and account screens under Robolectric against TestBackend, reading its store to
 * get captchas and to check the accounts it holds. Each test builds activities, clicks their
 * views, and uses waitFor to idle the main looper until asynchronous work shows a toast, starts an
 * activity or changes data. waitForStart consumes the queue of started intents until one for the
 * wanted class appears, and that intent is often passed back into buildActivity so the next screen
 * gets the same extras. FakeWeChat answers the app's WeChat requests, and loginByWeChat signs in
 * without the UI.
 */
package com.valrebex.suji

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import com.drake.brv.utils.models
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.tauth.Tencent
import com.valrebex.suji.data.local.entity.DiaryEntity
import com.valrebex.suji.data.model.DiaryItem
import com.valrebex.suji.data.repository.UserInfoResponsePolicy
import com.valrebex.suji.di.DependencyProvider
import com.valrebex.suji.testing.TestBackend
import com.valrebex.suji.testing.WeChatApp
import com.valrebex.suji.testing.idle
import com.valrebex.suji.testing.latestDialog
import com.valrebex.suji.testing.texts
import com.valrebex.suji.ui.account.AccountActivity
import com.valrebex.suji.ui.account.BindPhoneActivity
import com.valrebex.suji.ui.account.ChangePhoneActivity
import com.valrebex.suji.ui.account.DeleteAccountActivity
import com.valrebex.suji.ui.home.HomeActivity
import com.valrebex.suji.ui.login.LoginActivity
import com.valrebex.suji.ui.web.WebViewActivity
import com.valrebex.suji.utils.AuthManager
import com.valrebex.suji.utils.SessionInvalidationManager
import com.valrebex.suji.wxapi.WXEntryActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Login and account, WeChat login entry, the web pages. Phone numbers 1370800xxxx are this file's own. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * These are getters, so each use reads the current application, store and DAO.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val store get() = TestBackend.server.store()
    private val userDao get() = DependencyProvider.userDao

    @Before
    fun startBackend() {
        // Only reads TestBackend.server, so whatever its first access sets up is in place before
        // each test body runs.
        TestBackend.server
    }

    @Test
    fun phoneLoginStoresTheTokenFetchesTheUserAndOpensHome() {
        val phone = "13708000011"
        val today = java.time.LocalDate.now().toString()
        // An entry with an empty userId, which Home must show while nobody is signed in.
        runBlocking { DependencyProvider.database.diaryDao().insertDiary(DiaryEntity(id = "before-login", userId = "", date = today, content = "{}")) }
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().also { idle() }
        // Reads the diary ids currently bound to Home's list; other model types in the list are
        // skipped.
        fun shownIds() = home.get().binding.recyclerView.models!!.filterIsInstance<DiaryItem>().map { it.id }
        assertEquals(listOf("before-login"), shownIds())
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.binding.etPhone.setText(phone)
        login.binding.tvGetCode.performClick()
        // Sending the code is asynchronous, so the test waits for the success toast before it
        // reads the captcha from the store.
        waitFor { toast() == app.getString(R.string.login_code_sent) }
        assertFalse(login.binding.tvGetCode.isEnabled) // 60 秒倒计时
        login.binding.etCode.setText(store.loginCaptcha(phone))
        // Ticks the agreement box; without it, login opens the agreement dialog, as the next test
        // shows.
        login.binding.layoutCheckbox.performClick()
        login.binding.btnLogin.performClick()
        // The intent LoginActivity sent is kept so the test can check the launch mode and deliver
        // it to the existing Home.
        val opened = waitForStart(HomeActivity::class.java)!!
        assertEquals(store.userByMobile(phone).userId, AuthManager.getUserId(app))
        assertEquals(phone, runBlocking { userDao.getCurrentUser() }!!.userMobile)
        assertTrue(login.isFinishing)
        // The one Home is brought forward (singleTask) and shows the signed-in user's month.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.packageManager.getActivityInfo(opened.component!!, 0).launchMode)
        // This entry belongs to the signed-in user, while before-login has an empty userId, so
        // after the new intent only after-login is listed.
        runBlocking { DependencyProvider.database.diaryDao().insertDiary(DiaryEntity(id = "after-login", userId = AuthManager.getUserId(app)!!, date = today, content = "{}")) }
        home.newIntent(opened)
        idle()
        assertEquals(listOf("after-login"), shownIds())
    }

    @Test
    fun phoneLoginRefusesABadNumberAnEmptyCodeAndAWrongCode() {
        val phone = "13708000012"
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Ten digits are refused before any request is made, so the toast is read at once without
        // waiting.
        login.binding.etPhone.setText("1370800001")
        login.binding.tvGetCode.performClick()
        assertEquals(app.getString(R.string.login_phone_invalid), toast())
        login.binding.etPhone.setText(phone)
        login.binding.btnLogin.performClick()
        assertEquals(app.getString(R.string.login_code_invalid), toast())

        login.binding.tvGetCode.performClick()
        waitFor { toast() == app.getString(R.string.login_code_sent) }
        // A code one away from the real one that keeps six digits: 123456 becomes 123457, and
        // 999999 wraps to 000000.
        login.binding.etCode.setText("%06d".format((store.loginCaptcha(phone).toInt() + 1) % 1_000_000))
        login.binding.btnLogin.performClick()
        // The box was not ticked, so login opens the agreement dialog; confirming it also ticks
        // the box, as the visibility check below shows.
        latestDialog()!!.findViewById<View>(R.id.tvConfirm).performClick() // 协议弹窗：同意后直接登录
        waitFor { login.binding.btnLogin.isEnabled }
        assertEquals(View.VISIBLE, login.binding.ivCheckboxCheck.visibility)
        assertEquals("验证码错误", toast())
        // A wrong code leaves the user signed out and creates no account for the number.
        assertFalse(AuthManager.isLoggedIn(app))
        assertNull(store.userByMobile(phone))
    }

    @Test
    fun wechatLoginSaysWeChatIsMissingThenLogsInFromWeChatsReply() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.binding.layoutCheckbox.performClick()
        login.binding.ivWechat.performClick()
        // The first click, before WeChatApp.install, ends at the missing-app toast.
        assertEquals("请先安装微信", toast())

        FakeWeChat.install()
        login.binding.ivWechat.performClick()
        FakeWeChat.reply(code = "wx-login-code")
        assertNotNull(waitForStart(HomeActivity::class.java))
        // The backend creates the account on the first WeChat login and records the code as its
        // wxIdentity.
        val user = store.users().single { it.wxIdentity == "wx-login-code" }
        assertEquals(user.userId, AuthManager.getUserId(app))
        assertTrue(runBlocking { userDao.getCurrentUser() }!!.bindWeixin)
    }

    @Test
    fun aWeChatReplyWithAnotherStateOrACancelLogsNobodyIn() {
        FakeWeChat.install()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.binding.layoutCheckbox.performClick()
        login.binding.ivWechat.performClick()
        // A state that differs from the request's is refused with a toast, and no account is
        // created for the code.
        FakeWeChat.reply(code = "wx-forged-code", state = "another-state")
        assertEquals("授权状态不匹配", toast())
        login.binding.ivWechat.performClick()
        // errCode -2 is WeChat's user-cancel code, sent with no auth code.
        FakeWeChat.reply(code = null, errCode = -2)
        assertEquals("已取消微信登录", toast())
        assertFalse(AuthManager.isLoggedIn(app))
        assertTrue(store.users().none { it.wxIdentity == "wx-forged-code" })
    }

    @Test
    fun qqLoginThroughTheStandInReportsThatQQIsMissing() {
        // Sets the Tencent SDK's permission flag the same way SplashActivity does after privacy
        // agreement.
        Tencent.setIsPermissionGranted(true, Build.MODEL) // 已同意隐私政策
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.binding.ivQQ.performClick()
        // The agreement box was not ticked, so confirming this dialog is what goes on to the QQ
        // attempt.
        latestDialog()!!.findViewById<View>(R.id.tvConfirm).performClick()
        idle()
        assertEquals("QQ is not installed", toast())
        assertFalse(AuthManager.isLoggedIn(app))
    }

    @Test
    fun accountPageShowsTheMaskedPhoneAndLogsOut() {
        TestBackend.login(app, "13708000021")
        val account = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        // The middle four digits are masked; waitFor covers the asynchronous loading of the user.
        waitFor { account.binding.tvPhoneNumber.text.toString() == "137****0021" }
        assertEquals(app.getString(R.string.account_change_phone), account.binding.tvPhoneAction.text.toString())
        assertEquals(app.getString(R.string.account_bind), account.binding.tvWechatAction.text.toString())
        account.binding.btnLogout.performClick()
        latestDialog()!!.findViewById<View>(R.id.tvConfirm).performClick()
        val next = waitForStart(LoginActivity::class.java)!!
        // Logout opens login with CLEAR_TASK, so no signed-in page remains under it.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertFalse(AuthManager.isLoggedIn(app))
        // The local user row is cleared asynchronously, so the test waits for it instead of
        // asserting at once.
        waitFor { runBlocking { userDao.getCurrentUser() } == null }
    }

    @Test
    fun aWeChatAccountBindsAPhone() {
        // A WeChat-only account, so the page offers unbind for WeChat and bind for the phone.
        val userId = loginByWeChat("wx-bind-phone")
        val phone = "13708000022"
        val account = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        waitFor { account.binding.tvWechatAction.text.toString() == app.getString(R.string.account_unbind) }
        assertEquals(app.getString(R.string.account_bind), account.binding.tvPhoneAction.text.toString())
        account.binding.layoutPhone.performClick()
        // Builds the bind screen from the intent the account page started, keeping any extras it
        // set.
        val bind = Robolectric.buildActivity(BindPhoneActivity::class.java, waitForStart(BindPhoneActivity::class.java)).setup().get()
        bind.binding.etPhone.setText(phone)
        bind.binding.btnNext.performClick()
        // Step two appears after the code request, showing the number being bound.
        waitFor { bind.binding.layoutStep2.visibility == View.VISIBLE }
        assertEquals(phone, bind.binding.tvPhoneDisplay.text.toString())
        bind.binding.etCode.setText(store.bindCaptcha(phone))
        bind.binding.btnNext.performClick()
        waitFor { bind.isFinishing }
        assertEquals(userId, store.userByMobile(phone).userId)
        waitFor { runBlocking { userDao.getCurrentUser() }?.userMobile == phone }
    }

    @Test
    fun changePhoneChecksTheOldNumberThenBindsTheNewOne() {
        val userId = TestBackend.login(app, "13708000031")
        val account = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        waitFor { account.binding.tvPhoneNumber.visibility == View.VISIBLE }
        account.binding.layoutPhone.performClick()
        val change = Robolectric.buildActivity(ChangePhoneActivity::class.java, waitForStart(ChangePhoneActivity::class.java)).setup().get()
        idle()
        // A number other than the account's own is refused at once with a toast.
        change.binding.etOldPhone.setText("13708000039")
        change.binding.btnNext.performClick()
        assertEquals(app.getString(R.string.change_phone_error), toast())
        change.binding.etOldPhone.setText("13708000031")
        change.binding.btnNext.performClick()
        // The matching old number moves straight to step two, with no waiting.
        assertEquals(View.VISIBLE, change.binding.layoutStep2.visibility)

        change.binding.etNewPhone.setText("13708000032")
        change.binding.tvGetCode.performClick()
        // Polls the store until the new number has a bind captcha, which means the code request
        // reached the backend.
        waitFor { store.bindCaptcha("13708000032") != null }
        change.binding.etNewCode.setText(store.bindCaptcha("13708000032"))
        change.binding.btnNext.performClick()
        waitFor { change.isFinishing }
        assertEquals(app.getString(R.string.change_phone_success), toast())
        assertEquals("13708000032", store.user(userId).userMobile)
        // After the change, the old number no longer finds any account.
        assertNull(store.userByMobile("13708000031"))
    }

    @Test
    fun theAccountPageBindsAndUnbindsWeChatAndTriesQQ() {
        val userId = TestBackend.login(app, "13708000041")
        val account = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        idle()
        // Without the WeChat app, and with the Tencent flag set but no QQ app, both buttons end in
        // toasts.
        account.binding.layoutWechat.performClick()
        assertEquals("请先安装微信", toast())
        Tencent.setIsPermissionGranted(true, Build.MODEL)
        account.binding.layoutQQ.performClick()
        assertEquals("QQ is not installed", toast())

        FakeWeChat.install()
        account.binding.layoutWechat.performClick()
        FakeWeChat.reply(code = "wx-bind-code")
        // Binding goes through the same FakeWeChat reply; the store then holds the code as
        // wxIdentity, and the page shows the default WeChat name.
        waitFor { account.binding.tvWechatAction.text.toString() == app.getString(R.string.account_unbind) }
        assertEquals("wx-bind-code", store.user(userId).wxIdentity)
        assertEquals("微信用户", account.binding.tvWechatName.text.toString())

        account.binding.layoutWechat.performClick()
        // Unbinding needs confirmation in a dialog; afterwards the store's wxIdentity is null.
        latestDialog()!!.findViewById<View>(R.id.tvConfirm).performClick()
        waitFor { account.binding.tvWechatAction.text.toString() == app.getString(R.string.account_bind) }
        assertNull(store.user(userId).wxIdentity)
    }

    @Test
    fun unbindingTheOnlyLoginIsRefused() {
        val userId = loginByWeChat("wx-only-login")
        val account = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        waitFor { account.binding.tvWechatAction.text.toString() == app.getString(R.string.account_unbind) }
        account.binding.layoutWechat.performClick()
        // With WeChat as the only login, the page refuses with a toast, and after idling the store
        // still holds the WeChat identity.
        assertEquals(app.getString(R.string.account_unbind_only_one), toast())
        idle()
        assertEquals("wx-only-login", store.user(userId).wxIdentity)
    }

    @Test
    fun deletingTheAccountNeedsTheTypedTextThenRevokesAndClearsLocalData() {
        val userId = TestBackend.login(app, "13708000051")
        runBlocking { DependencyProvider.database.diaryDao().insertDiary(DiaryEntity(id = "del1", userId = userId, date = "2024-01-01")) }
        Robolectric.buildActivity(AccountActivity::class.java).setup().get().binding.btnDelete.performClick()
        val delete = Robolectric.buildActivity(DeleteAccountActivity::class.java, waitForStart(DeleteAccountActivity::class.java)).setup().get()
        // Step one only needs Continue to show step two.
        delete.binding.btnContinue.performClick()
        assertEquals(View.VISIBLE, delete.binding.layoutStep2.visibility)
        // Text that isn't the confirm string is refused, and after idling the account still exists
        // on the backend.
        delete.binding.etConfirm.setText("确认注销")
        delete.binding.btnConfirm.performClick()
        assertEquals(app.getString(R.string.delete_account_input_error), toast())
        idle()
        assertNotNull(store.user(userId))

        // The confirm string padded with spaces is accepted, so the input is trimmed before the
        // comparison.
        delete.binding.etConfirm.setText(" " + app.getString(R.string.delete_account_confirm_text) + " ")
        delete.binding.btnConfirm.performClick()
        val next = waitForStart(LoginActivity::class.java)!!
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // Deleting revokes the account on the backend, signs the user out, and removes the local
        // user and that user's diary entries.
        assertTrue(store.revokedUserIds().contains(userId))
        assertFalse(AuthManager.isLoggedIn(app))
        assertNull(runBlocking { userDao.getCurrentUser() })
        assertEquals(0, runBlocking { DependencyProvider.database.diaryDao().getDiaryCount(userId) })
    }

    @Test
    fun theTermsAndPrivacyLinksOpenTheirWebPages() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val text = login.binding.tvAgreement.text as Spanned
        // The second clickable span of the agreement text is the privacy policy link.
        text.getSpans(0, text.length, ClickableSpan::class.java)[1].onClick(login.binding.tvAgreement)
        val web = Robolectric.buildActivity(WebViewActivity::class.java, waitForStart(WebViewActivity::class.java)).setup().get()
        assertEquals("隐私政策", web.binding.tvTitle.text.toString())
        // The shadow's lastLoadedUrl is what loadUrl received from the intent extra.
        assertEquals("https://diaryapp.example/privacy-policy.html", shadowOf(web.binding.webView).lastLoadedUrl)
        web.binding.btnBack.performClick()
        assertTrue(web.isFinishing)
    }

    @Test
    fun theTokenNamesTheUserAndAGoneAccountEndsOnlyTheSessionThatAsked() {
        // Only the case with code "1", false and two equal non-empty tokens ends the session; a
        // different token, empty tokens, true, or code "0" each leave it alone.
        assertTrue(UserInfoResponsePolicy.shouldInvalidateSession("1", false, "t1", "t1"))
        assertFalse(UserInfoResponsePolicy.shouldInvalidateSession("1", false, "t1", "t2")) // 旧会话的迟到回复
        assertFalse(UserInfoResponsePolicy.shouldInvalidateSession("1", false, "", ""))
        assertFalse(UserInfoResponsePolicy.shouldInvalidateSession("1", true, "t1", "t1"))
        assertFalse(UserInfoResponsePolicy.shouldInvalidateSession("0", false, "t1", "t1"))

        // The userId and userName returned by login must match the account the backend created for
        // this code.
        val info = runBlocking { DependencyProvider.loginRepository.loginByWeChat("wx-gone-account").getOrThrow() }
        val user = store.users().single { it.wxIdentity == "wx-gone-account" }
        assertEquals(user.userId, info.userId) // 令牌（JWT）载荷里的 userId、userName
        assertEquals(user.userName, info.userName)
        loginByWeChat("wx-gone-account")
        // After revoking, fetching user info fails, and that failure clears the session and the
        // local user and sets the pending prompt flag.
        runBlocking { DependencyProvider.loginRepository.revokeAccount().getOrThrow() }
        assertTrue(runBlocking { DependencyProvider.userRepository.fetchAndSaveUserInfo() }.isFailure)
        assertFalse(AuthManager.isLoggedIn(app))
        assertNull(runBlocking { userDao.getCurrentUser() })
        assertTrue(SessionInvalidationManager.pending.value)
    }

    /** Logs in as a WeChat-only account through the app's LoginRepository, as LoginActivity does after WeChat's reply. */
    private fun loginByWeChat(code: String): String = runBlocking {
        val info = DependencyProvider.loginRepository.loginByWeChat(code).getOrThrow()
        AuthManager.saveLoginInfo(app, info.token, info.userId, "")
        // getOrThrow makes any failed step fail the calling test at once.
        DependencyProvider.userRepository.fetchAndSaveUserInfo().getOrThrow()
        info.userId!!
    }

    /** Plays the WeChat app ([WeChatApp]): answers the app's pending SendAuth request through WXEntryActivity. */
    private object FakeWeChat {
        fun install() = WeChatApp.install()

        fun reply(code: String?, state: String? = null, errCode: Int = 0) {
            val app = RuntimeEnvironment.getApplication()
            // Drains started intents until it reaches the one sent to WeChat's package; first
            // throws if there is none, which fails the test.
            val request = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.packageName == "com.tencent.mm" }
            val resp = SendAuth.Resp().apply {
                this.errCode = errCode
                this.code = code
                // Without an explicit state, the reply copies the state from the app's own request
                // extras, so it passes the state check.
                this.state = state ?: SendAuth.Req(request.extras!!).state
            }
            // WXEntryActivity must be finishing once it has handed the reply on.
            assertTrue(WeChatApp.respond(resp, WXEntryActivity::class.java).isFinishing)
        }
    }

    /**
     * Reads the first text in the latest toast's view; it is null when no toast has been shown.
     */
    private fun toast(): String? = ShadowToast.getLatestToast()?.view?.texts()?.firstOrNull()

    /**
     * Runs idle(2) in a loop until the condition holds, or fails with IllegalStateException after
     * timeoutMs; one more idle(2) at the end lets follow-on work settle.
     */
    private fun waitFor(timeoutMs: Long = 20_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in time" }
            idle(2)
        }
        idle(2)
    }

    /** The next started activity of the given class (earlier ones are skipped), waiting for it to start. */
    private fun waitForStart(activity: Class<out Activity>): Intent? {
        var found: Intent? = null
        waitFor {
            // Intents for other classes are consumed and dropped, so a later waitForStart can't
            // see them.
            found = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == activity.name }
            found != null
        }
        return found
    }
}
