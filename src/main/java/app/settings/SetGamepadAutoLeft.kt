/*
 * Stores the int under gamepad_auto_left in a passed editor; nothing persists until apply or
 * commit.
 */
package app.settings

import android.content.SharedPreferences

class SetGamepadAutoLeft(private val value: Int) : (SharedPreferences.Editor) -> Unit {
	override fun invoke(editor: SharedPreferences.Editor) {
		editor.putInt("gamepad_auto_left", value)
	}
}
