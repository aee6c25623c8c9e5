/*
 * Application subclass that loads a native library when constructed and, in onCreate, builds the
 * shared objects kept in the companion: an HTTP client, the API client, a size utility, a looping
 * title music player, a SoundPool with nine preloaded effects and a billing client. Globals hands
 * these out through getters and plays effects by mapping codes 1 to 9 onto effIds, honouring
 * seMuted and soundVolume. Most fields are lateinit, so reading them before onCreate has assigned
 * them throws; soundPool is nullable instead, so playSoundEffect simply returns until then.
 * Background work runs on a shared four-thread pool through submitTask.
 */
package net.oblelix

import android.app.Application
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.SoundPool
import android.util.Log
import androidx.appcompat.app.SizeUtility
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.gson.Gson
import config.AppConfig
import app.settings.ApiConfig
import app.settings.ProcedureRunnable
import app.settings.SessionHeaderInterceptor
import net.oblelix.api.model.game.Game
import net.oblelix.api.model.iap.Receipt
import net.oblelix.api.model.user.PostLoginResponse
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import app.api.PicoApiClient
import support.ExecutorConfig
import java.util.HashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class PicoPico : Application() {
    companion object {
        @JvmStatic
        lateinit var client: OkHttpClient
        @JvmStatic
        lateinit var api: PicoApiClient
        lateinit var sizeUtility: SizeUtility
        lateinit var billing: BillingClient
        lateinit var effIds: IntArray
        lateinit var bgmPlayer: MediaPlayer
        /**
         * Exposed as a plain static field; it stays null until onCreate builds the pool.
         */
        @JvmField var soundPool: SoundPool? = null
        /**
         * When true, playSoundEffect returns without playing anything.
         */
        var seMuted = false
        var skuDetails: SkuDetails? = null
        var purchaseListener: Globals.PurchaseListener? = null
        var purchaseInProgress = false
        var receipt: Receipt? = null
        var postLoginResponse: PostLoginResponse? = null
        var loginPending = false
        /**
         * Effect volume as a percentage, 0 to 100, scaled to 0.0 to 1.0 at play time.
         */
        var soundVolume = 100
        val gson = Gson()
        /**
         * Fixed pool of four threads; with four tasks already running, further submissions wait in
         * its queue.
         */
        val executor: ExecutorService = Executors.newFixedThreadPool(4)
        val gameCache = HashMap<String, List<Game>>()

        fun playSoundEffect(effect: Int) = Globals.playSoundEffect(effect)

        fun submitTask(action: () -> Unit) = Globals.submitTask(action)
    }

    /**
     * Runs at construction, before onCreate. If the library cannot be found, System.loadLibrary
     * throws UnsatisfiedLinkError and the application fails to start.
     */
    init {
        Log.d("PicoPico", "Loading NDK libraries")
        System.loadLibrary("native-lib")
    }

    /**
     * Compares o2 against o1, so sorting puts the most recent purchaseTime first.
     */
    class PurchaseTimeComparator : Comparator<Purchase> {
        override fun compare(o1: Purchase, o2: Purchase): Int {
            return java.lang.Long.compare(o2.purchaseTime,
                    o1.purchaseTime)
        }
    }

    override fun onCreate() {
        super.onCreate()

        // Debug output stays off
        AppConfig.DEBUG = false
        
        val builder = OkHttpClient.Builder()
        // Every request made through this client passes through the session header interceptor.
        builder.addInterceptor(SessionHeaderInterceptor())
        builder.readTimeout(30, TimeUnit.SECONDS)
        
        if (AppConfig.DEBUG) {
            val logging = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger.DEFAULT)
            logging.level = HttpLoggingInterceptor.Level.BODY
            builder.addInterceptor(logging)
        }
        
        client = builder.build()

        api = PicoApiClient(ApiConfig.baseUrl, client)

        sizeUtility = SizeUtility(this.applicationContext)

        bgmPlayer = MediaPlayer.create(this.applicationContext, R.raw.bgm_title)
        // The stored value is a percentage and falls back to 100. For example, 40 gives 0.4f on
        // each channel below.
        val bgmVolume = this.getSharedPreferences("settings", MODE_PRIVATE)?.getInt("volume_bgm", 100) ?: 100
        // Must come after bgmPlayer is assigned above, because the getter reads the lateinit
        // field.
        Globals.getBgmPlayer().setVolume(bgmVolume / 100f, bgmVolume / 100f)
        Globals.getBgmPlayer().isLooping = true

        if (AppConfig.DEBUG) {
            Log.d("PicoPico", "Initialize SoundPool with SoundPool.Builder()")
        }
        val attributes = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()
        // Nine streams, which is one for each effect loaded below.
        soundPool = SoundPool.Builder().setAudioAttributes(attributes).setMaxStreams(9).build()
        // The load order fixes the effect codes: code 1 is se_back at index 0, and code 9 is
        // se_swipe at index 8.
        effIds = intArrayOf(soundPool!!.load(applicationContext, R.raw.se_back, 1),
                soundPool!!.load(applicationContext, R.raw.se_dialog, 1),
                soundPool!!.load(applicationContext, R.raw.se_dialog_close, 1),
                soundPool!!.load(applicationContext, R.raw.se_game_start, 1),
                soundPool!!.load(applicationContext, R.raw.se_page_close, 1),
                soundPool!!.load(applicationContext, R.raw.se_page_open, 1),
                soundPool!!.load(applicationContext, R.raw.se_select, 1),
                soundPool!!.load(applicationContext, R.raw.se_start, 1),
                soundPool!!.load(applicationContext, R.raw.se_swipe, 1))

        if (AppConfig.DEBUG) {
            Log.d("PicoPico", "Initializing BillingClient")
        }
        val executorConfig = ExecutorConfig(8)
        // The client is only built here; nothing in this method starts a connection.
        billing = BillingClient.newBuilder(this).setListener(executorConfig).enablePendingPurchases().build()
    }

    object Globals {
        fun getApi(): PicoApiClient {
            return api
        }

        fun getBilling(): BillingClient {
            return billing
        }

        fun getSizeUtility(): SizeUtility {
            return sizeUtility
        }

        fun getBgmPlayer(): MediaPlayer {
            return bgmPlayer
        }

        fun playSoundEffect(effect: Int) {
            val pool = soundPool
            // The local copy lets the null check hold for the mutable field; playback is skipped
            // silently before onCreate or while muted.
            if (pool == null || seMuted) {
                return
            }

            // Effect codes start at 1 and follow the order of effIds
            val index: Int = when (effect) {
                // For example, code 7 becomes index 6, which is se_select. Any code outside 1 to 9
                // throws, so callers must stay in that range.
                1 -> 0
                2 -> 1
                3 -> 2
                4 -> 3
                5 -> 4
                6 -> 5
                7 -> 6
                8 -> 7
                9 -> 8
                else -> throw NoWhenBranchMatchedException()
            }
            val id = effIds[index]
            val volume = soundVolume / 100f
            // Priority 1, loop 0 so the sound plays once, and rate 1f for normal speed.
            pool.play(id, volume, volume, 1, 0, 1f)
        }

        /** The short confirmation sound of a long press. */
        fun playFeedback() = playSoundEffect(7)

        fun submitTask(action: () -> Unit) {
            // The action runs on one of the four shared pool threads, not on the caller's thread.
            executor.submit(ProcedureRunnable(action, 0))
        }

        interface PurchaseListener {
            fun onPurchase(purchase: Purchase)
            fun onFailure()
        }
    }
}
