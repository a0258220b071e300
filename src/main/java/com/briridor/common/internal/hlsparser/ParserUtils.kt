/*
 * Splits and joins URI strings: it takes the last path segment with or without its query, strips
 * that segment to get the parent directory URL, and resolves a path against a base URL. Each
 * helper parses with java.net. A parse failure becomes an empty string or an
 * IllegalArgumentException, so the exception never reaches the caller as it was thrown.
 */
package com.briridor.common.internal.hlsparser

import com.briridor.common.utility.Logger
import java.net.URI
import java.net.URL

object ParserUtils {

    fun lastPathComponent(line: String):String {
        try {
            val uri = URI.create(line)
            val pathComponents = uri.path?.split("/") ?: emptyList()
            var lastPart = when {
                // A path ending in "/" splits to a trailing empty element, so "/" is returned for
                // it, as it is for an empty path.
                pathComponents.isEmpty() || pathComponents.last().isEmpty() -> "/"
                else -> pathComponents.last()
            }
            uri.query?.let {
                lastPart += "?" + it
            }
            return lastPart
        } catch (e: Exception) {
            return ""
        }
    }

    @JvmStatic
    fun lastPathComponentNoQuery(line: String):String {
        try {
            val uri = URI.create(line)
            val pathComponents = uri.path?.split("/") ?: emptyList()
            val lastPart = when {
                pathComponents.isEmpty() || pathComponents.last().isEmpty() -> "/"
                else -> pathComponents.last()
            }
            return lastPart
        } catch (e: Exception) {
            return ""
        }
    }

    @Throws(IllegalArgumentException::class)
    fun removeLastPathComponent(line: String): String {
        try {
            val uri = URI.create(line)
            val pathComponents = uri.path?.removePrefix("/")?.split("/") ?: emptyList()
            val updatedPath = when{
                pathComponents.isEmpty() || pathComponents.size == 1 -> ""
                else -> pathComponents.subList(0, pathComponents.size-1).joinToString("/", postfix = "/")
            }
            return "${uri.scheme}://${uri.authority}/$updatedPath"
        } catch (e: Exception) {
            // Every parse failure is reported as an IllegalArgumentException with no message.
            throw IllegalArgumentException()
        }
    }

    fun uriFromBaseAndPath(base: String, path: String): String {
        if(base.length > 0) {
            try {
                val baseUrl = URL(base)
                // An absolute path replaces the base path, and a relative one replaces the base's
                // last segment.
                return URL(baseUrl, path).toExternalForm()
            } catch (e: Exception) {
                Logger.w("Could not construct uri from base $base and path $path ${e.message}")
                // A parse failure returns an empty string, but an empty base throws below.
                return ""
            }
        }
        else
        {
            throw IllegalArgumentException("Empty base on uri construction")
        }
    }
}
