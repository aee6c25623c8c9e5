/*
 * Puts the string under previous_session into a passed editor; the caller applies or commits it.
 */
package app.settings

import android.content.SharedPreferences

class SetPreviousSession(private val value: String) : (SharedPreferences.Editor) -> Unit {
	override fun invoke(editor: SharedPreferences.Editor) {
		editor.putString("previous_session", value)
	}
}
