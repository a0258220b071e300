/*
 * Builds events for player failures during playback of local content, under category code 4.
 * DefaultError wraps one of two public PlayerErrorCode values (4000 or 4001) and an optional
 * message in an EventError, then passes it up with an optional fastPlay flag. No event here asks
 * for analytics.
 */
package com.briridor.common.data.events.errorcategories

/**
 * The category of error to use for errors related to problems with the Player during play back of local content.
 **/
sealed class PlayerErrorCategory(
    sourceFile: String?,
    sourceLine: Int?,
    eventError: EventError,
    fastPlay: Boolean?,
	) : ErrorCategory(sourceFile, sourceLine, eventError, fastPlay) {

	enum class PlayerErrorCode(val value: Int) : Code {
        ASSET_TYPE_NOT_SUPPORTED(4000),
        ASSET_NOT_YET_PLAYABLE(4001);

        override fun value(): Int {
            return value
        }

        override fun description(): String {
            return when(this) {
                ASSET_TYPE_NOT_SUPPORTED -> "Asset type not supported on this Player"
                ASSET_NOT_YET_PLAYABLE -> "Asset not yet playable"
            }
        }
    }

    /**
     * The message defaults to null, so a code alone is enough to build the event.
     */
    class DefaultError(sourceFile: String?, sourceLine: Int?, errorCode: PlayerErrorCode, errorMessage: String? = null, fastPlay: Boolean? = null) : PlayerErrorCategory(sourceFile, sourceLine, EventError(errorCode, errorMessage), fastPlay)

    override fun categoryCode(): Int {
        return 4
    }

    override fun categoryDescription(): String {
        return "Player Error (Errors from the player during playback of downloaded content.)"
    }

    /**
     * Always false, so player errors are never sent as analytics events.
     */
    override fun shouldSendAnalyticEvent(): Boolean {
        return false
    }
}
