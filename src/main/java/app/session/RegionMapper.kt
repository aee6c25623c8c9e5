package app.session

/** Maps a 1-based region or item number to the 0-based branch its callers switch on. */
object RegionMapper {
    fun ordinal(value: Int): Int = value - 1
}
