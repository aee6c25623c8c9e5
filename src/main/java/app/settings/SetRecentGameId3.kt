/*
 * Puts the long under recent_game_id_3 into a passed editor; the caller applies or commits it.
 */
package app.settings

import android.content.SharedPreferences

class SetRecentGameId3(private val value: Long) : (SharedPreferences.Editor) -> Unit {
	override fun invoke(editor: SharedPreferences.Editor) {
		editor.putLong("recent_game_id_3", value)
	}
}
