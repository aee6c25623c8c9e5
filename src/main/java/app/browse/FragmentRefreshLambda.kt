/*
 * Calls the fragment's refreshRanking each time it is invoked.
 */
package app.browse

internal class FragmentRefreshLambda(private val fragment: ScoreBoardFragment) : () -> Unit {

    override fun invoke() {
        fragment.refreshRanking()
    }
}
