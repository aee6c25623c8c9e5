package app.profile

/**
 * Runs a [ProfileLinkAction] for the new user name on the UI thread
 */
class ShowUserNameCallback(val fragment: ProfileFragment) : (String) -> Unit {

    override operator fun invoke(name: String) {
        // If the fragment is detached, the activity is null and the name is dropped.
        fragment.activity?.runOnUiThread(ProfileLinkAction(name, fragment))
    }
}
