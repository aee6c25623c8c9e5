/*
 * Handles the editor action of a field in SendEnquiryFragment: on the Done action it asks the
 * input method manager to hide the soft keyboard and consumes the event.
 */
package app.support

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

// kind 0 hides the keyboard for the edit field, any other kind for the mail field
class DoneKeyListener(
    private val inputMethodManager: InputMethodManager?,
    private val fragment: SendEnquiryFragment,
    private val kind: Int
) : TextView.OnEditorActionListener {

    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        when (kind) {
            0 -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // A null manager skips the hiding but still returns true, so the Done action
                    // is consumed anyway.
                    inputMethodManager?.hideSoftInputFromWindow(fragment.edit.windowToken, 0)
                    return true
                }
            }
            else -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    inputMethodManager?.hideSoftInputFromWindow(fragment.mail.windowToken, 0)
                    return true
                }
            }
        }
        // Other actions are not consumed, so the text view's default handling still runs.
        return false
    }
}
