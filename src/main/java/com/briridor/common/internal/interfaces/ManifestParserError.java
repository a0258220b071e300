package com.briridor.common.internal.interfaces;

/**
 * Error Classes and Constants
 */
public final class ManifestParserError {
	/**
	 * Constants holder only, never instantiated. Codes 0 to 16 each match the VirtuosoError name
	 * in their doc. Codes 10 to 15 tell which filter emptied the candidate set, so check the
	 * filter combination before choosing one. Custom codes start at BASE_CUSTOM_ERROR. After
	 * DRM_FAIL_ON_PARSE_ERROR, later parse errors may come from licensing rather than from the
	 * manifest.
	 */
	private ManifestParserError() {}
	/** A constant value for a parse error of type {@link VirtuosoError}.NO_ERROR */
	public static final int NO_ERROR = 0;
	/** A constant value for a parse error of type {@link VirtuosoError}.CANCEL_ERROR */
	public static final int CANCEL_ERROR = 1;
	/** A constant value for a parse error of type {@link VirtuosoError}.NETWORK_ERROR */
	public static final int NETWORK_ERROR = 2;
	/** A constant value for a parse error of type {@link VirtuosoError}.HTTP_ERROR */
	public static final int HTTP_ERROR = 3;
	/** A constant value for a parse error of type {@link VirtuosoError}.IO_ERROR */
	public static final int IO_ERROR = 4;
	/** A constant value for a parse error of type {@link VirtuosoError}.PARSE_ERROR */
	public static final int PARSE_ERROR = 5;
	/** A constant value for a parse error of type {@link VirtuosoError}.CONTENT_ERROR */
	public static final int CONTENT_ERROR = 6;
	/** A constant value for a parse error of type {@link VirtuosoError}.INVALID_URL_ERROR */
	public static final int INVALID_URL_ERROR = 7;
	/** A constant value for a parse error of type {@link VirtuosoError}.UNKNOWN_ERROR */
	public static final int UNKNOWN_ERROR = 8;
	/** A constant value for a parse error of type {@link VirtuosoError}.DUPLICATE_ASSET_ID_ERROR */
	public static final int DUPLICATE_ASSET_ID_ERROR = 9;
	/**
	 *  A constant value for a parse error of type {@link VirtuosoError}.FILTER_ERROR_RESOLUTION_AND_CODEC
	 *  Returned when filter is error when returned manifest has no appropriate adaption sets.
	 *  This is due to when supplied filters evaluate to no candidate elements in the manifest. This occurs when both resolution 
	 *  and codec filter are applied and their combination of options filters out the candidate set (empty). It will be returned regardless 
	 *  of any incidental or board DownloadMode or validation ManifestConfigFlag settings
	 */
	public static final int FILTER_ERROR_RESOLUTION_AND_CODEC = 10;
	/**
	 * A constant value for a parse error of type {@link VirtuosoError}.FILTER_ERROR_CODEC_NOT_RESOLUTION
	 * Returned when filter is error when returned manifest has no appropriate adaption sets.
	 * This is due to when supplied filters evaluate to no candidate elements in the manifest. This occurs when both codec filter is applied
	 * and no resolution filter whilst codec filter returns an empty candidate set. If ManifestConfigFlag is set to  
	 * {@link ManifestConfigFlag}.SPECIFIC mode this error will be generated when the download mode is 
	 * either {@link DownloadMode}.FILES_AND_LIBRARY or {@link DownloadMode}.FILES.
	 */
	public static final int FILTER_ERROR_CODEC_NOT_RESOLUTION = 11;
	/**
	 * A constant value for a parse error of type {@link VirtuosoError}.FILTER_ERROR_RESOLUTION_NOT_CODEC
	 * This error will be returned for same reason as {@link VirtuosoError}.FILTER_ERROR_CODEC_NOT_RESOLUTION 
	 * but this time with only resolution filter applied and no codec filter. If ManifestConfigFlag is set to 
	 * {@link ManifestConfigFlag}.SPECIFIC mode this error will be generated when the download mode is 
 	 * either {@link DownloadMode}.FILES_AND_LIBRARY or {@link DownloadMode}.FILES.
	 */
	public static final int FILTER_ERROR_RESOLUTION_NOT_CODEC = 12;
	/**
	 * A constant value for a parse error of type {@link VirtuosoError}.FILTER_ERROR_RESOLUTION_OR_CODEC
	 * When both codec and resolution filters are supplied and their logic combination results in an
	 * empty candidate set. This is determined by the {@link FilterCombinationMode}. An example of 
	 * this case is when the combination mode is set to FILTER_COMBINATION_AND, filter is set to 
	 * CODEC_AND_RESOLUTION_ALL_REQUIRED on download item when manifest is parsed and asset appropriate 
	 * adaptions collection is empty. 
	 */
	public static final int FILTER_ERROR_RESOLUTION_OR_CODEC = 13;
	/**
	 * A constant value for a parse error of type {@link VirtuosoError}.CODEC_FILTER_ERROR
	 * This error will be returned when manifest parsing is completed and only codec filtering is applied and none of the specified codecs or codec types are found in the parsed AssetAdaptionSetsCollection object contained in the manifest. If ManifestConfigFlag is set to {@link ManifestConfigFlag}.SPECIFIC mode this error will be generated when the download mode is either {@link DownloadMode}.FILES_AND_LIBRARY or{@link DownloadMode}.FILES
	 */
	public static final int CODEC_FILTER_ERROR = 14;
	/**
	 * A constant value for a parse error of type {@link VirtuosoError}.RESOLUTION_FILTER_ERROR
	 * This error will be returned when manifest parsing is completed and only resolution filtering is applied and none of the specified resolutions are found in the parsed AssetAdaptionSetsCollection object contained in the  manifest. If ManifestConfigFlag is set to {@link ManifestConfigFlag}.SPECIFIC mode this error will be generated when
	 * the download mode is either {@link DownloadMode}.FILES_AND_LIBRARY or{@link DownloadMode}.FILES
	 */
	public static final int RESOLUTION_FILTER_ERROR = 15;

	/**
	 * A constant value for a parse error of type {@link VirtuosoError}.MANIFEST_CONFIGURATION_ERROR
	 * This error will be returned only when ManifestConfigFlag.SPECIFIC mode is set and parsed manifest has no audio asset adaption set and DownloadMode is {@link DownloadMode}.FILES_AND_LIBRARY or{@link DownloadMode}.FILES and no audio asset adaption set is found. 
	 */
	public static final int MANIFEST_CONFIGURATION_ERROR = 16;
	
	/**
	 * Custom errors should be listed after this value
	 */
	public static final int BASE_CUSTOM_ERROR		= 17;
	
	/** Parser error to indicate check the asset exceeded the number of devices to which it can be played using the same assetId. */
	public static final int SIMULTANEOUS_ACCESS_ERROR = 17;
	
	/** Parser error to indicate when DRM init data handling failed on manifest parse.
	 * This error only originates from DRM aware parsing that fails at the starting
	 * of the parse process. Failure indicates the need for licensing and that means
	 * that any following manifest parse errors may have originated from the process
	 * of licensing rather from any true parse failure. 
	 * */
	public static final int DRM_FAIL_ON_PARSE_ERROR	= 18;
}
