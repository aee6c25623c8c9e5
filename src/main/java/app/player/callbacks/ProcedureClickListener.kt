/*
 * Shrinks the tapped view to 30% over 60 ms and runs a procedure. With withSound a sound plays
 * first, and the procedure goes only to ConditionalAction, which runs at the animation's end.
 * Without it, onClick invokes the procedure at once.
 */
package app.player.callbacks

import android.view.View
import androidx.core.view.ViewCompat
import app.cache.ViewFadeRunnable
import net.oblelix.PicoPico

class ProcedureClickListener(val view: View,val procedure: () -> Unit,val withSound: Boolean):View.OnClickListener {
    override fun onClick(v: View?) {
        if (withSound) {
            PicoPico.Globals.playSoundEffect(7)
        }
        val conditionalButtonAction =
            ConditionalAction(
                withSound,
                procedure
            )
        val animate =ViewCompat.animate(view)
        animate.setDuration(60L).scaleX(0.3f).scaleY(0.3f)
            .withEndAction(ViewFadeRunnable(view, conditionalButtonAction, 0))

        if (!withSound) {
            procedure.invoke()
        }

    }
}
