/*
 * Shows a user's profile header (id, name, last login, icon) above a list of profile rows. For the
 * signed-in user, the user comes from `PicoPico.postLoginResponse` and the rows are built at once.
 * For anyone else, the view shows progress and fetches the user through `UserCache`, handing the
 * result to `UserLoadedCallback` through `runDelayedUi`. The rows live in `items`, which
 * `ItemAdapter` reads on every bind. `updatePreview`, used by actions such as `ProfileLinkAction`,
 * changes a row in place and asks the adapter to rebind just that position.
 */
package app.profile

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.browse.FadeClickListener
import app.cache.DateFormatter
import app.cache.UserCache
import app.home.callbacks.HomeClickHandler
import app.base.BaseFragment
import app.util.CommonUtils
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity
import net.oblelix.api.model.user.User

class ProfileFragment : BaseFragment() {

    lateinit var userImage: ImageView
    lateinit var userIdText: TextView
    lateinit var userNameText: TextView
    lateinit var userLoginText: TextView

    lateinit var list: RecyclerView

    var user: User? = null

    /**
     * Grey text colour for rows whose account is not linked.
     */
    val unlinkedColor: Int = 0xFFBCBCBC.toInt()
    val linkedColor: Int = Color.WHITE

    var items: ArrayList<ProfileItem>? = null

    /**
     * Row types are 1 for name (only when viewing oneself), 2 for niconico, 3 for Twitch and 4 for
     * posts. A missing account value is replaced by the "not linked" string and shown in
     * `unlinkedColor`.
     */
    fun buildItems() {
        val after = ArrayList<ProfileItem>(0)
        // The list is published before it is filled; the adapter reads the same reference, so rows
        // appear once a layout or notify happens.
        items = after

        if (isSelf) {
            after.add(
                ProfileItem(
                    1,
                    getString(R.string.user_name),
                    user?.name ?: "No Name",
                    linkedColor,
                    isSelf
                )
            )
        }
        var niconico = user?.niconico
        var niconicoTextColor: Int = linkedColor
        if (niconico == null) {
            niconico = getString(R.string.not_linked)
            niconicoTextColor = unlinkedColor
        }
        after.add(
            ProfileItem(
                2,
                getString(R.string.niconico_account),
                niconico,
                niconicoTextColor,
                true
            )
        )
        var twitch = user?.twitch
        var twitchTextColor: Int = linkedColor
        if (twitch == null) {
            twitch = getString(R.string.not_linked)
            twitchTextColor = unlinkedColor
        }
        after.add(
            ProfileItem(
                3,
                getString(R.string.twitch_account),
                twitch,
                twitchTextColor,
                true
            )
        )
        // The posts row has no preview, so the adapter hides its preview text.
        after.add(
            ProfileItem(
                4,
                getString(R.string.user_posted),
                null,
                0,
                true
            )
        )
    }

    /**
     * Finds the row by `type` and returns quietly if there are no items or no such row. For
     * example, type 1 is absent when viewing someone else. A null `color` keeps the row's current
     * colour.
     */
    fun updatePreview(type: Int, preview: String?, color: Int?) {
        var after = items
        if (after == null) {
            return
        }
        val item = after.find { it.type == type } ?: return
        val position = after.indexOf(item)

        item.preview = preview
        item.previewColor = color ?: item.previewColor
        list.adapter?.notifyItemChanged(position)
    }

    // Shows the signed-in user again.
    class UserRefreshAction(private val profile: ProfileFragment) : () -> Unit {
        override fun invoke() {
            val me = PicoPico.postLoginResponse?.my
            profile.user = me
            profile.showUser()
        }
    }

    @SuppressLint("SetTextI18n")
    fun showUser() {
        val user = user
        if (user == null) {
            userIdText.text = "Loading..."
            userNameText.text = "Loading..."
            userLoginText.text = "Loading..."
            return
        }

        userIdText.text = getString(R.string.user_id, user.id)
        userNameText.text = user.name
        userLoginText.text = getString(
            R.string.user_login,
            DateFormatter.formatDateTime(user.loginDate.time)
        )

        user.loadLargeIcon(context, userImage)
    }

    var userId : Long = 0L
    var isSelf: Boolean = false

    @SuppressLint("NotifyDataSetChanged")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Missing arguments fall back to id 0.
        userId = arguments?.getLong("user_id", 0L) ?: 0L
        val me = PicoPico.postLoginResponse?.my
        // This decides everything below: self-view fills data synchronously, while other users are
        // fetched.
        isSelf = me !== null && me.id == userId

        if (isSelf) {
            user = me
        }

        val root = inflater.inflate(R.layout.fragment_profile, container, false)
        userImage = root.findViewById(R.id.user_image)
        if (isSelf) {
            userImage.setOnClickListener(
                HomeClickHandler(this, HomeClickHandler.DO_CLICK_KIND_PROFILE_USER_ICON_EDIT)
            )
        }

        userIdText = root.findViewById(R.id.user_id)
        userNameText = root.findViewById(R.id.user_name)
        userLoginText = root.findViewById(R.id.user_login)

        list = root.findViewById(R.id.list)
        list.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        list.adapter = ItemAdapter()

        if (isSelf) {
            buildItems()
        } else {
            // Returns no view if the host is not a `HomeActivity`.
            val activity = activity as? HomeActivity? ?: return null
            // The cache is created lazily as a shared instance, and the fetch result is passed on
            // through the activity rather than applied here.
            activity.showProgress()
            (UserCache.instance ?: UserCache().also { UserCache.instance = it })
                .fetchUser(userId) {
                    val userLoadedAction = UserLoadedCallback(it, activity, this)
                    activity.runDelayedUi(userLoadedAction)
                }
        }

        if (isSelf) {
            // Only the self path has a user at this point, so only it fills the header now.
            showUser()
        }

        return root
    }

    data class ProfileItem(val type: Int, val title: String, var preview: String?, var previewColor: Int, val clickable: Boolean) {
        override fun toString(): String {
            return "Item(type=${CommonUtils.getAccountKindName(type)}, title=$title, preview=$preview, previewColor=$previewColor, clickable=$clickable)"
        }
    }

    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container = view.findViewById<View>(R.id.container)
        val titleText = view.findViewById<TextView>(R.id.title)
        val previewText = view.findViewById<TextView>(R.id.preview)
        val arrow = view.findViewById<View>(R.id.arrow)
        val flush = view.findViewById<View>(R.id.flush)
    }

    inner class ItemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val inflater = LayoutInflater.from(context)

        /**
         * Empty until `items` is built.
         */
        override fun getItemCount() = items?.size ?: 0

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, index: Int) {
            val holder = viewHolder as ItemViewHolder
            val item = items?.get(index)

            holder.titleText.text = item?.title

            val preview = item?.preview
            // A null preview, such as on the posts row, hides the preview view entirely.
            if (preview == null || item == null) {
                holder.previewText.visibility = View.GONE
            } else {
                holder.previewText.text = preview
                holder.previewText.setTextColor(item.previewColor)
                holder.previewText.visibility = View.VISIBLE
            }

            val clickable = item?.clickable ?: false
            // Clickable rows get focus, a `FadeClickListener` carrying the item, and a visible
            // arrow; other rows hide the arrow.
            when (clickable) {
                true -> {
                    holder.container.isClickable = true
                    holder.container.isFocusable = true
                    holder.container.setOnClickListener(FadeClickListener(holder, this@ProfileFragment, item, 1))
                    holder.arrow.visibility = View.VISIBLE
                }
                else -> {
                    holder.container.isClickable = false
                    holder.container.isFocusable = false
                    holder.arrow.visibility = View.GONE
                }
            }
        }

        /**
         * There is a single row layout, so the view type is ignored.
         */
        override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
            val view = inflater.inflate(R.layout.view_holder_profile, parent, false)
            return ItemViewHolder(view)
        }
    }
}
