/*
 * Stores the int under gamepad_assign_button_select in a passed editor; nothing persists until the
 * caller applies or commits.
 */
package app.settings

import android.content.SharedPreferences

class SetGamepadAssignButtonSelect(private val value: Int) : (SharedPreferences.Editor) -> Unit {
	override fun invoke(editor: SharedPreferences.Editor) {
		editor.putInt("gamepad_assign_button_select", value)
	}
}
