/*
 * Puts the long under launch_id_set_date into a passed editor; the caller applies or commits it.
 */
package app.settings

import android.content.SharedPreferences

class SetLaunchIdSetDate(private val value: Long) : (SharedPreferences.Editor) -> Unit {
	override fun invoke(editor: SharedPreferences.Editor) {
		editor.putLong("launch_id_set_date", value)
	}
}
