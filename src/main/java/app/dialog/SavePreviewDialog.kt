/*
 * Shows a preview of one save decoded from JSON in the arguments, with thumbnail, post date, id
 * and title. Whether the current login owns the save decides the buttons: owners get edit and
 * remove, others get profile and report, and everyone gets share. Each button gets a
 * SavePreviewClickListener carrying an index from 0 to 4.
 */
package app.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.cache.DateFormatter
import com.squareup.picasso.Picasso
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.api.model.save.Save

class SavePreviewDialog : BaseDialogFragment() {
    /**
     * Replaced in onCreateView by the decoded arguments, so a value set beforehand does not
     * survive view creation.
     */
    var save: Save? = null
    var listener: SaveActionListener? = null

    /**
     * These views are bound only in onCreateView; if it returns early they stay unset and reading
     * them throws.
     */
    lateinit var thumbnail: ImageView
    lateinit var savePostDate: TextView
    lateinit var saveId: TextView
    lateinit var saveTitle: TextView
    lateinit var edit: Button
    lateinit var remove: Button
    lateinit var profile: Button
    lateinit var report: Button
    lateinit var share: Button

    @SuppressLint("SetTextI18n")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Without the save_json key, or when Gson yields null, no view is created; a missing
        // arguments Bundle throws instead.
        val json = requireArguments().getString("save_json") ?: return null
        save = PicoPico.gson.fromJson(json, Save::class.java) ?: return null

        val isMine = save?.userId == PicoPico.postLoginResponse?.my?.id
        val root = inflater.inflate(R.layout.dialog_preview_save, container, false)
        thumbnail = root.findViewById(R.id.thumbnail)
        savePostDate = root.findViewById(R.id.save_post_date)
        saveId = root.findViewById(R.id.save_id)
        saveTitle = root.findViewById(R.id.save_title)
        edit = root.findViewById(R.id.edit)
        remove = root.findViewById(R.id.remove)
        share = root.findViewById(R.id.share)
        profile = root.findViewById(R.id.profile)
        report = root.findViewById(R.id.report)

        Picasso.get().load(save?.thumbnailUrl).into(thumbnail)
        savePostDate.text = getString(R.string.posted_on, DateFormatter.formatDateTime(save?.registerDate ?: 0L))
        // For example, saveId 123 shows as sv123.
        saveId.text = "sv${save?.saveId}"
        saveTitle.text = save?.title

        if (isMine) {
            edit.visibility = View.VISIBLE
            // Saves entered in an event cannot be edited
            val inEvent = PicoPico.postLoginResponse?.eventSaves?.find { it.saveId == save?.saveId } != null
            // With no login response or no event list, inEvent is false and editing stays enabled;
            // a listed save leaves the button visible but disabled.
            edit.isEnabled = !inEvent
            edit.setOnClickListener(SavePreviewClickListener(this, 0))

            remove.visibility = View.VISIBLE
            remove.setOnClickListener(SavePreviewClickListener(this, 1))

            profile.visibility = View.GONE
            report.visibility = View.GONE
        } else {
            edit.visibility = View.GONE
            remove.visibility = View.GONE
            profile.visibility = View.VISIBLE
            profile.setOnClickListener(SavePreviewClickListener(this, 2))
            // Report's visibility is left as the layout sets it; only its listener is attached
            // here.
            report.setOnClickListener(SavePreviewClickListener(this, 3))
        }

        share.visibility = View.VISIBLE
        share.setOnClickListener(SavePreviewClickListener(this, 4))

        return root
    }
    interface SaveActionListener {
        fun onRemove()

        fun onShare()

        fun onProfile()

        fun onEdit()

        fun onReport()
    }
}
