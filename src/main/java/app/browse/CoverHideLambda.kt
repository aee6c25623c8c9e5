/*
 * Sets the score board fragment's cover to GONE whenever invoked.
 */
package app.browse

import android.view.View

internal class CoverHideLambda(private val fragment: ScoreBoardFragment) : () -> Unit {

    override fun invoke() {
        fragment.cover.visibility = View.GONE
    }
}
