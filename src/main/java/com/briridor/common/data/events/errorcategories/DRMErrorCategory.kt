/*
 * Defines the DRM error category (code 5). Its DefaultError always uses code 5000 with a null
 * top-level message and carries any platform error as sub-error details instead.
 */
package com.briridor.common.data.events.errorcategories

/**
 * Abstract with a private constructor, so only nested classes such as DefaultError can extend it.
 */
internal abstract class DRMErrorCategory private constructor(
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
    enum class DRMErrorCode(val value: Int): Code {
        RETRIEVAL_FAILURE(5000);

        override fun value(): Int = value

        override fun description(): String {
            return when (this) {
                RETRIEVAL_FAILURE -> "DRM retrieval failed during parsing and the SDK is set to require a DRM license prior to download"
            }
        }
    }

    /**
     * A null osCode yields no sub-error code, while 42 becomes IntegerCode(42, "OS DRM error").
     * osMessage passes through unchanged as subErrorMessage.
     */
    class DefaultError(
        sourceFile: String?,
        sourceLine: Int?,
        osCode: Int?,
        osMessage: String?,
        fastPlay: Boolean? = null): DRMErrorCategory(
        sourceFile,
        sourceLine,
        EventError(
            DRMErrorCode.RETRIEVAL_FAILURE,
            null,
            subErrorCode = osCode?.let { IntegerCode(it, "OS DRM error") },
            subErrorMessage = osMessage
        ),
        fastPlay
    )

    override fun categoryCode(): Int = 5
    override fun categoryDescription(): String = "DRM Error (Errors that occur while fetching or processing DRM.)"
}
