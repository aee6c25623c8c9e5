/*
 * Reads and writes the private "settings" preferences; a null context leaves prefs null, so reads
 * return their defaults and update does nothing.
 */
package app.settings

import android.content.Context
import android.content.SharedPreferences

/** The app's settings (SharedPreferences "settings"); each SetXxx class stages one value. */
class SettingsStore(context: Context?) {
    @JvmField
    val prefs: SharedPreferences? = context?.getSharedPreferences("settings", Context.MODE_PRIVATE)

    /**
     * Changes are saved only once setter returns.
     */
    fun update(setter: (SharedPreferences.Editor) -> Unit) {
        prefs?.edit()?.let {
            setter(it)
            it.apply()
        }
    }

    fun getBgmVolume(): Int = prefs?.getInt("volume_bgm", 100) ?: 100

    fun getUserId(): Long = prefs?.getLong("user_id", 0L) ?: 0L

    /**
     * Null only when prefs is null; an unset key gives 0.
     */
    fun getRecentGameId1(): Long? = prefs?.getLong("recent_game_id_1", 0L)

    fun getRecentGameId2(): Long? = prefs?.getLong("recent_game_id_2", 0L)

    fun getRecentGameId3(): Long? = prefs?.getLong("recent_game_id_3", 0L)
}
