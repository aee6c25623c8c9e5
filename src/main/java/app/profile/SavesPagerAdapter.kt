/*
 * Supplies `PostSavesFragment`'s pages. Position 0 reads `savesFile` and every other position
 * reads `moviesFile`. A null file yields an empty `BaseFragment`; otherwise a `SaveListFragment`
 * gets the path under "json_file".
 */
package app.profile

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.base.BaseFragment

class SavesPagerAdapter(val owner: PostSavesFragment) : FragmentStateAdapter(owner) {

    override fun createFragment(position: Int): Fragment {
        val file = if (position == 0) {
            owner.savesFile
        } else {
            owner.moviesFile
        }
        if (file == null) {
            return BaseFragment()
        }

        val fragment = SaveListFragment()
        val args = Bundle()
        args.putString("json_file", file.path)

        fragment.arguments = args

        return fragment
    }

    override fun getItemCount(): Int {
        // Kept equal to the number of header tabs.
        return owner.saveTypes.size
    }
}
