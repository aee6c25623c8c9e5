/*
 * Lets the user pick one of eight ranking modes, two difficulties for each of four games. Each
 * button gets a RankingClickListener with an index that it turns into a RankingMode; selectMode
 * reports the mode to the listener and then dismisses the dialog.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.oblelix.R

class RankingModeDialog : BaseDialogFragment() {
    // セレクトボタンが押された項目を通知するリスナー
    var listener: RankingModeListener? = null

    /**
     * Offsets step by 5, with every easy mode at 0 to 15 ahead of every hard mode at 20 to 35, so
     * declaration order does not match the button index order.
     */
    enum class RankingMode(val offset: Int) {
        RunningGirlEasy(0),
        MusicBaseballEasy(5),
        HadesRhythmEasy(10),
        CosmolienEasy(15),
        RunningGirlHard(20),
        MusicBaseballHard(25),
        HadesRhythmHard(30),
        CosmolienHard(35)
    }

    fun selectMode(mode: RankingMode) {
        // The listener hears the mode before removal is requested; with a null listener the dialog
        // still closes.
        listener?.onModeSelected(mode)
        // ダイアログを閉じる
        dismissFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val root = inflater.inflate(R.layout.dialog_select_8bitrl_ranking_mode, container, false)

        root.findViewById<View>(R.id.running_girl_easy).setOnClickListener(RankingClickListener(this, 0))
        root.findViewById<View>(R.id.running_girl_hard).setOnClickListener(RankingClickListener(this, 1))
        root.findViewById<View>(R.id.music_baseball_easy).setOnClickListener(RankingClickListener(this, 2))
        root.findViewById<View>(R.id.music_baseball_hard).setOnClickListener(RankingClickListener(this, 3))
        root.findViewById<View>(R.id.hades_rhythm_easy).setOnClickListener(RankingClickListener(this, 4))
        root.findViewById<View>(R.id.hades_rhythm_hard).setOnClickListener(RankingClickListener(this, 5))
        root.findViewById<View>(R.id.cosmolien_easy).setOnClickListener(RankingClickListener(this, 6))
        root.findViewById<View>(R.id.cosmolien_hard).setOnClickListener(RankingClickListener(this, 7))

        return root
    }
    interface RankingModeListener {
        fun onModeSelected(mode: RankingMode)
    }
}
