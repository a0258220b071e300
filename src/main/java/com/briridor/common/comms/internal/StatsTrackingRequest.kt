/*
 * Builds, signs and sends a JSON POST to an endpoint under the configured backplane URL, then
 * turns the HTTP outcome into a ServerResponse. executeServerRequest is the entry point: it calls
 * execute, which resolves the URL, waits for a trusted clock, signs the payload, appends the
 * signature as a query and runs the call synchronously on the calling thread. Subclasses supply
 * getUrlEndpoint and usually override getPayload. The flag and timing fields are shared state:
 * execute sets them, executeServerRequest reads them, and nothing here resets them, so each
 * instance is meant for one call.
 */
package com.briridor.common.comms.internal

import android.content.Context
import android.net.TrafficStats
import android.os.SystemClock
import android.util.Base64
import com.briridor.common.Common
import com.briridor.common.comms.data.ServerErrorResponse
import com.briridor.common.internal.interfaces.IVirtuosoClock
import com.briridor.common.utility.CommonUtil
import com.briridor.common.utility.Logger
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody

abstract class StatsTrackingRequest() {

    abstract fun getUrlEndpoint(): String

    /**
     * Checked once in execute, after the clock check and before any request is built; when true
     * execute returns null and executeServerRequest logs the call as cancelled.
     */
    protected var mCancelRequest: Boolean = false
    /**
     * When false, execute skips the trusted clock wait entirely.
     */
    protected var enforceTrustedClock: Boolean = true
    /**
     * Set when the clock stays untrusted after the wait; executeServerRequest then reports error
     * -10001 instead of a generic null response.
     */
    protected var mClockNotTrusted: Boolean = false
    /**
     * Set when there is no URL or no key to sign with, so the null response is logged as skipped
     * rather than as a failure.
     */
    protected var mNotStartedUp: Boolean = false

    // timing info
    protected var request_ticks: Long = 0
    /**
     * Monotonic elapsedRealtime ticks taken just after the call returns, paired with request_ticks
     * to measure the round trip.
     */
    protected var receive_ticks: Long = 0
    /**
     * request_time is wall clock at send; response_time is derived from it plus elapsed ticks, so
     * a wall clock change mid-call does not skew it.
     */
    protected var request_time: Long = 0
    protected var response_time: Long = 0
    /**
     * Only set to true when the server answers 200.
     */
    protected var request_okay: Boolean = false

    /**
     * Holds the resolved URL, and after signing the URL with the sig query appended, which the
     * response check later reuses.
     */
    protected var requestUrl: String? = ""
    protected val privateKey = "<PRIVATE_KEY>"

    companion object {
        /**
         * Code used for synthetic responses and error objects when no real HTTP status is
         * available.
         */
        const val UNAVAILABLE_HTTP_RESPONSE_CODE = 598

        protected const val HTTP_SOCKET_TIMEOUT: Long = 30 * 1000 // milliseconds
        protected const val HTTP_CONNECTION_TIMEOUT: Long = 30 * 1000 // milliseconds

        /**
         * Built once on first use and shared by all instances.
         */
        private val basePayloadAdapter: JsonAdapter<StatsTrackingPayload> by lazy {
            val moshi: Moshi = Moshi.Builder().build()
            moshi.adapter(StatsTrackingPayload::class.java)
        }

        /**
         * A URL with host h and port 8443 gives "h:8443"; with no explicit port, URL.port is -1
         * and only "h" is returned.
         */
        private fun getHost(requestUrl: String): String {

            // turns <scheme>://<host>:<port>/blah into <host>:<port>
            val url = URL(requestUrl)
            var host = url.host
            val port = url.port
            if (port > -1) {
                host += ":$port"
            }
            Logger.Forest.i(">>>>>>> ================================== getHost: $host")
            return host
        }
    }

    /**
     * Default body is an empty StatsTrackingPayload; a null return means the request is built
     * without a POST body.
     */
    open fun getPayload(): String? = basePayloadAdapter.toJson(
        StatsTrackingPayload()
    )

    /**
     * Joins the backplane URL and endpoint with exactly one slash, e.g. "base" and "/a/b" give
     * "base/a/b"; returns null when the backplane URL is empty.
     */
    protected fun getUrl(context: Context): String? {
        var ret: String? = null
        val manifestHelper = CommonUtil.settingsHelper
        val backplaneUrl = manifestHelper.backplaneUrl
        if (backplaneUrl.isNotEmpty()) {
            val baseUrl = if (backplaneUrl.endsWith("/")) {
                backplaneUrl
            } else {
                "$backplaneUrl/"
            }

            // Only the first leading slash is removed, so "//x" becomes "/x".
            val endpoint = getUrlEndpoint().let { ep ->
                if (ep.startsWith("/")) {
                    ep.replaceFirst("/", "")
                } else {
                    ep
                }
            }
            ret = baseUrl + endpoint
        } else {
            Logger.Forest.e("Backplane url not found in manifest")
        }
        return ret
    }

    /**
     * Returns null for no URL, untrusted clock, cancel or missing key, each with its flag set;
     * otherwise a real response, a synthetic 401 response, or a synthetic 598 response built from
     * a thrown exception.
     */
    protected fun execute(context: Context): Response? {

        // update our request URL string in case this fails
        // do it here so the value is available to report upstream.
        requestUrl = getUrl(context)
        if (requestUrl == null) {
            Logger.Forest.i("Attempted to post Backplane request, but URL is nil. Most like this means that the SDK hasn't registered with the backplane yet.")
            mNotStartedUp = true
            return null
        }
        if (enforceTrustedClock) {
            val clock = IVirtuosoClock.getInstance(context)
            if (!clock.trusted()) {
                Logger.Forest.i("Attempted to post Backplane request, but trusted clock null or untrusted.")
                // try a quick clock reload if it looks as if the time might have been
                // changed and see if it becomes trusted.
                clock.reloadIfNeeded()

                // allow up to 100 checks for clock to become trusted
                var count = 0
                // Polls at most 100 times at 50 ms, so the calling thread can block for about five
                // seconds.
                while (!clock.trusted() && count < 100) {
                    // try and wait for 50 msec for the clock to become trusted
                    Thread.sleep(50)
                    count++
                }

                if (!clock.trusted()) {
                    mClockNotTrusted = true
                    return null
                }
            }
        }
        Logger.Forest.d(">>>>>>> ==================================")
        Logger.Forest.d("url: {$requestUrl}")
        Logger.Forest.d(">>>>>>> ==================================")

        var response: Response? = null

        if (mCancelRequest) return response

        var request: okhttp3.Request? = null
        try {
            var signature: String?

            // take the payload that we want to send as JSON, and
            // existing headers and feed into HMAC SHA-256 with shared key

            val requestBodyString = getPayload()
            // URL parsing can throw here, which lands in the catch with request still null, so no
            // synthetic response is built.
            val host = getHost(requestUrl!!)

            // most likely this will fail if we no longer have a private key, or it is not yet valid
            if (privateKey.isNotEmpty()) {
                // Signed parts, in order: method, host, full URL, body and the Base64 key,
                // separated by newlines; listOfNotNull drops a null body rather than signing the
                // text "null".
                val signatureParts = listOfNotNull("POST\n", host, "\n", requestUrl, "\n", requestBodyString, "\n", Base64.encodeToString(privateKey.toByteArray(), Base64.NO_WRAP))
                signature = CommonUtil.encodeHmacSHA256(privateKey, signatureParts)
            } else {
                Logger.Forest.w("cannot sign request: no private key supplied: Must call startup(): url $requestUrl")
                mNotStartedUp = true
                return null
            }

            // add the signature to our request URL
            requestUrl = "$requestUrl?sig=$signature"
            val builder = OkHttpClient.Builder()
                .connectTimeout(HTTP_CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(HTTP_SOCKET_TIMEOUT, TimeUnit.MILLISECONDS)
            // The shared SSL setup is applied only when both the socket factory and the trust
            // manager are available.
            CommonUtil.getSharedSSLSocketFactory()?.also { factory ->
                CommonUtil.getSharedX509TrustManager()?.also { trustManager ->
                    builder.sslSocketFactory(factory, trustManager)
                }
            }
            CommonUtil.setProxyOnOkHttpBuilder(builder)

            CommonUtil.enableTls12OnPreLollipop(builder)

            val client = builder.build()

            // build headers.
            Logger.Forest.d(">>>>>>> ==================================")
            val hBuilder = Headers.Builder()
                .add("User-Agent", "VirtuosoBackplane client/foo/bar")
                .let { hb ->
                    host?.let {
                        hb.add("Host", host)
                    }
                    hb
                }
                .add("Content-Type", "application/json")

            val requestHeaders = hBuilder.build()

            val builder6 = okhttp3.Request.Builder()
                .headers(requestHeaders)
                .url(requestUrl!!)

            // With no body, post is never called and OkHttp sends the request as GET.
            requestBodyString?.let { body ->
                builder6.post(RequestBody.create(MediaType.parse("application/json"), body))
                Logger.Forest.d("sending [$requestUrl]:$body")
            }
            request = builder6.build()

            Logger.Forest.d(">>>>>>> ==================================")

            Logger.Forest.d(request.headers().toString())
            Logger.Forest.d(">>>>>>> ==================================")

            request_time = System.currentTimeMillis()
            request_ticks = SystemClock.elapsedRealtime()
            response = client.newCall(request).execute()
            receive_ticks = SystemClock.elapsedRealtime()
            // E.g. request_time 1000 and ticks going from 500 to 800 give response_time 1300.
            response_time = request_time + (receive_ticks - request_ticks)
            response?.let {
                if (it.code() != HttpURLConnection.HTTP_OK) {
                    Logger.Forest.w("FAILURE: ${it.code()} : ${it.peekBody(Long.MAX_VALUE)}")
                    // A 401 is replaced by a synthetic response carrying error -3; the real body
                    // is closed first since it is dropped.
                    if (it.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        val bResponse = Response.Builder()
                            .protocol(Protocol.HTTP_1_1)
                            .request(request)
                            .code(it.code())
                            .message("Unauthorized")
                            .body(
                                ResponseBody.create(
                                    MediaType.parse("application/json"),
                                    ServerErrorResponse.jsonErrorString(
                                        ServerErrorResponse.buildErrorResponse(
                                            -3,
                                            "{failure for ${getUrlEndpoint()}  [ unauthorised. Correct Keys for signing?]",
                                            it.code()
                                        )
                                    )
                                )
                            )
                            .build()

                        it.body()?.close()
                        response = bResponse
                    }
                } else {
                    request_okay = true
                }
            }
        } catch (e: Exception) {
            val sb = StringBuilder()
            sb.append(e.javaClass.name + "\r\n" + e.message + "\r\n")

            val ste = e.stackTrace
            for (aSte in ste) {
                sb.append(aSte.className + "." + aSte.methodName + " (" + aSte.fileName + ":" + aSte.lineNumber + ")" + "\r\n")
            }
            val request = request
            // Only when the exception came after the request was built does the caller get a 598
            // response whose body holds the exception class, message and stack trace.
            if (request != null) {
                val bResponse = Response.Builder()
                    .protocol(Protocol.HTTP_1_1)
                    .request(request)
                    .code(UNAVAILABLE_HTTP_RESPONSE_CODE)
                    .message("Internal SDK Error")
                    .body(
                        ResponseBody.create(
                            MediaType.parse("application/json"),
                            ServerErrorResponse.jsonErrorString(
                                ServerErrorResponse.buildErrorResponse(
                                    -10000,
                                    "{internal failure for ${getUrlEndpoint()}" + "  details [ $sb ]", UNAVAILABLE_HTTP_RESPONSE_CODE
                                )
                            )
                        )
                    )
                    .build()

                response = bResponse
            }

            // ok for now, but this could be better
            Logger.Forest.e(e)
        }

        return response
    }

    /**
     * Tags socket traffic, runs execute, and maps the result to a ServerResponse whose serverError
     * holds either parsed server data or a built error.
     */
    fun executeServerRequest(context: Context): ServerResponse {
        TrafficStats.setThreadStatsTag(Common.CONTROL_REQUESTS_STATS_TAG)

        var responseString: String? = null
        val response: Response? = execute(context)
        var serverError: ServerErrorResponse? = null
        if (response == null) {
            // An untrusted clock takes priority; every other null response gets error -10000 with
            // the log text chosen by cancel, then not started, then failure.
            if (mClockNotTrusted) {
                serverError = ServerErrorResponse.buildErrorResponse(
                    -10001,
                    "untrusted clock prevented  ${getUrlEndpoint()}",
                    UNAVAILABLE_HTTP_RESPONSE_CODE
                )
                Logger.Forest.d("request for ${getUrlEndpoint()} skipped for untrusted clock")
            } else {
                serverError = ServerErrorResponse.buildErrorResponse(
                    -10000,
                    "null response for  ${getUrlEndpoint()}",
                    UNAVAILABLE_HTTP_RESPONSE_CODE
                )

                if (mCancelRequest) {
                    Logger.Forest.d("request for " + getUrlEndpoint() + " cancelled")
                } else if (mNotStartedUp) {
                    Logger.Forest.d("request for " + getUrlEndpoint() + " skipped as not yet registered")
                } else {
                    Logger.Forest.d("FAILURE null response from ${getUrlEndpoint()}")
                }
            }
        } else {
            val status = response.code()
            when (status) {
                200 -> {
                    // for now assume we'll get something back
                    val xsig = response.header("x-sig")
                    // The !! throws if a 200 arrives without a body; that exception is not caught
                    // here.
                    responseString = response.body()?.string()!!

                    Logger.Forest.d("responseString for ${getUrlEndpoint()}: $responseString")

                    // validate response with signature
                    // if it fails don't even attempt to return the response DATA
                    requestUrl?.takeIf { it.isNotEmpty() }?.also {
                        val host = getHost(it)
                        // The expected signature uses the stored URL, which still carries the sig
                        // query, with every "https" replaced by "http".
                        requestUrl = requestUrl!!.replace("https", "http")
                        val responseParts = listOfNotNull("POST\n", host, "\n", requestUrl, "\n", responseString, "\n", Base64.encodeToString(privateKey.toByteArray(), Base64.NO_WRAP))
                        val expectedSig = CommonUtil.encodeHmacSHA256(privateKey, responseParts)

                        // and check to see if it matches the one in the response
                        if (xsig == expectedSig) {
                            serverError = ServerErrorResponse.responseFromString(responseString!!)
                            serverError?.let {
                                it.responseData?.status = status
                            }
                        } else {
                            serverError = ServerErrorResponse.buildErrorResponse(
                                -12,
                                "unauthorized",
                                status
                            )
                        }
                    }
                }
                // Also reached by the synthetic 401 response that execute builds.
                401 -> serverError = ServerErrorResponse.buildErrorResponse(
                    -12,
                    "Unauthorized",
                    status
                )

                else -> {
                    serverError = ServerErrorResponse.buildErrorResponse(
                        -10000,
                        "\"unknown api failure for ${getUrlEndpoint()}\"",
                        status
                    )
                    response.body()?.run {
                        val responseString = string()
                        Logger.Forest.e("FAILURE $responseString")
                    }
                }
            }

            // For 200 and other statuses the body was already read by string(); this also closes
            // it in the 401 case, where it was not read.
            response.body()?.close()
        }

        return ServerResponse(
            response, responseString, mClockNotTrusted, mCancelRequest, mNotStartedUp, request_okay,
            serverError, request_time, response_time, receive_ticks
        )
    }
}
