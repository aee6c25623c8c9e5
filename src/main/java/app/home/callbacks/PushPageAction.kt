/*
 * Pushes fragment as a new page over a PageManageFragment: it plays sound effect 6, appends the
 * fragment to pageStack, and adds it to R.id.container with the bottom-slide animations.
 */
package app.home.callbacks

import android.util.Log
import androidx.fragment.app.Fragment
import config.AppConfig
import app.util.CommonUtils
import net.oblelix.PicoPico
import net.oblelix.R

class PushPageAction(
    private val pageManager: PageManageFragment,
    private val fragment: Fragment,
) : () -> Unit {
    override fun invoke() {
        PicoPico.playSoundEffect(6)
        val fragmentManager = pageManager.parentFragmentManager
        val transaction = CommonUtils.createTransaction(
            fragmentManager,
            fragmentManager,
            R.anim.slide_in_from_bottom,
            R.anim.slide_out_to_bottom,
        )
        val pageStack = pageManager.pageStack
        // The stack is updated before the commit, so a PopPageAction run right after finds this
        // fragment on top.
        pageStack.add(fragment)
        transaction.add(R.id.container, fragment)
        transaction.commit()
        if (AppConfig.DEBUG) Log.d("PicoPico", "stack size: ${pageStack.size}")
    }
}
