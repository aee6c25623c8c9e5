/*
 * Stores the int under gamepad_assign_button_b in a passed editor; nothing persists until apply or
 * commit.
 */
package app.settings

import android.content.SharedPreferences

class SetGamepadAssignButtonB(private val value: Int) : (SharedPreferences.Editor) -> Unit {
	override fun invoke(editor: SharedPreferences.Editor) {
		editor.putInt("gamepad_assign_button_b", value)
	}
}
