/*
 * Pops the top page pushed on a PageManageFragment: it plays sound effect 5, removes the last
 * pageStack entry, and commits that fragment's removal with the bottom-slide animations.
 */
package app.home.callbacks

import android.util.Log
import config.AppConfig
import app.util.CommonUtils
import net.oblelix.PicoPico
import net.oblelix.R

class PopPageAction(
    private val pageManager: PageManageFragment,
) : () -> Unit {
    override fun invoke() {
        PicoPico.playSoundEffect(5)
        val pageStack = pageManager.pageStack
        // An empty stack throws here, and when only the root is left this pops the root page
        // itself.
        val fragment = pageStack[pageStack.size - 1]
        if (AppConfig.DEBUG) Log.d("PicoPico", "pop page: $fragment")
        val parentFragmentManager = pageManager.parentFragmentManager
        val transaction = CommonUtils.createTransaction(
            parentFragmentManager,
            parentFragmentManager,
            R.anim.slide_in_from_bottom,
            R.anim.slide_out_to_bottom,
        )
        pageStack.removeAt(pageStack.size - 1)
        transaction.remove(fragment)
        transaction.commit()
    }
}
