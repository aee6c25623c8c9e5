/*
 * Wraps the game backend's REST API for the rest of the app. The nested Retrofit interface
 * declares the endpoints, and `init` turns it into `service` using `baseUrl`, `httpClient` and
 * `PicoPico.gson`. The wrapper methods enqueue calls through `ApiCallback` and pass only the
 * status and the unwrapped body field to the caller's lambda. `loadRom` serves ROM bytes from a
 * per-game encrypted file in `filesDir` when it can; otherwise it sends a plain OkHttp request
 * whose `RomDownloadCallback` receives the same cache file. Companion helpers set up the
 * encryption keys, name the cache file and check the login response's game list.
 */
package app.api

import android.content.Context
import android.security.keystore.KeyProperties
import app.compat2.CommonUtils
import com.google.crypto.tink.StreamingAead
import com.google.crypto.tink.integration.android.AndroidKeysetManager
import com.google.crypto.tink.streamingaead.StreamingAeadConfig
import config.AppConfig
import crypto.EncryptedStreamFile
import crypto.KeySpecs
import java.io.File
import java.io.IOException
import java.security.KeyStore
import javax.crypto.KeyGenerator
import net.oblelix.PicoPico
import net.oblelix.api.model.game.EnquiryData
import net.oblelix.api.model.game.Game
import net.oblelix.api.model.game.GetRankingsResponse
import net.oblelix.api.model.game.GetScoreRankingsResponse
import net.oblelix.api.model.game.PostGamesEventsResponse
import net.oblelix.api.model.game.PostGamesRankingsRequest
import net.oblelix.api.model.game.PostPlayResponse
import net.oblelix.api.model.iap.PostReceiptsValidatesResponse
import net.oblelix.api.model.iap.Receipt
import net.oblelix.api.model.niconico.PostNiconicoLinksRequest
import net.oblelix.api.model.niconico.PostNiconicoLinksResponse
import net.oblelix.api.model.save.GetSaveResponse
import net.oblelix.api.model.save.GetSavesResponse
import net.oblelix.api.model.save.PostSaveResponse
import net.oblelix.api.model.save.PostSavesReportsRequest
import net.oblelix.api.model.save.PutSaveRequest
import net.oblelix.api.model.save.Save
import net.oblelix.api.model.twitch.PostTwitchLinksRequest
import net.oblelix.api.model.user.GetUserResponse
import net.oblelix.api.model.user.PostLoginResponse
import net.oblelix.api.model.user.PostRegisterResponse
import net.oblelix.api.model.user.PutUsersUpdateRequest
import net.oblelix.api.model.user.TakeoverResponse
import net.oblelix.api.model.user.User
import net.oblelix.api.model.user.UserValidationData
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import app.base.HostActivity

/**
 * `baseUrl` and `httpClient` are used by both the Retrofit service and the hand-built ROM request,
 * so changing either affects both paths.
 */
class PicoApiClient(
    val baseUrl: String,
    val httpClient: OkHttpClient
) {

    /**
     * Every path starts with "/", so Retrofit resolves it against the host of `baseUrl` and drops
     * any path part `baseUrl` may carry.
     */
    interface PicoApiService {
        @GET("/v1.0/users/public/{userId}")
        fun getUser(
            @Path("userId") userId: Long
        ): Call<GetUserResponse>

        @POST("/v1.0/users/enquiries")
        fun postEnquiry(
            @Body data: EnquiryData
        ): Call<Void>

        @GET("/v1.0/saves/{saveId}")
        fun getSave(
            @Path("saveId") saveId: Long
        ): Call<GetSaveResponse>

        @PUT("/v1.0/saves/{saveId}")
        fun putSave(
            @Path("saveId") saveId: String,
            @Body request: PutSaveRequest
        ): Call<Void>

        @DELETE("/v1.0/saves/{saveId}")
        fun deleteSave(
            @Path("saveId") saveId: String
        ): Call<Void>

        @POST("/v1.0/saves/{saveId}/reports")
        fun postSavesReports(
            @Path("saveId") saveId: Long,
            @Body request: PostSavesReportsRequest
        ): Call<Void>

        /**
         * Uses the same endpoint as `getSaves` and filters by `gameIds` instead of `ownerId`.
         */
        @GET("/v1.0/saves/searches")
        fun getSavesByGames(
            @Query("limit") limit: Int,
            @Query("order") order: String,
            @Query("gameIds") gameIds: Long,
            @Query("platform") platform: String,
            @Query("payload") payload: String
        ): Call<GetSavesResponse>

        /**
         * Retrofit writes each part name into `Content-Disposition: form-data; name="..."`. The
         * embedded quotes therefore make every part named "file", each with its own filename. A
         * null `meta` is skipped by Retrofit and sends no part.
         */
        @Multipart
        @POST("/v1.0/saves")
        fun postSave(
            @Part("file\"; filename=\"property\" ") property: RequestBody,
            @Part("file\"; filename=\"payload\" ") payload: RequestBody,
            @Part("file\"; filename=\"meta\" ") meta: RequestBody?,
            @Part("file\"; filename=\"thumbnail\" ") thumbnail: RequestBody
        ): Call<PostSaveResponse>

        /**
         * Uses the same search endpoint as `getSavesByGames`, scoped by `ownerId`.
         */
        @GET("/v1.0/saves/searches")
        fun getSaves(
            @Query("limit") limit: Int,
            @Query("order") order: String,
            @Query("ownerId") ownerId: Long,
            @Query("platform") platform: String,
            @Query("payload") payload: String
        ): Call<GetSavesResponse>

        @GET("/v1.0/games/{gameId}/rankings/{board}")
        fun getScoreRankings(
            @Path("gameId") gameId: Long,
            @Path("board") board: Int
        ): Call<GetScoreRankingsResponse>

        @GET("/v1.0/games/rankings")
        fun getRankings(): Call<GetRankingsResponse>

        @POST("/v1.0/games/{gameId}/rankings/{board}")
        fun postGamesRankings(
            @Path("gameId") gameId: Long,
            @Path("board") board: Int,
            @Body request: PostGamesRankingsRequest
        ): Call<Void>

        @PUT("/v1.0/games/{gameId}/rankings/{board}")
        fun putGamesRankings(
            @Path("gameId") gameId: Long,
            @Path("board") board: Int,
            @Body request: PostGamesRankingsRequest
        ): Call<Void>

        @PUT("/v1.0/users/update")
        fun putUsersUpdate(
            @Body request: PutUsersUpdateRequest
        ): Call<Void>

        @POST("/v1.0/niconico/icons")
        fun postNiconicoIcons(): Call<Void>

        @DELETE("/v1.0/users/icons")
        fun deleteUserIcons(): Call<Void>

        @DELETE("/v1.0/games/{gameId}/plays")
        fun deletePlay(
            @Path("gameId") gameId: Long,
            @Query("playId") playId: Long
        ): Call<Void>

        @POST("/v1.0/games/{gameId}/plays")
        fun postPlay(
            @Path("gameId") gameId: Long
        ): Call<PostPlayResponse>

        @POST("/v1.0/games/{gameId}/rewards")
        fun postRewards(
            @Path("gameId") gameId: Long
        ): Call<Void>

        /**
         * Same URL and verb as `postPlay`; it differs only by the added `type` query parameter.
         */
        @POST("/v1.0/games/{gameId}/plays")
        fun postPlayType(
            @Path("gameId") gameId: Long,
            @Query("type") type: String
        ): Call<PostPlayResponse>

        @POST("/v1.0/games/{gameId}/events")
        fun postGamesEvents(
            @Path("gameId") gameId: Long,
            @Query("type") type: String
        ): Call<PostGamesEventsResponse>

        @PUT("/v1.0/games/{gameId}/plays")
        fun putPlay(
            @Path("gameId") gameId: Long,
            @Query("playId") playId: Long
        ): Call<Void>

        @POST("/v1.0/twitch/icons")
        fun postTwitchIcons(): Call<Void>

        @DELETE("/v1.0/twitch/unlinks")
        fun deleteTwitchUnlinks(): Call<Void>

        @POST("/v1.0/twitch/links")
        fun postTwitchLinks(
            @Body request: PostTwitchLinksRequest
        ): Call<User>

        @DELETE("/v1.0/niconico/unlinks")
        fun deleteNiconicoUnlinks(): Call<Void>

        @POST("/v1.0/niconico/links")
        fun postNiconicoLinks(
            @Body request: PostNiconicoLinksRequest
        ): Call<PostNiconicoLinksResponse>

        @POST("/v1.0/twitch/takeover")
        fun postTwitchTakeover(
            @Body request: PostTwitchLinksRequest
        ): Call<TakeoverResponse>

        @POST("/v1.0/niconico/takeover")
        fun postNiconicoTakeover(
            @Body request: PostNiconicoLinksRequest
        ): Call<TakeoverResponse>

        @POST("/v1.0/receipts/validates")
        fun postReceiptsValidates(
            @Body receipt: Receipt
        ): Call<PostReceiptsValidatesResponse>

        @POST("/v1.0/users/register")
        fun postRegister(): Call<PostRegisterResponse>

        @POST("/v1.0/users/login")
        fun postLogin(
            @Body data: UserValidationData
        ): Call<PostLoginResponse>
    }

    val service: PicoApiService

    /**
     * Built once per client. Later changes to the shared Gson or the OkHttp client's setup affect
     * every call made through this service.
     */
    init {
        service = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create(PicoPico.gson))
            .build()
            .create(PicoApiService::class.java)
    }

    fun fetchUser(userId: Long, callback: (Int, User?) -> Unit) {
        // A null body gives the callback a null user along with the status, so callers must check
        // both.
        service.getUser(userId).enqueue(ApiCallback { status: Int, response: GetUserResponse? ->
            callback(status, response?.user)
        })
    }

    fun fetchSave(saveId: Long, callback: (Int, Save?) -> Unit) {
        // The adapter is kept in a named lambda so `ApiCallback` gets a `(Int, GetSaveResponse?)`
        // function. The caller sees only the `save` field, or null when the body is missing.
        val saveResult = { status: Int, response: GetSaveResponse? ->
            callback(status, response?.save)
        }
        service.getSave(saveId).enqueue(ApiCallback(saveResult))
    }

    fun sendEnquiry(description: String, callback: (Int) -> Unit) {
        // Wraps the free-text description in `EnquiryData`; the response has no body, so only the
        // status reaches the callback.
        service.postEnquiry(
            EnquiryData(
                description
            )
        ).enqueue(ApiCallback { status: Int -> callback(status) })
    }

    /**
     * Deletes the given play of the game.
     */
    fun deletePlay(game: Game, playId: Long, done: (Int) -> Unit) {
        // The server addresses plays by the game's `id` in the path and the play id as a query
        // parameter.
        service.deletePlay(game.id, playId).enqueue(
            ApiCallback { status: Int -> done(status) }
        )
    }

    /**
     * Loads the ROM from the encrypted cache file, or requests it from the server
     * when the cache is missing or broken.
     */
    fun loadRom(activity: HostActivity, game: Game, onResult: (ByteArray?) -> Unit) {
        // The cache name depends on `game.code`, so a game whose code changes will not find its
        // earlier cache.
        val cacheFile = getCacheFile(activity, game)
        // Set only when a non-empty cache could not be decrypted or read, so that control falls
        // through to the download.
        var fetchFresh = false
        if (cacheFile.isFile) {
            // 0L < length means the file is non-empty. An empty file is deleted (RomDownloadCallback
            // writes only a new file), then the code falls through to a download.
            if (cacheFile.exists() && 0L.compareTo(cacheFile.length()) < 0) {
                try {
                    // Decryption runs on the calling thread. Any failure in opening,
                    // authenticating or reading lands in the catch below.
                    val rom = CommonUtils.readAllBytes(createEncryptedFile(activity, cacheFile).openInput())
                    // The bytes are stored on the game before the callback runs, so code inside
                    // `onResult` already sees `game.rom` filled.
                    game.rom = rom
                    onResult(rom)
                } catch (e: Exception) {
                    val errorMessage = "detect error in the cacheFile: ${cacheFile.path}"
                    if (AppConfig.DEBUG) {
                        android.util.Log.e("PicoPico", errorMessage)
                    }
                    // The download is tried whether or not the delete succeeds; the result only
                    // decides the debug log.
                    val deleted = cacheFile.delete()
                    if (deleted) {
                        if (AppConfig.DEBUG) {
                            android.util.Log.d("PicoPico", "deleted broken cache file")
                        }
                    }
                    fetchFresh = true
                }
                // Only a successful cache read returns here. Every other path, including a missing
                // file, goes on to the network.
                if (!fetchFresh) {
                    return
                }
            } else cacheFile.delete()
        }

        // Log ROM download status
        if (AppConfig.DEBUG) {
            android.util.Log.d("PicoPico", "send acquire rom request")
        }

        // GET request for ROM
        val fullUrl = "$baseUrl/v1.0/games/${game.id}/roms"
        // The URL is built by string concatenation rather than through Retrofit. With a game id of
        // 42 it becomes `baseUrl` followed by "/v1.0/games/42/roms".
        val request = Request.Builder()
            .url(fullUrl)
            .build()

        // The callback receives `onResult`, this client, the activity and the same `cacheFile`. On
        // this path the caller hears back only through that callback.
        val callback = RomDownloadCallback(
            onResult,
            this,
            activity,
            cacheFile,
            game
        )
        // Asynchronous: `loadRom` returns at once, and `onResult` is not called on this path
        // before it returns.
        httpClient.newCall(request).enqueue(callback)
    }

    /**
     * `hasGame` reads only the global `PicoPico.postLoginResponse`. It returns false when that
     * response, or its game list, is null.
     */
    companion object {
        /**
         * Checks whether the games of the login response contain the given game id.
         */
        @JvmStatic
        fun hasGame(client: PicoApiClient, gameId: Long): Boolean {
            // finds matching game by id
            return PicoPico.postLoginResponse?.games?.find { it.id == gameId } != null
        }

        /**
         * Builds an encrypted file using Tink/AndroidX Security
         */
        @JvmStatic
        @Throws(IOException::class)
        fun createEncryptedFile(context: Context, file: File): EncryptedStreamFile {
            // The checks below reject any spec that differs from 256-bit AES-GCM without padding.
            // `require` throws `IllegalArgumentException`, not the declared `IOException`.
            val spec = KeySpecs.DEFAULT_SPEC
            // Validate scheme parameters
            require(spec.keySize == 256) {
                "invalid key size, want 256 bits got ${spec.keySize} bits"
            }
            // `contentEquals` compares array contents. A spec listing GCM plus any other mode
            // fails.
            require(spec.blockModes.contentEquals(arrayOf("GCM"))) {
                "invalid block mode, want GCM got ${spec.blockModes.contentToString()}"
            }
            // In `KeyProperties`, `PURPOSE_ENCRYPT` is 1 and `PURPOSE_DECRYPT` is 2, so 3 means
            // exactly both, with no other purpose.
            require(spec.purposes == 3) {
                "invalid purposes mode, want PURPOSE_ENCRYPT | PURPOSE_DECRYPT got ${spec.purposes}"
            }
            require(spec.encryptionPaddings.contentEquals(arrayOf("NoPadding"))) {
                "invalid padding mode, want NoPadding got ${spec.encryptionPaddings.contentToString()}"
            }
            // Validate auth constraints
            if (spec.isUserAuthenticationRequired) {
                // When authentication is required, a validity window of at least one second is
                // needed. A value of 0 or below fails here, before any key is made.
                require(spec.userAuthenticationValidityDurationSeconds >= 1) {
                    "per-operation authentication is not supported " + "(UserAuthenticationValidityDurationSeconds must be >0)"
                }
            }
            // Generate master key if missing
            val aliasName = spec.keystoreAlias
            // `load(null)` is needed before the Android keystore can be queried. The key is
            // created only when the alias is absent, so existing encrypted caches stay readable.
            KeyStore.getInstance("AndroidKeyStore").apply { load(null) }.also { ks ->
                if (!ks.containsAlias(aliasName)) {
                    // `init(spec)` binds the generated AES key to the alias and constraints in the
                    // spec. The key stays inside the keystore and is only referred to by alias.
                    KeyGenerator.getInstance(
                        KeyProperties.KEY_ALGORITHM_AES,
                        "AndroidKeyStore"
                    ).apply { init(spec) }.generateKey()
                }
            }
            // Create encrypted file helper
            StreamingAeadConfig.register()
            // The streaming keyset lives in the named shared preferences, encrypted by the
            // keystore key above. That key must therefore exist before `build()`, and
            // `StreamingAeadConfig.register()` must run before `getPrimitive`.
            val aead = AndroidKeysetManager.Builder()
                .withKeyTemplate(EncryptedStreamFile.Scheme.AES256_GCM_HKDF_4KB.keyTemplate)
                .withSharedPref(
                    context,
                    "__androidx_security_crypto_encrypted_file_keyset__",
                    "__androidx_security_crypto_encrypted_file_pref__"
                )
                .withMasterKeyUri("android-keystore://${spec.keystoreAlias}")
                .build()
                .keysetHandle
                .getPrimitive(StreamingAead::class.java)
            // The same keyset and file path give the same encryption, so a file written by one
            // call can be read by a later call.
            return EncryptedStreamFile(file, aead)
        }

        /**
         * Returns the cache file for the game
         */
        @JvmStatic
        fun getCacheFile(activity: Context, game: Game): File {
            // The file sits in app-private `filesDir`. For a game whose code is "abc", the path is
            // `filesDir/cache_enc_abc.bin`.
            val filesDir = activity.filesDir
            val fileName = "cache_enc_${game.code}.bin"
            return File(filesDir, fileName)
        }
    }
}
