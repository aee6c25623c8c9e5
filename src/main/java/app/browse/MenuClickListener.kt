/*
 * Handles a click on one of the game portal's menu panels, choosing the behaviour by the action
 * code fixed at construction. Code 0 opens the game's manual as a PDF page, 1 the help dialog, 2 a
 * web search and 3 a save download, and any other value opens rankings. Branches that push pages
 * or show dialogs act only when the hosting activity is a HomeActivity, and do nothing otherwise.
 * The dialog branches fade in the activity's shared dialog container before storing the new dialog
 * on the activity.
 */
package app.browse

import android.app.SearchManager
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.view.ViewCompat
import app.api.ApiCallback
import app.api.SavesCallback
import config.AppConfig
import app.dialog.HelpDialogFragment
import app.dialog.RankingModeDialog
import app.dialog.ShowRankingDialogAction
import app.home.callbacks.RankingModeCallback
import app.home.callbacks.PdfFragment
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity
import net.oblelix.api.model.game.Event
import net.oblelix.api.model.game.EventType
import java.io.File

internal class MenuClickListener(
        private val owner: GamePortalFragment,
        private val action: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                //manualPanel
                val activity = owner.activity
                if (activity is HomeActivity) {
                    val currentGame = owner.game

                    // A game with no manual URL makes this click do nothing. The cache name is
                    // keyed by game code, so each game's PDF gets its own cached file; code abc
                    // gives manual_abc.pdf.
                    currentGame.manualUrl?.let {
                        val cacheName = "manual_${owner.game.code}.pdf"
                        val pdfFragment = PdfFragment()
                        // The Bundle is assigned first because arguments starts out null; the two
                        // safe calls then write into this new Bundle.
                        pdfFragment.arguments = Bundle()
                        pdfFragment.arguments?.putString("cache_name", cacheName)
                        pdfFragment.arguments?.putString("url", it)

                        activity.pushPage(pdfFragment)
                    }
                }
                return
            }
            1 -> {
                //helpPanel
                val activity = owner.activity
                if (activity is HomeActivity) {

                    val currentGame = owner.game

                    // fade in the dialog container
                    val container = activity.dialogContainer
                    container.visibility = View.VISIBLE
                    // Alpha is reset to 0 before animating, so the fade always starts from fully
                    // transparent even if the container was already visible.
                    container.alpha = 0f
                    ViewCompat.animate(container).setDuration(300L).alpha(1f)

                    val dialog = HelpDialogFragment.Factory().create(activity,
                            activity.cachedWidth,
                            activity.cachedHeight,
                            currentGame,
                            null
                    )

                    activity.dialog = dialog
                }

                return
            }
            2 -> {
                //searchPanel -> webSearch
                PicoPico.playSoundEffect(7)

                try {
                    val searchIntent = Intent(Intent.ACTION_WEB_SEARCH)
                    // The name is wrapped in double quotes, so a game named Foo is searched as the
                    // single quoted phrase "Foo".
                    searchIntent.putExtra(SearchManager.QUERY, "\"" + owner.game.name + "\"")
                    owner.startActivity(searchIntent)
                } catch (ex: ActivityNotFoundException) {
                    val activity = owner.activity
                    if (activity is HomeActivity) {
                        val msg = owner.getString(R.string.browser_not_found)
                        activity.runDelayedUi(
                                HomeActivity.ShowMessageAction(activity,
                                msg
                        ))
                    }
                }

                return
            }
            3 -> {
                //savePanel
                val activity = owner.activity as? HomeActivity ?: return

                PicoPico.playSoundEffect(7)

                activity.showProgress()

                // Both cache files are keyed by game id, so downloads for different games do not
                // overwrite each other.
                val savesFile = File("${owner.context?.cacheDir}/game_saves_${owner.game.id}.json")
                val moviesFile = File("${owner.context?.cacheDir}/game_movies_${owner.game.id}.json")

                val call = PicoPico.api.service.getSavesByGames(100, "download", owner.game.id, "rt", "data")
                // The response passes through ApiCallback, then SavesCallback, and reaches
                // DownloadLambda, which holds the activity, this fragment and both target files.
                call.enqueue(ApiCallback(
                        SavesCallback(
                                DownloadLambda(
                                        activity,
                                        owner,
                                        savesFile,
                                        moviesFile
                                )
                        )
                ))

                return
            }
            else -> {
                //rankingPanel
                if ("8bitrl" == owner.game.code) {
                    // Only ScoreAttack events count. A game with a null event list skips the whole
                    // branch, so the click shows nothing.
                    val filteredEvents = owner.game.events?.filter { it.type == EventType.ScoreAttack }

                    filteredEvents?.let { events ->
                        if (events.size < 40) {
                            val msg = "Invalid event size: " + events.size

                            if (AppConfig.DEBUG) {
                                Log.e("PicoPico", msg)
                            }

                        } else {
                            val activity = owner.activity
                            if (activity is HomeActivity) {

                                // The filtered events are captured in this callback, which the
                                // dialog reaches through RankingModeCallback.
                                val callback = PagerModeLambda(owner,
                                        events
                                )

                                // fade in the dialog container
                                val container = activity.dialogContainer
                                container.visibility = View.VISIBLE
                                container.alpha = 0f
                                ViewCompat.animate(container).setDuration(300L).alpha(1f)

                                val dialogAction = RankingModeCallback(activity, callback)

                                PicoPico.playSoundEffect(2)

                                val dialog = RankingModeDialog()
                                dialog.listener = dialogAction
                                dialog.manager = activity.supportFragmentManager

                                // Display is handed to the delayed UI runner, while
                                // activity.dialog is assigned right after scheduling.
                                activity.runDelayedUi(ShowRankingDialogAction(activity,
                                        dialog
                                ))
                                activity.dialog = dialog

                            }
                        }
                    }

                } else {
                    val activity = owner.activity
                    if (activity is HomeActivity) {
                        val page = ScorePagerFragment.Factory.create(
                                owner.game.events?.filter { it.type == EventType.ScoreAttack } as? ArrayList<Event>
                        )

                        activity.pushPage(page)
                    }
                }

                return
            }
        }
    }
}
