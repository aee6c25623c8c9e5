/*
 * Puts the string under user_secret into a passed editor; the caller applies or commits.
 */
package app.settings

import android.content.SharedPreferences

class SetUserSecret(private val value: String) : (SharedPreferences.Editor) -> Unit {
	override fun invoke(editor: SharedPreferences.Editor) {
		editor.putString("user_secret", value)
	}
}
