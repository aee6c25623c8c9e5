/*
 * Inflates the premium subscription screen, fills its name, description and price from
 * PicoPico.skuDetails, and gives each of the four option views an OptionClickListener that carries
 * this fragment and a fixed index.
 */
package app.browse

import app.base.BaseFragment
import net.oblelix.PicoPico
import net.oblelix.R

class JoinPremiumFragment : BaseFragment() {
    companion object {
        const val defaultIndex: Int = 0
    }

    override fun onCreateView(
        inflater: android.view.LayoutInflater,
        group: android.view.ViewGroup?,
        bundle: android.os.Bundle?
    ): android.view.View? {
        super.onCreateView(inflater, group, bundle)
        val view = inflater.inflate(R.layout.fragment_join_premium, group, false)
        // The safe call passes null when skuDetails is absent, so these text fields get null
        // rather than the fragment failing.
        view.findViewById<android.widget.TextView>(R.id.name).text = PicoPico.skuDetails?.title
        view.findViewById<android.widget.TextView>(R.id.description).text = PicoPico.skuDetails?.description
        view.findViewById<android.widget.TextView>(R.id.price).text = this.getString(
            R.string.subscription_price_per_month,
            PicoPico.skuDetails?.price
        )
        // The indices follow the order of these four calls: 0 for purchase, 1 for terms of
        // service, 2 for privacy policy and 3 for cancel detail.
        view.findViewById<android.view.View>(R.id.purchase).setOnClickListener(OptionClickListener(this, 0))
        view.findViewById<android.view.View>(R.id.terms_of_service).setOnClickListener(OptionClickListener(this, 1))
        view.findViewById<android.view.View>(R.id.privacy_policy).setOnClickListener(OptionClickListener(this, 2))
        view.findViewById<android.view.View>(R.id.cancel_detail).setOnClickListener(OptionClickListener(this, 3))
        return view
    }
}
