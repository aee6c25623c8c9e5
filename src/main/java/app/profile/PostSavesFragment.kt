/*
 * Shows one user's saves as two swipeable pages, normal saves and movies, under a row of header
 * tabs with a selection bar beneath them. `Factory.create` packs the user id and two file paths
 * into the arguments, and `onCreateView` reads them back under the same keys. It then wires each
 * header tab and sizes the selection bar from the host activity's width. The `SavesPagerAdapter`
 * and page-change callback are attached only after both files are known. `saveTypes` sets both the
 * number of tabs and the number of pages, so the headers, the bar width and the adapter count stay
 * in step.
 */
package app.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.viewpager2.widget.ViewPager2
import app.browse.DispatchClickListener
import app.base.BaseFragment
import java.io.File
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity
import net.oblelix.api.model.save.SaveType

class PostSavesFragment : BaseFragment() {

    lateinit var pager: ViewPager2
    var savesFile: File? = null
    var moviesFile: File? = null

    lateinit var headerContainer: View
    lateinit var headerSelectionBar: View
    lateinit var headers: List<TextView>
    var headerWidth = 0
    var selectionBarHeight = 0

    fun moveSelectionBar(index: Int) {
        // The bar is one header wide and sits under the chosen header through its left margin. For
        // example, with `cachedWidth` 1080 and two save types, `headerWidth` is 540, so index 1
        // gives `leftMargin` 540.
        val p: LinearLayout.LayoutParams = LinearLayoutCompat.LayoutParams(headerWidth, selectionBarHeight)
        p.leftMargin = headerWidth * index
        headerSelectionBar.layoutParams = p
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val userId = requireArguments().getLong("user_id")
        val isMine = PicoPico.postLoginResponse?.my?.id == userId
        val layout = inflater.inflate(R.layout.fragment_post_saves_pager, container, false)
        pager = layout.findViewById(R.id.pager)

        headerContainer = layout.findViewById(R.id.header)
        headerSelectionBar = layout.findViewById(R.id.header_selection_bar)
        headers = listOf(
            layout.findViewById(R.id.header1),
            layout.findViewById(R.id.header2),
        )

        run {
            headerSelectionBar.visibility = View.VISIBLE
            headerContainer.visibility = View.VISIBLE
            // The `headers` list must hold at least `saveTypes.size` views, or indexing throws;
            // both lists have two entries.
            for (index in saveTypes.indices) {
                headers[index].setOnClickListener(DispatchClickListener(this, index, 1))
                headers[index].visibility = View.VISIBLE
            }
            // Requires the fragment to be hosted by a `HomeActivity`, or `!!` throws. Integer
            // division drops any remainder pixels.
            headerWidth = (activity as? HomeActivity)!!.cachedWidth / saveTypes.size
            selectionBarHeight = PicoPico.sizeUtility.dpToPx(2.0)
        }

        // The pager is only set up when both save files were passed in.
        val savesFilePath = requireArguments().getString("saves_file")
        if (savesFilePath != null) {
            savesFile = File(savesFilePath)
            val moviesFilePath = requireArguments().getString("movies_file")
            if (moviesFilePath != null) {
                moviesFile = File(moviesFilePath)

                pager.adapter = SavesPagerAdapter(this)
                pager.registerOnPageChangeCallback(PagerPageChangeCallback(this))
                // Puts the bar under the first tab before any page change is reported.
                moveSelectionBar(0)
            }
        }

        return layout
    }

    /**
     * The order matters: index 0 pairs with `savesFile` and index 1 with `moviesFile` in
     * `SavesPagerAdapter`.
     */
    val saveTypes: List<SaveType> = listOf(SaveType.Normal, SaveType.Movie)
    var firstPageSelection = true

    object Factory {
        /**
         * The argument keys written here must match the ones `onCreateView` reads.
         */
        fun create(userId: Long, saves: File, movies: File): PostSavesFragment {
            val fragment = PostSavesFragment()
            fragment.arguments = Bundle().also {
                it.putLong("user_id", userId)
                it.putString("saves_file", saves.path)
                it.putString("movies_file", movies.path)
            }
            return fragment
        }
    }
}
