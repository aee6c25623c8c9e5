/*
 * Hides the soft keyboard when the Done action key is pressed, either in a plain EditText (kind 0)
 * or in the text field of a TextEditDialog (any other kind). It is attached with
 * setOnEditorActionListener, and its return value tells the framework whether the action was
 * consumed.
 */
package app.support

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import app.dialog.TextEditDialog

class EditorActionListener(
	val inputMethodManager: InputMethodManager?,
	val target: Any,
	val kind: Int
)
	: TextView.OnEditorActionListener
{

	@Suppress("DEPRECATION", "UNUSED_ANONYMOUS_PARAMETER")
	override fun onEditorAction(
		textView: TextView?,
		action: Int,
		event: KeyEvent?
	): Boolean {
		// kind 0: target is the edited text field itself; otherwise a TextEditDialog
		return when (kind) {
			0 -> {
				// The cast throws ClassCastException if kind is 0 but target is not an EditText.
				val editText = target as EditText
				when (action) {
					EditorInfo.IME_ACTION_DONE -> {
						// With a null manager the keyboard stays open, but Done is still consumed.
						if (inputMethodManager != null) {
							inputMethodManager.hideSoftInputFromWindow(
								editText.windowToken,
								0
							)
						}

						// Consuming only Done lets every other action fall through to default
						// handling.
						true
					}
					else -> false
				}
			}
			else -> {
				val dialog = target as TextEditDialog
				when (action) {
					EditorInfo.IME_ACTION_DONE -> {
						if (inputMethodManager != null) {
							inputMethodManager.hideSoftInputFromWindow(
								dialog.editText.windowToken,
								0
							)
						}

						true
					}
					else -> false
				}
			}
		}
	}
}
