/*
 * Routes clicks from many screens through one listener. The branch is chosen by type when the
 * click happens: playing from the portal, selecting from the game list, menu entries, license
 * links, loading a save, ranking tabs, ranking games and the keyboard symbol toggle. Every branch
 * first casts target and argument to the types it needs. It then either calls into the fragment or
 * adapter it was given, or uses the fragment's HomeActivity to push a page, show a dialog or
 * launch a game. Branches that look up HomeActivity skip their work when the fragment's activity
 * is null or of another type.
 */
package com.google.android.material.snackbar

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import app.cache.ViewFadeRunnable
import app.browse.GameListAdapter
import app.browse.GamePortalFragment
import app.dialog.AnalogStickDialog
import app.dialog.GamepadAssignDialog
import app.dialog.SoundVolumeDialog
import app.dialog.HomeDialogLauncher
import app.dialog.ShowSoundVolumeDialogAction
import app.dialog.ShowHomeDialogAction
import home.SoundVolumeDismissCallback
import app.home.callbacks.DialogDismissCallback
import app.home.callbacks.WebViewFragment
import net.oblelix.PicoPico
import net.oblelix.activity.home.HomeActivity
import net.oblelix.api.model.game.Game
import net.oblelix.api.model.save.Save
import app.player.callbacks.KeyboardFragment
import app.profile.GameFinishLogger
import app.profile.SaveListFragment
import ranking.RankingFragment
import ranking.RankingFragment.RankingListFragment
import app.support.GameListFragment
import app.support.MenuFragment
import support.MenuLaunchCallback
import app.support.OssLicenseFragment
import app.support.SendEnquiryFragment
import app.support.SendRequestFragment
import app.anim.ViewAnimations
import java.util.Locale

/**
 * One click listener serves many views. The type value picks the branch and fixes the runtime
 * types of target and argument, and a mismatch throws ClassCastException on click. Any type above
 * 7, or below 1, takes the KeyboardFragment branch.
 */
class SharedClickListener(target: Any?, argument: Any?, type: Int) : View.OnClickListener {
    /**
     * Object the click acts on, such as an ImageView for type 1 or a MenuFragment for type 3.
     */
    val target: Any? = target
    /**
     * Second input of the chosen branch; only types 5 and 7 accept null here, since the other
     * branches cast to non-null types.
     */
    val argument: Any? = argument
    val type: Int = type

    /**
     * The clicked view v is ignored; the branch works only from target, argument and type.
     */
    override fun onClick(v: View?) {
        when (type) {
            1 -> {
                // The target may be null; then the animation is skipped, but the game is still
                // played.
                val imageView = target as ImageView?
                val fragment = argument as GamePortalFragment
                if (imageView != null) {
                    // Shrinks the image to 0.3 of its size on each axis over 60 ms. When that
                    // ends, ViewFadeRunnable is run with the view, GamePortalFragment.UnitSupplier
                    // and 0.
                    val viewPropertyAnimatorCompat = ViewCompat.animate(imageView)
                    viewPropertyAnimatorCompat.setDuration(60L)
                    viewPropertyAnimatorCompat.scaleX(0.3f)
                    viewPropertyAnimatorCompat.scaleY(0.3f)
                    viewPropertyAnimatorCompat.withEndAction(
                        ViewFadeRunnable(imageView, GamePortalFragment.UnitSupplier, 0)
                    )
                }
                // Slot 0 is played at once, without waiting for the animation to end.
                val slot = fragment.slot.getSlot(0)
                fragment.playGame(slot)
            }
            2 -> {
                val adapter = target as GameListAdapter
                val game = argument as Game
                // Only forwards the game to the adapter's listener.
                adapter.listener.onGameSelected(game)
            }
            3 -> {
                val menuFragment = target as MenuFragment
                val menuItem = argument as MenuFragment.MenuItem

                // Menu entries are dispatched by their position in the menu enum
                when (menuItem.ordinal) {
                    0 -> {
                        val activity = menuFragment.activity
                        // menuFragment.activity is null once the fragment is detached, so this
                        // check also covers that case.
                        if (activity is HomeActivity) {
                            val dialogContainer = activity.dialogContainer
                            // Entries 0, 1 and 10 keep the same order: fade the dialog container,
                            // play effect 2, build the dialog on the activity's fragment manager,
                            // show it, then store it as dialog.
                            ViewAnimations.animate(dialogContainer, View.VISIBLE, 0f, dialogContainer, 300L).alpha(1f)

                            // Only entries 0 and 10 give their dialog a dismiss listener; the
                            // AnalogStickDialog of entry 1 gets none.
                            val dialogDismissCallback = DialogDismissCallback(activity)

                            PicoPico.Globals.playSoundEffect(2)

                            // The dialog only gets its listener and the fragment manager here;
                            // showing it is left to the action passed to runDelayedUi.
                            val dialog = GamepadAssignDialog().apply {
                                listener = dialogDismissCallback
                                manager = activity.supportFragmentManager
                            }
                            activity.runDelayedUi(ShowHomeDialogAction(activity, dialog))

                            // dialog is only set after runDelayedUi has been called.
                            activity.dialog = dialog
                        }
                    }
                    // Same steps as entry 0, but with no listener and with HomeDialogLauncher as
                    // the action.
                    1 -> {
                        val activity = menuFragment.activity
                        if (activity is HomeActivity) {
                            val dialogContainer = activity.dialogContainer
                            ViewAnimations.animate(dialogContainer, View.VISIBLE, 0f, dialogContainer, 300L).alpha(1f)

                            PicoPico.Globals.playSoundEffect(2)

                            val dialog = AnalogStickDialog().apply {
                                manager = activity.supportFragmentManager
                            }
                            activity.runDelayedUi(HomeDialogLauncher(activity, dialog))

                            activity.dialog = dialog
                        }
                    }
                    2 -> {
                        val activity = menuFragment.activity
                        if (activity is HomeActivity) {
                            // Entries 2 and 3 differ only in the bundled terms page named by the
                            // "url" key; both pass a null "external_sites" array.
                            val webViewFragment = WebViewFragment().apply {
                                arguments = Bundle().apply {
                                    putString("url", "file:///android_asset/terms_of_service_jp.html")
                                    putStringArray("external_sites", null)
                                }
                            }
                            activity.pushPage(webViewFragment)
                        }
                    }
                    3 -> {
                        val activity = menuFragment.activity
                        if (activity is HomeActivity) {
                            val webViewFragment = WebViewFragment().apply {
                                arguments = Bundle().apply {
                                    putString("url", "file:///android_asset/terms_of_service_en.html")
                                    putStringArray("external_sites", null)
                                }
                            }
                            activity.pushPage(webViewFragment)
                        }
                    }
                    4 -> {
                        val activity = menuFragment.activity
                        if (activity is HomeActivity) {
                            // Entry 4 posts CancelSubscriptionAction, built with the activity and
                            // 10, to the UI thread instead of pushing a page.
                            activity.runOnUiThread(androidx.activity.CancelSubscriptionAction(activity, 10))
                        }
                    }
                    5 -> {
                        // Only the language code "ja" picks the Japanese FAQ page; any other code,
                        // for example "en" or "fr", gets the English one.
                        val language = Locale.getDefault().language
                        val url = if (language == "ja") {
                            "https://www.arcade.example/faq/ja/index.html"
                        } else {
                            "https://www.arcade.example/faq/en/index.html"
                        }
                        val activity = menuFragment.activity
                        if (activity is HomeActivity) {
                            // Only this entry passes host names in "external_sites"; every other
                            // WebViewFragment here gets null.
                            val externalSites = arrayOf("support.google.com", "support.apple.com")
                            val webViewFragment = WebViewFragment().apply {
                                arguments = Bundle().apply {
                                    putString("url", url)
                                    putStringArray("external_sites", externalSites)
                                }
                            }
                            activity.pushPage(webViewFragment)
                        }
                    }
                    // Entries 6 to 9 each push a new fragment with no arguments.
                    6 -> {
                        val activity = menuFragment.activity
                        if (activity is HomeActivity) {
                            activity.pushPage(OssLicenseFragment())
                        }
                    }
                    7 -> {
                        val activity = menuFragment.activity
                        if (activity is HomeActivity) {
                            activity.pushPage(GameListFragment())
                        }
                    }
                    8 -> {
                        val activity = menuFragment.activity
                        if (activity is HomeActivity) {
                            activity.pushPage(SendRequestFragment())
                        }
                    }
                    9 -> {
                        val activity = menuFragment.activity
                        if (activity is HomeActivity) {
                            activity.pushPage(SendEnquiryFragment())
                        }
                    }
                    10 -> {
                        val activity = menuFragment.activity
                        if (activity is HomeActivity) {
                            val dialogContainer = activity.dialogContainer
                            ViewAnimations.animate(dialogContainer, View.VISIBLE, 0f, dialogContainer, 300L).alpha(1f)

                            // The SoundVolumeDialog also gets an empty Bundle as arguments, which
                            // the other two dialogs do not.
                            val dismissCallback = SoundVolumeDismissCallback()

                            PicoPico.Globals.playSoundEffect(2)

                            val dialog = SoundVolumeDialog().apply {
                                listener = dismissCallback
                                arguments = Bundle()
                                manager = activity.supportFragmentManager
                            }
                            activity.runDelayedUi(ShowSoundVolumeDialogAction(activity, dialog))

                            activity.dialog = dialog
                        }
                    }
                    11 -> {
                        val activity = menuFragment.activity
                        if (activity is HomeActivity) {
                            // Entry 11 launches a fixed id with MenuLaunchCallback, whereas type 5
                            // launches a save's id.
                            activity.launchGame(1224L, MenuLaunchCallback())
                        }
                    }
                }
            }
            4 -> {
                val holder = target as OssLicenseFragment.OssLicenseViewHolder
                val fragment = argument as OssLicenseFragment
                // A holder with no license ignores the click.
                holder.license?.let { license ->
                    if (license.site == "https://source.android.com/") {
                        val intent = Intent(Intent.ACTION_VIEW).apply {
                            data = Uri.parse(license.site)
                        }
                        fragment.startActivity(intent)
                    } else {
                        val activity = fragment.activity
                        if (activity is HomeActivity) {
                            val webViewFragment = WebViewFragment().apply {
                                arguments = Bundle().apply {
                                    putString("url", license.site)
                                    putStringArray("external_sites", null)
                                }
                            }
                            activity.pushPage(webViewFragment)
                        }
                    }
                }
            }
            5 -> {
                val fragment = target as SaveListFragment
                val save = argument as Save?
                PicoPico.Globals.playSoundEffect(4)
                save?.let {
                    val activity = fragment.activity
                    if (activity is HomeActivity) {
                        val gameFinishLogger = GameFinishLogger()
                        // Each launch gets a new GameFinishLogger.
                        activity.launchGame(it.saveId, gameFinishLogger)
                    }
                }
            }
            6 -> {
                val fragment = target as RankingFragment
                val view = argument as TextView
                // indexOf gives the tapped header's position, for example 0 for the first header;
                // a view not in headers gives -1.
                fragment.selectPage(fragment.headers.indexOf(view))
            }
            7 -> {
                val holder = target as RankingListFragment
                val game = argument as Game?
                if (game != null) {
                    holder.listener?.onGameClick(game)
                }
            }
            else -> {
                val fragment = target as KeyboardFragment
                val button = argument as Button
                // The mode is flipped first, so updateSwitch and the visibility steps below see
                // the new value.
                fragment.symbolsOn = !fragment.symbolsOn
                val specialMode = fragment.symbolsOn
                KeyboardFragment.updateSwitch(button, specialMode)
                // The view hidden at the end depends on the mode shown
                val desc: View?
                if (fragment.symbolsOn) {
                    fragment.symbolRows?.visibility = View.VISIBLE
                    fragment.kanaRows?.visibility = View.GONE
                    desc = fragment.buttonContainer
                } else {
                    fragment.symbolRows?.visibility = View.GONE
                    if (fragment.kanaOn) {
                        fragment.kanaRows?.visibility = View.VISIBLE
                        desc = fragment.buttonContainer
                    } else {
                        // buttonContainer is used without a null check here, unlike symbolRows and
                        // kanaRows.
                        fragment.buttonContainer.visibility = View.VISIBLE
                        desc = fragment.kanaRows
                    }
                }
                // If the view chosen as desc is null, nothing is hidden.
                desc?.visibility = View.GONE
            }
        }
    }
}
