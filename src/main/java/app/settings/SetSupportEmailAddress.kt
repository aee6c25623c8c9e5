/*
 * Puts the string under support_email_address into a passed editor; the caller applies or commits
 * it.
 */
package app.settings

import android.content.SharedPreferences

class SetSupportEmailAddress(private val value: String) : (SharedPreferences.Editor) -> Unit {
	override fun invoke(editor: SharedPreferences.Editor) {
		editor.putString("support_email_address", value)
	}
}
