/*
 * Always writes true under the license agreement key in a passed editor, pending the caller's
 * apply or commit.
 */
package app.settings

import android.content.SharedPreferences

class SetLicenseAgreement : (SharedPreferences.Editor) -> Unit {
	private val value = true
	override fun invoke(editor: SharedPreferences.Editor) {
		editor.putBoolean("license_agreement_2020_11_07", value)
	}
}
