/*
 * A Robolectric test of the LPFS play-log calls: it writes a start dump, 1300 ticks and a dump
 * after frames 599 and 1199, releases the context, then reopens the file and seeks. readDump(ctx,
 * frame, at) returns the last dump before that frame and writes the dump's frame into at, read
 * back as a big-endian int through ByteBuffer, and the readTick calls that follow continue from
 * the tick after that dump until null ends the log.
 */
package net.oblelix.jni

import java.io.File
import java.nio.ByteBuffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LPFSTest {
    @Test
    fun aPlayLogKeepsItsTicksAndDumpsAndASeekReadsOnAfterTheLastDumpBeforeIt() {
        val dir = RuntimeEnvironment.getApplication().cacheDir
        val file = File(dir, "play.lpfs")
        // written as PlayerActivity records a play: the start state, then a tick per frame and a dump after every 600th
        var ctx = LPFS.createContext(file.path, dir.path)
        LPFS.writeDump(ctx, 0, byteArrayOf(1))
        for (frame in 0 until 1300) {
            LPFS.writeTick2(ctx, frame, frame and 0xFF, frame % 7)
            if (frame % 600 == 599) LPFS.writeDump(ctx, frame, byteArrayOf(frame.toByte()))
        }
        LPFS.releaseContext(ctx)

        ctx = LPFS.createContext(file.path, dir.path)
        assertArrayEquals(byteArrayOf(1), LPFS.readDumpFrame0(ctx))
        val at = ByteArray(4)
        // Each tick comes back as bytes, a 4-byte frame and then the two values given to
        // writeTick2; frame 600, for example, gives 600, 88 (600 and 0xFF) and 5 (600 % 7).
        fun tick() = LPFS.readTick(ctx)?.let { listOf(ByteBuffer.wrap(it).int, it[4].toInt() and 0xFF, it[5].toInt()) }
        assertArrayEquals(byteArrayOf(599.toByte()), LPFS.readDump(ctx, 1000, at))
        assertEquals(599, ByteBuffer.wrap(at).int)
        assertEquals(listOf(600, 600 and 0xFF, 600 % 7), tick())
        assertArrayEquals(byteArrayOf(1), LPFS.readDump(ctx, 10, at))
        assertEquals(listOf(0, 0, 0), tick())
        LPFS.readDump(ctx, 1299, at)
        assertEquals(1199, ByteBuffer.wrap(at).int)
        assertEquals((1200 until 1300).toList(), generateSequence { tick() }.map { it[0] }.toList())
        assertNull(tick())
        LPFS.releaseContext(ctx)
    }
}
