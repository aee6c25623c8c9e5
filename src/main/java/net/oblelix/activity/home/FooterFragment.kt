package net.oblelix.activity.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.BaseFragment
import app.home.callbacks.FooterPage
import app.home.callbacks.HomeClickHandler
import net.oblelix.PicoPico
import net.oblelix.R

/**
 * Footer bar that creates five button fragments, one per FooterPage, and tracks the current page.
 * Buttons report taps through onPageSelected. selectPage then either treats a repeat tap as back,
 * or re-marks every button, plays effect 7 and notifies the FooterListener. currentPage is set
 * from the "initialPage" argument in onCreateView, so selectPage and getCurrentPage must not run
 * before it.
 */
class FooterFragment : BaseFragment(), FooterButtonFragment.FooterButtonPageListener {
    lateinit var listener: FooterListener
    private lateinit var currentPage: FooterPage
    private val buttons = ArrayList<FooterButtonFragment>()

    override fun onPageSelected(page: FooterPage, fragment: FooterButtonFragment) {
        selectPage(page)
    }

    fun selectPage(page: FooterPage) {
        // Tapping the page already shown sends onBack, without changing the selection or playing a
        // sound.
        if (getCurrentPage() == page) {
            listener.onBack()
            return
        }

        for (button in buttons) {
            // Exactly one button, the one whose type matches, ends up selected; buttons already in
            // the right state return early.
            button.setSelected(page == button.type)
        }
        this.currentPage = page

        // Code 7 is the se_select effect.
        PicoPico.Globals.playSoundEffect(7)
        listener.onPageChanged(page)
    }

    fun getCurrentPage(): FooterPage {
        return currentPage
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Missing arguments give page value 0, which must match a FooterPage or the next statement
        // throws.
        val initialPageType = arguments?.getInt("initialPage",
                0) ?: 0
        currentPage = FooterPage.values().firstOrNull{ it.value==initialPageType } ?:
                throw Exception("logic error (unknown PageType:"+initialPageType+")")
        val view = inflater.inflate(R.layout.fragment_footer, container, false)
        view.findViewById<View>(R.id.footer_back_button).setOnClickListener(HomeClickHandler(this, HomeClickHandler.DO_CLICK_KIND_FOOTER))
        // The transaction is begun here but committed only inside runDelayedUi. If the host is not
        // a HomeActivity it is never committed and no buttons appear.
        val transaction = parentFragmentManager.beginTransaction()
        // Each selection flag reads currentPage, so these lines must follow its assignment above.
        buttons.add(FooterButtonFragment.FooterButtonFragmentFactory.newInstance(FooterPage.Home, getCurrentPage() == FooterPage.Home, this))
        buttons.add(FooterButtonFragment.FooterButtonFragmentFactory.newInstance(FooterPage.All, getCurrentPage() == FooterPage.All, this))
        buttons.add(FooterButtonFragment.FooterButtonFragmentFactory.newInstance(FooterPage.Ranking, getCurrentPage() == FooterPage.Ranking, this))
        buttons.add(FooterButtonFragment.FooterButtonFragmentFactory.newInstance(FooterPage.MyPage, getCurrentPage() == FooterPage.MyPage, this))
        buttons.add(FooterButtonFragment.FooterButtonFragmentFactory.newInstance(FooterPage.Menu, getCurrentPage() == FooterPage.Menu, this))
        val host = activity
        (host as? HomeActivity)?.runDelayedUi {
            // The list order Home, All, Ranking, MyPage, Menu fixes which container each button
            // goes into; MyPage goes into fragment_container_profile.
            transaction.add(R.id.fragment_container_home, buttons[0])
            transaction.add(R.id.fragment_container_all, buttons[1])
            transaction.add(R.id.fragment_container_ranking, buttons[2])
            transaction.add(R.id.fragment_container_profile, buttons[3])
            transaction.add(R.id.fragment_container_menu, buttons[4])
            transaction.commit()
        }
        return view
    }

    interface FooterListener {
        fun onPageChanged(page: FooterPage)
        fun onBack()
        fun onClose()
    }
}
