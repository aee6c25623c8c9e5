/*
 * Runs when Mobile Ads initialization finishes. It marks a login as pending on the shared PicoPico
 * state, logs the status only in debug builds, then posts the done callback to the UI thread.
 */
package app.settings

import android.util.Log
import app.base.HostActivity
import config.AppConfig
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import net.oblelix.PicoPico

class AdInitListener(private val activity: HostActivity, private val done: () -> Unit) : OnInitializationCompleteListener {
	override fun onInitializationComplete(status: InitializationStatus) {

		PicoPico.loginPending = true

		val message = "Initialized Mobile Ads: " + status
		if (AppConfig.DEBUG) {
			Log.d("PicoPico", message)
		}

		activity.runOnUiThread(ProcedureRunnable(done, 2))
	}
}
