package app.function

/** A UI step handed to HostActivity to run when the activity is resumed. */
typealias Action = () -> Unit
