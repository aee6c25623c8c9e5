package app.save

import android.graphics.Bitmap
import java.io.File

/**
 * One save slot of a game: the state file (null while the slot is empty), the path of its
 * thumbnail PNG, the thumbnail and the date it was written.
 */
class SaveSlot(var saveFile: File?, val thumbnailPath: String, var thumbnail: Bitmap?, var date: String?)
