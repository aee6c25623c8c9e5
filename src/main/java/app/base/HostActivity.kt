package app.base

import android.view.View
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of every activity: runs a UI action now when the activity is resumed, else keeps it until
 * onResume, so that fragment transactions never run after the state is saved.
 */
open class HostActivity : AppCompatActivity() {
    private val pendingActions = ArrayList<() -> Unit>()
    private var resumed = false

    open fun runDelayedUi(action: () -> Unit) {
        runOnUiThread {
            if (resumed) action() else pendingActions.add(action)
        }
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        val actions = ArrayList(pendingActions)
        pendingActions.clear()
        actions.forEach { it() }
    }

    override fun onPause() {
        resumed = false
        super.onPause()
    }

    /** Full screen: the app draws under no system bars. */
    fun applyWindowState() {
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
    }
}
