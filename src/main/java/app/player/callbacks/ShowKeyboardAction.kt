/*
 * Creates a KeyboardFragment for the current game, passing its code under game_code and setting
 * HideKeyboardCallback as its listener. The arguments Bundle is set before putString because
 * getArguments is null until then. The fragment is added to keyboard_container in one committed
 * transaction and kept in gameState.
 */
package app.player.callbacks

import android.os.Bundle
import net.oblelix.R
import net.oblelix.activity.player.PlayerActivity

class ShowKeyboardAction(val activity: PlayerActivity) : () -> Unit {
    override fun invoke() {
        val game = activity.game
        val gameCode= game.code
        val listener: KeyboardFragment.KeyboardListener= HideKeyboardCallback(activity)
        val keyboardFragment = KeyboardFragment()
        keyboardFragment.arguments= Bundle()
        keyboardFragment.getArguments()?.putString("game_code", gameCode)
        keyboardFragment.listener= listener
        val fragmentManager=  activity.supportFragmentManager
        val beginTransaction = fragmentManager.beginTransaction()
        beginTransaction.add(R.id.keyboard_container, keyboardFragment,null)
        beginTransaction.commit()
        activity.gameState = keyboardFragment
    }
}
