package net.oblelix.activity.player

import net.oblelix.jni.LPFS

import java.nio.ByteBuffer

class LoadDumpAction(private val activity: PlayerActivity, private val frame: Int, private val pause: Boolean) : () -> Unit {
    override fun invoke() {
        // Load snapshot
        val buffer = ByteArray(4)
        // A null result means there is no dump, so the emulator is reset instead.
        var bytes = LPFS.readDump(activity.lpfsContext, frame, buffer)
        if (bytes == null) {
            activity.emulatorFragment?.reset()
        } else {
            activity.emulatorFragment?.loadState(bytes)
        }
        // Frame number stored with the dump; a non-zero one is advanced by one
        activity.writtenFrames = ByteBuffer.wrap(buffer).int
        if (0 != activity.writtenFrames) activity.writtenFrames++
        // Replay recorded ticks up to the requested frame
        while (activity.writtenFrames < frame) {
            bytes = LPFS.readTick(activity.lpfsContext)
            if (bytes == null) break
            // Bytes 4 and 5 are read as unsigned values from 0 to 255.
            activity.emulatorFragment?.skipFrames(activity.convertFromLog(bytes[4].toInt() and 0xFF), bytes[5].toInt() and 0xFF)
            activity.writtenFrames++
        }
        // Finish seeking
        activity.runOnUiThread { ConditionalResumeAction(activity, pause)() }
    }
}
