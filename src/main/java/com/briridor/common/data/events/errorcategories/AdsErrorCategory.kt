/*
 * Defines the ad error category (code 6). Its only concrete error, DefaultError, always reports
 * refresh-failure code 6000 with an optional message, and passes the source location and fastPlay
 * flag up to ErrorCategory.
 */
package com.briridor.common.data.events.errorcategories

internal sealed class AdsErrorCategory private constructor(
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
     * Codes sit in the 6000 range, beside category 6. The exhaustive when in description means any
     * new constant must be given a text before it compiles.
     */
    enum class AdsErrorCode(val value: Int): Code {
        REFRESH_FAILURE(6000);

        override fun value(): Int = value

        override fun description(): String {
            return when (this) {
                REFRESH_FAILURE -> "Ads refresh failed"
            }
        }
    }

    class DefaultError(
        sourceFile: String?,
        sourceLine: Int?,
        errorMessage: String? = null,
        fastPlay: Boolean? = null): AdsErrorCategory(
        sourceFile,
        sourceLine,
        EventError(AdsErrorCode.REFRESH_FAILURE, errorMessage),
        fastPlay
    )

    override fun categoryCode(): Int = 6
    override fun categoryDescription(): String = "Ad Error (Errors relating to processing advertising definitions and storing/delivering ad content.)"
}
