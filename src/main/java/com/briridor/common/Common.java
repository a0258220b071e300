/*
 * Collects the SDK's shared integer and string codes: asset download states, authentication
 * states, license error codes, server setting bit flags, ad and push service choices, and
 * notification event names. Most groups are final classes with private constructors, so they only
 * hold constants and are never instantiated. AssetStatus and LicenseError turn their codes back
 * into readable labels for logs. verifyLicense runs a LicenseVerifier and hands back its result as
 * a LicenseError. Every notification name is built by appending a suffix to
 * NOTIFICATION_EVENT_TAG, so changing that tag renames every event.
 */
package com.briridor.common;

import com.briridor.common.utility.LicenseValues;
import com.briridor.common.utility.LicenseVerifier;

public class Common 
{
	public static final String CLIENT_PACKAGE = "com.briridor.virtuososdk.client.pckg";
	
	
	/**
	 * Not final, unlike the other constants here, so other code can switch it at runtime; it
	 * starts as false.
	 */
	public static boolean SDK_LOGCONFIG_DEBUG_BUILD = false;
	
	/**
	 * Shared sentinel for "no value"; LicenseError declares its own UNDEFINED with the same value
	 * of -1.
	 */
	public static final int UNDEFINED = -1;
	public static final int DOWNLOADER_THREAD_STATS_TAG = -301989888;
	public static final int CONTROL_REQUESTS_STATS_TAG = -301989884;
    /**
     * The codes are not contiguous, since 2 and 3 are not defined here, so code must compare
     * against these names rather than assume a range.
     */
    public static final class AssetIdentifierType 
    {
    	public static final int IDENTIFIER = 0;
    	public static final int FILE_IDENTIFIER = 1;
    	public static final int SEGMENTED_ASSET_IDENTIFIER = 4;

    	private AssetIdentifierType() {}
    }
    
    /**
     * Status codes run from -3 to 21 with 8 unassigned, and the negative codes sit below
     * DOWNLOAD_NOT_PENDING, so ordering comparisons on these values need care.
     */
    public static final class AssetStatus
    {
    	public static final int EARLY_DOWNLOADING = -1;
    	
    	public static final int MANIFEST_PARSING = -2;
    	public static final int MANIFEST_PARSE_PENDING = -3;
    	
        public static final int DOWNLOAD_NOT_PENDING = 0;
        public static final int DOWNLOAD_PENDING = 1;
        public static final int DOWNLOADING = 2;
        public static final int DOWNLOAD_NETWORK_ERROR = 3;
        public static final int DOWNLOAD_REACHABILITY_ERROR = 4;
        public static final int DOWNLOAD_FILE_COPY_ERROR = 5;
        public static final int DOWNLOAD_FILE_MIME_MISMATCH = 6;
        public static final int DOWNLOAD_FILE_SIZE_MISMATCH = 7;
        public static final int DOWNLOAD_PAUSED = 9;
        public static final int DOWNLOAD_COMPLETE = 10;
        public static final int EXPIRED = 11;
        public static final int DOWNLOAD_DENIED_MAX_DEVICE_DOWNLOADS = 12;
        public static final int DOWNLOAD_DENIED_ACCOUNT = 13;
        public static final int DOWNLOAD_DENIED_ASSET = 14;
        public static final int DOWNLOAD_BLOCKED_AWAITING_PERMISSION = 15;
        public static final int DOWNLOAD_DENIED_EXTERNAL_POLICY = 16;
        public static final int DOWNLOAD_DENIED_COPIES = 17;
        public static final int DOWNLOAD_EXTERNAL_LOCK = 18;
        public static final int DOWNLOAD_DENIED_DRM = 19;
        public static final int MANIFEST_REACHABILITY_ERROR = 20;
        public static final int MANIFEST_PARSING_ERROR = 21;

        private AssetStatus() {}
 
        /**
         * Maps a status code to a label for logging. Codes with no case (8, 16, 18, or anything
         * outside -3..21) fall through to "unknown". Some labels differ from their constant names;
         * for example, -2 gives "PARSING" and 12 gives "DENIED :MPD".
         */
        public static String AssetStatusToString(int aStatus)
        {
            switch (aStatus)
            {
                case -1:
                    return "EARLY DOWNLOADING";
                case -2:
                	return "PARSING";
                case -3:
                	return "PARSE_PENDING";
                case 0:
                    return "DOWNLOAD_NOT_PENDING";
                case 1:
                    return "DOWNLOAD_PENDING";
                case 2:
                    return "DOWNLOADING";
                case 3:
                    return "DOWNLOAD_NETWORK_ERROR";
                case 4:
                	return "DOWNLOAD_REACHABILITY_ERROR";
                case 5:
                    return "DOWNLOAD_FILE_COPY_ERROR";
                case 6:
                    return "DOWNLOAD_FILE_MIME_MISMATCH";
                case 7:
                    return "DOWNLOAD_FILE_SIZE_MISMATCH";
                case 9:
                	return "DOWNLOAD_PAUSED";
                case 10:
                	return "DOWNLOAD_COMPLETE";
                case 11:
                	return "EXPIRED";
                case 12:
                	return "DENIED :MPD";
                case 13:
                	return "DENIED : MDA";
                case 14:
                	return "DENIED : MAD";
                case 15:
                	return "DOWNLOAD_BLOCKED_AWAITING_PERMISSION";
                case 17:
                	return "DENIED : COPIES";
                case 19:
                	return "DENIED : DRM";
                case 20:
                	return "MANIFEST_REACHABILITY_ERROR";
                case 21:
                	return "MANIFEST_PARSING_ERROR";
            }
            return "unknown";
        }
    }
   
    /**
     * Authentication state codes, 0 to 4; other code stores one of these through the settings
     * repository together with a timestamp.
     */
    public static final class AuthenticationStatus  
    {
    	public static final int NOT_AUTHENTICATED = 0;
    	public static final int AUTHENTICATED = 1;
    	public static final int AUTHENTICATION_EXPIRED = 2;
    	public static final int INVALID_LICENSE = 3;
    	public static final int SHUTDOWN = 4;

    	private AuthenticationStatus() {}
    }
    
    /**
     * Builds a fresh LicenseVerifier on every call and returns the license state that its verify
     * result reports, so repeated calls repeat the whole check.
     */
    public static LicenseError verifyLicense()
    {
        return (new LicenseVerifier().verify().getLicenseState());
    }
    
    /**
     * Holds the license error codes as constants plus one mutable instance field that carries a
     * single result between the verifier and its callers.
     */
    public static final class LicenseError
    {
    	public static final int UNDEFINED = -1;
    	public static final int LICENSE_OKAY = 0;
    	public static final int LICENSE_VERIFY_SIG = 1;
    	public static final int LICENSE_VERIFY_SIG_EX = 2;
    	public static final int LICENSE_VERIFY_SIG_NO_KEYS = 3;
    	public static final int LICENSE_NO_LICENSE = 4;
    	public static final int LICENSE_INVALID_OBJ = 5;
    	public static final int LICENSE_FAIL_SDK = 6;
    	public static final int LICENSE_FAIL_DATE = 7;
    	public static final int LICENSE_FAIL_DAY = 8;
    	public static final int LICENSE_FAIL_DAY_TAMPER = 9;
    	public static final int LICENSE_FAIL_NON_TRUSTED_TIME = 10;
    	
    	/**
    	 * Starts at 0, which is LICENSE_OKAY, so a new instance reports success until setError
    	 * overwrites it.
    	 */
    	private int mError = 0;

        /**
         * Copies the code out of the LicenseValues and returns this instance, so the call can be
         * chained in the same expression that creates the object.
         */
        public LicenseError setError(LicenseValues lv){
            mError = lv.getError();
            return this;
        }

        public int getError() {
            return mError;
        }

        @Override
        public String toString()
    	{
    		// For mError 4 this yields "LicenseError4 : [LICENSE_NO_LICENSE]", with no space
    		// between the word and the number.
    		return "LicenseError"+mError+" : ["+errorString()+"]";
    	}

        public String toErrorString() {
            return errorString();
        }

        /**
         * Maps the stored code to its constant name. Any value outside 0..10, including the -1
         * UNDEFINED code, lands in default and reads "UNDEFINED".
         */
        private String errorString()
        {
            switch(mError)
            {
                case LicenseError.LICENSE_OKAY:
                    return "LICENSE_OKAY";
                case LicenseError.LICENSE_VERIFY_SIG:
                    return "LICENSE_VERIFY_SIG";
                case LicenseError.LICENSE_VERIFY_SIG_EX:
                    return "LICENSE_VERIFY_SIG_EX";
                case LicenseError.LICENSE_VERIFY_SIG_NO_KEYS:
                    return "LICENSE_VERIFY_SIG_NO_KEYS";
                case LicenseError.LICENSE_NO_LICENSE:
                    return "LICENSE_NO_LICENSE";
                case LicenseError.LICENSE_INVALID_OBJ:
                    return "LICENSE_INVALID_OBJ";
                case LicenseError.LICENSE_FAIL_SDK:
                    return "LICENSE_FAIL_SDK";
                case LicenseError.LICENSE_FAIL_DATE:
                    return "LICENSE_FAIL_DATE";
                case LicenseError.LICENSE_FAIL_DAY:
                    return "LICENSE_FAIL_DAY";
                case LicenseError.LICENSE_FAIL_DAY_TAMPER:
                    return "LICENSE_FAIL_DAY_TAMPER";
                case LicenseError.LICENSE_FAIL_NON_TRUSTED_TIME:
                    return "LICENSE_FAIL_NON_TRUSTED_TIME";
                default:
                    return "UNDEFINED";
            }
        }
    }
    
    /**
     * Each flag is a single bit, so settings are combined with | and tested with &. For example,
     * (flags & SETTING_MPD) != 0 checks bit 0x10.
     */
    public static final class ServerSettingFlag 
    {
    	public static final int SETTING_MOFF                    = 0x00000001;
        public static final int SETTING_MDD                     = 0x00000002;     
        public static final int SETTING_EAP                     = 0x00000004;
        public static final int SETTING_EAD                     = 0x00000008;
        public static final int SETTING_MPD                     = 0x00000010;
        public static final int SETTING_DEVICE_DOWNLOAD_ENABLED = 0x00000020;
        public static final int SETTING_MAX_DOWNLOADS_PER_ACCOUNT = 0x00000040;
        public static final int SETTING_MAX_DOWNLOADS_PER_ASSET = 0x00000080;
        public static final int SETTING_REQUIRE_PERMISSION_ON_QUEUED = 0x00000100;
        public static final int SETTING_MAX_COPIES_PER_ASSET = 0x00000200;
        public static final int REGISTRATION_CREDENTIALS = 0x00000400;
        /**
         * RESERVED_FLAG and RESERVED_FLAG_LICENSE share the same bit, so a mask test cannot tell
         * them apart.
         */
        public static final int RESERVED_FLAG = 0x00800000;
        public static final int RESERVED_FLAG_LICENSE = 0x00800000;
        public static final int MDA_INCREASED = 0x01000000;
        public static final int MAD_INCREASED = 0x02000000;
        public static final int MAC_INCREASED = 0x04000000;
        /**
         * All 32 bits set; as a Java int this equals -1, so masking any flag set with it leaves
         * the set unchanged.
         */
        public static final int SETTING_ALL 	                  = 0xFFFFFFFF;

        private ServerSettingFlag() {}
    }
    
    /**
     * Ad mode codes 0 to 2, with 0 meaning no adverts.
     */
    public static final class AdSupportType 
    {
    	public static final int NO_ADVERTS     = 0;
    	public static final int SERVER_ADS     = 1;
    	public static final int CLIENT_ADS     = 2;

    	private AdSupportType() {}
    }
    
    /**
     * Push provider codes 0 to 2; NO_PUSH is 0.
     */
    public static final class PushService
    {
    	public static final int  NO_PUSH = 0;
    	public static final int  ADM_PUSH = 1;
    	public static final int  FCM_PUSH = 2;

    	private PushService() {}
    }
    
    /**
     * Availability result codes: 0 means OK and -1 means NOT_SUPPORTED.
     */
    public static final class AdmPushServiceAvailability
    {
    	public static final int OK = 0;
    	public static final int NOT_SUPPORTED = -1;

    	private AdmPushServiceAvailability() {}
    }

    /**
     * Event name suffixes and the intent extra key used with notification broadcasts.
     */
    public static final class Notifications
    {
    	private Notifications() {}

        /**
         * Prefix shared by every event below. For example, INTENT_EVENT_APP_LAUNCH evaluates to
         * ".EVENT_APP_LAUNCH", because Java folds these constant concatenations at compile time.
         */
        public static final String NOTIFICATION_EVENT_TAG = ".EVENT";

        /**
         * Key under which an event is placed in an intent extra; unlike the event names, it does
         * not use the prefix.
         */
        public static final String EXTRA_NOTIFICATION_EVENT = "notification_event";

		public static final String INTENT_EVENT_APP_LAUNCH = NOTIFICATION_EVENT_TAG+"_APP_LAUNCH";

        public static final String INTENT_EVENT_QUEUE_FOR_DOWNLOAD = NOTIFICATION_EVENT_TAG+"_QUEUE_FOR_DOWNLOAD";

        public static final String INTENT_EVENT_ADD_FASTPLAY = NOTIFICATION_EVENT_TAG+"_ADD_FASTPLAY";

        public static final String INTENT_EVENT_ASSET_REMOVED_FROM_QUEUE = NOTIFICATION_EVENT_TAG+"_ASSET_REMOVED_FROM_QUEUE";

        public static final String INTENT_EVENT_DOWNLOAD_REQUESTED = NOTIFICATION_EVENT_TAG+"_DOWNLOAD_REQUESTED";

        public static final String INTENT_EVENT_DOWNLOAD_START = NOTIFICATION_EVENT_TAG+"_DOWNLOAD_START";

        public static final String INTENT_EVENT_DOWNLOAD_COMPLETE = NOTIFICATION_EVENT_TAG+"_DOWNLOAD_COMPLETE";

        public static final String INTENT_EVENT_FASTPLAY_ENABLED = NOTIFICATION_EVENT_TAG+"_FASTPLAY_ENABLED";

        public static final String INTENT_EVENT_DOWNLOAD_WARNING = NOTIFICATION_EVENT_TAG+"_DOWNLOAD_WARNING";

        public static final String INTENT_EVENT_DOWNLOAD_ERROR = NOTIFICATION_EVENT_TAG+"_DOWNLOAD_ERROR";

        public static final String INTENT_EVENT_MAX_ERRORS_RESET = NOTIFICATION_EVENT_TAG+"_MAX_ERRORS_RESET";

        public static final String INTENT_EVENT_ASSET_DELETED = NOTIFICATION_EVENT_TAG+"_ASSET_DELETED";
        
        public static final String INTENT_EVENT_ASSET_EXPIRE = NOTIFICATION_EVENT_TAG+"_ASSET_EXPIRE";

        public static final String INTENT_EVENT_PLAY_START = NOTIFICATION_EVENT_TAG+"_PLAY_START";

        public static final String INTENT_EVENT_PLAYBACK_INITIATED = NOTIFICATION_EVENT_TAG+"_PLAYBACK_INITIATED";
        public static final String INTENT_EVENT_FASTPLAY_INITIATED = NOTIFICATION_EVENT_TAG+"_FASTPLAY_INITIATED";

        public static final String INTENT_EVENT_PLAYBACK_STATS = NOTIFICATION_EVENT_TAG+"_PLAYBACK_STATS";

        public static final String INTENT_EVENT_DOWNLOAD_LIMIT_REACHED = NOTIFICATION_EVENT_TAG+"_DOWNLOAD_LIMIT_REACHED";

        public static final String INTENT_EVENT_STREAM_PLAY_START = NOTIFICATION_EVENT_TAG+"_STREAM_PLAY_START";

        public static final String INTENT_EVENT_PLAY_STOP = NOTIFICATION_EVENT_TAG+"_PLAY_STOP";

        public static final String INTENT_EVENT_STREAM_PLAY_STOP = NOTIFICATION_EVENT_TAG+"_STREAM_PLAY_STOP";

        public static final String INTENT_EVENT_RESET = NOTIFICATION_EVENT_TAG+"_RESET";

        public static final String INTENT_EVENT_ADS_DOWNLOAD_COMPLETE = NOTIFICATION_EVENT_TAG+"_ADS_DOWNLOAD_COMPLETE";

        public static final String INTENT_EVENT_ADS_BEACONS_REPORTED = NOTIFICATION_EVENT_TAG+"_ADS_BEACONS_REPORTED";

        public static final String INTENT_EVENT_ADS_REFRESH = NOTIFICATION_EVENT_TAG+"_ADS_REFRESH";
    }
}
