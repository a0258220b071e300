/*
 * Carries the result of opening a manifest URL back to the manifest parser.
 */
package com.briridor.common.manifestparsing

import java.net.HttpURLConnection
import java.net.URL
import okio.BufferedSource

/**
 * openConnection fills source and connectedURL only on HTTP 200 or 201, otherwise null.
 */
data class ParserConnection(
    val responseCode: Int,
    val source: BufferedSource?,
    val httpConnection: HttpURLConnection?,
    val errorCode: Int,
    val connectedURL: URL?
)
