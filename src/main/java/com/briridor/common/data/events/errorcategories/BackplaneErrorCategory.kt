/*
 * Defines the backplane error category (code 8). Callers build DefaultError with one
 * BackplaneErrorCode and an optional message; these are wrapped in an EventError and passed with
 * the source file, line and fastPlay flag to ErrorCategory. Unlike the ad and DRM categories, this
 * one overrides shouldSendAnalyticEvent to return false.
 */
package com.briridor.common.data.events.errorcategories

internal sealed class BackplaneErrorCategory private constructor(
        sourceFile: String?,
        sourceLine: Int?,
        eventError: EventError,
        fastPlay: Boolean?
        ): ErrorCategory(
        sourceFile,
        sourceLine,
        eventError,
        fastPlay
) {
    /**
     * Values run without gaps from 8000 to 8012. The when in description has no else branch, so
     * adding a constant without a text fails to compile.
     */
    enum class BackplaneErrorCode(val value: Int): Code {
        URL_INVALID(8000),
        NOT_REACHABLE(8001),
        RESPONSE_NIL(8002),
        INVALID_CREDENTIALS(8003),
        SAVE_DEVICE_ERROR(8004),
        PERMISSIONS_UNKNOWN_FAILURE(8005),
        REGISTER_REQUEST_DATA_INVALID(8006),
        REQUESTS_THROTTLED(8007),
        AUTH_FAILURE(8008),
        UNREGISTER_DEVICE_STATUS_ERROR(8009),
        UNREGISTER_DEVICE_INTERNAL_ERROR(8010),
        SEND_LOGS_FAILURE(8011),
        SYNC_FAILURE(8012);

        override fun value(): Int = value

        override fun description(): String {
            return when (this) {
                URL_INVALID -> "Backplane URL was invalid"
                NOT_REACHABLE -> "Backplane not reachable"
                RESPONSE_NIL -> "Backplane nil response"
                INVALID_CREDENTIALS -> "Backplane invalid credentials"
                SAVE_DEVICE_ERROR -> "Backplane save device error"
                PERMISSIONS_UNKNOWN_FAILURE -> "Backplane permissions unknown failure"
                REGISTER_REQUEST_DATA_INVALID -> "Register request data invalid"
                REQUESTS_THROTTLED -> "Backplane requests throttled"
                AUTH_FAILURE -> "Backplane auth failure"
                UNREGISTER_DEVICE_STATUS_ERROR -> "Backplane unregister device status error"
                UNREGISTER_DEVICE_INTERNAL_ERROR -> "Backplane unregister device internal error"
                SEND_LOGS_FAILURE -> "Backplane send logs failure"
                SYNC_FAILURE -> "Backplane sync failure"
            }
        }
    }

    /**
     * Only subclass shown. The sealed parent's private constructor lets just nested classes extend
     * it, and each instance carries a caller-chosen code rather than a fixed one.
     */
    class DefaultError(
        sourceFile: String?,
        sourceLine: Int?,
        backplaneErrorCode: BackplaneErrorCode,
        errorMessage: String? = null,
        fastPlay: Boolean? = null): BackplaneErrorCategory(
        sourceFile,
        sourceLine,
        EventError(backplaneErrorCode, errorMessage),
        fastPlay
    )

    override fun categoryCode(): Int = 8
    override fun categoryDescription(): String = "Backplane Error (Error occurred in backplane communication)"
    override fun shouldSendAnalyticEvent(): Boolean = false
}
