/*
 * Callable as a plain function, it places the ranking mode dialog into the home activity's dialog
 * container with zoom-in and zoom-out animations.
 */
package app.dialog

import app.util.CommonUtils.createTransaction
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity

internal class ShowRankingDialogAction(
    private val activity: HomeActivity,
    private val dialog: RankingModeDialog
) : () -> Unit {
    private val containerId: Int = R.id.dialog_container

    override operator fun invoke() {
        val fragmentManager = activity.supportFragmentManager
        val transaction = fragmentManager.createTransaction(R.anim.zoom_in, R.anim.zoom_out)
        // replace removes any fragment already in that container.
        transaction.replace(containerId, dialog)
        transaction.commit()
    }
}
