package app.cache

import android.view.View
import androidx.core.view.ViewCompat
import app.settings.ProcedureRunnable

// Mode 0 pops the view up and hands over to mode 2, which settles it back; other modes hide the view and notify.
class ViewFadeRunnable(val view: View, val callback: (() -> Unit)?, val mode: Int) : Runnable {

  /**
   * Mode 0 passes its callback on to mode 2, so the callback runs only after both scale steps
   * finish.
   */
  override fun run() {
    when (mode) {
      0 ->
        ViewCompat.animate(view).setDuration(120L)
                   .scaleX(1.25f)
                   .scaleY(1.25f)
                   .withEndAction(ViewFadeRunnable(view, this.callback, 2))

      1 -> {
        view.setVisibility(View.INVISIBLE)
        // Mode 1 throws on a null callback; the else branch tolerates null.
        callback!!.invoke()
      }

      2 -> ViewCompat.animate(view).setDuration(60L)
                  .scaleX(1f)
                  .scaleY(1f)
                  .withEndAction(ProcedureRunnable(this.callback, 7))

      else -> {
        view.setVisibility(View.INVISIBLE)
        callback?.invoke()
      }
    }
  }
}
