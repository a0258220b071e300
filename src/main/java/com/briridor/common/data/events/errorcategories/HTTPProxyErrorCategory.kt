/*
 * Defines category 0x0003 of error events, for failures inside the HTTP proxy, with codes from
 * HTTPProxyErrorCode. DefaultError packs one code and an optional message into an EventError and
 * hands it to ErrorCategory with the source location and the fastPlay flag. No error in this
 * category is flagged for analytics.
 */
package com.briridor.common.data.events.errorcategories

sealed class HTTPProxyErrorCategory (sourceFile: String?, sourceLine: Int?, eventError: EventError, fastPlay: Boolean?) :
        ErrorCategory(sourceFile, sourceLine, eventError, fastPlay) {
    enum class HTTPProxyErrorCode(val value: Int) : Code {
        /**
         * Codes run consecutively from 0x0BB8 to 0x0BBD, a range apart from the general category's
         * codes.
         */
        AUTH_TIMEOUT(0x0BB8),
        ASSET_OUTSIDE_WINDOW(0x0BB9),
        ASSET_EXPIRED(0x0BBA),
        ASSET_INVALID_OR_NOT_PASS_THRU(0x0BBB),
        PORT_FAILURE(0x0BBC),
        ASSET_ADS_EXPIRED(0x0BBD);

        override fun value() = value
        override fun description() = when (this) {
            AUTH_TIMEOUT -> "Timeout waiting to verify device was authorized to play asset"
            ASSET_OUTSIDE_WINDOW -> "Asset is outside viewing window"
            ASSET_EXPIRED -> "Attempt to play expired Asset"
            ASSET_INVALID_OR_NOT_PASS_THRU -> "Asset to play was either invalid or protection was not passthru"
            PORT_FAILURE -> "HTTP server proxy unable to listen on specified port"
            ASSET_ADS_EXPIRED -> "Attempt to play Asset with Ads that have expired\n"
        }
    }

    override fun categoryCode() = 0x0003

    override fun categoryDescription() =
        "HTTP Proxy Error (Errors relating to download that occur within the HTTP Proxy that is delivering content.)"

    /**
     * Returns false for every code, unlike GeneralErrorCategory, which selects two codes.
     */
    override fun shouldSendAnalyticEvent(): Boolean {
        return false
    }

      /**
       * The sub-code and sub-message of the built EventError stay null.
       */
      class DefaultError(
          sourceFile: String?,
          sourceLine: Int?,
          errorCode: HTTPProxyErrorCode,
          errorMessage: String? = null,
          fastPlay: Boolean? = null) : HTTPProxyErrorCategory(sourceFile, sourceLine, EventError(errorCode = errorCode, errorMessage = errorMessage), fastPlay)
}
