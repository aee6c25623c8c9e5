/*
 * Builds the support menu as centred rows of buttons. onCreateView refills menuItems in a fixed
 * order each time its view is created. MenuAdapter labels each button from string resources and
 * passes its clicks to a SharedClickListener built from the fragment, the item and the number 3.
 */
package app.support

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.snackbar.SharedClickListener
import java.util.Locale
import net.oblelix.R

class MenuFragment : BaseFragment() {

    /**
     * The when in onBindViewHolder is an expression, so it must have a branch for every constant
     * here.
     */
    enum class MenuItem {
        GamepadKeyAssign,
        AnalogStickSensitivity,
        TermsOfServiceJ, TermsOfServiceE,
        CancelSubscription,
        FAQ,
        OssLicenses, GameLicenses,
        SendRequest,
        SendEnquiry,
        SoundVolume,
        TestSaveData,
    }

    /**
     * The adapter reads this list by position, so the button order is exactly the order of the
     * adds in onCreateView.
     */
    val menuItems = ArrayList<MenuItem>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Cleared first so that building the view again on the same fragment instance does not add
        // the entries twice.
        menuItems.clear()
        menuItems += MenuItem.GamepadKeyAssign
        menuItems += MenuItem.AnalogStickSensitivity
        menuItems += MenuItem.SoundVolume

        // 規約
        val isJa = (Locale.getDefault().language == "ja")
        // 日本語以外では英語版を先に追加
        if (!isJa) menuItems += MenuItem.TermsOfServiceE
        // Japanese shows only this entry, giving 10 buttons; any other language shows the English
        // terms just before it, giving 11.
        menuItems += MenuItem.TermsOfServiceJ

        // サポート
        menuItems += MenuItem.FAQ
        menuItems += MenuItem.CancelSubscription
        menuItems += MenuItem.SendRequest
        menuItems += MenuItem.SendEnquiry

        // ライセンス
        menuItems += MenuItem.GameLicenses
        menuItems += MenuItem.OssLicenses

        // display
        val view = inflater.inflate(R.layout.fragment_list_gradation, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        val adapter = MenuAdapter()
        recyclerView.adapter = adapter
        // The flexbox manager lays the buttons out in rows and centres each row horizontally.
        recyclerView.layoutManager = FlexboxLayoutManager(context).apply {
            flexDirection = FlexDirection.ROW
            justifyContent = JustifyContent.CENTER
        }
        return view
    }

    inner class MenuAdapter : RecyclerView.Adapter<MenuViewHolder>() {

        val inflater = LayoutInflater.from(context)

        override fun getItemCount(): Int = menuItems.size

        override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
            val menuItem = menuItems[position]
            // A new listener is set on every bind, so a recycled button never keeps the previous
            // item's listener.
            holder.button.setOnClickListener(SharedClickListener(this@MenuFragment, menuItem, 3))
            holder.button.text =
                when (menuItem) {
                    MenuItem.AnalogStickSensitivity -> getString(R.string.menu_analog_stick_sensitivity)
                    MenuItem.GamepadKeyAssign -> getString(R.string.menu_gamepad_key_assign)
                    MenuItem.FAQ -> getString(R.string.menu_faq)
                    MenuItem.TermsOfServiceJ -> getString(R.string.menu_terms_ja)
                    MenuItem.TermsOfServiceE -> getString(R.string.menu_terms_en)
                    MenuItem.CancelSubscription -> getString(R.string.menu_cancel_subscription)
                    MenuItem.GameLicenses -> getString(R.string.game_licenses)
                    MenuItem.OssLicenses -> getString(R.string.oss_licenses)
                    MenuItem.SendRequest -> getString(R.string.menu_request)
                    MenuItem.SendEnquiry -> getString(R.string.menu_support)
                    MenuItem.SoundVolume -> getString(R.string.menu_volume)
                    // This is the only label that does not come from a string resource.
                    MenuItem.TestSaveData -> "Test Download SaveData"
                }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
            val view = inflater.inflate(R.layout.view_hodler_menu, parent, false)
            return MenuViewHolder(view)
        }
    }

    inner class MenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val button: Button = itemView.findViewById(R.id.button)
    }
}
