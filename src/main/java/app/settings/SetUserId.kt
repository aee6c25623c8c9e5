/*
 * Puts the long under user_id into a passed editor; the caller applies or commits.
 */
package app.settings

import android.content.SharedPreferences

class SetUserId(private val value: Long) : (SharedPreferences.Editor) -> Unit {
	override fun invoke(editor: SharedPreferences.Editor) {
		editor.putLong("user_id", value)
	}
}
