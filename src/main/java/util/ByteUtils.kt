package util

/** Byte helpers for save payloads. */
object ByteUtils {
    /** The bytes of [data] from [offset] up to [size]: drops the header that an upload puts in front. */
    fun transform(offset: Int, data: ByteArray, size: Int): ByteArray = data.copyOfRange(offset, size)
}
