package net.oblelix.activity.title

import android.os.Looper
import android.view.View
import net.oblelix.AndroidStart
import net.oblelix.PicoPico
import net.oblelix.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TitleActivityTest {
    @Test
    fun startsThroughPicoPicoShowsTheTitleAndAnimates() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is PicoPico)
        AndroidStart.prepare(app)
        assertNotNull(PicoPico.api)

        val activity = Robolectric.buildActivity(TitleActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Version 2023.08.31", activity.versionText.text.toString())
        assertEquals(View.GONE, activity.showLicenseAgain.visibility)
        assertEquals(8, activity.logoTexts.size)
        assertEquals(R.id.dialog_container, activity.dialogContainer.id)

        val x0 = activity.background0.x
        // the 16 ms timer runs on its own thread and posts each tick to the UI thread
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("ticks ${activity.timerOffset}", activity.timerOffset > 3)
        assertTrue(activity.background0.x != x0)
    }
}
