package app.profile

/**
 * Runs a [ProfileLinkAction] for the given text on the UI thread
 */
class ShowMessageCallback(val fragment: ProfileFragment) : (String) -> Unit {

    override operator fun invoke(message: String) {
        // If the fragment is detached, the activity is null and the message is dropped.
        fragment.activity?.runOnUiThread(ProfileLinkAction(message, fragment))
    }
}
