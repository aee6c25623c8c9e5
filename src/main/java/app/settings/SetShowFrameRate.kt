/*
 * Puts the boolean under show_frame_rate into a passed editor; the caller applies or commits it.
 */
package app.settings

import android.content.SharedPreferences

class SetShowFrameRate(private val value: Boolean) : (SharedPreferences.Editor) -> Unit {
	override fun invoke(editor: SharedPreferences.Editor) {
		editor.putBoolean("show_frame_rate", value)
	}
}
