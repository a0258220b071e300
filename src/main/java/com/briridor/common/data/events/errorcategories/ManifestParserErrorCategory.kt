/*
 * Builds error events for failures while fetching or parsing manifests, all reporting category
 * code 2. Each nested subclass fixes one private ManifestParserErrorCode, packs its own arguments
 * (URL, HTTP status, MIME pair, sub code or OS message) into an EventError, and hands that to
 * ErrorCategory with the source file, line and fastPlay flag. Because the code enum is private, a
 * caller can choose a code only by choosing a subclass. ConfigurationError alone also carries a
 * public ConfigurationErrorCode as its sub code. Every subclass except UnknownError asks for an
 * analytics event.
 */
package com.briridor.common.data.events.errorcategories

/**
 * The category of error to use for errors that occur while fetching or parsing manifests for segmented assets.
 **/
sealed class ManifestParserErrorCategory(
    sourceFile: String?,
    sourceLine: Int?,
    eventError: EventError,
    fastPlay: Boolean?,
) : ErrorCategory(sourceFile, sourceLine, eventError, fastPlay) {

	/**
	 * Private, so these values are reachable only through the subclasses below, each of which is
	 * bound to exactly one constant.
	 */
	private enum class ManifestParserErrorCode(val value: Int) : Code {
        NETWORK_REACHABILITY_ERROR(2000),
        HTTP_ERROR(2001),
        MIME_TYPES_INVALID(2002),
        IO_ERROR(2003),
        MANIFEST_FORMAT_INVALID(2004),
        NO_ASSET_SEGMENTS(2005),
        URL_INVALID(2006),
        DUPLICATE_ASSET_IDS(2007),
        CONFIGURATION_ERROR(2008),
        UNKNOWN_ERROR(2009);

        override fun value(): Int {
            return value
        }

        override fun description(): String {
            // The when has no else branch, so adding a constant without a description here stops
            // the build.
            return when(this) {
                NETWORK_REACHABILITY_ERROR -> "Network reachability error (server connectivity, unresolvable host or other DNS issues, etc)"
                HTTP_ERROR -> "HTTP Error"
                MIME_TYPES_INVALID -> "Invalid MIME types"
                IO_ERROR -> "IO error writing manifests to disk"
                MANIFEST_FORMAT_INVALID -> "Invalid manifest format"
                NO_ASSET_SEGMENTS -> "No segments in the asset after parsing"
                URL_INVALID -> "Manifest or sub-manifest URL is invalid"
                DUPLICATE_ASSET_IDS -> "Multiple copies of same AssetID"
                CONFIGURATION_ERROR -> "Manifest configuration error. (E.G. no renditions match filter settings)"
                UNKNOWN_ERROR -> "Unknown Error during parsing"
            }
        }
    }

    /**
     * Sub codes specific to configuration error category
     */
	enum class ConfigurationErrorCode(val value: Int) : Code {
        USERINFO_INVALID(1),
        WIDEVINE_NOT_SUPPORTED(2),
        FAIRPLAY_NOT_SUPPORTED(3),
        PERSISTENCE_FAILURE(4),
		RESOLUTION_NOT_FOUND(5),
		CODEC_NOT_FOUND(6),
		PREPLAY_URL_NOT_FOUND(7),
		ASSET_TYPE_UNSUPPORTED(8),
		ASSET_DOWNLOAD_NOT_ENABLED(9),
		MEDIA_HINT_INVALID(10),
		MEDIA_MELON_CONFIG_INVALID(11),
		UPLYNK_DOWNLOAD_ERROR(12),
		UPLYNK_MANIFEST_INVALID(13);

        override fun value(): Int {
            return value
        }

        override fun description(): String {
            return when(this) {
                USERINFO_INVALID -> " UserInfo was invalid"
                WIDEVINE_NOT_SUPPORTED -> "Widevine not supported"
                FAIRPLAY_NOT_SUPPORTED -> "FairPlay not supported"
                PERSISTENCE_FAILURE -> "Failure persisting asset to storage"
                RESOLUTION_NOT_FOUND -> "Requested resolution was not found"
                CODEC_NOT_FOUND -> "Requested Codec not found"
                PREPLAY_URL_NOT_FOUND -> "PrePlay URL missing"
                ASSET_TYPE_UNSUPPORTED -> "Unsupported Asset Type"
                ASSET_DOWNLOAD_NOT_ENABLED -> "Download not enabled for asset"
                MEDIA_HINT_INVALID -> "Media Hint invalid"
				MEDIA_MELON_CONFIG_INVALID -> "Media Melon Config invalid"
				UPLYNK_DOWNLOAD_ERROR -> "Uplynk Download error"
				UPLYNK_MANIFEST_INVALID -> "Uplink Manifest invalid"
            }
        }
    }

    /**
     * Every subclass reports 2 here, whatever its specific error code.
     */
    override fun categoryCode(): Int {
        return 2
    }

    override fun categoryDescription(): String {
        return "Manifest Parser Error (Errors that occur while fetching or parsing manifests for segmented assets.)"
    }

    /**
     * The URL and OS message may be null; the reachability sub code always fills the sub-code
     * slot.
     */
    class NetworkReachabilityError(sourceFile: String?, sourceLine: Int?, url: String?, reachabilitySubErrorCode: ReachabilitySubErrorCode, osMessage: String?, fastPlay: Boolean? = null) :
            ManifestParserErrorCategory(sourceFile, sourceLine, EventError(ManifestParserErrorCode.NETWORK_REACHABILITY_ERROR, url, reachabilitySubErrorCode, osMessage), fastPlay)
    /**
     * The status is wrapped as an IntegerCode labelled "HTTP response code", so a 404 reply yields
     * code 2001 with sub code 404.
     */
    class HTTPError(sourceFile: String?, sourceLine: Int?, url: String, httpCode: Int, fastPlay: Boolean? = null) :
            ManifestParserErrorCategory(sourceFile, sourceLine, EventError(ManifestParserErrorCode.HTTP_ERROR, url, IntegerCode(httpCode, "HTTP response code")), fastPlay)
    /**
     * The two MIME types are joined with a pipe into the message, received first, as in
     * "text/html|application/x-mpegURL". The sub-code slot gets IntegerCode 0 labelled "URL", and
     * the URL itself goes in the fourth argument.
     */
    class MIMEInvalidError(sourceFile: String?, sourceLine: Int?, receivedMIME: String, expectedMIME: String, url: String, fastPlay: Boolean? = null) :
            ManifestParserErrorCategory(sourceFile, sourceLine, EventError(ManifestParserErrorCode.MIME_TYPES_INVALID, "$receivedMIME|$expectedMIME", IntegerCode(0, "URL"), url), fastPlay)
    class IOError(sourceFile: String?, sourceLine: Int?, errorMessage: String?, subCode: Code?, osMessage: String?, fastPlay: Boolean? = null) :
            ManifestParserErrorCategory(sourceFile, sourceLine, EventError(ManifestParserErrorCode.IO_ERROR, errorMessage, subCode, osMessage), fastPlay)
    /**
     * Passes null message and sub code so the URL lands in the fourth slot, whereas
     * NoAssetSegmentsError and URLInvalidError put it in the message slot.
     */
    class InvalidManifestFormatError(sourceFile: String?, sourceLine: Int?, url: String, fastPlay: Boolean? = null) :
            ManifestParserErrorCategory(sourceFile, sourceLine, EventError(ManifestParserErrorCode.MANIFEST_FORMAT_INVALID, null, null, url), fastPlay)
    class NoAssetSegmentsError(sourceFile: String?, sourceLine: Int?, url: String, fastPlay: Boolean? = null) :
            ManifestParserErrorCategory(sourceFile, sourceLine, EventError(ManifestParserErrorCode.NO_ASSET_SEGMENTS, url), fastPlay)
    class URLInvalidError(sourceFile: String?, sourceLine: Int?, url: String, fastPlay: Boolean? = null) :
            ManifestParserErrorCategory(sourceFile, sourceLine, EventError(ManifestParserErrorCode.URL_INVALID, url), fastPlay)
    /**
     * Carries no payload beyond the code itself.
     */
    class DuplicateAssetIDsError(sourceFile: String?, sourceLine: Int?, fastPlay: Boolean? = null) :
            ManifestParserErrorCategory(sourceFile, sourceLine, EventError(ManifestParserErrorCode.DUPLICATE_ASSET_IDS), fastPlay)

    /**
     * The message slot is null, so the configuration sub code is the only detail recorded.
     */
    class ConfigurationError(sourceFile: String?, sourceLine: Int?, errorCode: ConfigurationErrorCode, fastPlay: Boolean? = null) :
            ManifestParserErrorCategory(sourceFile, sourceLine, EventError(ManifestParserErrorCode.CONFIGURATION_ERROR, null, errorCode), fastPlay)

	class UnknownError(sourceFile: String?, sourceLine: Int?, message: String?, fastPlay: Boolean? = null) :
			ManifestParserErrorCategory(sourceFile, sourceLine, EventError(ManifestParserErrorCode.UNKNOWN_ERROR, message), fastPlay)

	/**
	 * Compares numeric values rather than enum identity. Only UnknownError (2009) returns false;
	 * for example, HTTPError gives 2001, which differs from 2009, so it returns true.
	 */
	override fun shouldSendAnalyticEvent(): Boolean {
		return eventError.errorCode.value() != ManifestParserErrorCode.UNKNOWN_ERROR.value
	}
}
