package ranking

import net.oblelix.api.model.game.Ranking

// Orders of the rankings tab's pages 2 to 5 (page 1, "Popular", keeps the server's order). Each puts
// the larger value first; ties keep the server's order, since sortedWith is stable. countA and timeA
// are read as the number of plays and their total time.

/** Page 2, "Players": by uu. */
class SecondPageComparator : Comparator<Ranking> {
    override fun compare(o1: Ranking, o2: Ranking): Int = o2.uu.compareTo(o1.uu)
}

/** Page 3, "Plays": by countA. */
class ThirdPageComparator : Comparator<Ranking> {
    override fun compare(o1: Ranking, o2: Ranking): Int = o2.countA.compareTo(o1.countA)
}

/**
 * Page 4, "Replays": by plays per player (countA / uu), first the games with at least a tenth of
 * the largest uu (maxUu), then the others, so that games with few players do not lead.
 */
class FourthPageComparator(private val maxUu: Long) : Comparator<Ranking> {
    override fun compare(o1: Ranking, o2: Ranking): Int {
        val few1 = o1.uu * 10 < maxUu
        val few2 = o2.uu * 10 < maxUu
        if (few1 != few2) return if (few1) 1 else -1
        return perPlayer(o2).compareTo(perPlayer(o1))
    }

    private fun perPlayer(r: Ranking): Double = r.countA.toDouble() / r.uu.coerceAtLeast(1)
}

/** Page 5, "Play time": by timeA. */
class FifthPageComparator : Comparator<Ranking> {
    override fun compare(o1: Ranking, o2: Ranking): Int = o2.timeA.compareTo(o1.timeA)
}
