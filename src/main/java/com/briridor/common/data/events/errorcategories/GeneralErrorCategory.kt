/*
 * Defines category 0x0000 of error events, whose codes are the GeneralErrorCode values with
 * descriptions taken from an exhaustive when. DefaultError wraps one chosen code and an optional
 * message in an EventError and passes it to ErrorCategory, along with the source location and the
 * fastPlay flag. Only push-token and core-data migration errors are flagged for analytics.
 */
package com.briridor.common.data.events.errorcategories

sealed class GeneralErrorCategory (sourceFile: String?, sourceLine: Int?, eventError: EventError, fastPlay: Boolean?) :
    ErrorCategory(sourceFile, sourceLine, eventError, fastPlay) {

    /**
     * [GeneralErrorCode] defines codes for the [GeneralErrorCategory]
     */
    enum class GeneralErrorCode(val value: Int) : Code {
        /**
         * Codes run consecutively from 0x0000. The when in description must cover every new entry,
         * or it stops compiling.
         */
        PUSH_TOKEN_INVALID(0x0000),
        ASSET_INVALID(0x0001),
        PARAMETER_INVALID(0x0002),
        PERMISSION_REQUEST_FAILURE(0x0003),
        CORE_DATA_MIGRATION_ERROR(0x0004);

        override fun value() = value

        override fun description() = when (this) {
            PUSH_TOKEN_INVALID -> "Invalid push token"
            ASSET_INVALID -> "Invalid asset"
            PARAMETER_INVALID -> "Invalid parameter"
            PERMISSION_REQUEST_FAILURE -> "Unable to request permission (RPQ) while offline"
            CORE_DATA_MIGRATION_ERROR -> "CoreData migration error"
        }
    }
    /**
     * [categoryCode] defines the unique identifier for this [GeneralErrorCategory]
     */
    override fun categoryCode() = 0x0000

    /**
     * [categoryDescription] provides a description for this [GeneralErrorCategory]
     */
    override fun categoryDescription() =
        "General Error (Download errors that cannot be categorized into a specific type)"

    /**
     * Matching is by integer value, not by enum identity. PUSH_TOKEN_INVALID (0) or
     * CORE_DATA_MIGRATION_ERROR (4) gives true, while PARAMETER_INVALID (2) gives false.
     */
    override fun shouldSendAnalyticEvent(): Boolean {
        //send errors created due to push token invalidation and CoreMigration
        return eventError.errorCode.value() == GeneralErrorCode.PUSH_TOKEN_INVALID.value ||
                eventError.errorCode.value() == GeneralErrorCode.CORE_DATA_MIGRATION_ERROR.value
    }


    /**
     * The built EventError leaves subErrorCode and subErrorMessage null. errorMessage and fastPlay
     * default to null when omitted.
     */
    class DefaultError(
        sourceFile: String?, sourceLine: Int?, generalErrorCode: GeneralErrorCode,errorMessage: String? = null, fastPlay: Boolean? = null):
        GeneralErrorCategory(sourceFile, sourceLine, EventError(errorCode = generalErrorCode, errorMessage = errorMessage), fastPlay)
}
