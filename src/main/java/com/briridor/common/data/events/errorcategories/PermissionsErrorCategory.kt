/*
 * Builds permission-failure events under category code 7. Its single subclass, DefaultError, takes
 * a public PermissionsErrorCode (7000 to 7003) and an optional message, wraps them in an
 * EventError with no sub code, and passes it up with fastPlay defaulting to null. No event in this
 * category asks for analytics.
 */
package com.briridor.common.data.events.errorcategories

/**
 * The category of error to use for errors that occur due to permissions failures
 **/
sealed class  PermissionsErrorCategory(
    sourceFile: String?,
    sourceLine: Int?,
    eventError: EventError,
    fastPlay: Boolean?,
) : ErrorCategory(sourceFile, sourceLine, eventError, fastPlay) {


	/**
	 * Public, so callers pick the code directly when building a DefaultError.
	 */
	enum class PermissionsErrorCode(val value: Int) : Code {
        LIFETIME_DOWNLOAD_LIMIT(7000),
        MAX_DOWNLOADS_PER_ACCOUNT(7001),
        EXTERNAL_POLICY_SERVICE_DENIED(7002),
        MAX_COPIES_PER_ACCOUNT(7003);

        override fun value(): Int {
            return value
        }

        override fun description(): String {
            return when(this) {
                LIFETIME_DOWNLOAD_LIMIT -> "Lifetime Download Limit"
                MAX_DOWNLOADS_PER_ACCOUNT -> "Max Downloads Per Account"
                EXTERNAL_POLICY_SERVICE_DENIED -> "External Policy Service Denied"
                MAX_COPIES_PER_ACCOUNT -> "Max Copies Per Account"
            }
        }
    }

    class DefaultError(sourceFile: String?, sourceLine: Int?, errorCode: PermissionsErrorCode, errorMessage: String? = null, fastPlay: Boolean? = null) :
            PermissionsErrorCategory(sourceFile, sourceLine, EventError(errorCode, errorMessage), fastPlay)

    override fun categoryCode(): Int {
        return 7
    }

    override fun categoryDescription(): String {
        return "Permissions Error (Errors with SDK integration or configuration that will impact system operation.)"
    }

    /**
     * Fixed at false, so no event of this category is sent for analytics, whatever its code.
     */
    override fun shouldSendAnalyticEvent(): Boolean {
        return false
    }
}
