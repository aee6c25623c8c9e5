/*
 * One footer tab button. The factory stores the page value and initial selection in the arguments;
 * onCreateView resolves the page, inflates the layout, picks the icon, wires clicks to a
 * HomeClickHandler and applies the selection. setSelected swaps the three background slices
 * between on and off drawables. The listener is assigned only by the factory, so instances should
 * come from newInstance.
 */
package net.oblelix.activity.home

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.res.ResourcesCompat
import app.base.BaseFragment
import app.home.callbacks.FooterPage
import app.home.callbacks.HomeClickHandler
import net.oblelix.R

class FooterButtonFragment : BaseFragment() {
    /**
     * Starts false, so the initial setSelected(false) in onCreateView returns early and the
     * layout's own backgrounds stay in place.
     */
    private var selected = false
    lateinit var type: FooterPage
    private lateinit var bgLeft: ImageView
    private lateinit var bgCenter: ImageView
    private lateinit var bgRight: ImageView
    lateinit var listener: FooterButtonPageListener

    /**
     * Needs the three background views bound in onCreateView; calling it earlier throws on the
     * lateinit fields. A repeated state returns without reloading drawables.
     */
    fun setSelected(flag: Boolean) {
        if (selected == flag) {
            return
        }
        selected = flag
        if (flag) {
            bgLeft.setImageDrawable(loadDrawable(R.drawable.foot_menu_on_left))
            bgCenter.setImageDrawable(loadDrawable(R.drawable.foot_menu_on_center))
            bgRight.setImageDrawable(loadDrawable(R.drawable.foot_menu_on_right))
        } else {
            bgLeft.setImageDrawable(loadDrawable(R.drawable.foot_menu_off_left))
            bgCenter.setImageDrawable(loadDrawable(R.drawable.foot_menu_off_center))
            bgRight.setImageDrawable(loadDrawable(R.drawable.foot_menu_off_right))
        }
    }

    fun loadDrawable(drawableResId: Int): Drawable? {
        // Loads without a theme and may return null, which leaves the image empty.
        return ResourcesCompat.getDrawable(resources, drawableResId, null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Missing arguments give DEFAULT_ARG, 0. The value must match some FooterPage value or the
        // next statement throws.
        val typeValue = arguments?.getInt(ARG_TYPE, DEFAULT_ARG) ?: DEFAULT_ARG
        type = FooterPage.values().firstOrNull { it.value == typeValue }
                ?: throw Exception("logic error (unknown PageType:" + typeValue + ")")
        val view = inflater.inflate(R.layout.fragment_footer_button, container, false)
        bgLeft = view.findViewById(R.id.bg_left)
        bgCenter = view.findViewById(R.id.bg_center)
        bgRight = view.findViewById(R.id.bg_right)
        val image = view.findViewById<ImageView>(R.id.image)
        val context = requireContext()
        // This when is used as a value, so it must cover every FooterPage; adding a page requires
        // a new branch here.
        val imageResId = when (type) {
            FooterPage.Home -> R.drawable.foot_icon_home
            FooterPage.All -> R.drawable.foot_icon_game_all
            FooterPage.Ranking -> R.drawable.foot_icon_ranking
            FooterPage.MyPage -> R.drawable.foot_icon_mypage
            FooterPage.Menu -> R.drawable.foot_icon_menu
        }
        image.setImageDrawable(AppCompatResources.getDrawable(context, imageResId))
        val container = view.findViewById<View>(R.id.container)
        container.setOnClickListener(HomeClickHandler(this, HomeClickHandler.DO_CLICK_KIND_FOOTER_BUTTON))
        // Applied last, because setSelected touches the views bound above.
        setSelected(arguments?.getBoolean(ARG_ON_STATE, false) ?: false)
        return view
    }

    interface FooterButtonPageListener {
        fun onPageSelected(pageType: FooterPage, fragment: FooterButtonFragment)
    }

    object FooterButtonFragmentFactory {
        fun newInstance(page: FooterPage, selected: Boolean, listener: FooterButtonPageListener): FooterButtonFragment {
            val fragment = FooterButtonFragment()
            fragment.arguments = Bundle()
            fragment.arguments?.putInt(ARG_TYPE, page.value)
            fragment.arguments?.putBoolean(ARG_ON_STATE, selected)
            fragment.listener = listener
            return fragment
        }
    }

    companion object {
        val ARG_TYPE = "type"
        val ARG_ON_STATE = "on"
        val DEFAULT_ARG = 0
    }
}
