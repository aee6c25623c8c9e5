package app.save

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import net.oblelix.api.model.game.Game
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The save slots of one game, read from files/slots/<game code> when created. Slot 0 is the
 * autosave the player writes on exit, slots 1 to 3 are saved by hand. Slot i keeps its state in
 * slot<i>.bin and its thumbnail in slot<i>.png; getSlotFile(i) is the marker written once the
 * slot's save has been posted.
 */
class SlotStore(context: Context?, game: Game) {
    private val dir = File(context!!.filesDir, "slots/${game.code}")

    val saves = Array(4) { load(it) }

    /** The slot, or null while it is empty. */
    fun getSlot(index: Int): SaveSlot? = saves[index].takeIf { it.saveFile != null }

    fun getSlotFile(index: Int): File = File(dir, "slot$index.posted")

    /** Writes the state and thumbnail; a new save in the slot has not been posted yet. */
    fun writeToSlot(index: Int, thumbnail: Bitmap, payload: ByteArray) {
        dir.mkdirs()
        File(dir, "slot$index.bin").writeBytes(payload)
        File(saves[index].thumbnailPath).outputStream().use { thumbnail.compress(Bitmap.CompressFormat.PNG, 100, it) }
        getSlotFile(index).delete()
        saves[index] = load(index)
    }

    private fun load(index: Int): SaveSlot {
        val file = File(dir, "slot$index.bin")
        val thumbnailPath = File(dir, "slot$index.png").path
        if (!file.isFile) return SaveSlot(null, thumbnailPath, null, null)
        val date = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(Date(file.lastModified()))
        return SaveSlot(file, thumbnailPath, BitmapFactory.decodeFile(thumbnailPath), date)
    }
}
