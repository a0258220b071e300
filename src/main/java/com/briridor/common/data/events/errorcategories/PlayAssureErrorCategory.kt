/*
 * Builds PlayAssure failure events under category code 10. The only subclass, DefaultError, wraps
 * a public PlayAssureErrorCode (10000 to 10008) and an optional message in an EventError. The base
 * constructor always passes null for fastPlay, so unlike the other categories these events never
 * carry that flag. No event here asks for analytics.
 */
package com.briridor.common.data.events.errorcategories

/**
 * The category of error for PlayAssure related failures
 */
sealed class PlayAssureErrorCategory(
    sourceFile: String?,
    sourceLine: Int?,
    eventError: EventError,

    ) : ErrorCategory(sourceFile, sourceLine, eventError, null) {

    /**
     * Each constant's description comes from an exhaustive when, so a new constant needs a
     * matching branch before the code compiles.
     */
    enum class PlayAssureErrorCode(val value: Int) : Code {
        PARAMETER_INVALID(10000),
        SEGMENT_CREATION_FAILURE(10001),
        NETWORK_ERROR(10002),
        PARAMETER_ERROR(10003),
        WEB_SERVER_STARTUP_FAILURE(10004),
        MANIFEST_PARSING_FAILURE(10005),
        SUB_MANIFEST_PARSING_FAILURE(10006),
        NOT_AUTHENTICATED(10007),
        PLAYBACK_FAILURE(10008);

        override fun value(): Int {
            return value
        }

        override fun description(): String {
            return when (this) {
                PARAMETER_INVALID -> "PlayAssure invalid parameter"
                SEGMENT_CREATION_FAILURE -> "PlayAssure create segment failure"
                NETWORK_ERROR -> "PlayAssure network error"
                PARAMETER_ERROR -> "PlayAssure parameter error"
                WEB_SERVER_STARTUP_FAILURE -> "Web server startup failure"
                MANIFEST_PARSING_FAILURE -> "Manifest parsing failure"
                SUB_MANIFEST_PARSING_FAILURE -> "Submanifest parsing failure"
                NOT_AUTHENTICATED -> "PlayAssure not authenticated"
                PLAYBACK_FAILURE -> "PlayAssure playback failure"
            }
        }
    }

    /**
     * Takes no fastPlay argument because the parent constructor already hard-codes null for it.
     */
    class DefaultError(sourceFile: String?, sourceLine: Int?, errorCode: PlayAssureErrorCode, errorMessage: String? = null) :
        PlayAssureErrorCategory(sourceFile, sourceLine, EventError(errorCode, errorMessage))

    override fun categoryCode(): Int {
        return 10
    }

    override fun categoryDescription(): String {
        return "PlayAssure Error (All PlayAssure related errors)"
    }

    /**
     * Always false, so PlayAssure errors are never reported as analytics events.
     */
    override fun shouldSendAnalyticEvent(): Boolean {
        return false
    }
}
