package com.briridor.common.utility

import com.briridor.common.data.events.errorcategories.Code
import com.briridor.common.data.events.errorcategories.ManifestParserErrorCategory
import com.briridor.common.data.events.errorcategories.ReachabilitySubErrorCode
import java.io.IOException

/**
 * Error Coding utility methods are generally used to parse library error data
 * and generate [ManifestParserErrorCategory] specific errors from that raw data.
 */
object EventCodingUtils {

    /**
     * Creates an internal error code specific to HLS manifest parsing errors.
     *
     * @param parserErrorCode The raw error code to generate an error for.
     * @param fastPlay Was this error generated during a fast play request?
     * @param url The URL that encountered this error.
     * @param subErrorCode A more specific sub error code that was generated along with this error.
     * @param osMessage A raw message that may be generated with Android OS errors.
     * @param sourceFile The source file that triggered this error.
     * @param sourceLine The line in the [sourceFile] that this error was triggered from.
     */
    @Suppress("CyclomaticComplexMethod")
    @JvmStatic
    public fun createManifestParserErrorCategoryFromCode(
        parserErrorCode: Int,
        fastPlay: Boolean,
        url: String?,
        subErrorCode: Int?,
        osMessage: String?,
        sourceFile: String?,
        sourceLine: Int?
    ): ManifestParserErrorCategory {
        // When either the file or the line is missing, both are replaced together from a stack
        // frame, so a given file name is never paired with a captured line.
        var errorProperties = Pair(sourceFile, sourceLine)
        if (errorProperties.first == null || errorProperties.second == null) {
            try {
                // Frame 1 of a fresh Throwable is the caller of this method. The JVM may
                // record a short trace; the catch then keeps the original, partly null pair.
                val stackTraceElement = Throwable().stackTrace[1]
                errorProperties = Pair(stackTraceElement.fileName, stackTraceElement.lineNumber)
            } catch (_: IndexOutOfBoundsException) {
            }
        }
        // Codes 3, 5, 6, 7, 8 and 10 to 17 map to a category directly. Codes 2 and 4 are logged as
        // misrouted but still mapped. Any other code is logged and becomes UnknownError.
        return when (parserErrorCode) {
            2 -> {
                // should never get here as network errors should be propagated through to
                // network error handling. But if one does for whatever reason, make it make sense.
                Logger.Forest.e("Network error handled in wrong error event handler")
                // try to parse osMessages to figure out what kind of failure this was.
                val reachability = if (osMessage != null) createReachabilitySubErrorCodeFromMessage(
                    osMessage
                ) else null
                // If osMessage is null or unrecognised, the reachability falls back to
                // CONNECTION_UNKNOWN.
                ManifestParserErrorCategory.NetworkReachabilityError(
                    errorProperties.first,
                    errorProperties.second,
                    url,
                    reachability ?: ReachabilitySubErrorCode.CONNECTION_UNKNOWN,
                    osMessage,
                    fastPlay
                )
            }
            4 -> {
                // IO errors are expected to be handled elsewhere; map it anyway.
                Logger.Forest.e("IO error handled in wrong error event handler")
                // Null when osMessage is missing or matches no file IO pattern. The IOError is
                // then built with no sub code.
                val ioSubError = if (osMessage != null) createIOSubErrorCodeFromMessage(
                    osMessage
                ) else null
                // The url is not passed on; the third argument is always null here.
                ManifestParserErrorCategory.IOError(
                    errorProperties.first,
                    errorProperties.second,
                    null,
                    ioSubError,
                    osMessage,
                    fastPlay
                )
            }
            5 -> {
                // A null url is reported as an empty string, as in the branches for 6, 7, 3 and
                // 17.
                ManifestParserErrorCategory.InvalidManifestFormatError(
                    errorProperties.first,
                    errorProperties.second,
                    url ?: "",
                    fastPlay
                )
            }
            6 -> {
                ManifestParserErrorCategory.NoAssetSegmentsError(
                    errorProperties.first,
                    errorProperties.second,
                    url ?: "",
                    fastPlay
                )
            }
            7 -> {
                ManifestParserErrorCategory.URLInvalidError(
                    errorProperties.first,
                    errorProperties.second,
                    url ?: "",
                    fastPlay
                )
            }
            // Both codes become an HTTPError. A missing subErrorCode is reported as 0.
            3, 17 -> {
                ManifestParserErrorCategory.HTTPError(
                    errorProperties.first,
                    errorProperties.second,
                    url ?: "",
                    subErrorCode ?: 0,
                    fastPlay
                )
            }
            // Codes 10, 11, 13 and 14 are all reported as CODEC_NOT_FOUND, whatever the
            // subErrorCode.
            10,
            11,
            13, 14 -> {
                ManifestParserErrorCategory.ConfigurationError(
                    errorProperties.first,
                    errorProperties.second,
                    ManifestParserErrorCategory.ConfigurationErrorCode.CODEC_NOT_FOUND,
                    fastPlay
                )
            }
            12, 15 -> {
                ManifestParserErrorCategory.ConfigurationError(
                    errorProperties.first,
                    errorProperties.second,
                    ManifestParserErrorCategory.ConfigurationErrorCode.RESOLUTION_NOT_FOUND,
                    fastPlay
                )
            }
            // Only code 16 takes its configuration code from subErrorCode, matched on the enum's
            // value. A null or unmatched value is logged and becomes UnknownError.
            16 -> {
                val code =
                    ManifestParserErrorCategory.ConfigurationErrorCode.values()
                        .firstOrNull { it.value == subErrorCode }
                if (code == null) Logger.Forest.e(
                    "Manifest Configuration Error was raised with no valid value! Reported value was $subErrorCode"
                )
                if (code != null) {
                    ManifestParserErrorCategory.ConfigurationError(
                        errorProperties.first,
                        errorProperties.second,
                        code,
                        fastPlay
                    )
                } else {
                    // The description prefers osMessage and falls back to url. It is null when
                    // both are null.
                    ManifestParserErrorCategory.UnknownError(
                        errorProperties.first,
                        errorProperties.second,
                        osMessage ?: url,
                        fastPlay
                    )
                }
            }
            // Code 8 gives the same UnknownError as the else branch, but without the error log.
            8 -> {
                // Build as an unknown error without logging
                ManifestParserErrorCategory.UnknownError(
                    errorProperties.first,
                    errorProperties.second,
                    osMessage ?: url,
                    fastPlay
                )
            }
            else -> {
                Logger.Forest.e(
                    "Unrecognized error encountered parsing a HLS manifest: $parserErrorCode. " +
                            "Creating a unknown manifest parsing error."
                )
                ManifestParserErrorCategory.UnknownError(
                    errorProperties.first,
                    errorProperties.second,
                    osMessage ?: url,
                    fastPlay
                )
            }
        }
    }

    /**
     * Create a [ManifestParserErrorCategory.NetworkReachabilityError] error category
     * for network related problems parsing HLS manifests.
     *
     * @param ioexception The exception that was generated.
     * @param fastPlay Did this occur during fast play?
     * @param url The URL that was problematic.
     * @param filename The source file that generated the error.
     * @param fileLine The specific line in the source code that the problem occured.
     */
    @JvmStatic
    public fun createNetworkManifestParserErrorCategory(
        ioexception: IOException,
        fastPlay: Boolean,
        url: String?,
        filename: String?,
        fileLine: Int?
    ): ManifestParserErrorCategory {
        var errorProperties = Pair(filename, fileLine)
        if (errorProperties.first == null || errorProperties.second == null) {
            try {
                // The frame is taken from the exception, so it points where the IOException was
                // created.
                val stackTraceElement = ioexception.stackTrace[0]
                errorProperties = Pair(stackTraceElement.fileName, stackTraceElement.lineNumber)
            } catch (_: IndexOutOfBoundsException) {
            }
        }
        // Stays null when the exception has no message. The result then falls through to a
        // NetworkReachabilityError with CONNECTION_UNKNOWN.
        var reachability: ReachabilitySubErrorCode? = null
        ioexception.message?.let {
            reachability = createReachabilitySubErrorCodeFromMessage(it)
        }
        var ioerror = false
        var parserError = false

        reachability?.also {
            // "Failed to parse" and "Failed to populate" messages map to
            // BACKGROUND_SESSION_DISCONNECTED. This turns them into InvalidManifestFormatError.
            if (it.value == ReachabilitySubErrorCode.BACKGROUND_SESSION_DISCONNECTED.value) {
                // Parse failures are mapped to a background session disconnect;
                // report them as a manifest format error.
                parserError = true
            }
            // This relies on every file IO code having a value between CANNOT_CREATE_FILE and
            // CANNOT_MOVE_FILE inclusive.
            if (it.value >= ReachabilitySubErrorCode.FILE_IO_CANNOT_CREATE_FILE.value &&
                it.value <= ReachabilitySubErrorCode.FILE_IO_CANNOT_MOVE_FILE.value
            ) {
                // These are all potentially IO CIOS errors
                // - Android has a tendency to lump all sorts of random IO messages together
                ioerror = true
            }
        }
        // The parser check wins over the IO check. A single reachability value can only set one of
        // the two flags.
        return if (parserError) {
            ManifestParserErrorCategory.InvalidManifestFormatError(
                errorProperties.first,
                errorProperties.second,
                url ?: "",
                fastPlay
            )
        } else if (ioerror) {
            // Unlike the network branch, a null message is reported here as an empty description
            // rather than null.
            var description = ""
            var cioserror: Code? = null
            ioexception.message?.let {
                cioserror = createIOSubErrorCodeFromMessage(it)
                description = it
            }
            ManifestParserErrorCategory.IOError(
                errorProperties.first,
                errorProperties.second,
                null,
                cioserror,
                description,
                fastPlay
            )
        } else {
            ManifestParserErrorCategory.NetworkReachabilityError(
                errorProperties.first,
                errorProperties.second,
                url,
                reachability
                    ?: ReachabilitySubErrorCode.CONNECTION_UNKNOWN,
                ioexception.message,
                fastPlay
            )
        }
    }

    /**
     * Creates a IO Manifest parser error.
     *
     * @param ioexception The IO exception created.
     * @param fastPlay Did this occur during fast play?
     * @param filename The source filename responsible for the error.
     * @param fileLine The line number of the error.
     */
    @JvmStatic
    public fun createInternalIOManifestParserErrorCategory(
        ioexception: IOException,
        fastPlay: Boolean,
        filename: String?,
        fileLine: Int?
    ): ManifestParserErrorCategory {
        var errorProperties = Pair(filename, fileLine)
        if (errorProperties.first == null || errorProperties.second == null) {
            try {
                val stackTraceElement = ioexception.stackTrace[0]
                errorProperties = Pair(
                    stackTraceElement.fileName,
                    stackTraceElement.lineNumber
                )
            } catch (_: IndexOutOfBoundsException) {
            }
        }
        var ioError: Code? = null
        ioexception.message?.let {
            // This uses the reachability mapping, so an unrecognised message becomes
            // CONNECTION_UNKNOWN rather than a null sub code.
            ioError = createReachabilitySubErrorCodeFromMessage(it)
        }
        return ManifestParserErrorCategory.IOError(
            errorProperties.first,
            errorProperties.second,
            null,
            ioError,
            ioexception.message,
            fastPlay
        )
    }

    /**
     * Converts an Android OS-style exception message into a [ReachabilitySubErrorCode].
     *
     * @param exceptionDescription The description of the exception to try and parse.
     *
     * @return A code representing the initial exception.
     */
    @Suppress("CyclomaticComplexMethod")
    @JvmStatic
    public fun createReachabilitySubErrorCodeFromMessage(exceptionDescription: String): ReachabilitySubErrorCode {
        // The first match wins, so the order matters. For example, "Failed to write ... SSL" maps
        // to FILE_IO_CANNOT_CREATE_FILE. Matching is case-sensitive.
        return if (exceptionDescription.contains("Failed to write")) {
            ReachabilitySubErrorCode.FILE_IO_CANNOT_CREATE_FILE
        } else if (exceptionDescription.contains("Unable to resolve host")) {
            ReachabilitySubErrorCode.DNS_UNKNOWN_HOST
        } else if (exceptionDescription.contains("SSL")) {
            ReachabilitySubErrorCode.SSL_SECURE_CONNECTION_FAILED
        } else if (exceptionDescription.contains("Failed to populate")) {
            ReachabilitySubErrorCode.BACKGROUND_SESSION_DISCONNECTED
        } else if (exceptionDescription.contains("Failed to parse")) {
            ReachabilitySubErrorCode.BACKGROUND_SESSION_DISCONNECTED
        } else if (exceptionDescription.contains("Could not open url")) {
            ReachabilitySubErrorCode.CONNECTION_BAD_URL
        } else if (exceptionDescription.contains("Manifest not available from http connection")) {
            ReachabilitySubErrorCode.CONNECTION_REQUEST_BODY_STREAM_EXHAUSTED
        } else if (exceptionDescription.contains("Source missing from connection")) {
            ReachabilitySubErrorCode.CONNECTION_REQUEST_BODY_STREAM_EXHAUSTED
        } else if (exceptionDescription.contains("Cannot parse url")) {
            ReachabilitySubErrorCode.CONNECTION_UNKNOWN
        } else if (exceptionDescription.contains("No such file or directory")) {
            ReachabilitySubErrorCode.FILE_IO_CANNOT_OPEN_FILE
        } else if (exceptionDescription.contains("open failed: ENOENT")) {
            ReachabilitySubErrorCode.FILE_IO_CANNOT_OPEN_FILE
        } else if (exceptionDescription.contains("ENOSPC")) {
            ReachabilitySubErrorCode.FILE_IO_CANNOT_WRITE_FILE
        } else {
            // Unmatched messages are logged only at debug level and default to CONNECTION_UNKNOWN.
            Logger.Forest.d("Unrecognised message in reachabilitySubErrorCode: $exceptionDescription")
            ReachabilitySubErrorCode.CONNECTION_UNKNOWN
        }
    }

    /**
     * This covers only the file IO patterns of the reachability mapping and returns null instead
     * of a default.
     */
    private fun createIOSubErrorCodeFromMessage(exceptionDescription: String): Code? {
        return if (exceptionDescription.contains("Failed to write")) {
            ReachabilitySubErrorCode.FILE_IO_CANNOT_CREATE_FILE
        } else if (exceptionDescription.contains("No such file or directory")) {
            ReachabilitySubErrorCode.FILE_IO_CANNOT_OPEN_FILE
        } else if (exceptionDescription.contains("open failed: ENOENT")) {
            ReachabilitySubErrorCode.FILE_IO_CANNOT_OPEN_FILE
        } else if (exceptionDescription.contains("ENOSPC")) {
            ReachabilitySubErrorCode.FILE_IO_CANNOT_WRITE_FILE
        } else {
            Logger.Forest.d("Unrecognised message in IOSubErrorCode: $exceptionDescription")
            null
        }
    }
}
