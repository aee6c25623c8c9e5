package app.base

import androidx.fragment.app.Fragment

/** Base of the app's fragments and pages; a plain instance serves as a blank page. */
open class BaseFragment : Fragment()
