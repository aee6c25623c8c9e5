/*
 * When AppConfig.DEBUG is on, it logs keys that no view handled. It then dispatches each one back
 * to its view and returns true, so the key counts as handled.
 */
package app.support

import android.util.Log
import android.view.KeyEvent
import android.view.View
import config.AppConfig

class UnhandledKeyListener(
	val kind: Int
)
	: View.OnUnhandledKeyEventListener
{

	override fun onUnhandledKeyEvent(
		view: View?,
		event: KeyEvent?): Boolean {
		val message = ("unhandled key detected: code=\$" + event?.keyCode + ", action=" + event?.action)
		if (AppConfig.DEBUG) {
			Log.d(
				"PicoPico",
				message
			)
		}
		view!!.dispatchKeyEvent(event)
		return true
	}
}
