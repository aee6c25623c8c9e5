package app.home.callbacks

/**
 * A shared no-op for callers that must pass an (Int) -> Unit.
 */
val IgnoreIntCallback: (Int) -> Unit = { }
