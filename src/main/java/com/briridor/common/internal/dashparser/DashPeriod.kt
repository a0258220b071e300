/*
 * Period timing in milliseconds, plus an optional base URL and attributes.
 */
package com.briridor.common.internal.dashparser

data class DashPeriod(val startMs: Long, val durationMs: Long, var baseUrl: String? = null, var attributes: MutableMap<String, String>? = null)
