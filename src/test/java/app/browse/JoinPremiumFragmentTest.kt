/*
 * Robolectric tests of the premium subscription page, opened from the CM dialog's subscription
 * button or pushed directly onto the home screen. The first test checks the plan name and price,
 * the two legal pages and a billing flow that ends without a purchase. The second puts a purchase
 * in PlayStoreStandIn's list, so that the store reports it, and follows the restart prompt to the
 * title screen. openHome sets up each test and closeHome tears it down after.
 */
package app.browse

import android.view.View
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import app.browse.SaveDialogCallbackTest.Companion.tap
import app.home.callbacks.WebViewFragment
import com.android.billingclient.api.PlayStoreStandIn
import com.android.billingclient.api.Purchase
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.activity.home.HomeActivityTest.Companion.closeHome
import net.oblelix.activity.home.HomeActivityTest.Companion.dialogText
import net.oblelix.activity.home.HomeActivityTest.Companion.openHome
import net.oblelix.activity.home.HomeActivityTest.Companion.pages
import net.oblelix.activity.home.HomeActivityTest.Companion.settle
import net.oblelix.activity.title.TitleActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class JoinPremiumFragmentTest {
    @After
    fun close() = closeHome()

    @Test
    fun subscriptionInTheCmDialogShowsThePlanItsPagesAndABillingFlowThatEndsUnpaid() {
        val home = openHome()
        home.showCm(PicoPico.postLoginResponse!!.games.first { it.code == "msx_finalzone" })
        settle()
        home.tap(R.id.subscription)
        val page = (home.pages().last() as JoinPremiumFragment).requireView()
        assertEquals("all_games", page.findViewById<TextView>(R.id.name).text.toString())
        // The price is the formatted per-month string with "$1.00" filled in.
        assertEquals(home.getString(R.string.subscription_price_per_month, "$1.00"), page.findViewById<TextView>(R.id.price).text.toString())
        for ((button, url) in listOf(R.id.terms_of_service to "terms_of_service_en.html", R.id.privacy_policy to "privacy_en.html")) {
            page.findViewById<View>(button).performClick()
            settle()
            // Each legal button opens a WebViewFragment on its asset URL; back returns to the
            // premium page before the next button is tried.
            assertEquals("file:///android_asset/$url", (home.pages().last() as WebViewFragment).requireArguments().getString("url"))
            home.onBackPressed()
            settle()
        }
        page.findViewById<View>(R.id.purchase).performClick()
        // The purchase button installs a PurchaseListener for the billing callback; once the flow
        // ends with no purchase it is cleared, and neither logout nor purchaseInProgress is set.
        assertTrue(PicoPico.purchaseListener is PurchaseListener)
        settle()
        assertNull(PicoPico.purchaseListener)
        assertFalse(home.logoutOnResume || PicoPico.purchaseInProgress)
        page.findViewById<View>(R.id.cancel_detail).performClick()
        settle()
        // Cancel on the detail finishes the home activity.
        assertTrue(home.isFinishing)
    }

    @Test
    fun aPurchaseTheStoreReportsAsksToRestartFromTheTitle() {
        val home = openHome()
        home.pushPage(JoinPremiumFragment())
        settle()
        // One auto-renewing all_games purchase; finally empties the list so later tests see a
        // store with no purchases.
        PlayStoreStandIn.purchases += Purchase("""{"productId":"all_games","purchaseToken":"t","autoRenewing":true}""", "s")
        try {
            home.pages().last().requireView().findViewById<View>(R.id.purchase).performClick()
            settle()
        } finally {
            PlayStoreStandIn.purchases.clear()
        }
        assertNull(PicoPico.purchaseListener)
        assertEquals(home.getString(R.string.restart_after_purchase), home.dialogText())
        // The pause and resume that follow the restart prompt start TitleActivity.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home)
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home)
        assertEquals(TitleActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }
}
