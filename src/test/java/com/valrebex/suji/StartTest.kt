/*
 * Checks the app's first start under Robolectric. It covers the application's state before
 * consent, the splash screen's consent dialog and where each answer leads, the one-time activation
 * event sent to TestBackend, and Home's list for the current month. Splash behaviour is steered
 * through SharedPreferencesHelper flags such as privacy_agreed and show_splash_animation.
 * Asynchronous work is awaited with idle() and awaitThat().
 */
package com.valrebex.suji

import android.view.View
import com.valrebex.suji.data.local.entity.DiaryEntity
import com.valrebex.suji.data.model.DiaryItem
import com.valrebex.suji.data.model.PendingDateItem
import com.valrebex.suji.data.model.TomorrowItem
import com.valrebex.suji.di.DependencyProvider
import com.valrebex.suji.testing.TestBackend
import com.valrebex.suji.testing.awaitThat
import com.valrebex.suji.testing.idle
import com.valrebex.suji.testing.latestDialog
import com.valrebex.suji.testing.texts
import com.valrebex.suji.ui.home.HomeActivity
import com.valrebex.suji.ui.splash.SplashActivity
import com.valrebex.suji.utils.DeviceInfoManager
import com.valrebex.suji.utils.FontManager
import com.valrebex.suji.utils.SharedPreferencesHelper
import com.drake.brv.utils.models
import com.opensource.svgaplayer.SVGADrawable
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

/** Start-up, launch screen with privacy consent, Home's month list. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun applicationStartsTheWholeAppWithoutConsentGatedSdks() {
        // A fresh start has the default font, no stored user, and no consent yet.
        assertTrue(app is SujiApplication)
        assertEquals(FontManager.getDefaultFontType().fileName, FontManager.getCurrentFontFileName(app))
        assertNull(runBlocking { DependencyProvider.userDao.getCurrentUser() })
        assertFalse(SharedPreferencesHelper.getBoolean(app, "privacy_agreed", false))
    }

    @Test
    fun firstStartAsksForConsentThenOpensHomeAndReportsActivationOnceWithTheOaid() {
        // Counted first, so only events sent during this test are examined.
        val before = TestBackend.server.store().events().size
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idle()
        val dialog = latestDialog()!!
        // The dialog shown is the privacy notice.
        assertTrue(dialog.window!!.decorView.texts().contains(app.getString(R.string.privacy_notice_title)))
        dialog.findViewById<View>(R.id.tvConfirm).performClick()
        idle()
        assertTrue(SharedPreferencesHelper.getBoolean(app, "privacy_agreed", false))
        // The splash animation (switch on by default) was loaded from splash.svga and played to its last frame before Home.
        val animation = splash.binding.svgaView.drawable as SVGADrawable
        // The drawable sits at the last frame index, frames - 1.
        assertEquals(animation.videoItem.frames - 1, animation.currentFrame)
        assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)

        // The once-only flag is set asynchronously after the activation is reported.
        awaitThat { SharedPreferencesHelper.getBoolean(app, "track_once_app_activate", false) }
        (app as SujiApplication).initConsentedSdks() // as the next launch does
        idle()
        // Only app_activate events after the baseline count; the second initialisation must not
        // add another.
        val activations = TestBackend.server.store().events().drop(before).filter { it.eventId == "app_activate" }
        assertEquals(1, activations.size)
        assertTrue(DeviceInfoManager.getCachedOaid(app).isNotEmpty())
        // The event carries the cached OAID, which must be non-empty.
        assertEquals(DeviceInfoManager.getCachedOaid(app), activations.single().oaid)
    }

    @Test
    fun refusingConsentLeavesTheAppAndAnAgreedStartGoesStraightHome() {
        val refused = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idle()
        // Cancel on the consent dialog.
        latestDialog()!!.findViewById<View>(R.id.tvCancel).performClick()
        idle()
        assertTrue(refused.isFinishing)
        // Refusing closes the splash without starting any screen.
        assertNull(shadowOf(refused).nextStartedActivity)

        SharedPreferencesHelper.putBoolean(app, "privacy_agreed", true)
        // With consent given and the animation off, the splash starts Home during setup, with no
        // idling needed.
        SharedPreferencesHelper.putBoolean(app, "show_splash_animation", false)
        val agreed = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(HomeActivity::class.java.name, shadowOf(agreed).nextStartedActivity.component!!.className)
    }

    @Test
    fun homeListsThisMonthsDiaryBetweenPendingDaysAndTomorrow() {
        // Uses the real current date, so the expected counts follow today.
        val today = LocalDate.now()
        runBlocking {
            DependencyProvider.diaryRepository.saveDiary(
                DiaryEntity(id = "d1", date = today.toString(), content = """{"alignment":"left","segments":[{"type":"text","content":"今天很好"}]}""")
            )
        }
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idle()
        val models = home.binding.recyclerView.models!!
        assertEquals("d1", models.filterIsInstance<DiaryItem>().single().id)
        // One pending item for each earlier day of this month: on the 10th there are 9, on the 1st
        // none.
        assertEquals(today.dayOfMonth - 1, models.count { it is PendingDateItem })
        // Tomorrow's item closes the list.
        assertTrue(models.last() is TomorrowItem)
    }
}
