package com.valrebex.suji

import com.valrebex.suji.ui.home.HomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test
    fun homeStarts() {
        Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    }
}
