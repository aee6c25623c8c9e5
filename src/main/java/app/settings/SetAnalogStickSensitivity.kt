/*
 * Writes the int under analog_stick_sensitivity into a passed SharedPreferences editor, which the
 * caller must apply or commit.
 */
package app.settings

import android.content.SharedPreferences

class SetAnalogStickSensitivity(private val value: Int) : (SharedPreferences.Editor) -> Unit {
	override fun invoke(editor: SharedPreferences.Editor) {
		editor.putInt("analog_stick_sensitivity", value)
	}
}
