/*
 * Game is one catalogue entry that Gson fills from JSON, with raw fields turned into display
 * values by computed properties. Name, how-to-play scenes and release text follow the device's
 * default language, and only "ja" selects the Japanese variants. Kind, license holder and events
 * are looked up in the shared PicoPico.postLoginResponse on every read, so they yield null or
 * fallbacks until that response is set. Support flags come from fixed lists of code values, and
 * the free flags compare the free window with the current clock.
 */
package net.oblelix.api.model.game

import android.widget.ImageView
import transform.LowResolutionTransform
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.squareup.picasso.Picasso
import net.oblelix.PicoPico
import java.util.Calendar
import java.util.Date
import java.util.Locale

data class Game(
    @SerializedName("id") val id: Long,
    @SerializedName("code") val code: String,
    @SerializedName("exportable") private val exportable: Int,
    @SerializedName("kind") private val kindRaw: KindType,
    @SerializedName("genre") private val genreRaw: String,
    @SerializedName("nameJ") private val nameJ: String,
    @SerializedName("nameE") private val nameE: String,
    @SerializedName("freeStart") val freeStart: Long,
    @SerializedName("freeEnd") val freeEnd: Long,
    @SerializedName("manualUrl") private val manualUrlRaw: String,
    @SerializedName("released") private val released: Long,
    @SerializedName("howToPlayJ") private val howToPlayRawJ: String,
    @SerializedName("howToPlayE") private val howToPlayRawE: String,
    @SerializedName("license") private val licenseRaw: String,
    @SerializedName("holder") private val holderId: String) {

    /**
     * Declared in the body rather than the constructor, so this data class leaves it out of
     * equals, hashCode, toString and copy.
     */
    var rom: ByteArray? = null

    private var howToPlayJsonJ: List<HowToPlay>? = null
    private var howToPlayJsonE: List<HowToPlay>? = null
    val howToPlay: List<HowToPlay>
        get() {
            // Both lists are parsed together on first read and then reused; if either raw string
            // parses to null, both are parsed again on the next read.
            if (howToPlayJsonJ == null || howToPlayJsonE == null) {
                val type = object: TypeToken<List<HowToPlay>>(){}.type
                howToPlayJsonJ = PicoPico.gson.fromJson(howToPlayRawJ, type)
                howToPlayJsonE = PicoPico.gson.fromJson(howToPlayRawE, type)
            }

            // Only a Japanese default locale selects the J list; every other language gets the E
            // list. An empty string parses to null, which reads as no scenes.
            return (if (Locale.getDefault().language == "ja") howToPlayJsonJ else howToPlayJsonE) ?: emptyList()
        }

    /**
     * A free window under 86,400,000 ms counts as daily: freeStart 0 and freeEnd 3,600,000 give
     * true while the clock is inside it.
     */
    val isDailyFree: Boolean get() = isFree && freeEnd - freeStart < 24 * 60 * 60 * 1000

    val isExportable: Boolean get() = exportable != 0

    val isFree: Boolean
        get() {
            val currentTime = System.currentTimeMillis()
            // The window includes its start and excludes its end, so at exactly freeEnd the game
            // is no longer free.
            return (freeStart <= currentTime
                    && currentTime < freeEnd)
        }

    // Titles that can be launched; the last group is listed but not supported.
    val isSupport: Boolean
        get() = when (code) {
            "msx_hydlide", "ccbowling", "msx_finalzone", "msx_dheaven", "msx_topplezip", "dragon_unit",
            "msx_borfes", "msx_courageous", "msx_romancia", "msx_golvellius", "spelunker", "bgtime",
            "msx_chimachima", "btoads", "bwings", "cosmic", "exerion", "heavyb", "msx_relics", "karnov",
            "msx_triton", "hydlidesp", "msx_xanadu", "family_quiz", "msx_beeflower", "jajamaru",
            "family_block", "heiankyo", "imax_igo", "msx_anty", "msx_haja", "gg_madou1", "gg_madou2",
            "gg_madou3", "gg_madouA", "msx_clapton2", "heracles", "zanac_zantei", "msx_justice",
            "msx_psychicwar", "msx_pyrmdwrp", "hosimiru", "msx_deepdung1", "bmarine", "fz", "wits",
            "msx_aquasos", "argus", "bpopper", "daiva", "dmoon", "gorby", "ptfinish", "deburasu",
            "imax_shogi", "jajamarudbk", "snowbros", "citycon", "fieldcombat", "msx_crusader", "msx_aramo",
            "msx_mirai", "msx_zanac", "msx_guardic", "msx_gulkave", "msx_american", "msx_cso", "msx_ds4",
            "littlemg", "msx2_relics", "deblock", "msx_marchen", "8bitrl", "swordmaster", "msx_megasos",
            "darkload", "winnerscup", "heracles2", "golfclub" -> true
            "druaga", "pacman", "metrocross", "dbuster", "battlecity", "xevious" -> false
            else -> false
        }

    /**
     * Only titles listed here can offer score attack, and a running event is also required.
     */
    private val isSupportScoreAttackInternal: Boolean
        get() = when (code) {
            "msx_finalzone", "msx_dheaven", "spelunker", "bgtime", "msx_chimachima", "btoads", "bwings",
            "cosmic", "exerion", "heavyb", "karnov", "msx_beeflower", "jajamaru", "family_block", "heiankyo",
            "msx_anty", "msx_clapton2", "zanac_zantei", "msx_justice", "msx_pyrmdwrp", "bmarine", "fz",
            "msx_aquasos", "argus", "bpopper", "gorby", "jajamarudbk", "snowbros", "citycon", "fieldcombat",
            "msx_crusader", "msx_zanac", "msx_guardic", "msx_gulkave", "msx_american", "msx_cso", "deblock",
            "msx_marchen", "8bitrl", "msx_megasos" -> true
            else -> false
        }

    // Score attack needs a supported title and a running score attack event for it.
    val isSupportScoreAttack: Boolean
        get() = isSupportScoreAttackInternal &&
                events?.firstOrNull { it.type == EventType.ScoreAttack } != null

    /**
     * Matches the holder id exactly against two values; any other holder gives false.
     */
    val isSupportCm: Boolean get() = holderId == "d4e" || holderId == "d4e_msx"

    /**
     * Always false whatever the title.
     */
    val isSupportMultiPlay: Boolean get() = false

    val isSupportTimeAttack: Boolean
        get() {
            return false
        }

    val kind: Kind?
        get() {
            // Compares the stored KindType with each kind's id; gives null before the login
            // response exists or when nothing matches.
            return PicoPico.postLoginResponse?.kinds?.firstOrNull { it.id == kindRaw }
        }

    /**
     * Keeps the first three characters, and throws StringIndexOutOfBoundsException if the raw
     * genre is shorter than three.
     */
    val genre: String get() = genreRaw.substring(0, 3)

    val manualUrl: String? get() = if (manualUrlRaw.startsWith("https", ignoreCase = false)) manualUrlRaw else null

    val license: String
        get() {
            // A non-empty license from the JSON is returned unchanged, and holder data is used
            // only when it is empty.
            if (!licenseRaw.isEmpty()) return licenseRaw

            val holders = PicoPico.postLoginResponse?.holders
            if (holders == null) {
                return "Unknown"
            }
            else {
                // If no holder id matches, the name stays empty and the result ends in a bare
                // space after the year.
                var name = ""
                for (h in holders) {
                    if (h.id == holderId) {
                        name = h.en
                        break
                    }
                }
                val c = Calendar.getInstance(Locale.getDefault())
                // released is read as epoch milliseconds in the default time zone, so 0 gives
                // ©1970 in a UTC zone.
                c.time = Date(released)
                return "©${c.get(Calendar.YEAR)} $name"
            }
        }

    val name: String get() = if (Locale.getDefault().language == "ja") nameJ else nameE

    /**
     * Only the year is shown, with a Japanese suffix for "ja" and English text otherwise.
     */
    fun getReleaseDateString(): String {
        val c = Calendar.getInstance()
        c.time = Date(released)
        return if (Locale.getDefault().language == "ja")
            "${c.get(Calendar.YEAR)} 発売"
        else
            "Released in ${c.get(Calendar.YEAR)}"
    }

    /**
     * The asset path is built from code, so every supported code needs a matching label_<code>.png
     * under assets/label.
     */
    fun labelIntoImageView(imageView: ImageView) {
        Picasso.get()
            .load("file:///android_asset/label/label_$code.png")
            .into(imageView)
    }

    /**
     * Loads the same asset as labelIntoImageView but passes it through LowResolutionTransform
     * before display.
     */
    fun lowResolutionLabelIntoImageView(imageView: ImageView) {
        Picasso.get()
            .load("file:///android_asset/label/label_$code.png")
            .transform(LowResolutionTransform())
            .into(imageView)
    }

    val events: List<Event>?
        get() {
            // The list is filtered again on every read and is null, not empty, before the login
            // response exists.
            return PicoPico.postLoginResponse?.events?.filter { event -> event.gameId == this.id }
        }

}
