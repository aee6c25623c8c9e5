/*
 * Handles the buttons of the premium join page, with the action picked by the `which` index fixed
 * at construction. Index 0 starts a Google Play Billing purchase, 1 and 2 open a local terms or
 * privacy page in a WebViewFragment pushed onto HomeActivity, and any other index closes the
 * activity. For a purchase, a PurchaseListener is stored in PicoPico.purchaseListener before the
 * billing flow starts, so the later result reaches this page. Every branch does nothing when the
 * owner fragment has no activity, and the page and close branches also require a HomeActivity.
 */
package app.browse

import android.app.Activity
import android.os.Bundle
import android.view.View
import app.home.callbacks.WebViewFragment
import com.android.billingclient.api.BillingFlowParams
import net.oblelix.PicoPico
import net.oblelix.PicoPico.Globals
import net.oblelix.activity.home.HomeActivity
import java.util.Locale

/**
 * Handles clicks on the buttons of the premium join page
 */
internal class OptionClickListener(
    private val owner: JoinPremiumFragment,
    private val which: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (which) {
            // Buy option.
            0 -> {
                // buy option
                val gson = PicoPico.gson
                Globals.playSoundEffect(8)

                val activity = owner.activity
                if (activity != null) {
                    // With no loaded SKU details, the tap still plays the sound effect but starts
                    // no purchase.
                    val skuDetails = PicoPico.skuDetails
                    if (skuDetails != null) {
                        val params = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .build()
                        // Stored before launching so the asynchronous billing result can be routed
                        // to this page; PurchaseListener clears it again on either outcome.
                        PicoPico.purchaseListener = PurchaseListener(activity, owner)
                        PicoPico.billing.launchBillingFlow(
                            activity,
                            params
                        )
                    }

                }
            }
            // Only a device language of exactly "ja" gets the Japanese page; any other language,
            // for example "fr", gets the English one.
            1 -> {
                // terms of service

                // check which language is displayed
                val filePath: String?
                if (Locale.getDefault().language == "ja") {
                    filePath = "file:///android_asset/terms_of_service_jp.html"
                } else {
                    filePath = "file:///android_asset/terms_of_service_en.html"
                }

                // open page
                val activity = owner.activity
                // pushPage exists only on HomeActivity, so under any other host activity the tap
                // has no effect.
                val homeActivity: HomeActivity? = if (activity is HomeActivity) {
                    activity
                } else {
                    null
                }
                if (homeActivity != null) {
                    val fragment: WebViewFragment = WebViewFragment()
                    // The Bundle is assigned first because the following ?. calls would silently
                    // skip the puts if arguments were null.
                    fragment.arguments = Bundle()
                    fragment.arguments?.putString("url", filePath)
                    fragment.arguments?.putStringArray("external_sites", null)
                    homeActivity.pushPage(fragment)
                }
            }
            // Same flow as the terms page, but with the privacy asset files.
            2 -> {
                // privacy policy

                // check which language is displayed
                var filePath: String?
                if (Locale.getDefault().language == "ja") {
                    filePath = "file:///android_asset/privacy.html"
                } else {
                    filePath = "file:///android_asset/privacy_en.html"
                }

                // open page
                val activity = owner.activity
                val homeActivity: HomeActivity? = if (activity is HomeActivity) {
                    activity
                } else {
                    null
                }
                if (homeActivity != null) {
                    val fragment: WebViewFragment = WebViewFragment()
                    fragment.arguments = Bundle()
                    fragment.arguments?.putString("url", filePath)
                    fragment.arguments?.putStringArray("external_sites", null)
                    homeActivity.pushPage(fragment)
                }
            }
            else -> {
                // cancel option
                val activity = owner.activity
                // Only a HomeActivity host is finished; any other activity stays open.
                val homeActivity: Activity? = if (activity is HomeActivity) {
                    activity
                } else {
                    null
                }
                if (homeActivity != null) {
                    homeActivity.runOnUiThread {
                        homeActivity.finish()
                    }
                }
            }
        }
    }

}
