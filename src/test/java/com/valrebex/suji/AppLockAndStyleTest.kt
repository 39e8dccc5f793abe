/*
 * Robolectric tests for the app lock, the app password and biometric unlock, font choice, the
 * diary detail style and the Home display style. Each test logs in as needed through TestBackend
 * and drives real activities with Robolectric. Started intents are drained from the application
 * shadow and opened by hand. Results are handed back to Settings through its shadow. Background
 * replies are awaited by pumping the main looper. Shared state lives in SharedPreferences and the
 * backend's user store, so tests read both to check where a value ended up.
 */
package com.valrebex.suji

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.drake.brv.utils.models
import com.valrebex.suji.data.local.entity.DiaryEntity
import com.valrebex.suji.data.model.DiaryItem
import com.valrebex.suji.data.model.DisplayStyle
import com.valrebex.suji.data.model.FontInfo
import com.valrebex.suji.data.model.FontSize
import com.valrebex.suji.data.model.SettingEntry
import com.valrebex.suji.data.model.ShareStyle
import com.valrebex.suji.di.DependencyProvider
import com.valrebex.suji.testing.TestBackend
import com.valrebex.suji.testing.idle
import com.valrebex.suji.testing.latestDialog
import com.valrebex.suji.testing.texts
import com.valrebex.suji.ui.home.HomeActivity
import com.valrebex.suji.ui.login.LoginActivity
import com.valrebex.suji.ui.password.SetPasswordActivity
import com.valrebex.suji.ui.settings.DiaryDetailStyleActivity
import com.valrebex.suji.ui.settings.DisplayStyleActivity
import com.valrebex.suji.ui.settings.FontSettingActivity
import com.valrebex.suji.ui.settings.SettingsActivity
import com.valrebex.suji.ui.splash.SplashActivity
import com.valrebex.suji.ui.subscription.SubscriptionActivity
import com.valrebex.suji.utils.DiaryDetailStylePreferences
import com.valrebex.suji.utils.FontDownloadManager
import com.valrebex.suji.utils.FontManager
import com.valrebex.suji.utils.SharedPreferencesHelper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestName
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowLooper
import java.time.LocalDate
import java.util.concurrent.TimeUnit

/** App lock, app password, biometric unlock, fonts, diary detail style, Home display style. */
@RunWith(RobolectricTestRunner::class)
class AppLockAndStyleTest {
    /**
     * Gives the running test's method name, which the mobile number below is derived from.
     */
    @get:Rule val test = TestName()
    /**
     * A getter rather than a stored value, so each use reads the Application Robolectric made for
     * the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** The stand-in keeps its accounts for the whole run: each test logs in with a number of its own. */
    private val mobile by lazy { "139%08d".format(test.methodName.hashCode().mod(100_000_000)) }
    /**
     * Logs this test's mobile number into the backend and the app.
     */
    private fun login() = TestBackend.login(app, mobile)
    private fun makeMember() = TestBackend.makeMember(mobile)
    private fun storedUser() = TestBackend.server.store().userByMobile(mobile)
    /**
     * Absent keys read as "", so an unset password and a cleared one look the same here.
     */
    private fun pref(key: String) = SharedPreferencesHelper.getString(app, key, "")
    private fun on(key: String) = SharedPreferencesHelper.getBoolean(app, key, false)

    /** Lets delayed work run (the key pad waits 200 ms after the 4th digit, the biometric prompt 200 ms). */
    private fun settle(ms: Long = 300) {
        // Advances the main looper's clock by [ms], so posted delays up to that long fire, then
        // lets the shared idle helper finish queued work.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)
        idle()
    }

    /** Runs the main looper until [done] holds; Room, OkHttp and the stand-in answer on threads of their own (~10 s at most). */
    private fun until(done: () -> Boolean) {
        // Up to 100 rounds of 100 ms. If [done] never holds it returns quietly after the last
        // round, and the caller's next assertion reports the failure.
        repeat(100) { if (done()) return; settle(100) }
    }

    /** The password the lock checks, as setting the app password leaves it. */
    private fun lockWith(pin: String) {
        // Writes the two keys straight to preferences, without going through SetPasswordActivity
        // or the server.
        SharedPreferencesHelper.putString(app, "privacy_password", pin)
        SharedPreferencesHelper.putBoolean(app, "password_enabled", true)
    }

    /** All activities started since the last call. */
    private fun startedIntents() = generateSequence { shadowOf(app).nextStartedActivity }.toList()
    /**
     * Drains the whole queue through startedIntents, so intents for other classes are discarded
     * too and a second call for the same class finds nothing. It returns the latest match or null.
     */
    private fun started(cls: Class<out Activity>): Intent? = startedIntents().lastOrNull { it.component?.className == cls.name }

    /**
     * setup() runs create through resume; the settle afterwards lets the activity's own delayed
     * work run before the caller touches it.
     */
    private fun <A : Activity> open(intent: Intent, cls: Class<A>): ActivityController<A> =
        Robolectric.buildActivity(cls, intent).setup().also { settle() }

    /**
     * Presses one key per digit of [pin], then settles past the pad's wait after a complete entry.
     */
    private fun SetPasswordActivity.type(pin: String) {
        val keys = with(binding) { listOf(key0, key1, key2, key3, key4, key5, key6, key7, key8, key9) }
        // Subtracting '0' turns a digit char into its index, e.g. '7' - '0' = 7 picks key7.
        // Non-digit chars would fall outside the list.
        pin.forEach { keys[it - '0'].performClick() }
        settle()
    }

    /**
     * Scrolling then settling makes the RecyclerView lay out and bind the row. The !! fails the
     * test if no holder exists for [position].
     */
    private fun RecyclerView.rowAt(position: Int): View {
        scrollToPosition(position)
        settle()
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Looks the entry up by SettingEntry id in the BRV models. An unknown id gives index -1, which
     * rowAt cannot find.
     */
    private fun SettingsActivity.row(id: String): View =
        binding.recyclerViewSettings.let { rv -> rv.rowAt(rv.models!!.indexOfFirst { (it as? SettingEntry)?.id == id }) }

    /**
     * The switch view inside the row, so tests both click it and read isChecked/isEnabled from it.
     */
    private fun SettingsActivity.switch(id: String): SwitchCompat = row(id).findViewById(R.id.switchToggle)

    /**
     * Unlike row, this never fails: missing models count as empty.
     */
    private fun SettingsActivity.has(id: String) = binding.recyclerViewSettings.models.orEmpty().any { (it as? SettingEntry)?.id == id }

    /**
     * Treats the presence of the "about" entry as the sign that the list has been built.
     */
    private fun settings() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get().also { until { it.has("about") } }

    /** Makes the user a member and waits for the open Settings list to show it. */
    private fun SettingsActivity.becomeMember() {
        makeMember()
        // Waits for the "premium" entry, which the list shows only after the membership change
        // reaches the screen.
        until { has("premium") }
    }

    /**
     * A process start. androidx keeps per-process singletons that outlive each test's Application here: the process
     * lifecycle starts over with no activity and watches this app, as the merged manifest's androidx.startup provider
     * makes it (Robolectric installs no providers), and the AndroidViewModel factory forgets the first test's app.
     */
    private fun freshProcess() {
        // Clears the factory's static instance, so the next request builds a factory for this
        // test's Application.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        val owner = ProcessLifecycleOwner.get()
        val type = ProcessLifecycleOwner::class.java
        // Zero counters and both "sent" flags true make the owner behave as if no activity had
        // started yet, so the first start is seen as entering the foreground.
        mapOf("startedCounter" to 0, "resumedCounter" to 0, "pauseSent" to true, "stopSent" to true).forEach { (name, value) ->
            type.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
        }
        (owner.lifecycle as LifecycleRegistry).currentState = Lifecycle.State.CREATED
        // The attach step is internal, so it is reached by reflection; it binds the owner to this
        // test's application.
        type.getDeclaredMethod("attach\$lifecycle_process_release", Context::class.java).invoke(owner, app)
    }

    @Test
    fun lockComesUpAfterTheSplashAndOnEveryReturnToTheForegroundForMembersOnly() {
        // Login, membership, a local password and the two splash flags are all set before the
        // process restarts, so the first launch already qualifies for the lock.
        login()
        makeMember()
        lockWith("2468")
        SharedPreferencesHelper.putBoolean(app, "privacy_agreed", true)
        SharedPreferencesHelper.putBoolean(app, "show_splash_animation", false)
        freshProcess()

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // The splash hands off to Home, and opening Home is what starts the lock.
        val home = open(started(HomeActivity::class.java)!!, HomeActivity::class.java)
        val lockIntent = started(SetPasswordActivity::class.java)!!
        // Mode 1 is the verify mode, the one that checks an existing password rather than setting
        // a new one.
        assertEquals(1, lockIntent.getIntExtra("extra_mode", -1))
        val lock = open(lockIntent, SetPasswordActivity::class.java)
        // A wrong PIN must leave the lock open; only the stored one, 2468, finishes it.
        lock.get().type("1111")
        assertFalse(lock.get().isFinishing)
        lock.get().type("2468")
        assertTrue(lock.get().isFinishing)
        // Tearing down the lock and the splash leaves Home as the only live activity, so the
        // process lifecycle tracks just Home from here on.
        lock.pause().stop().destroy()
        splash.pause().stop().destroy()

        fun backgroundThenForeground() {
            home.pause().stop()
            // The long wait lets the process lifecycle's delayed stop report the app as
            // backgrounded before Home comes back.
            settle(1000)
            home.restart().resume()
            settle()
        }
        backgroundThenForeground()
        val again = open(started(SetPasswordActivity::class.java)!!, SetPasswordActivity::class.java)
        again.get().type("2468")
        again.pause().stop().destroy()

        // Ending membership on the server, then refreshing the local user, is what the next return
        // checks against: no lock is started for a non-member.
        storedUser().subscribeStatus = "UNSUBSCRIBED"
        runBlocking { DependencyProvider.userRepository.fetchAndSaveUserInfo().getOrThrow() }
        backgroundThenForeground()
        assertNull(started(SetPasswordActivity::class.java))
    }

    @Test
    fun passwordIsSetTwiceAndSyncedToTheServer() {
        login()
        makeMember()
        val settings = settings()
        // For a member with no password, the switch opens the pad in mode 0, which sets a new
        // password.
        settings.switch("password").performClick()
        val intent = started(SetPasswordActivity::class.java)!!
        assertEquals(0, intent.getIntExtra("extra_mode", -1))
        val pad = open(intent, SetPasswordActivity::class.java).get()
        pad.type("1357")
        // After the first entry the title changes to the confirm text; the second identical entry
        // finishes the pad.
        assertEquals(app.getString(R.string.password_title_confirm), pad.binding.tvTitle.text)
        pad.type("1357")
        assertTrue(pad.isFinishing)
        // Robolectric does not route the pad's result back itself, so the result is delivered to
        // Settings by hand. That delivery is what starts the upload awaited below.
        shadowOf(settings).receiveResult(intent, Activity.RESULT_OK, null)
        until { storedUser().appPassword != null }

        assertEquals("1357", storedUser().appPassword)
        assertEquals("1357", pref("privacy_password"))
        assertTrue(settings.switch("password").isChecked)
        // Once a password exists, the row's subtitle changes to the change-password text.
        assertEquals(app.getString(R.string.settings_password_change), settings.row("password").findViewById<TextView>(R.id.tvSubtitle).text)
    }

    @Test
    fun changeAndTurningOffFirstAskForTheCurrentPassword() {
        login()
        val settings = settings()
        // The password exists both locally and on the server before membership arrives, so the row
        // shows the change state.
        lockWith("1357")
        storedUser().appPassword = "1357"
        settings.becomeMember()

        // Tapping the subtitle asks for the current password first (mode 1). Only after its OK
        // result does Settings start the change pad.
        settings.row("password").findViewById<TextView>(R.id.tvSubtitle).performClick()
        val verify = started(SetPasswordActivity::class.java)!!
        assertEquals(1, verify.getIntExtra("extra_mode", -1))
        open(verify, SetPasswordActivity::class.java).get().type("1357")
        shadowOf(settings).receiveResult(verify, Activity.RESULT_OK, null)
        val change = started(SetPasswordActivity::class.java)!!
        val pad = open(change, SetPasswordActivity::class.java).get()
        // The change pad starts on its own title but takes the same two entries as setting one.
        assertEquals(app.getString(R.string.password_title_change), pad.binding.tvTitle.text)
        pad.type("8642")
        pad.type("8642")
        shadowOf(settings).receiveResult(change, Activity.RESULT_OK, null)
        until { storedUser().appPassword == "8642" }
        assertEquals("8642", storedUser().appPassword)
        assertEquals("8642", pref("privacy_password"))

        // Turning the switch off also goes through a verify pad. Its OK result clears the server
        // value, the local password and the enabled flag.
        settings.switch("password").performClick()
        val off = started(SetPasswordActivity::class.java)!!
        open(off, SetPasswordActivity::class.java).get().type("8642")
        shadowOf(settings).receiveResult(off, Activity.RESULT_OK, null)
        until { storedUser().appPassword == null }
        assertNull(storedUser().appPassword)
        assertEquals("", pref("privacy_password"))
        assertFalse(on("password_enabled"))
        assertFalse(settings.switch("password").isChecked)
    }

    @Test
    fun passwordPadRules() {
        // A confirmation that differs starts over; nothing is kept.
        val set = open(Intent(app, SetPasswordActivity::class.java), SetPasswordActivity::class.java).get()
        // 1111 then 2222 is a mismatched confirmation; the pad returns to the first-entry title
        // and stores nothing.
        set.type("1111")
        set.type("2222")
        assertFalse(set.isFinishing)
        assertEquals(app.getString(R.string.password_title_set), set.binding.tvTitle.text)
        assertEquals("", pref("privacy_password"))

        // The lock cannot be left by back; a verify opened from Settings (allow_back) can.
        lockWith("2468")
        val verify = Intent(app, SetPasswordActivity::class.java).putExtra("extra_mode", 1)
        val lock = open(verify, SetPasswordActivity::class.java).get()
        // The plain verify pad ignores back. The copy with allow_back finishes and reports
        // RESULT_CANCELED.
        lock.onBackPressedDispatcher.onBackPressed()
        assertFalse(lock.isFinishing)
        val fromSettings = open(Intent(verify).putExtra("allow_back", true), SetPasswordActivity::class.java).get()
        fromSettings.onBackPressedDispatcher.onBackPressed()
        assertTrue(fromSettings.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(fromSettings).resultCode)
    }

    @Test
    fun passwordSwitchNeedsLoginAndMembershipAndTheServerPasswordComesBackAtLogin() {
        val settings = settings()
        // While logged out, the switch opens LoginActivity and stays off.
        settings.switch("password").performClick()
        assertTrue(started(LoginActivity::class.java) != null)
        assertFalse(settings.switch("password").isChecked)
        login()
        settle()
        // Logged in but not a member, the same tap opens SubscriptionActivity instead.
        settings.switch("password").performClick()
        assertTrue(started(SubscriptionActivity::class.java) != null)
        assertFalse(settings.switch("password").isChecked)

        // Only a new login takes the server's password; a later user refresh leaves the local one alone.
        storedUser().appPassword = "5555"
        // A second login copies the server's password into preferences and sets password_enabled.
        // The refresh after the server changes to 6666 keeps 5555 locally.
        login()
        assertTrue(on("password_enabled"))
        assertEquals("5555", pref("privacy_password"))
        storedUser().appPassword = "6666"
        runBlocking { DependencyProvider.userRepository.fetchAndSaveUserInfo().getOrThrow() }
        assertEquals("5555", pref("privacy_password"))
    }

    @Test
    fun biometricSwitchIsTurnedOnThroughAPromptAndThenUnlocks() {
        // The shadow of the system BiometricManager decides what the app's capability checks see.
        val biometrics = Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java))
        biometrics.setCanAuthenticate(true)
        biometrics.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG)
        login()
        val settings = settings()
        lockWith("1357")
        settings.becomeMember()

        // Turning the switch on opens a prompt. Only its successful result sets both the face and
        // touch flags.
        settings.switch("biometric").performClick()
        settle()
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        settle()
        assertTrue(on("face_id_enabled") && on("touch_id_enabled"))
        assertTrue(settings.switch("biometric").isChecked)

        // A verify pad opened while biometrics are on shows the prompt itself. A successful scan
        // finishes it without any PIN.
        val lock = open(Intent(app, SetPasswordActivity::class.java).putExtra("extra_mode", 1), SetPasswordActivity::class.java).get()
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        settle()
        assertTrue(lock.isFinishing)

        // Biometrics gone from the device: the flags are dropped and the switch cannot be used.
        biometrics.setAuthenticatorType(0)
        biometrics.setCanAuthenticate(false)
        makeMember()
        until { !on("face_id_enabled") }
        assertFalse(on("face_id_enabled") || on("touch_id_enabled"))
        assertFalse(settings.switch("biometric").isEnabled)
    }

    @Test
    @Config(qualifiers = "h1200dp")
    fun fontsDownloadFromTheServerAndLockedOnesNeedMembership() {
        // Reset so the font screen's view models are built against this test's Application.
        freshProcess()
        login()
        val settings = settings()
        settings.row("font").performClick()
        val fonts = open(started(FontSettingActivity::class.java)!!, FontSettingActivity::class.java).get()
        val rv = fonts.binding.recyclerViewFonts
        // Index of the first downloadable font whose needSubscribe equals [locked]; built-in fonts
        // are skipped.
        fun remote(locked: Boolean) = rv.models!!.indexOfFirst { it is FontInfo && !it.isBuiltIn && it.needSubscribe == locked }
        // Clicks the row's content area and returns the model at that position, so the caller has
        // the font's file name.
        fun tap(position: Int): FontInfo {
            rv.rowAt(position).findViewById<View>(R.id.layoutFontContent).performClick()
            settle()
            return rv.models!![position] as FontInfo
        }

        // A locked font for a non-member opens SubscriptionActivity and downloads nothing.
        val locked = tap(remote(locked = true))
        assertTrue(started(SubscriptionActivity::class.java) != null)
        assertFalse(FontDownloadManager.isFontDownloaded(app, locked.fileName))

        val free = tap(remote(locked = false))
        // A free font is downloaded and then made current; the wait ends once the current file
        // name matches.
        until { FontManager.getCurrentFontFileName(app) == free.fileName }
        assertTrue(FontDownloadManager.isFontDownloaded(app, free.fileName))
        assertEquals(free.fileName, FontManager.getCurrentFontFileName(app))
        assertEquals(View.VISIBLE, rv.rowAt(remote(locked = false)).findViewById<View>(R.id.layoutSelected).visibility)

        // The size choice is saved at once; no looper wait is needed before reading it.
        fonts.binding.tvSizeLarge.performClick()
        assertEquals(FontSize.LARGE, FontManager.getCurrentFontSize(app))

        // "更多字体" asks for feedback in the app store.
        rv.rowAt(rv.models!!.lastIndex).findViewById<View>(R.id.layoutMoreFont).performClick()
        latestDialog()!!.findViewById<View>(R.id.btnFeedback).performClick()
        // single() also checks that nothing else was started since the previous drain.
        assertEquals("market", startedIntents().single().data!!.scheme)

        makeMember()
        // After membership the same locked font downloads and becomes current.
        tap(remote(locked = true))
        until { FontManager.getCurrentFontFileName(app) == locked.fileName }
        assertEquals(locked.fileName, FontManager.getCurrentFontFileName(app))
    }

    @Test
    fun detailStylesOtherThanTheEditorAreForMembers() {
        login()
        val settings = settings()
        settings.row("diary_detail_style").performClick()
        val page = open(started(DiaryDetailStyleActivity::class.java)!!, DiaryDetailStyleActivity::class.java)
        // Cards are found by content description equal to the style's name. single() requires
        // exactly one card per style.
        fun card(style: ShareStyle) = ArrayList<View>().also {
            page.get().binding.styleRows.findViewsWithText(it, style.styleName, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        }.single()
        ShareStyle.entries.forEach { assertTrue(card(it).texts().contains(it.styleName)) }

        // For a non-member the quote style opens SubscriptionActivity and the saved style stays
        // the editor one.
        card(ShareStyle.STYLE_QUOTE).performClick()
        assertTrue(started(SubscriptionActivity::class.java) != null)
        assertEquals(ShareStyle.STYLE_EDITOR, DiaryDetailStylePreferences.get(app))

        makeMember()
        card(ShareStyle.STYLE_QUOTE).performClick()
        assertEquals(ShareStyle.STYLE_QUOTE, DiaryDetailStylePreferences.get(app))
        assertTrue(card(ShareStyle.STYLE_QUOTE).isSelected)

        // When membership ends the editor style is shown again, and the choice is kept for later.
        storedUser().subscribeStatus = "UNSUBSCRIBED"
        runBlocking { DependencyProvider.userRepository.fetchAndSaveUserInfo().getOrThrow() }
        // Pausing and resuming makes the page re-read membership. The editor card is then shown as
        // selected, while the stored choice remains the quote style.
        page.pause().resume()
        assertTrue(card(ShareStyle.STYLE_EDITOR).isSelected)
        assertEquals(ShareStyle.STYLE_QUOTE, DiaryDetailStylePreferences.get(app))
    }

    @Test
    fun displayStyleChangesTheHomeRowsOnReturn() {
        runBlocking {
            // The diary is dated today, so it falls in the month Home shows by default.
            DependencyProvider.diaryRepository.saveDiary(
                DiaryEntity(id = "d1", date = LocalDate.now().toString(), content = """{"alignment":"left","segments":[{"type":"text","content":"今天"}]}""")
            )
        }
        // Home is built before Settings, so it is still alive to be resumed after the style
        // changes.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val settings = settings()
        settings.row("diary_style").performClick()
        val page = open(started(DisplayStyleActivity::class.java)!!, DisplayStyleActivity::class.java).get()
        // Clicking a card selects it at once: its indicator turns visible, the others turn
        // invisible, and its id is saved under display_style.
        page.binding.styleVerticalFull.root.performClick()
        assertEquals(View.VISIBLE, page.binding.styleVerticalFull.layoutSelected.visibility)
        assertEquals(View.INVISIBLE, page.binding.styleHorizontalChinese.layoutSelected.visibility)
        assertEquals(DisplayStyle.VERTICAL_FULL_DATE.id, SharedPreferencesHelper.getInt(app, "display_style", 0))

        // Home picks up the new style when resumed. The diary row's view type is then the
        // vertical-full layout.
        home.pause().resume()
        val rv = home.get().binding.recyclerView
        until { rv.models.orEmpty().any { it is DiaryItem } }
        assertEquals(R.layout.item_diary_vertical_full, rv.adapter!!.getItemViewType(rv.models!!.indexOfFirst { it is DiaryItem }))
    }
}
