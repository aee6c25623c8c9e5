/*
 * Stores the int under gamepad_button_alpha in a passed editor; nothing persists until apply or
 * commit.
 */
package app.settings

import android.content.SharedPreferences

class SetGamepadButtonAlpha(private val value: Int) : (SharedPreferences.Editor) -> Unit {
	override fun invoke(editor: SharedPreferences.Editor) {
		editor.putInt("gamepad_button_alpha", value)
	}
}
