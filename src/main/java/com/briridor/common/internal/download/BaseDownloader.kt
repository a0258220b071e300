/*
 * Wraps one OkHttp client to fetch remote resources and probe their sizes. downloadToBuffer runs a
 * call on IODispatcher and returns the open response, its body source and a size taken from
 * Content-Length, throwing on a non-success code or a null body. getContentLength(url) builds a
 * HEAD request and getContentRange(url) builds a one-byte GET Range request; both add the default
 * headers read once at construction and parse the size through the matching Response extensions.
 * Those extensions return 0 when the call failed or the header is absent, and they turn a
 * non-numeric value into an IOException.
 */
package com.briridor.common.internal.download

import com.briridor.common.utility.CommonUtil
import com.briridor.common.utility.Logger
import java.io.IOException
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * By default IODispatcher is a fixed pool of maxConcurrentReads threads, and downloadToBuffer
 * switches to it for the whole call.
 */
class BaseDownloader(
        maxConcurrentRequests: Int = 5,
        maxConcurrentReads: Int = 5,
        private val IODispatcher: CoroutineDispatcher = Executors.newFixedThreadPool(maxConcurrentReads).asCoroutineDispatcher(),
        httpInterceptor: Interceptor? = null) {

    /**
     * The interceptor is added only when one is given, and it is added before build because an
     * OkHttpClient's interceptors are fixed once it is built.
     */
    private val client: OkHttpClient = OkHttpClient.Builder().apply {
        httpInterceptor?.let {
            addInterceptor(it)
        }
    }.build().also {
        it.dispatcher().maxRequests = maxConcurrentRequests
    }

    /**
     * Read once at construction: null or empty settings leave headers null, and entries whose
     * getString returns null are dropped. Only the two URL probes below add these headers;
     * downloadToBuffer sends the caller's request unchanged.
     */
    private val headers: Map<String, String>? = CommonUtil.getCommonSettings()?.defaultRequestHeaders?.let { headers ->
        if (!headers.isEmpty) {
            // Set the request headers
            val map = HashMap<String, String>()
            headers.keySet().forEach { key ->
                headers.getString(key)?.let { headerVal ->
                    map[key] = headerVal
                }
            }
            map
        } else {
            null
        }
    }

    suspend fun downloadToBuffer(request: Request): DownloadResponse = withContext(IODispatcher) {
        val response = client.newCall(request).await()
        if (response.isSuccessful) {
            val responseBody = response.body() ?: throw IllegalArgumentException("Body is null")
            // The body source is passed back unread and the response is not closed here, so the
            // caller owns both.
            DownloadResponse(response, responseBody.source(), response.getExpectedSize())
        } else {
            throw IllegalStateException("Unexpected HTTP response code: ${response.code()}")
        }
    }

    /**
     * A missing header gives 0, while a non-numeric one, e.g. "abc", raises an IOException inside
     * getContentLength and becomes -1 here.
     */
    private fun Response.getExpectedSize(): Long {
        return try {
            this.getContentLength()
        } catch (e: IOException) {
            -1L
        }
    }

    /**
     * Inside these extensions `headers()` gives the response's headers, not the default map.
     * Returns 0 when unsuccessful or when the header is missing. Non-positive values are logged
     * but returned as is.
     */
    @Throws(IOException::class)
    fun Response.getContentLength(): Long {
        var rv = 0L
        try {
            if (isSuccessful) {
                val cl = header("Content-Length")
                if (cl != null){
                    rv = cl.toLong()
                    if (rv <= 0) {
                        Logger.Forest.e("Expected size from Content-Length request was invalid. Response: ${headers()},  URL: ${request().url()}" )
                    }
                }else {
                    Logger.Forest.e("Missing Content-Length property in Response: ${headers()}, URL: ${request().url()}")
                }
            } else {
                Logger.Forest.e("HEAD request failed with HTTP error code ${code()}, URL: ${request().url()}")
            }
        }catch (e: NumberFormatException) {
            throw IOException("Invalid Content-Length found. Response: ${headers()},  URL: ${request().url()}", e)
        }
        return rv
    }

    /**
     * Reads the size of the resource from the Content-Range header of a range response.
     */
    @Throws(IOException::class)
    fun Response.getContentRange(): Long {
        var rv = 0L
        try {
            if (isSuccessful) {
                val cr = header("Content-Range")
                if (cr != null){
                    val strs = cr.split("/")
                    if (strs.size == 2) {
                        rv = strs[1].toLong()
                        if (rv <= 0) {
                            Logger.Forest.e("Expected size from Content-Range request was invalid. Response: ${headers()},  URL: ${request().url()}")
                        }
                    } else {
                        Logger.Forest.e("Unexpected format for Content-Range property ($cr) in Response: ${headers()}, URL: ${request().url()}")
                    }
                } else {
                    Logger.Forest.e("Missing Content-Range property in Response: ${headers()}, URL: ${request().url()}")
                }
            } else {
                Logger.Forest.e("GET Range request failed with HTTP error code ${code()}, URL: ${request().url()}")
            }
        } catch (e: NumberFormatException) {
            throw IOException("Invalid Content-Range found. Response: ${headers()},  URL: ${request().url()}", e)
        }
        return rv        
    }

    @Throws(IOException::class)
    suspend fun getContentLength(url: String): Long {
        val request = Request.Builder().apply {
            head()
            url(url)
            headers?.forEach { (key, value) ->
                addHeader(key, value)
            }
        }.build()
        // use closes the response once the header is parsed; a HEAD reply has no body to read.
        return client.newCall(request).await().use { response -> response.getContentLength() }
    }

    @Throws(IOException::class)
    suspend fun getContentRange(url: String): Long {
        val request = Request.Builder().apply {
            get()
            url(url)
            // Asking for a single byte keeps the body tiny, while the reply's Content-Range still
            // carries the total size after "/".
            addHeader("Range", "bytes=1-1")
            headers?.forEach { (key, value) ->
                addHeader(key, value)
            }
        }.build()
        return client.newCall(request).await().use { response -> response.getContentRange() }
    }
}
