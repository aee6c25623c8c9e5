/*
 * Performs one of three UI updates chosen by kind, casting target to the matching screen type. It
 * sets a PDF page counter, updates a player's time labels and seek bar, or animates a title logo
 * back into place.
 */
package app.compat2

import androidx.core.view.ViewCompat
import app.home.callbacks.PdfFragment
import net.oblelix.activity.player.PlayerActivity
import net.oblelix.activity.title.TitleActivity

// Posted action; [kind] selects what is done with [target] and [argument].
class SwitchRunnable(val argument: Int, val kind: Int, val target: Any) : Runnable {

    /**
     * Any kind other than 2 and 3 is taken as TitleActivity.
     */
    override fun run() {
        if (kind == 2) {
            val pdf = target as PdfFragment

            // argument is a zero-based page index, so 0 is shown as 1; a missing renderer makes
            // the total print as null.
            pdf.pageNumberText.text = "${argument + 1}/${pdf.pdfRenderer?.pageCount}"
        } else if (kind == 3) {
            val player = target as PlayerActivity

            player.movieCurrentDuration.text = player.movieCurrentText
            player.movieLeftDuration.text = player.movieLeftText
            player.movieSeekBar.progress = argument
        } else {
            val title = target as TitleActivity

            ViewCompat.animate(title.logoTexts[argument]).run {
                setDuration(if (title.isQuickTransition) 150L else 220L)
                translationY(0.0f)
            }
        }
    }

}
