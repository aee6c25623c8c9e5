/*
 * Dispatches a tap on a profile row by the value RegionMapper.ordinal returns for the item's type.
 * The actions are editing the username, linking, unlinking or opening Twitch and Niconico
 * accounts, and opening the saves page. On the user's own profile (isSelf) a tap opens an edit or
 * confirm dialog. On another user's profile it only opens existing links or fetches that user's
 * saves. The saves path ends in PostSavesFragment either way, fed by two JSON cache files whose
 * names match the ones SaveCacheCallback writes.
 */
package app.profile

import app.anim.ViewAnimations
import app.api.ApiCallback
import app.api.SavesFilterCallback
import app.compat2.CommonUtils
import app.dialog.ConfirmDialog
import app.dialog.TextEditDialog
import app.home.callbacks.NameUpdateCallback
import app.session.RegionMapper
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity
import net.oblelix.api.model.save.SaveType
import java.io.File

/**
 * Runs the click action of a [ProfileFragment.ProfileItem] depending on its type
 */
class ProfileActionCallback(
        val fragment: ProfileFragment,
        val item: ProfileFragment.ProfileItem) : () -> Unit {

    override fun invoke() {

        // Nothing happens if the fragment is detached or its activity isn't a HomeActivity.
        val activity = fragment.activity as? HomeActivity ?: return

        when (RegionMapper.ordinal(item.type)) {

            0 -> {

                // Only the profile owner can rename; on other users' profiles the name row does
                // nothing.
                if (!fragment.isSelf) return

                val callback = ShowUserNameCallback(fragment)
                val container = activity.dialogContainer
                ViewAnimations.animate(container, 0, 0f, container, 300L).alpha(1f)

                // Falls back to a fixed placeholder when the login response or its name is
                // missing.
                val name = PicoPico.postLoginResponse?.my?.name ?: "No Name"

                // Input is capped at 16 characters. NameUpdateCallback gets the old name and
                // reports back through ShowUserNameCallback.
                activity.dialog = TextEditDialog.Builder.newInstance(
                        activity = activity,
                        title = activity.getString(R.string.update_username_title),
                        hint = activity.getString(R.string.update_username_hint),
                        buttonText = activity.getString(R.string.update),
                        publicNotice = true,
                        multiLine = false,
                        minimumLength = 1,
                        maximumLength = 16,
                        initialText = name,
                        listener = NameUpdateCallback(name, callback, activity))
            }

            2 -> {

                val twitch = fragment.user?.twitch

                if (fragment.isSelf) {

                    val message: String
                    val listener: ConfirmDialog.Listener

                    // The dialog offers to unlink when an account is already attached, and
                    // otherwise to link; the chosen listener acts on the answer.
                    if (twitch != null) {

                        message = fragment.getString(R.string.ask_unlink_twitch)
                        listener = TwitchUnlinkDialogListener(fragment)

                    } else {

                        message = fragment.getString(R.string.ask_link_twitch)
                        listener = TwitchLinkDialogListener(fragment)
                    }

                    activity.showMessageDialog(message, listener)

                } else if (twitch != null) {

                    // On another user's profile the row only reacts when a Twitch account is
                    // linked; an unlinked row does nothing.
                    PicoPico.playSoundEffect(7)
                    fragment.activity?.runOnUiThread(ProfileLinkAction(twitch, fragment, 0))
                }
            }

            1 -> {

                val niconico = fragment.user?.niconico

                if (fragment.isSelf) {

                    val message: String
                    val listener: ConfirmDialog.Listener

                    // Same pattern as the Twitch branch, with the Niconico dialogs and listeners.
                    if (niconico != null) {

                        message = fragment.getString(R.string.ask_unlink_niconico)
                        listener = NiconicoUnlinkDialogListener(fragment)

                    } else {

                        message = fragment.getString(R.string.ask_link_niconico)
                        listener = NiconicoLinkDialogListener(fragment)
                    }

                    activity.showMessageDialog(message, listener)

                } else if (niconico != null) {

                    // The link action runs with 1 here, where the Twitch branch passes 0.
                    PicoPico.playSoundEffect(7)
                    fragment.activity?.runOnUiThread(ProfileLinkAction(niconico, fragment, 1))
                }
            }

            3 -> {

                if (fragment.isSelf) {

                    // The owner's saves come from the cached login response, split by SaveType
                    // with no network call. If that response is null, both lists are null and are
                    // written as JSON null.
                    val normalSaves = PicoPico.postLoginResponse?.postedSaves?.filter { it.type == SaveType.Normal }
                    val movieSaves = PicoPico.postLoginResponse?.postedSaves?.filter { it.type == SaveType.Movie }

                    val saves = File("${fragment.context?.cacheDir}/profile_saves_${fragment.userId}.json")
                    CommonUtils.writeText(saves, PicoPico.gson.toJson(normalSaves))

                    val movies = File("${fragment.context?.cacheDir}/profile_movies_${fragment.userId}.json")
                    CommonUtils.writeText(movies, PicoPico.gson.toJson(movieSaves))

                    activity.pushPage(PostSavesFragment.Factory.create(fragment.userId, saves, movies))

                } else {

                    // Another user's saves are fetched. This request feeds DownloadCallback, which
                    // makes the second request, and the chain ends in SaveCacheCallback.
                    activity.showProgress()
                    val api = PicoPico.api
                    api.service.getSaves(100, "download", fragment.userId, "rt", "data")
                            .enqueue(ApiCallback(SavesFilterCallback(DownloadCallback(activity, fragment), api)))
                }
            }
        }
    }
}
