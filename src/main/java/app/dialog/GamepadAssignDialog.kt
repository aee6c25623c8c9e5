/*
 * Lets the user bind gamepad buttons A, B, Start and Select by holding a key until a progress bar
 * fills. HomeActivity forwards key events to a listener installed in onCreateView. A key-down
 * starts a Timer running ProgressTimerTask, which raises progressValue and, past 100, posts
 * AssignStepRunnable to save the key and advance step. A key-up cancels the timer and resets the
 * bar. Those helper classes read and write this dialog's public fields directly, and all three
 * rely on cancelTimer.
 */
package app.dialog

import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import app.settings.SettingsStore
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity
import java.util.Date
import java.util.Timer

class GamepadAssignDialog : BaseDialogFragment() {

    lateinit var message: TextView
    lateinit var progress: ProgressBar

    lateinit var pressing: TextView
    lateinit var preview: TextView

    lateinit var settings: SettingsStore

    lateinit var listener: AssignListener

    var step: Int = ASSIGN_STEP_A
    /**
     * UNSET_KEY_CODE (0) means no key is held; ACTION_UP restores it.
     */
    var keyCode: Int = UNSET_KEY_CODE
    var progressValue: Int = 0

    /**
     * Non-null only while a hold is in progress; AssignStepRunnable treats null as a cancelled
     * hold.
     */
    var timer: Timer? = null

    interface AssignListener {

        fun onAssignFinished()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        settings = SettingsStore(context)
        val view = inflater.inflate(R.layout.dialog_gamepad_assign, container, false)
        message = view.findViewById(R.id.message)
        progress = view.findViewById(R.id.progress)
        progress.max = 100
        // ProgressBar.setMin exists only from API 26, so older devices keep the default minimum.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) progress.min = 0
        progress.progress = 0
        pressing = view.findViewById(R.id.pressing)
        preview = view.findViewById(R.id.preview)
        message.text = getString(R.string.gamepad_key_assign_a)
        pressing.text = getString(R.string.gamepad_key_assign_pressing, "n/a")
        preview.text = getString(R.string.gamepad_key_assign_preview, settings.prefs?.getInt("gamepad_assign_button_a", KeyEvent.KEYCODE_BUTTON_A) ?: KeyEvent.KEYCODE_BUTTON_A)
        // Holding a key fills the progress bar; once it is full the held key is assigned.
        (activity as? HomeActivity)?.keyEventListener = object : HomeActivity.KeyEventListener {
            override fun onKeyEvent(event: KeyEvent?) {
                when (event?.action) {
                    KeyEvent.ACTION_DOWN -> {
                        // A held key sends repeated ACTION_DOWN events with the same code;
                        // returning here keeps them from restarting the bar.
                        if (keyCode == event!!.keyCode) return
                        cancelTimer()
                        progressValue = 0
                        // A tick every 20 ms adds 2, so the bar reaches 100 after 50 ticks, about
                        // one second, and the following tick posts the assignment.
                        timer = Timer(false).apply {
                            schedule(ProgressTimerTask(this@GamepadAssignDialog), Date(), 20)
                        }
                        keyCode = event.keyCode
                        pressing.text = getString(R.string.gamepad_key_assign_pressing, "$keyCode")
                    }
                    KeyEvent.ACTION_UP -> {
                        cancelTimer()
                        keyCode = UNSET_KEY_CODE
                        progressValue = 0
                        progress.progress = 0
                        pressing.text = getString(R.string.gamepad_key_assign_pressing, "n/a")
                    }
                }
            }
        }
        return view
    }

    fun cancelTimer() {
        timer?.apply {
            cancel()
            purge()
        }
        timer = null
    }

    /**
     * Stops any pending tick and unhooks the activity's key listener, so keys stop reaching this
     * dialog.
     */
    override fun onDestroy() {
        cancelTimer()
        (activity as? HomeActivity)?.keyEventListener = null
        super.onDestroy()
    }

    companion object {

        private const val UNSET_KEY_CODE = 0

        const val ASSIGN_STEP_A = 0
        const val ASSIGN_STEP_B = 1
        const val ASSIGN_STEP_START = 2
        const val ASSIGN_STEP_SELECT = 3
    }
}
