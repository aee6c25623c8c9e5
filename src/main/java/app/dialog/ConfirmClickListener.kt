/*
 * Answers a ConfirmDialog on click: mode 0 records true, any other mode records false, and both
 * then dismiss it.
 */
package app.dialog

import android.view.View

class ConfirmClickListener(val owner: ConfirmDialog, val mode: Int): View.OnClickListener {
  override fun onClick(view: View?) {
    when (mode) {
      0 -> {
        owner.answer = true
        owner.dismissFragment()
      }
      else -> {
        owner.answer = false
        owner.dismissFragment()
      }
    }
  }
}
