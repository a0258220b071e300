/*
 * Holds the outcome of one server call: the raw response and body text, status flags, an optional
 * parsed error, timings that default to 0, and a mutable slot for a parsed body.
 */
package com.briridor.common.comms.internal

import com.briridor.common.comms.data.ServerErrorResponse
import okhttp3.Response

data class ServerResponse(
        val response: Response?,
        val responseBody: String?,
        val untrustedClock: Boolean,
        val cancelled: Boolean,
        val notStartedUp: Boolean,
        val requestOk: Boolean,
        val serverError: ServerErrorResponse? = null,
        val requestTime: Long = 0,
        val responseTime: Long = 0,
        val receiveTicks: Long = 0,
        var parsedResponse: Any? = null)
