/*
 * Carries a successful response, its unread body source and the expected byte size.
 */
package com.briridor.common.internal.download

import okhttp3.Response
import okio.BufferedSource

data class DownloadResponse(val response: Response, val source: BufferedSource, val expectedSize: Long)
