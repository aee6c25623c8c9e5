/*
 * Lets the user tune the analog stick sensitivity and see the result live. While the dialog's view
 * exists, the host HomeActivity's motion listener turns the x and y of each event into four
 * pressed flags in analogState, and the cursor images show those flags. The seek bar changes
 * sensitivity only in memory. dismissFragment then writes it to SettingsStore, so the change is
 * saved only when the dialog is dismissed.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.SeekBar
import app.settings.SetAnalogStickSensitivity
import app.settings.SettingsStore
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity
import net.oblelix.activity.player.GamepadFragment

class AnalogStickDialog : BaseDialogFragment() {

  lateinit var cursorUpImage: View
  lateinit var cursorDownImage: View
  lateinit var cursorLeftImage: View
  lateinit var cursorRightImage: View
  lateinit var settings: SettingsStore
  var sensitivity = 0
  val analogState = GamepadFragment.Key(
    up = false,
    down = false,
    left = false,
    right = false,
    a = false,
    b = false,
    select = false,
    start = false)

  /**
   * Saves before the base dismissal runs, so the stored value is whatever the seek bar last left
   * in sensitivity.
   */
  override fun dismissFragment() {
    settings.update(SetAnalogStickSensitivity(sensitivity))
    super.dismissFragment()
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    super.onCreateView(inflater, container, savedInstanceState)
    settings = SettingsStore(context)
    // Falls back to 75 both when the key is absent and when prefs is null.
    sensitivity = settings.prefs?.getInt("analog_stick_sensitivity", 75) ?: 75
    val rootView = inflater.inflate(R.layout.dialog_analog_stick, container, false)
    val containerCursor = rootView.findViewById<ViewGroup>(R.id.container_cursor)
    val size = PicoPico.sizeUtility.dpToPx(128.0)
    containerCursor.layoutParams = FrameLayout.LayoutParams(size, size)
    cursorUpImage = rootView.findViewById(R.id.cursor_up_image_off)
    cursorDownImage = rootView.findViewById(R.id.cursor_down_image_off)
    cursorLeftImage = rootView.findViewById(R.id.cursor_left_image_off)
    cursorRightImage = rootView.findViewById(R.id.cursor_right_image_off)
    val homeActivity = activity as? HomeActivity
    if (homeActivity != null) {
      homeActivity.motionEventListener = object : HomeActivity.MotionEventListener {
        override fun onMotionEvent(motionEvent: MotionEvent?) {
          if (motionEvent != null) {
            val horizontalSpeed = motionEvent.x
            val verticalSpeed = motionEvent.y
            // A higher sensitivity lowers the deflection needed to count as pressed
            val threshold = (100 - sensitivity) / 100.0f
            // With sensitivity 75 the threshold is 0.25: y = 0.3 sets down, y = -0.3 sets up, and
            // y = 0.2 sets neither; x maps to right and left the same way.
            analogState.down = threshold <  verticalSpeed
            analogState.right =  threshold < horizontalSpeed
            analogState.up = -threshold > verticalSpeed
            analogState.left = -threshold > horizontalSpeed
            // Skipped when the fragment is no longer attached, since activity is then null; the
            // view updates are posted to the UI thread.
            activity?.runOnUiThread {
              // Hide each direction's "off" image while that direction is pressed
              cursorUpImage.visibility = if (analogState.up) View.INVISIBLE else View.VISIBLE
              cursorDownImage.visibility = if (analogState.down) View.INVISIBLE else View.VISIBLE
              cursorLeftImage.visibility = if (analogState.left) View.INVISIBLE else View.VISIBLE
              cursorRightImage.visibility = if (analogState.right) View.INVISIBLE else View.VISIBLE
            }
          }
        }
      }
    }
    val seekBar: SeekBar = rootView.findViewById(R.id.analog_seek_bar)
    seekBar.max = 100
    seekBar.progress = sensitivity
    seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
      override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Clamps the minimum to 1: setting progress re-enters this callback with 1, which then
        // stores sensitivity 1, so the threshold tops out at 0.99.
        if (progress < 1) seekBar?.progress = 1 else sensitivity = progress
      }

      override fun onStartTrackingTouch(p0: SeekBar?) {}
      override fun onStopTrackingTouch(p0: SeekBar?) {}
    })
    return rootView
  }

  /**
   * Detaches the listener so that motion events stop touching this dialog's views once those views
   * are gone.
   */
  override fun onDestroyView() {
    (activity as? HomeActivity)?.motionEventListener = null
    super.onDestroyView()
  }
}
