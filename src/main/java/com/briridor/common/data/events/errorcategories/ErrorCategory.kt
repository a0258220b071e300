/*
 * Defines the common shape of an error category. Each category has a number, and its error codes
 * occupy a block of MAX_ERRORS_PER_CATEGORY codes starting at that number times 1000. Subclasses
 * supply categoryCode and categoryDescription and may override shouldSendAnalyticEvent.
 * description() turns the stored EventError and source location into readable multi-line text.
 */
package com.briridor.common.data.events.errorcategories

abstract class ErrorCategory(val sourceFile: String?, val sourceLine: Int?, val eventError: EventError, val fastPlay: Boolean?) {
    abstract fun categoryCode(): Int
    abstract fun categoryDescription(): String
    open fun shouldSendAnalyticEvent(): Boolean {
        return true
    }

    /**
     * For category 1 the block runs from 1000 to 1999, with the end inclusive.
     */
    fun errorCodeRange(): Pair<Int, Int> {
        val startingCode = categoryCode() * MAX_ERRORS_PER_CATEGORY
        return Pair(startingCode, startingCode + MAX_ERRORS_PER_CATEGORY - 1)
    }

    fun description(): String {
        val errorDescription = StringBuilder()

        // When fastPlay is true this appends "(FastPlay)"; false and null both append nothing.
        errorDescription.append(" \n" + categoryDescription() + " " + (if (fastPlay == null) "" else if (fastPlay) "(FastPlay)" else "") + "\n")
        errorDescription.append("   Code: " + eventError.errorCode.value() + " (" + eventError.errorCode.description() + ")\n")
        eventError.errorMessage?.let {
            errorDescription.append("Message: " + it + "\n")
        }
        // Each optional part is added only when non-null, so an error with no sub-code prints no
        // SubCode line.
        eventError.subErrorCode?.let {
            errorDescription.append("SubCode: " + it.value() + " (" + it.description() + ")\n")
        }
        eventError.subErrorMessage?.let {
            errorDescription.append("Message: " + it + "\n")
        }
        // The source line is shown only together with a source file, e.g. " Source: Loader.kt
        // (42)"; a line given without a file is dropped.
        sourceFile?.let {
            val sourceLineMessage = if (sourceLine == null) "" else "($sourceLine)"
            errorDescription.append(" Source: " + it + " " + sourceLineMessage + "\n")
        }

        return errorDescription.toString()
    }

    companion object {
        const val GENERAL_ERROR_CATEGORY_CODE = 0
        const val DOWNLOADER_ERROR_CATEGORY_CODE = 1
        const val MANIFEST_PARSER_ERROR_CATEGORY_CODE = 2
        const val HTTP_PROXY_ERROR_CATEGORY_CODE = 3
        const val PLAYER_ERROR_CATEGORY_CODE = 4
        const val DRM_ERROR_CATEGORY_CODE = 5
        const val ADS_ERROR_CATEGORY_CODE = 6
        const val PERMISSIONS_ERROR_CATEGORY_CODE = 7
        const val BACKPLANE_ERROR_CATEGORY_CODE = 8
        const val PLAYLIST_ERROR_CATEGORY_CODE = 9
        const val PLAYASSURE_ERROR_CATEGORY_CODE = 10

        /**
         * Every category's codes must fit in this many slots, so adding codes past the 1000th
         * would collide with the next category's start.
         */
        const val MAX_ERRORS_PER_CATEGORY = 1000

        /**
         * Each starting code is the category number times 1000, e.g. DRM at 5000, which matches
         * the first value errorCodeRange returns.
         */
        const val GENERAL_ERROR_STARTING_CODE = GENERAL_ERROR_CATEGORY_CODE * MAX_ERRORS_PER_CATEGORY
        const val DOWNLOADER_ERROR_STARTING_CODE = DOWNLOADER_ERROR_CATEGORY_CODE * MAX_ERRORS_PER_CATEGORY
        const val MANIFEST_PARSER_ERROR_STARTING_CODE = MANIFEST_PARSER_ERROR_CATEGORY_CODE * MAX_ERRORS_PER_CATEGORY
        const val HTTP_PROXY_ERROR_STARTING_CODE = HTTP_PROXY_ERROR_CATEGORY_CODE * MAX_ERRORS_PER_CATEGORY
        const val PLAYER_ERROR_STARTING_CODE = PLAYER_ERROR_CATEGORY_CODE * MAX_ERRORS_PER_CATEGORY
        const val DRM_ERROR_STARTING_CODE = DRM_ERROR_CATEGORY_CODE * MAX_ERRORS_PER_CATEGORY
        const val ADS_ERROR_STARTING_CODE = ADS_ERROR_CATEGORY_CODE * MAX_ERRORS_PER_CATEGORY
        const val PERMISSIONS_ERROR_STARTING_CODE = PERMISSIONS_ERROR_CATEGORY_CODE * MAX_ERRORS_PER_CATEGORY
        const val BACKPLANE_ERROR_STARTING_CODE = BACKPLANE_ERROR_CATEGORY_CODE * MAX_ERRORS_PER_CATEGORY
        const val PLAYLIST_ERROR_STARTING_CODE = PLAYLIST_ERROR_CATEGORY_CODE * MAX_ERRORS_PER_CATEGORY
        const val PLAYASSURE_ERROR_STARTING_CODE = PLAYASSURE_ERROR_CATEGORY_CODE * MAX_ERRORS_PER_CATEGORY
    }
}
