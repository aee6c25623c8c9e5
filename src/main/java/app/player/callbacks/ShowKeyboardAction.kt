package app.player.callbacks

import android.os.Bundle
import net.oblelix.R
import net.oblelix.activity.player.PlayerActivity

class ShowKeyboardAction(val activity: PlayerActivity) : () -> Unit {
    override fun invoke() {
        val game = activity.game
        val gameCode= game.code
        // Hiding goes back through HideKeyboardCallback, which only sets the container GONE.
        val listener: DetailFragment.KeyboardListener= HideKeyboardCallback(activity)
        val detailFragment = DetailFragment()
        detailFragment.arguments= Bundle()
        detailFragment.getArguments()?.putString("game_code", gameCode)
        detailFragment.listener= listener
        val fragmentManager=  activity.supportFragmentManager
        val beginTransaction = fragmentManager.beginTransaction()
        // No tag is given. commit is asynchronous, so the fragment may not be attached yet when
        // gameState is set below.
        beginTransaction.add(R.id.keyboard_container, detailFragment,null)
        beginTransaction.commit()
        activity.gameState = detailFragment
    }
}
