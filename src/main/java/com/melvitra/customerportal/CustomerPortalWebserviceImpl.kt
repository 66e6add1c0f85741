/*
 * Turns the portal's customer actions (registering a push token, unregistering, tracking campaign
 * events, reading and writing channel settings, and loading notification history) into REST calls
 * made through Retrofit, Gson and OkHttp. The constructor reads the configuration once, builds the
 * OkHttp client with its header and logging interceptors, and creates the Retrofit proxy stored in
 * api. Each public method builds its request body, launches a coroutine in the shared IO scope,
 * wraps the call in safeApiCall, and maps the ResultWrapper outcome to the caller's listener.
 * Because of this, listeners are called from that background scope and not on the main thread.
 */
package com.melvitra.customerportal

import android.content.Context
import android.os.Build
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Implements CustomerPortalWebservice. Every public operation returns at once and reports its
 * outcome later through a listener.
 */
internal class CustomerPortalWebserviceImpl(
        context: Context,
        configuration: CustomerPortal.Config,
        idProvider: DeviceIdProvider,
        debugMode: Boolean
): CustomerPortalWebservice {
    /**
     * Retrofit builds this interface at runtime. Paths are resolved against
     * configuration.baseUrl(), so that base URL needs a trailing slash for these relative paths to
     * append rather than replace its last segment.
     */
    interface RetrofitApi {

        @POST("recipient")
        suspend fun register(@Body registrationBody: List<RegistrationBody>): ApiResponse

        @HTTP(method = "DELETE", path = "recipient", hasBody = true)
        suspend fun unregister(@Body registrationBody: List<RegistrationBody>): ApiResponse

        @POST("campaign/track")
        suspend fun track(@Body trackingBody: List<TrackingBody>): ApiResponse

        @GET("recipient/channel")
        suspend fun channels(): ApiListResponse<ChannelBody>

        @POST("recipient/channel")
        suspend fun channel(@Body channelSettings: List<ChannelBody>): ApiResponse

        /**
         * Sends the caller-derived access headers with each request. The offset and limit defaults
         * apply only to callers that omit them; loadContent always passes both.
         */
        @GET("notification")
        suspend fun notification(
                @Header("melvitra-Access-Id") accessId: String,
                @Header("melvitra-Access-Token") accessToken: String,
                @Query("offset") offset:Int = 0,
                @Query("limit") limit:Int = 1000
        ): ApiListResponse<ContentModel>
    }

    /**
     * All requests run in this single scope. The scope and the dispatcher handed to safeApiCall
     * are both Dispatchers.IO.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    private val dispatcher = Dispatchers.IO
    internal val api: RetrofitApi
    private val isDebugMode: Boolean
    internal val deviceIdProvider: DeviceIdProvider
    internal val appVersion: String
    /**
     * Optional. When it is null or empty, no Authorization header is added, and loadContent embeds
     * it in the access-token string as it is.
     */
    private val apiKey: String?

    init {
        isDebugMode = debugMode
        deviceIdProvider = idProvider
        appVersion = configuration.appVersion()
        apiKey = configuration.apiKey()

        // The client and Gson are built here rather than as property initializers because
        // configureOkHttpClient reads apiKey, deviceIdProvider and isDebugMode, which are assigned
        // only just above.
        api = Retrofit.Builder()
                .baseUrl(configuration.baseUrl())
                .addConverterFactory(GsonConverterFactory.create(configureGson()))
                .client(configureOkHttpClient())
                .build()
                .create(RetrofitApi::class.java)
    }

    /**
     * Registers the token with the device id and the user id both hashed with sha512(). metaInfo
     * receives defaultMeta() to build the meta map.
     */
    override fun register(token: String?, metaInfo: CustomerPortal.MetaInfo, listener: CustomerPortalWebservice.OnCompletionListener) {
        scope.launch {
            val data = safeApiCall(dispatcher = dispatcher) {
                api.register(listOf(
                        RegistrationBody(
                                appVersion,
                                deviceIdProvider.deviceId()?.sha512(),
                                language = metaInfo.language(),
                                registrationToken = token,
                                meta = metaInfo.meta(defaultMeta()),
                                userId = metaInfo.userIdentification()?.sha512()))
                )
            }

            // Maps the three ResultWrapper cases. Success gives (true, null), GenericError gives
            // (false, "code error"), and NetworkError gives (false, its toString()).
            if (data is ResultWrapper.Success<*>) {
                    listener.onComplete(true, null)
                } else if (data is ResultWrapper.GenericError) {
                    println("${data.code} ${data.error}")
                    listener.onComplete(false, "${data.code} ${data.error}")
                } else if (data == ResultWrapper.NetworkError) {
                    println("$data")
                    listener.onComplete(false, data.toString())
                }
            }
        }

    /**
     * Only the hashed device id is set in the body, so the server identifies the recipient by
     * device alone.
     */
    override fun unregister(listener: CustomerPortalWebservice.OnCompletionListener) {
        scope.launch {
            val data = safeApiCall(dispatcher = dispatcher) {
                api.unregister(listOf(
                        RegistrationBody(
                                deviceId = deviceIdProvider.deviceId()?.sha512())
                ))
            }
            println("[unregister] $data")
            if (data is ResultWrapper.Success<*>) {
                listener.onComplete(true, null)
            } else if (data is ResultWrapper.GenericError) {
                println("${data.code} ${data.error}")
                listener.onComplete(false, "${data.code} ${data.error}")
            } else if (data == ResultWrapper.NetworkError) {
                println("$data")
                listener.onComplete(false, data.toString())
            }
        }
    }

    /**
     * Sends the same body to the same POST recipient endpoint as register. The only difference is
     * that the token here is non-null.
     */
    override fun update(token: String, metaInfo: CustomerPortal.MetaInfo, listener: CustomerPortalWebservice.OnCompletionListener) {
        scope.launch {
            val data = safeApiCall(dispatcher = dispatcher) {
                api.register(listOf(
                        RegistrationBody(
                                appVersion,
                                deviceIdProvider.deviceId()?.sha512(),
                                language = metaInfo.language(),
                                registrationToken = token,
                                meta = metaInfo.meta(defaultMeta()),
                                userId = metaInfo.userIdentification()?.sha512()))
                )
            }
            println("[update] $data")
            if (data is ResultWrapper.Success<*>) {
                listener.onComplete(true, null)
            } else if (data is ResultWrapper.GenericError) {
                println("${data.code} ${data.error}")
                listener.onComplete(false, "${data.code} ${data.error}")
            } else if (data == ResultWrapper.NetworkError) {
                println("$data")
                listener.onComplete(false, data.toString())
            }
        }
    }

    /**
     * The body is built on the caller's thread before launching. Each event becomes one
     * TrackingBody stamped with the hashed device id and the platform "ANDROID", so three events
     * produce one request carrying three items.
     */
    override fun track(events: List<TrackingEvent>, callback: CustomerPortalWebservice.OnCompleteListener?) {
        val body = mutableListOf<TrackingBody>()
        for (event in events) {
            body += TrackingBody(
                    event.id,
                    deviceIdProvider.deviceId()?.sha512(),
                    event.action,
                    "ANDROID",
                    event.status,
                    event.timestamp)
        }
        // Reports only a Boolean. The callback may be null, in which case the outcome is just
        // printed.
        scope.launch {
            val data = safeApiCall(dispatcher = dispatcher) {
                api.track(body)
            }
            println("[track] $data")
            if (data is ResultWrapper.Success) {
                callback?.onComplete(true)
                println("$data.value")
            } else if (data is ResultWrapper.GenericError) {
                callback?.onComplete(false)
                println("$data.code ${data.error}")
            } else if (data == ResultWrapper.NetworkError) {
                callback?.onComplete(false)
                println("$data")
            }
        }
    }

    /**
     * Any non-success result, whether an HTTP or a network failure, is reported as an empty list,
     * so callers cannot tell "no channels" apart from a failed request.
     */
    override fun channels(listener: CustomerPortalWebservice.OnListLoadedListener<ChannelBody>) {
        scope.launch {
            val data = safeApiCall(dispatcher = dispatcher) {
                api.channels()
            }
            println("[channels] $data")
            if (data is ResultWrapper.Success) {
                listener.onComplete(data.value.list)
            } else {
                println("Error $data")
                listener.onComplete(emptyList())
            }
        }
    }

    override fun content(
        userIdentification: String,
        offset: Int?,
        limit: Int?,
        listener: CustomerPortalWebservice.OnListLoadedListener<ContentModel>
    ) {
        // Both nullable paging values are forced non-null here, so callers of this override must
        // supply an offset and a limit.
        loadContent(userIdentification,offset!!,limit!!, listener)
    }

    /**
     * Validates its inputs synchronously and throws IllegalStateException on the caller's thread
     * before any coroutine starts. Only request failures are turned into an empty list.
     */
    fun loadContent(
            userIdentification: String, offset:Int, limit:Int,
            listener: CustomerPortalWebservice.OnListLoadedListener<ContentModel>
    ) {
        if (userIdentification.isEmpty()){
            throw IllegalStateException("User id must not be null!")
        }
        if (deviceIdProvider.deviceId().isNullOrEmpty()){
            throw IllegalStateException("Device id must not be null!")
        }
        // accessId is sha512(userIdentification). accessToken is sha512 over the concatenation
        // sha512(deviceId) + accessId + "API-KEY " + apiKey, so the server must derive the same
        // three parts in this exact order to verify it.
        val accessId = userIdentification.sha512() ?: ""
        val accessToken =
                        (deviceIdProvider.deviceId()!!.sha512() + accessId + "API-KEY $apiKey").sha512() ?: ""

        println("DeviceId ${deviceIdProvider.deviceId()!!.sha512()}")
        println("AccessId $accessId")

        // Uses the same success and empty-list mapping as channels.
        scope.launch {
            val data = safeApiCall(dispatcher = dispatcher) {
                api.notification(accessId, accessToken, offset, limit)
            }
            println("[notificationHistory] $data")
            if (data is ResultWrapper.Success) {
                listener.onComplete(data.value.list)
            } else {
                println("Error $data")
                listener.onComplete(emptyList())
            }
        }
    }

    override fun setChannels(
        channels: List<ChannelBody>,
        listener: CustomerPortalWebservice.OnCompletionListener
    ) {
        // Copies the caller's list into a fresh ArrayList before launching, so the request body is
        // a separate list from the one the caller passed in.
        val body: MutableList<ChannelBody> = ArrayList<ChannelBody>()
        body.addAll(channels)
        scope.launch {
            val data = safeApiCall(dispatcher = dispatcher) {
                api.channel(body)
            }
            println("[setChannels] $data")
            if (data is ResultWrapper.Success<*>) {
                println("Success $data.value")
                listener.onComplete(true, null)
            } else if (data is ResultWrapper.GenericError) {
                println("Error $data.code ${data.error}")
                listener.onComplete(false, "${data.code} ${data.error}")
            } else if (data == ResultWrapper.NetworkError) {
                println("Network Error $data")
                listener.onComplete(false, data.toString())
            }
        }
    }

    /**
     * Device facts that are merged into registration meta through metaInfo.meta.
     */
    internal fun defaultMeta(): Map<String, String> {
        var result = mutableMapOf<String, String>()
        result["sdk"] = "${Build.VERSION.SDK_INT}"
        result["manufacturer"] = Build.MANUFACTURER
        result["device"] = Build.DEVICE
        // The debug flag comes from the CustomerPortalBuilder singleton and not from this
        // instance's isDebugMode, so the two can differ.
        result["debug"] = CustomerPortalBuilder.internal().isDebugMode().toString()

        return result
    }

    /**
     * Appends "Authorization: API-KEY <key>" to every request. It uses add, not set, so any
     * existing Authorization header is kept alongside the new one.
     */
    class AuthorizationInterceptor constructor(val apiKey: String): Interceptor {

        override fun intercept(chain: Interceptor.Chain): Response {
            val original = chain.request()
            val headers = original.headers.newBuilder()
            headers.add("Authorization", "API-KEY $apiKey")

            val request = original.newBuilder()
                    .headers(headers.build())
                    .build()
            return chain.proceed(request)
        }
    }

    /**
     * Adds the platform id and the hashed device id to every request. It reads deviceId() on each
     * call, so the header follows the provider's current value.
     */
    class DeviceIdPlatformInterceptor constructor(val deviceIdProvider: DeviceIdProvider): Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request().newBuilder().headers(
                    addDefaultHeaders(chain.request().headers).newBuilder().build()
            ).build()

            return chain.proceed(request)
        }

        private fun addDefaultHeaders(headers: Headers): Headers {
            val newHeaders = headers.newBuilder()

            newHeaders.add("melvitra-Platform-Id",  "ANDROID")

            // The device header is added only when the hash is non-null, but the platform header
            // is always added.
            deviceIdProvider.deviceId().sha512()?.let { hash -> newHeaders.add("melvitra-Unique-Device-Id", hash) }

            return newHeaders.build()
        }
    }

    /**
     * OkHttp runs application interceptors in the order they are added: authorization, then device
     * headers, then logging. The logger therefore sees the headers added by the first two.
     */
    private fun configureOkHttpClient(): OkHttpClient {
        val okHttpClient = OkHttpClient.Builder()

        if (!apiKey.isNullOrEmpty()) {
            val apikeyInterceptor = AuthorizationInterceptor(apiKey = apiKey!!)
            okHttpClient.addInterceptor(apikeyInterceptor)
        }
        else{
            println("Api-key is null or empty")
        }

        // The device id is checked once, when the client is built. If it is empty at construction,
        // the device interceptor is never installed, even if an id appears later.
        if (deviceIdProvider.deviceId().isNullOrEmpty()) {
            println("Device-Id null or empty")
        }
        else{
            val deviceIdInterceptor = DeviceIdPlatformInterceptor(deviceIdProvider = deviceIdProvider)
            okHttpClient.addInterceptor(deviceIdInterceptor)
        }

        // In debug mode the full request and response bodies are logged; otherwise only the
        // request line and the response status line are logged.
        if(isDebugMode){
            okHttpClient.addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
        }
        else{
            okHttpClient.addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
        }
        return okHttpClient.build()
    }

    /**
     * Dates are serialized with this pattern, giving seconds precision and a numeric zone offset
     * such as +0100. Server dates must match it for Gson to parse them.
     */
    private fun configureGson(): Gson {
        return GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .create()
    }
}
