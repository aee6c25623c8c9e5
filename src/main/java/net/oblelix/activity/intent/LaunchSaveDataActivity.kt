/*
 * Handles a link that carries a save id by storing values in the private "settings" preferences
 * and then closing. The launch time is stored first and the requested id second, with 0 kept for a
 * missing or invalid id. If no login session exists, TitleActivity is started. The activity then
 * finishes whatever the outcome, without loading any save data itself.
 */
package net.oblelix.activity.intent

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log

import app.settings.SetLaunchIdSetDate
import app.settings.SetLaunchSaveId

import app.base.HostActivity

import net.oblelix.PicoPico
import net.oblelix.activity.title.TitleActivity

import config.AppConfig

class LaunchSaveDataActivity : HostActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Becomes null for a missing id, or for text that does not parse as a Long, such as id=x1.
        val saveId = intent.data?.getQueryParameter("id")?.toLongOrNull()
        val prefs = getSharedPreferences("settings", Context.MODE_PRIVATE)
        val setDate: (SharedPreferences.Editor) -> Unit = SetLaunchIdSetDate(System.currentTimeMillis())
        prefs?.edit()?.let { editor ->
            setDate(editor)
            editor.apply()
        }
        // Zero and negative ids are treated like a missing one; id=7 stores 7.
        if (saveId == null || 0L >= saveId) {
            if (AppConfig.DEBUG) Log.w("PicoPico", "Invalid save ID was specified: ${intent.data?.getQueryParameter("id")}")
            val setSaveId: (SharedPreferences.Editor) -> Unit = SetLaunchSaveId(0L)
            prefs?.edit()?.let { editor ->
                setSaveId(editor)
                editor.apply()
            }
        } else {
            if (AppConfig.DEBUG) Log.d("PicoPico", "Save ID: $saveId was requested")
            val setSaveId: (SharedPreferences.Editor) -> Unit = SetLaunchSaveId(saveId)
            prefs?.edit()?.let { editor ->
                setSaveId(editor)
                editor.apply()
            }
        }
        // The title screen opens only when there is no session.
        if (PicoPico.postLoginResponse?.session == null) {
            startActivity(Intent(this, TitleActivity::class.java))
        }
        finish()
    }
}
