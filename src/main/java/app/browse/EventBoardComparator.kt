package app.browse

import net.oblelix.api.model.game.Event

/** Orders a game's score-attack events by board, the order of the score pager's tabs. */
class EventBoardComparator : Comparator<Event> {
    override fun compare(o1: Event, o2: Event): Int = o1.board.compareTo(o2.board)
}
