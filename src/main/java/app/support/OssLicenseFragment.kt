package app.support

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import com.google.android.material.snackbar.SharedClickListener
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.api.model.OssLicense
import net.oblelix.api.model.OssLicenses

class OssLicenseFragment : BaseFragment() {

    lateinit var licenses: List<OssLicense>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // With no context it returns null and leaves licenses uninitialized; a missing asset makes
        // open throw.
        val inputStream = context?.assets?.open("oss_licenses.json") ?: return null
        // use closes the stream even when reading fails.
        val json = String(inputStream.use { it.readBytes() }, Charsets.UTF_8)
        val allLicenses = PicoPico.gson.fromJson(json, OssLicenses::class.java)
        // compareValues puts entries with a null name before all named ones.
        this.licenses = allLicenses.ossLicenses.sortedWith(OssLicenseNameComparator())
        val view = inflater.inflate(R.layout.fragment_list_gradation, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        val adapter = OssLicenseAdapter()
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        return view
    }

    inner class OssLicenseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var license: OssLicense? = null
        val container: View = itemView.findViewById<View>(R.id.container)
        val nameView: TextView = itemView.findViewById(R.id.name)
        val copyrightView: TextView = itemView.findViewById(R.id.copyright)
        val siteView: TextView = itemView.findViewById(R.id.site)
        val licenseTypeView: TextView = itemView.findViewById(R.id.license)
    }

    private class OssLicenseNameComparator : Comparator<OssLicense> {
        override fun compare(o1: OssLicense, o2: OssLicense): Int = compareValues(o1.name, o2.name)
    }

    inner class OssLicenseAdapter : RecyclerView.Adapter<OssLicenseViewHolder>() {

        val inflater = LayoutInflater.from(context)

        override fun getItemCount(): Int = licenses.size

        override fun onBindViewHolder(holder: OssLicenseViewHolder, position: Int) {
            holder.license = licenses[position]
            holder.nameView.text = holder.license?.name
            var shown = false
            holder.license?.copyright?.let {
                if (it.count() > 0) {
                    shown = true
                    holder.copyrightView.text = "©" + it
                }
            }
            holder.copyrightView.visibility = if (shown) View.VISIBLE else View.GONE
            holder.siteView.text = holder.license?.site
            holder.licenseTypeView.text = holder.license?.type

            // The listener gets the holder, whose license was set above, so a click refers to the
            // row's current entry.
            holder.container.setOnClickListener(SharedClickListener(holder, this@OssLicenseFragment, 4))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OssLicenseViewHolder {
            val view = inflater.inflate(R.layout.view_holder_oss_license, parent, false)
            return OssLicenseViewHolder(view)
        }
    }
}
