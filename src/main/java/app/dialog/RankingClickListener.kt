/*
 * Maps a button index to a RankingModeDialog.RankingMode and passes it to selectMode. Even indices
 * give the easy mode and odd indices the hard mode of one game, in the order the dialog wires its
 * buttons.
 */
package app.dialog

import android.view.View

internal class RankingClickListener(
    private val dialog: RankingModeDialog,
    private val index: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Any index outside 0 to 6, including 7 and negatives, selects CosmolienHard.
        when (index) {
            0 -> {
                dialog.selectMode(RankingModeDialog.RankingMode.RunningGirlEasy)
            }

            1 -> {
                dialog.selectMode(RankingModeDialog.RankingMode.RunningGirlHard)
            }

            2 -> {
                dialog.selectMode(RankingModeDialog.RankingMode.MusicBaseballEasy)
            }

            3 -> {
                dialog.selectMode(RankingModeDialog.RankingMode.MusicBaseballHard)
            }

            4 -> {
                dialog.selectMode(RankingModeDialog.RankingMode.HadesRhythmEasy)
            }

            5 -> {
                dialog.selectMode(RankingModeDialog.RankingMode.HadesRhythmHard)
            }

            6 -> {
                dialog.selectMode(RankingModeDialog.RankingMode.CosmolienEasy)
            }

            else ->
                dialog.selectMode(RankingModeDialog.RankingMode.CosmolienHard)
        }
    }
}
