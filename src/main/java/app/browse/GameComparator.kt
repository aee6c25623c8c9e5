package app.browse

import net.oblelix.api.model.game.Game

/** Orders the game lists by name. */
class GameComparator : Comparator<Game> {
    override fun compare(o1: Game, o2: Game): Int = compareValues(o1.name, o2.name)
}
