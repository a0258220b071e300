/*
 * Sends one signed JSON request to the backplane server and turns the outcome into a
 * ServerResponse. Subclasses supply the endpoint and optionally the payload; executeServerRequest
 * calls execute, which builds the URL, waits briefly for a trusted clock, signs and sends the call
 * on the current thread, and swaps some failures for synthetic responses. When execute returns
 * null, the flags it set on the instance (mClockNotTrusted, mNotStartedUp, mCancelRequest) are
 * read afterwards to pick the error code. Timing fields are also filled by execute and copied into
 * the ServerResponse.
 */
package com.briridor.common.comms.internal

import android.content.Context
import android.net.TrafficStats
import android.os.SystemClock
import android.util.Base64

import com.briridor.common.Common
import com.briridor.common.comms.ServerComms
import com.briridor.common.comms.data.ServerErrorResponse
import com.briridor.common.internal.interfaces.IVirtuosoClock
import com.briridor.common.repository.interfaces.ISettingsRepository
import com.briridor.common.utility.CommonUtil
import com.briridor.common.utility.Logger.Forest
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody

abstract class Request {

    companion object {

        /**
         * Status given to synthetic responses when no real server status exists, such as an
         * exception during execute or a null response.
         */
        const val UNAVAILABLE_HTTP_RESPONSE_CODE = 598

        protected const val HTTP_SOCKET_TIMEOUT = 30 * 1000L            // milliseconds
        protected const val HTTP_CONNECTION_TIMEOUT = (30 * 1000).toLong() // milliseconds

        /**
         * Built lazily once and shared by all instances; it serialises a default RequestPayload
         * for subclasses that do not override getPayload.
         */
        private val basePayloadAdapter: JsonAdapter<RequestPayload> by lazy {
            Moshi.Builder().build().adapter(RequestPayload::class.java)
        }

        /**
         * Builds a host string from the supplied url. Host contains the port if the url specifies one
         * @param requestUrl String containing URL of request, which points to Server Backplane
         * @return String containing the host name for the supplied request. Could be ip.or.domain.tld or ip.or.domain:port
         */
        @Throws(MalformedURLException::class)
        private fun getHost(requestUrl: String): String {
            // Throws MalformedURLException on a bad URL; URL.port is -1 when the URL names no
            // port, so a URL with port 8443 gives "hostname:8443" and one without gives just
            // "hostname".
            val url = URL(requestUrl)
            val port = url.port

            val host = if (port > -1) {
                "${url.host}:$port"
            } else {
                url.host
            }
            Forest.i(">>>>>>> ================================== getHost: $host")
            return host
        }
    }

    /**
     * Checked only once, after the clock wait and before signing; when set, execute returns null
     * and executeServerRequest logs the request as cancelled.
     */
    protected var mCancelRequest = false

    // Whether the request waits for a trusted clock before being sent.
    protected var enforceTrustedClock = true

    /**
     * Set only when the clock is still untrusted after the wait; executeServerRequest then reports
     * error code -10001 instead of -10000.
     */
    protected var mClockNotTrusted = false
    /**
     * Set when there is no backplane URL or no private key, meaning startup has not completed.
     */
    protected var mNotStartedUp = false

    /**
     * Ticks come from SystemClock.elapsedRealtime; request_time and response_time are wall-clock
     * milliseconds.
     */
    protected var request_ticks: Long = 0
    protected var receive_ticks: Long = 0
    protected var request_time: Long = 0
    protected var response_time: Long = 0
    /**
     * Becomes true only when execute receives HTTP 200.
     */
    protected var request_okay = false

    /**
     * Returns the portion of the url that goes after the base url. Overridable per request
     * @return String with the endpoint.
     */
    abstract fun getUrlEndpoint(): String

    /**
     * The payload for this request type. Intended to be overriden individually but sensible default provided
     * @return String with json payload or null on failure
     */
    open fun getPayload(): String? {
        // Default body: a RequestPayload built with no arguments, serialised by the shared
        // adapter.
        return basePayloadAdapter.toJson(RequestPayload())
    }

    /**
     *  Calculate the URL to hit
     */
    protected fun getUrl(context: Context): String? {
        var ret:String? = null
        val settings = CommonUtil.settingsHelper
        // Trim excessive slashes
        val base = settings?.backplaneUrl?.let { if (it.endsWith("/")) it else "$it/" }
        // Removes only the first leading slash, so base "api" and endpoint "/sync" join as
        // "api/sync", while "//sync" would still keep one slash.
        val endpoint = getUrlEndpoint().let { if (it.startsWith("/")) it.replaceFirst("/", "") else it }
        ret = base?.let { it + endpoint }

        return ret
    }

    /**
     *  Execute the HTTP request
     */
    protected fun execute(context: Context): okhttp3.Response? {
        // With no URL the SDK is treated as not registered, and no request is attempted.
        var requestUrl: String? = getUrl(context) ?: run {
            Forest.i("Attempted to post Backplane request, but URL is nil. Most like this means that the SDK hasn't registered with the backplane yet.")
            mNotStartedUp = true
            return null
        }

        if (enforceTrustedClock) {
            // make sure that we have connectivity and trusted clock
            val clock = IVirtuosoClock.getInstance(context)
            if (!clock.trusted()) {
                Forest.i("Attempted to post Backplane request, but trusted clock null or untrusted.")
                // Asks the clock to reload before checking the network and polling, so the wait
                // below has something to wait for.
                clock.reloadIfNeeded()

                // Returning here sets no flag, so executeServerRequest reports it as the generic
                // -10000 null response.
                if (!CommonUtil.NetworkHelpers.isConnected(context)) {
                    Forest.i("Attempted to post backplane request, but no network.")
                    return null
                }

                // Polls up to 100 times at 50 ms, about 5 seconds, blocking the calling thread
                // with Thread.sleep.
                var retryCount = 0
                // wait up to 5 seconds for the clock to become trusted
                while (!clock.trusted() && retryCount < 100) {
                    Thread.sleep(50)
                    retryCount++
                }

                if (!clock.trusted()) {
                    mClockNotTrusted = true
                    return null
                }
            }
        }

        Forest.d(">>>>>>> ==================================")
        Forest.d("url: {$requestUrl}")
        Forest.d(">>>>>>> ==================================")

        if (mCancelRequest) {
            return null
        }
        var request:okhttp3.Request? = null

        var response:okhttp3.Response? = null

        try {
            // The payload is computed once so the signed body and the sent body are the same
            // string.
            val requestBodyString = getPayload()

            val settings = ISettingsRepository.getInstance(context).getServerSettings()
            val privateKey = settings.privateKey

            // A MalformedURLException here is caught below while request is still null, so execute
            // then returns null rather than a synthetic response.
            val host=getHost(requestUrl!!)
            if (privateKey.isNullOrEmpty()) {
                Forest.w("cannot sign request: no private key supplied: Must call startup(): url $requestUrl")
                mNotStartedUp = true
                return null
            }
            val privateKeyBytes = privateKey.toByteArray(charset("UTF-8"))

            // listOfNotNull drops a null payload, so a bodiless request is signed over the other
            // parts only; the list and the key go to CommonUtil.encodeHmacSHA256.
            val header = listOfNotNull(
                    "POST\n",
                    host,
                    "\n",
                    requestUrl,
                    "\n",
                    requestBodyString,
                    "\n",
                    Base64.encodeToString(privateKeyBytes, Base64.NO_WRAP)
            )
            val sig = CommonUtil.encodeHmacSHA256(privateKey, header)
            // The signature is appended after signing, so the signed URL is the one without the
            // ?sig parameter.
            requestUrl += "?sig=$sig"

            // A new client is built on every call, with 30-second connect and read timeouts.
            val builder = OkHttpClient.Builder()
            builder.connectTimeout(HTTP_CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
            builder.readTimeout(HTTP_SOCKET_TIMEOUT, TimeUnit.MILLISECONDS)

            // The shared SSL settings are applied only when both the socket factory and the trust
            // manager are available.
            val factory = CommonUtil.getSharedSSLSocketFactory()
            if (factory != null) {
                val trustManager = CommonUtil.getSharedX509TrustManager()
                if (trustManager != null) {
                    builder.sslSocketFactory(factory, trustManager)
                }
            }

            CommonUtil.setProxyOnOkHttpBuilder(builder)
            CommonUtil.enableTls12OnPreLollipop(builder)
            val client = builder.build()

            val headers: Headers?
            Forest.d(">>>>>>> ==================================")

            val headerBuilder = Headers.Builder()
            headerBuilder.add("User-Agent", "VirtuosoBackplane client/foo/bar")

            if (host != null) {
                headerBuilder.add("Host", host)
            }

            headerBuilder.add("Content-Type", "application/json")

            headers = headerBuilder.build()
            val reqBuilder = okhttp3.Request.Builder()
                    .headers(headers)
                    .url(requestUrl)

            // With no payload no post body is set, and the OkHttp builder keeps its default GET
            // method.
            if (null != requestBodyString) {
                reqBuilder.post(RequestBody.create(MediaType.parse("application/json"), requestBodyString))

                Forest.d("sending [$requestUrl]:$requestBodyString")
            }

            request = reqBuilder.build()
               Forest.d(">>>>>>> ==================================")
               Forest.d(request.headers().toString())
               Forest.d(">>>>>>> ==================================")

            request_time = System.currentTimeMillis()
            request_ticks = SystemClock.elapsedRealtime()
            response = client.newCall(request).execute()
            receive_ticks = SystemClock.elapsedRealtime()
            // Derived from wall time at send plus elapsed ticks, e.g. request_time 1,000,000 with
            // ticks 500 then 800 gives 1,000,300.
            response_time = (receive_ticks - request_ticks) + request_time

            response?.let {
                if (it.code() != HttpURLConnection.HTTP_OK) {
                    // peekBody reads a copy, leaving the body for later readers.
                    Forest.w("FAILURE: ${it.code()} : ${it.peekBody(Long.MAX_VALUE)}")
                    // A 401 is replaced by a synthetic response with the same status and a JSON
                    // error body carrying code -3; the original response is closed first so its
                    // connection is released.
                    if (it.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        // -3: request unauthorised
                        val errorResponse = ServerErrorResponse.jsonErrorString(ServerErrorResponse.buildErrorResponse(-3, "{failure for ${getUrlEndpoint()}  [ unauthorised. Correct Keys for signing?]", it.code()))

                        val builder = okhttp3.Response.Builder()
                                .protocol(Protocol.HTTP_1_1)
                                .request(request)
                                .code(it.code())
                                .message("Unauthorized")
                                .body(ResponseBody.create(MediaType.parse("application/json"),
                                        errorResponse))

                        it.close()
                        response = builder.build()

                    }
                } else {
                    request_okay = true
                }
            }

        } catch (error: java.lang.Exception) {
            // Collects the exception type, message and stack frames so they appear in the error
            // body.
            val sb = StringBuilder()
            sb.append("${error.javaClass.name}\r\n${error.message}\r\n")
            for(ste in error.stackTrace) {
                sb.append("${ste.className}.${ste.methodName} (${ste.fileName}:${ste.lineNumber})\r\n")
            }
            // A synthetic 598 response needs the built request; if the failure happened before it
            // was built, response keeps its earlier value, normally null.
            request?.let {
                // -10000: internal error
                val errorResponse = ServerErrorResponse.jsonErrorString(ServerErrorResponse.buildErrorResponse(-10000, "{internal failure for ${getUrlEndpoint()}  details [ $sb ]", UNAVAILABLE_HTTP_RESPONSE_CODE))
                val builder = okhttp3.Response.Builder()
                        .protocol(Protocol.HTTP_1_1)
                        .request(it)
                        .code(UNAVAILABLE_HTTP_RESPONSE_CODE)
                        .message("Internal SDK Error")
                        .body(ResponseBody.create(MediaType.parse("application/json"),
                                errorResponse))

                response = builder.build()

            }
            Forest.e(error)
        }

        return response
    }

    /**
     * Runs this request in the calling thread.
     * @param context The context for the request.
     * @return A ServerResponse object representing the results of executing this request.
     */
    fun executeServerRequest(context: Context): ServerResponse {
        // Tags this thread's socket traffic for Android's network statistics.
        TrafficStats.setThreadStatsTag(Common.CONTROL_REQUESTS_STATS_TAG)

        var responseString: String? = null
        var error: ServerErrorResponse?
        val response: okhttp3.Response? = execute(context)

        if(response == null) {
            if(mClockNotTrusted) {
                // -10001: clock untrusted
                error = ServerErrorResponse.buildErrorResponse(-10001, "untrusted clock prevented  ${getUrlEndpoint()}", UNAVAILABLE_HTTP_RESPONSE_CODE)
                Forest.d("request for ${getUrlEndpoint()} skipped for untrusted clock")
            } else {
                // Cancellation, missing registration, no network and other null results all share
                // code -10000 and differ only in the log line.
                error = ServerErrorResponse.buildErrorResponse(-10000, "null response for  ${getUrlEndpoint()}", UNAVAILABLE_HTTP_RESPONSE_CODE)
                if (mCancelRequest) {
                    Forest.d("request for ${getUrlEndpoint()} cancelled")
                } else if (mNotStartedUp) {
                    Forest.d("request for ${getUrlEndpoint()} skipped as not yet registered")
                } else {
                    Forest.d("FAILURE null response from ${getUrlEndpoint()}")
                }
            }
        } else {
            val status = response.code()
            when (status) {
                HttpURLConnection.HTTP_OK -> {
                    // Reading the body consumes it; the !! throws if a 200 response has no body.
                    responseString = response.body()?.string()!!
                    Forest.d("responseString for ${getUrlEndpoint()}: $responseString")
                    // Parses the server's JSON into an error object and records the HTTP status on
                    // its response data.
                    error = ServerErrorResponse.responseFromString(responseString)
                    error?.responseData?.status = status
                    error?.let {
                        // -5: server reports the clock is not loaded, so trigger a sync
                        if (it.responseData?.code == -5) {
                            // Code -5 launches a background ServerComms.sync, except from
                            // RegisterRequest and SyncRequest, so those never launch a sync from
                            // here.
                            if (this !is RegisterRequest && this !is SyncRequest) {
                                CoroutineScope(Dispatchers.IO).launch {
                                    ServerComms.sync(context)
                                }
                            }
                        }
                    }
                }
                // Also reached by the synthetic 401 made in execute; forcing a clock reload
                // precedes reporting code -3.
                HttpURLConnection.HTTP_UNAUTHORIZED -> {
                    Forest.w("Forcing clock reload on invalid credentials")
                    val clock = IVirtuosoClock.getInstance(context)
                    clock.forceReload()
                    error = ServerErrorResponse.buildErrorResponse(-3, "unauthorized", status)
                }
                else -> {
                    // Covers every other status, including the synthetic 598 created after an
                    // exception.
                    error = ServerErrorResponse.buildErrorResponse(-10000, "\"unknown api failure for ${getUrlEndpoint()}\"", status)
                    response.body()?.let {
                        val logResponse = it.string()
                        Forest.e("FAILURE $logResponse")
                    }
                }
            }
            // Closes the body in every branch; for 200 and the else branch it was already read by
            // string().
            response.body()?.close()
        }

        // Bundles the raw response, body text, flags, timing values and error for the caller;
        // responseString stays null except on HTTP 200.
        return ServerResponse(response, responseString, mClockNotTrusted, mCancelRequest, mNotStartedUp, request_okay, error, request_time, response_time, receive_ticks)
    }
}
