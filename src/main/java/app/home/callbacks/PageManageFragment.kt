/*
 * Hosts the home screen's footer pages and the pages pushed over them, tracked in pageStack. The
 * root page comes from the "root" argument when the view is created. changeRootPage then, on the
 * delayed UI path, removes every stacked page, adds a new fragment for the chosen page into
 * R.id.container, and makes it the stack's only entry. PushPageAction and PopPageAction add and
 * remove entries above that root.
 */
package app.home.callbacks

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import config.AppConfig
import app.base.BaseFragment
import app.browse.AllGamesFragment
import app.browse.RecentGamesFragment
import app.profile.ProfileFragment
import app.support.MenuFragment
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity
import ranking.RankingFragment

class PageManageFragment : BaseFragment() {

    /**
     * Fragments in the order they were added to the container, so index 0 is the current root page
     * and later entries are pushed pages.
     */
    val pageStack: ArrayList<Fragment> = arrayListOf()
    var currentPage: FooterPage? = null

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        super.onCreateView(inflater, group, bundle)
        val rootCode = arguments?.getInt("root") ?: 0
        // A missing argument or bundle gives code 0, and a code that matches no FooterPage makes
        // view creation throw.
        val rootPage = FooterPage.values().firstOrNull { it.value == rootCode } ?: throw Exception("logic error (unknown PageType:$rootCode)")
        changeRootPage(rootPage)
        return inflater.inflate(R.layout.fragment_page_manage, group, false)
    }

    fun changeRootPage(page: FooterPage) {
        if (AppConfig.DEBUG)
            Log.d("PicoPico", "change root page: $page")
        val previous = currentPage
        // currentPage is set only inside the delayed block, so a second call made before that
        // block runs still sees the old page and queues another switch.
        if (previous == page) return
        val homeActivity = activity as? HomeActivity ?: return
        homeActivity.runDelayedUi {
            val transaction = parentFragmentManager.beginTransaction()
            if (previous != null) {
                // Moving to a page with a larger value slides in from the right and otherwise from
                // the left, while the first root page gets no animation.
                if (previous.value < page.value)
                    transaction.setCustomAnimations(
                        R.anim.slide_in_from_right,
                        R.anim.slide_out_to_left,
                    )
                else
                    transaction.setCustomAnimations(
                        R.anim.slide_in_from_left,
                        R.anim.slide_out_to_right,
                    )
            }
            // Pushed pages are removed along with the root, so switching root pages drops the
            // whole stack.
            pageStack.forEach {
                transaction.remove(it)
            }
            pageStack.clear()
            val fragment: Fragment = when (page) {
                FooterPage.Home -> RecentGamesFragment()
                FooterPage.All -> AllGamesFragment()
                FooterPage.Ranking -> RankingFragment()
                FooterPage.MyPage -> ProfileFragment().apply {
                    arguments = Bundle()
                    // Without a login response, the profile opens with user_id 0.
                    arguments?.putLong("user_id", PicoPico.postLoginResponse?.my?.id ?: 0L)
                }
                FooterPage.Menu -> MenuFragment()
            }
            transaction.add(R.id.container, fragment)
            pageStack.add(fragment)
            transaction.commit()
            currentPage = page
        }
    }
}
