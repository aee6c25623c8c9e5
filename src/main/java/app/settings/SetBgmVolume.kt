/*
 * Puts the int under volume_bgm into a passed editor; the caller applies or commits.
 */
package app.settings

import android.content.SharedPreferences

class SetBgmVolume(private val value: Int) : (SharedPreferences.Editor) -> Unit {
	override fun invoke(editor: SharedPreferences.Editor) {
		editor.putInt("volume_bgm", value)
	}
}
