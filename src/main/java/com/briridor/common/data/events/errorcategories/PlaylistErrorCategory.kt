/*
 * Sets up the playlist error category (code 9) and its codes. A DefaultError wraps a
 * PlaylistErrorCode and an optional message into an EventError, which it passes up to
 * ErrorCategory. Analytic events are turned off for this category.
 */
package com.briridor.common.data.events.errorcategories

/**
 * For auto-download activities
 */
sealed class PlaylistErrorCategory(sourceFile: String?, sourceLine:Int?, eventError: EventError) :
    ErrorCategory(sourceFile, sourceLine, eventError, null) {
    override fun categoryCode() = 9
    override fun categoryDescription() = "Playlist Error (Errors reported from playlists (auto-download))"

    override fun shouldSendAnalyticEvent() = false

    /**
     * Every value here is 9000 plus an index, matching categoryDescription's category 9. The when
     * in description() must cover every constant, so a new code will not compile without its text.
     */
    enum class PlaylistErrorCode(val value: Int) : Code {
        INACTIVE(9000),
        PARAMETER_INVALID(9001),
        INTERNAL_ERROR(9002);

        override fun value() = value

        override fun description(): String {
            return when(this) {
                INACTIVE -> "Playlist was no-longer active"
                PARAMETER_INVALID -> "Invalid Playlist parameter"
                INTERNAL_ERROR -> "Internal error"
            }
        }
    }

    class DefaultError(sourceFile: String?, sourceLine:Int?, errorCode: PlaylistErrorCode, errorMessage: String? = null) :
        PlaylistErrorCategory(sourceFile, sourceLine, EventError(errorCode, errorMessage))


}
