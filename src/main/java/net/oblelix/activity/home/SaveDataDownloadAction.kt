package net.oblelix.activity.home

import net.oblelix.api.model.game.Game
import net.oblelix.api.model.save.Save
import net.oblelix.api.model.save.SaveType
import java.io.File

/**
 * Turns downloaded save bytes into a game launch. A null payload shows API error 500. Otherwise
 * the bytes are written to a fixed cache file, and the game starts with that file either as normal
 * save data or as movie data together with the save's frames.
 */
class SaveDataDownloadAction(private val callback: HomeActivity.GamePlayListener,
                             private val activity: HomeActivity, private val game: Game,
                             private val save: Save, private val data: ByteArray?)
    : () -> Unit {
    override fun invoke() {
        if (data == null) {
            activity.showApiError(500)
        } else {
            // The file name never changes, so each download overwrites the previous one;
            // writeBytes throws if the write fails.
            val saveDataFile = File(activity.cacheDir.toString() + "/download_savedata.bin")
            saveDataFile.writeBytes(data)
            // Any other save type still writes the file but starts nothing.
            when (save.type) {
                SaveType.Normal -> {
                    activity.startGame(game, saveDataFile, null, null, null, null,
                            null, null, callback)
                }
                SaveType.Movie -> {
                    activity.startGame(game, null, saveDataFile, null, null, null,
                            null, save.frames, callback)
                }
                else -> {
                }
            }
        }
    }
}
