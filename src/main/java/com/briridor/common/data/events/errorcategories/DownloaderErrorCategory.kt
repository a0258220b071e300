/*
 * Describes download failures as error categories whose numeric codes sit in the downloader's
 * block (1000 upward), and carries them across an Android Bundle. Each nested subclass packs its
 * own arguments into one EventError shape of code, message, sub-code and sub-message. addToBundle
 * flattens those four fields, plus source file, line and fast-play flag, into fixed keys.
 * createCategoryFromBundle reads the same keys back, picks the subclass by the stored top-level
 * code, and splits any fields a subclass joined with '|'. The packing in each subclass must stay
 * in step with its matching branch in createCategoryFromBundle.
 */
package com.briridor.common.data.events.errorcategories

import android.os.Bundle

/**
 * The constructor is private, so only the subclasses nested in this class can extend it, and every
 * instance is one of them.
 */
abstract class DownloaderErrorCategory private constructor(sourceFile: String?, sourceLine: Int?, eventError: EventError, fastPlay: Boolean?): ErrorCategory(sourceFile, sourceLine, eventError, fastPlay) {
    /**
     * Top-level downloader codes, each an offset from DOWNLOADER_ERROR_STARTING_CODE, so
     * NETWORK_REACHABILITY_ERROR is 1000 and ASSET_DELETED is 1006. addToBundle stores these
     * numbers and createCategoryFromBundle matches on them, so changing an offset changes how
     * stored bundles decode. New offsets must stay below 1000 to remain inside the category's
     * range.
     */
    private enum class DownloaderErrorCode(val value: Int) : Code {
        NETWORK_REACHABILITY_ERROR(ErrorCategory.DOWNLOADER_ERROR_STARTING_CODE + 0),
        HTTP_ERROR(ErrorCategory.DOWNLOADER_ERROR_STARTING_CODE + 1),
        MIME_TYPES_INVALID(ErrorCategory.DOWNLOADER_ERROR_STARTING_CODE + 2),
        IO_ERROR(ErrorCategory.DOWNLOADER_ERROR_STARTING_CODE + 3),
        FILE_SIZE_MISMATCH(ErrorCategory.DOWNLOADER_ERROR_STARTING_CODE + 4),
        ENGINE_STATE_INVALID(ErrorCategory.DOWNLOADER_ERROR_STARTING_CODE + 5),
        ASSET_DELETED(ErrorCategory.DOWNLOADER_ERROR_STARTING_CODE + 6),

        ;

        override fun value(): Int {
            return value
        }

        override fun description(): String {
            return when (this) {
                NETWORK_REACHABILITY_ERROR -> "Network reachability error (server connectivity, unresolvable host or other DNS issues, etc)"
                HTTP_ERROR -> "HTTP Error"
                MIME_TYPES_INVALID -> "Invalid MIME types"
                IO_ERROR -> "IO error attempting to write segments to disk"
                FILE_SIZE_MISMATCH -> "File size mismatch. The size we have on disk does not match the server-reported size."
                ENGINE_STATE_INVALID -> "Download engine is in invalid state"
                ASSET_DELETED -> "Asset deleted by user during processing"
            }
        }
    }

    /**
     * Sub-codes carried by InvalidEngineStateError. They are small numbers from 1 to 5 rather than
     * offsets into the category range, and createCategoryFromBundle maps a stored sub-code back to
     * an entry by this value.
     */
    enum class InvalidEngineStateErrorCode(val value: Int) : Code {
        DOWNLOAD_NOT_PENDING(1),
        DOWNLOAD_PENDING(2),
        DOWNLOADING(3),
        EARLY_DOWNLOADING_STATE(4),
        OS_DOWNLOAD_TASK_EXCEPTION(5)
        ;

        override fun value(): Int {
            return value
        }

        override fun description(): String {
            return when(this) {
                DOWNLOAD_NOT_PENDING -> "Download entered an error state with the asset in \"download not pending\" state."
                DOWNLOAD_PENDING -> "Download entered an error state with the asset in \"download pending\" state."
                DOWNLOADING -> "Download failed but remained reporting in downloading state."
                EARLY_DOWNLOADING_STATE -> "Download failed but remained reporting in early downloading state."
                OS_DOWNLOAD_TASK_EXCEPTION -> "An exception was raised attempting to create an OS download task."
            }
        }
    }

    override fun categoryCode(): Int {
        return ErrorCategory.DOWNLOADER_ERROR_CATEGORY_CODE
    }

    override fun categoryDescription(): String {
        return "Downloader Error (Errors that occur while downloading and storing asset segments or ancillary content.)"
    }

    // Asset deletions are not reported as analytic events
    override fun shouldSendAnalyticEvent(): Boolean {
        // Compares numeric values, so an AssetDeletedError (code 1006) returns false and every
        // other downloader subclass returns true.
        return eventError.errorCode.value() != DownloaderErrorCode.ASSET_DELETED.value
    }

    /**
     * Writes the error to the fixed keys that createCategoryFromBundle reads back. Bundle ints and
     * booleans can't hold null, so missing values become sentinels: -1 for a sub-code or source
     * line, and false for the fast-play flag.
     */
    fun addToBundle(bundle: Bundle) {
        bundle.putInt(EXTRA_FAILURE_ERROR_CODE, eventError.errorCode.value())
        bundle.putString(EXTRA_FAILURE_ERROR_MESSAGE, eventError.errorMessage)
        // On read the sub-code -1 is not turned back into null, so an IOError built without an OS
        // code comes back from a round trip with sub-code -1.
        bundle.putInt(EXTRA_FAILURE_SUBERROR_CODE, eventError.subErrorCode?.value() ?: -1)
        bundle.putString(EXTRA_FAILURE_SUBERROR_MESSAGE, eventError.subErrorMessage)
        bundle.putString(EXTRA_FAILURE_SOURCE_FILE, sourceFile)
        bundle.putInt(EXTRA_FAILURE_SOURCE_LINE, sourceLine ?: -1)
        // A null flag is stored as false; description() prints nothing extra for either, so its
        // text is unchanged after a round trip.
        bundle.putBoolean(EXTRA_FAILURE_FASTPLAY, fastPlay ?: false)
    }

    /**
     * The URL becomes the message, the reachability entry the sub-code, and the OS text the
     * sub-message.
     */
    class NetworkReachabilityError(sourceFile: String?, sourceLine: Int?, url: String?, reachabilitySubErrorCode: ReachabilitySubErrorCode, osMessage: String?, fastPlay: Boolean? = null)
        : DownloaderErrorCategory(sourceFile, sourceLine, EventError(DownloaderErrorCode.NETWORK_REACHABILITY_ERROR, url, reachabilitySubErrorCode, osMessage), fastPlay)

    /**
     * The HTTP status, e.g. 404, becomes an IntegerCode sub-code, and the URL becomes the message.
     */
    class HTTPError(sourceFile: String?, sourceLine: Int?, url: String, httpCode: Int, fastPlay: Boolean? = null)
        : DownloaderErrorCategory(sourceFile, sourceLine, EventError(DownloaderErrorCode.HTTP_ERROR, url, IntegerCode(httpCode, "HTTP response code")), fastPlay)

    /**
     * Joins both MIME types into the message as received|expected, e.g. "text/html|video/mp4". The
     * URL goes in the sub-message with a fixed sub-code of 0, and createCategoryFromBundle splits
     * the message again.
     */
    class InvalidMIMEError(sourceFile: String?, sourceLine: Int?, receivedMIME: String, expectedMIME: String, url: String, fastPlay: Boolean? = null)
        : DownloaderErrorCategory(sourceFile, sourceLine, EventError(DownloaderErrorCode.MIME_TYPES_INVALID, receivedMIME + '|' + expectedMIME, IntegerCode(0, "URL"), url), fastPlay)

    /**
     * A null OS code leaves the sub-code null; no top-level message is set.
     */
    class IOError(sourceFile: String?, sourceLine: Int?, osCode: Int?, osMessage: String?, fastPlay: Boolean? = null)
        : DownloaderErrorCategory(sourceFile, sourceLine, EventError(DownloaderErrorCode.IO_ERROR, null, if (osCode == null) null else IntegerCode(osCode, "OS reachability error"), osMessage), fastPlay)

    /**
     * Both sizes are joined into the sub-message, e.g. 512 on disk and 2048 expected gives
     * "512|2048". The URL is the message and there is no sub-code.
     */
    class FileSizeMismatchError(sourceFile: String?, sourceLine: Int?, url: String, sizeOnDisk: Long, expectedSize: Long, fastPlay: Boolean? = null)
        : DownloaderErrorCategory(sourceFile, sourceLine, EventError(DownloaderErrorCode.FILE_SIZE_MISMATCH, url, null, sizeOnDisk.toString() + '|' + expectedSize), fastPlay)

    /**
     * The engine-state entry itself is the sub-code; no message is set.
     */
    class InvalidEngineStateError(sourceFile: String?, sourceLine: Int?, invalidEngineStateErrorCode: InvalidEngineStateErrorCode, fastPlay: Boolean? = null)
        : DownloaderErrorCategory(sourceFile, sourceLine, EventError(DownloaderErrorCode.ENGINE_STATE_INVALID, null, invalidEngineStateErrorCode), fastPlay)

    class AssetDeletedError(sourceFile: String?, sourceLine: Int?, errorMessage: String? = null, fastPlay: Boolean? = null)
        : DownloaderErrorCategory(sourceFile, sourceLine, EventError(DownloaderErrorCode.ASSET_DELETED, errorMessage), fastPlay)

    /**
     * Bundle keys shared by addToBundle and createCategoryFromBundle; renaming one stops bundles
     * written under the old name from being read.
     */
    companion object {
        const val EXTRA_FAILURE_ERROR_CODE = "error_code"
        const val EXTRA_FAILURE_ERROR_MESSAGE = "error_message"
        const val EXTRA_FAILURE_SUBERROR_CODE = "suberror_code"
        const val EXTRA_FAILURE_SUBERROR_MESSAGE = "suberror_message"
        const val EXTRA_FAILURE_SOURCE_FILE = "error_source_file"
        const val EXTRA_FAILURE_SOURCE_LINE = "error_source_line"
        const val EXTRA_FAILURE_FASTPLAY = "error_fastplay"

        // Rebuilds a subclass from a bundle written by addToBundle. It returns null when the
        // bundle has no error code, because the -1 default fails the non-negative check.
        @JvmStatic
        fun createCategoryFromBundle(bundle: Bundle) : DownloaderErrorCategory? {
            val code = bundle.getInt(EXTRA_FAILURE_ERROR_CODE, -1)
            return when {
                code < 0 -> null
                else -> {
                    // The value of the run block, the subclass chosen by the inner when, is what
                    // the function returns.
                    DownloaderErrorCategory.run {
                        val errorMessage = bundle.getString(EXTRA_FAILURE_ERROR_MESSAGE, null)
                        val subErrorCode: Int = bundle.getInt(EXTRA_FAILURE_SUBERROR_CODE, -1)
                        val subErrorMessage = bundle.getString(EXTRA_FAILURE_SUBERROR_MESSAGE, null)
                        val sourceFile = bundle.getString(EXTRA_FAILURE_SOURCE_FILE, null)
                        // -1 is the sentinel addToBundle writes for a null line, so it becomes
                        // null again here.
                        val sourceLine = bundle.getInt(EXTRA_FAILURE_SOURCE_LINE, -1).takeIf { it != -1 }
                        val fastPlay = bundle.getBoolean(EXTRA_FAILURE_FASTPLAY, false)
                        when (code) {
                            DownloaderErrorCode.NETWORK_REACHABILITY_ERROR.value -> {
                                // Finds the entry whose value equals the stored sub-code; first
                                // throws NoSuchElementException when none matches.
                                val networkReachabilitySubCode = ReachabilitySubErrorCode
                                        .values()
                                        .first { it.value == subErrorCode }
                                NetworkReachabilityError(sourceFile, sourceLine, errorMessage, networkReachabilitySubCode, subErrorMessage, fastPlay)
                            }
                            DownloaderErrorCode.HTTP_ERROR.value -> {
                                HTTPError(sourceFile, sourceLine, errorMessage, subErrorCode, fastPlay)
                            }
                            DownloaderErrorCode.MIME_TYPES_INVALID.value -> {
                                // "video/mp4|audio/mp4" gives received "video/mp4" and expected
                                // "audio/mp4". Any other part count, such as a message without '|'
                                // or a type that itself holds '|', yields two empty strings.
                                val mimeTypes = errorMessage.split("|")
                                val receivedMimeType: String
                                val expectedMimeType: String
                                if (mimeTypes.size == 2) {
                                    receivedMimeType = mimeTypes[0]
                                    expectedMimeType = mimeTypes[1]
                                } else {
                                    receivedMimeType = ""
                                    expectedMimeType = ""
                                }
                                InvalidMIMEError(sourceFile, sourceLine, receivedMimeType, expectedMimeType, subErrorMessage, fastPlay)
                            }
                            DownloaderErrorCode.IO_ERROR.value -> {
                                IOError(sourceFile, sourceLine, subErrorCode, subErrorMessage, fastPlay)
                            }
                            DownloaderErrorCode.FILE_SIZE_MISMATCH.value -> {
                                // Reverses FileSizeMismatchError's packing: "512|2048" gives 512
                                // on disk and 2048 expected. Any other part count gives 0 for
                                // both, and a non-numeric part makes toLong throw
                                // NumberFormatException.
                                val fileSizes = subErrorMessage.split("|")
                                val sizeOnDisk: Long
                                val expectedSize: Long
                                if (fileSizes.size == 2) {
                                    sizeOnDisk = fileSizes[0].toLong()
                                    expectedSize = fileSizes[1].toLong()
                                } else {
                                    sizeOnDisk = 0L
                                    expectedSize = 0L
                                }
                                FileSizeMismatchError(sourceFile, sourceLine, errorMessage, sizeOnDisk, expectedSize, fastPlay)
                            }
                            DownloaderErrorCode.ENGINE_STATE_INVALID.value -> {
                                // Same lookup as for reachability, here over
                                // InvalidEngineStateErrorCode values 1 to 5; any other stored
                                // sub-code makes first throw.
                                val engineStateErrorCode = InvalidEngineStateErrorCode
                                        .values()
                                        .first { it.value == subErrorCode }
                                InvalidEngineStateError(sourceFile, sourceLine, engineStateErrorCode, fastPlay)
                            }
                            DownloaderErrorCode.ASSET_DELETED.value -> {
                                AssetDeletedError(sourceFile, sourceLine, errorMessage, fastPlay)
                            }
                            else -> {
                                // Unknown codes fall back to a generic IO error.
                                IOError(sourceFile, sourceLine, subErrorCode, subErrorMessage, fastPlay)
                            }
                        }
                    }
                }
            }
        }
    }
}
