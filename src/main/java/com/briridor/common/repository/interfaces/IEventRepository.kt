package com.briridor.common.repository.interfaces

import android.content.Context

import com.briridor.common.data.events.Event
import com.briridor.common.data.events.data.PlayStatsEventData
import com.briridor.common.data.events.errorcategories.ErrorCategory
import com.briridor.common.data.events.serialized.AdsBeacons
import com.briridor.common.data.events.serialized.AppLaunchEventData
import com.briridor.common.data.events.serialized.DownloadRequestedEventData
import com.briridor.common.data.events.serialized.DownloadStatus
import com.briridor.common.data.events.serialized.FastplayInitiatedEventData
import com.briridor.common.repository.impl.EventRepositoryImpl
import com.briridor.common.utility.InterfaceSingeltonHolder

/**
 * Interface to event repository
 */
interface IEventRepository {
    /**
     * Shares its name with the overload below, and both take a String right after data: playerUrl
     * here, assetId there. Naming the arguments keeps a call on the intended overload.
     */
    fun createPlayStatsEvent(data: PlayStatsEventData, playerUrl: String, assetId: String? = null, assetUuid: String? = null)

    /**
     * Creates a play stats event.
     *
     * **Note that this API is private. It should not be used by customers.**
     *
     * @param assetId a developer assigned id.
     * @param assetUuid the asset uuid on the back-end.
     */
    fun createPlayStatsEvent(data: PlayStatsEventData, assetId: String? = null, assetUuid: String? = null)


    /**
     * Creates an app launch event.
     *
     * @param appLaunchAppId the app ID.
     * @param appLaunchAppVersion the application version.
     * @param sdkBuild release or debug.
     * @param sdkBuildDate any notes about when the sdk was built.
     * @param sdkBuildInfo more build notes.
     * @param sdkBuildVersion the build version for this SDK.
     */
    fun createAppLaunchEvent(
        appLaunchAppId: String,
        appLaunchAppVersion: String,
        sdkBuild: SDKBuild,
        sdkBuildDate: String,
        sdkBuildInfo: String,
        sdkBuildVersion: String,
        eventData: AppLaunchEventData
    )

    /**
     * Creates an event to denote a reset of the underlying database of the sdk.
     *
     * @param cause the reason for the reset.
     */
    fun createResetEvent(cause: ResetReason)

    /**
     * Creates an event to denote a fatal SDK event.
     *
     * @param error the type of error.
     */
    fun createGeneralErrorEvent(error: ErrorCategory)

    /**
     * Creates an event to denote a warning state of the download engine (not yet fatal).
     *
     * @param assetId a developer assigned id.
     * @param assetUuid the asset uuid on the back-end.
     * @param error the type of error.
     */
    fun createDownloadWarningEvent(assetId: String?, assetUuid: String?, error: ErrorCategory)

    /**
     * Creates an event to denote a fatal download engine state.
     *
     * @param assetId a developer assigned id.
     * @param assetUuid the asset uuid on the back-end.
     * @param error the type of error.
     */
    fun createDownloadErrorEvent(assetId: String?, assetUuid: String?, error: ErrorCategory)

    /**
     * Creates an event to denote an asset was successfully queued for download by the download engine.
     *
     * @param assetId a developer assigned id.
     * @param assetUuid the asset uuid on the back-end.
     */
    fun createQueueForDownloadEvent(assetId: String, assetUuid: String)

    /**
     * Creates an event to denote that an asset has started downloading for the first time.
     *
     * @param assetId a developer assigned id.
     * @param assetUuid the asset uuid on the back-end.
     */
    fun createDownloadStartEvent(assetId: String, assetUuid: String)

    /**
     * Creates an event to denote that an asset has downloaded completely successfully for the first time.
     *
     * @param assetId a developer assigned id.
     * @param assetUuid the asset uuid on the back-end.
     * @param currentSize the current download size.
     * @param assetDuration the duration of the content downloaded.
     * @param downloadElapse the elapsed download time.
     */
    fun createDownloadCompleteEvent(assetId: String, assetUuid: String, currentSize: Long, assetDuration: Double, downloadElapse: Int)

    /**
     * Creates an event to denote that a download was deleted from the underlying download queue.
     *
     * @param assetId a developer assigned id.
     * @param assetUuid the asset uuid on the back-end.
     * @param currentSize the current download size.
     */
    fun createAssetRemovedFromQueueEvent(assetId: String, assetUuid: String, currentSize: Long)

    /**
     * Creates an event to denote that an asset was deleted from the SDKs local persistence.
     *
     * @param assetId a developer assigned id.
     * @param assetUuid the asset uuid on the back-end.
     * @param cause the reason for the delete.
     */
    fun createAssetDeletedEvent(assetId: String, assetUuid: String, cause: DeletionType)

    /**
     * Creates an event to denote that a download requested by the client cannot be serviced because of some
     * limits.
     *
     * @param assetId a developer assigned id.
     * @param assetUuid the asset uuid on the back-end.
     * @param cause the reason for the denial.
     */
    fun createDownloadLimitReachedEvent(assetId: String, assetUuid: String, cause: DownloadLimitReachedReason)

    /**
     * Creates an event to denote that a download was requested by the client.
     *
     * @param assetId a developer assigned id.
     * @param assetUuid the asset uuid on the back-end.
     * @param eventData download data to include.
     */
    fun createDownloadRequestedEvent(assetId: String, assetUuid: String, eventData: DownloadRequestedEventData)

    /**
     * Creates an event to denote that the sdk has recorded some status progress.
     *
     * @param assetId a developer assigned id.
     * @param assetUuid the asset uuid on the back-end.
     * @param downloadStatus the download status for this event.
     */
    fun createDownloadStatusEvent(assetId: String, assetUuid: String, downloadStatus: DownloadStatus)

    /**
     * Creates an event to denote that an asset was explicitly marked expired by a remote command.
     *
     * @param assetId a developer assigned id.
     * @param assetUuid the asset uuid on the back-end.
     */
    fun createAssetExpireEvent(assetId: String, assetUuid: String)

    /**
     * Creates an event to denote that an asset has been reset to active status from errored status.
     *
     * @param assetId a developer assigned id.
     * @param assetUuid the asset uuid on the back-end.
     */
    fun createMaxErrorResetEvent(assetId: String, assetUuid: String)

    /**
     * Creates an event to denote that a player video playback has begun and the time to first frame.
     *
     * @param assetId a developer assigned id.
     * @param assetUuid the asset uuid on the back-end.
     * @param ttff the duration it took from create player event to actual start of playback.
     */
    fun createPlayStartEvent(assetId: String, assetUuid: String, ttff: Double)

    /** Creates an event to count an event where the player plays back a stream.
     ** This event is used alongside createPlayStartEvent and createPlayStopEvent, but is a non "played" playback event.
     *
     * @param assetId a developer assigned id.
     * @param assetUuid the asset uuid on the back-end.
     */
    fun createPlaybackInitiatedEvent(assetId: String, assetUuid: String)

    /**
     * Creates an event to describe the total amount of time the user has viewed an asset via a player.
     *
     * @param assetId a developer assigned id.
     * @param assetUuid the asset uuid on the back-end.
     * @param secondsPlayed the amount of time spent actively playing an asset.
     */
    fun createPlayStopEvent(assetId: String, assetUuid: String, secondsPlayed: Long)

    /**
     * Creates a fastplay triggered event.
     *
     * **Note that this API is private. It should not be used by customers.**
     *
     * @param assetId a developer assigned id.
     * @param assetUuid the asset uuid on the back-end.
     */
    fun createFastplayTriggeredEvent(assetId: String, assetUuid: String)

    /**
     * Creates a fastplay enabled event.
     *
     * **Note that this API is private. It should not be used by customers.**
     *
     * @param assetId a developer assigned id.
     * @param assetUuid the asset uuid on the back-end.
     * @param cacheSize the amount of initially downloaded data.
     * @param enableTime the amount of time (in s) that a particular asset was downloaded for (given current client state).
     */
    fun createFastplayEnabledEvent(assetId: String, assetUuid: String, cacheSize: Long, enableTime: Double)

    /**
     * Creates a fastplay initiated event.
     *
     * **Note that this API is private. It should not be used by customers.**
     *
     * @param assetId a developer assigned id.
     * @param assetUuid the asset uuid on the back-end.
     */
    fun createFastplayInitiatedEvent(assetId: String, assetUuid: String, eventData: FastplayInitiatedEventData)

    /**
     * Creates a VAST advertising index refresh event.
     *
     * @param assetId a developer assigned id.
     * @param assetUuid the asset uuid on the back-end.
     * @param adsProvider the ad provider.
     * @param adsRefreshStatus the request status for a refresh.
     * @param adsRefreshDurationSeconds the elapsed time to refresh an ads index.
     * @param adsRefreshMediaCount the number of media items to create the ads index.
     */
    fun createAdsRefreshEvent(assetId: String, assetUuid: String, adsProvider: AdsProvider, adsRefreshStatus: AdsRefreshStatus, adsRefreshDurationSeconds: Double, adsRefreshMediaCount: Int)

    /**
     * Creates a VAST advertising asset download complete event.
     *
     * @param assetId a developer assigned id.
     * @param assetUuid the asset uuid on the back-end.
     * @param adsProvider the ad provider.
     * @param adsTotalBytes the total asset download size of the ad media items.
     * @param adsTotalDurationSeconds the total play duration of the ads downloaded.
     */
    fun createAdsDownloadCompleteEvent(assetId: String, assetUuid: String, adsProvider: AdsProvider, adsTotalBytes: Long, adsTotalDurationSeconds: Double)

    /**
     * Creates a VAST advertising beacon reporting event.
     *
     * @param assetId a developer assigned id.
     * @param assetUuid the asset uuid on the back-end.
     * @param adsProvider the ad provider.
     * @param adsBeacons the beacons to be reported.
     */
    fun createAdsBeaconsReportedEvent(assetId: String, assetUuid: String, adsProvider: AdsProvider, adsBeacons: List<AdsBeacons>)

    /**
     * Gets all events in the database.
     */
    fun getEvents(): List<Event>?

    /**
     * Get a subset of events.
     *
     * @param maxEventCount maximum number of events to return.
     * @param previousEventId the id of the previous event.
     */
    fun getEvents(
        maxEventCount: Int,
        previousEventId: Int
    ): List<Event>?

    /**
     * Get all events of a certain kind.
     *
     * @param eventType an event type.
     */
    fun getEventsForEventType(eventType: Int): List<Event>?

    /**
     * Get all events of a certain kind that have a specific asset ID.
     *
     * @param eventType an event type.
     * @param assetUuid an asset uuid.
     */
    fun getEventsForAssetId(
        eventType: Int,
        assetUuid: String
    ): List<Event>?

    /**
     * Get all events of a certain kind that have a specific asset ID and in some payload object contain a matching timestamp.
     *
     * @param eventType an event type.
     * @param assetUuid an asset uuid.
     * @param timestamp a timestamp numeric (unit specific to event type).
     */
    fun getEventForAssetInTimeframe(eventType: Int, assetUuid: String, timestamp: Long): List<Event>?


    /**
     * Get all events that are eligible for upload to the cloud service.
     *
     * @param batchSize maximum number of events in this batch
     * @param lastId the last event id.
     */
    fun getUnsentEventBatch(
        batchSize: Int,
        lastId: Int
    ): List<Event>?

    /**
     * Delete all events that are less than or equal to a certain ENTRY_ID.
     *
     * @param lastId maximum ENTRY_ID to delete.
     */
    fun deleteEventsToId(lastId: Int)

    /**
     * Delete all events that are less than or equal to a certain time stamp.
     *
     * @param timestamp timestamp numeric in collectors format (seconds since epoch).
     */
    fun deleteEventsToTimestamp(timestamp: Long)

    /**
     * Delete all events.
     */
    fun deleteAllEvents()

    /**
     * Count the number of events of a specific type attached to a specific asset ID.
     *
     * @param eventType an event type.
     * @param assetUuid an asset uuid.
     */
    fun getEventCountForAssetId(eventType: Int, assetUuid: String): Int?

    /**
     * Count the number of events in the event table.
     */
    fun getEventCount(): Int?

    companion object : InterfaceSingeltonHolder<IEventRepository, Context, IEventRepository>(::EventRepositoryImpl) {

        // These are event type ids for the eventType parameters of the query and count methods
        // above. Each must stay distinct, or a query for one type would also return events of
        // another. 1 through 15 run without gaps.
        const val EVENT_TYPE_APP_LAUNCH = 1
        const val EVENT_TYPE_QUEUE_FOR_DOWNLOAD = 2
        const val EVENT_TYPE_ASSET_REMOVED_FROM_QUEUE = 3
        const val EVENT_TYPE_DOWNLOAD_START = 4
        const val EVENT_TYPE_DOWNLOAD_COMPLETE = 5
        const val EVENT_TYPE_DOWNLOAD_ERROR = 6
        const val EVENT_TYPE_DOWNLOAD_WARNING = 7
        const val EVENT_TYPE_MAX_ERROR_RESET = 8
        const val EVENT_TYPE_ASSET_DELETED = 9
        const val EVENT_TYPE_ASSET_EXPIRE = 10
        const val EVENT_TYPE_PLAY_START = 11
        const val EVENT_TYPE_PLAY_STOP = 12
        const val EVENT_TYPE_RESET = 13
        const val EVENT_TYPE_DOWNLOAD_LIMIT_REACHED = 14
        const val EVENT_TYPE_PLAYBACK_INITIATED = 15

        // A second block starts at 101; 103, 104 and 109 are not assigned.
        const val EVENT_TYPE_DOWNLOAD_REQUESTED = 101
        const val EVENT_TYPE_DOWNLOAD_STATUS = 102
        const val EVENT_TYPE_FASTPLAY_TRIGGERED = 105
        const val EVENT_TYPE_FASTPLAY_ENABLED = 106
        const val EVENT_TYPE_FASTPLAY_INITIATED = 107
        const val EVENT_TYPE_GENERAL_ERROR = 108
        const val EVENT_TYPE_PLAY_SESSION_STATS = 110
        const val EVENT_TYPE_ADS_REFRESH = 111
        const val EVENT_TYPE_ADS_DOWNLOAD_COMPLETE = 112
        const val EVENT_TYPE_ADS_BEACONS_REPORTED = 113

        // @JvmStatic lets Java call IEventRepository.getInstance(context) directly instead of
        // going through Companion. The override only exists to carry that annotation and delegates
        // unchanged to the holder, which was given ::EventRepositoryImpl as its factory.
        @JvmStatic
        override fun getInstance(arg: Context): IEventRepository = super.getInstance(arg)
    }

    /**
     * App build type values.
     */
    enum class SDKBuild(val value: Int) {
        /**
         * Debug build.
         */
        DEBUG(0),

        /**
         * Release build.
         */
        RELEASE(1),
    }

    /**
     * Each constant's number is value, not ordinal. UNKNOWN has ordinal 6 but value -1, and the
     * others run 1 to 6, so anything that stores or compares these must use value.
     */
    enum class DeletionType(val value: Int) {
        INTERNAL(1),
        REMOTE(2),
        USER(3),
        USER_CHANGE(4),
        FAILED_DOWNLOAD(5),
        USER_DELETE_ALL(6),

        UNKNOWN(-1),
    }

    /**
     * Numbering starts at 1; no constant has value 0.
     */
    enum class ResetReason(val value: Int) {
        INSTALL(1),
        REMOTE_WIPE(2)
    }

    /**
     * UNKNOWN is 0 here, unlike DeletionType and AssetType, where UNKNOWN is -1.
     */
    enum class AdsProvider(val value: Int) {
        UNKNOWN(0),
        GOOGLE_CLIENT_SIDE(1),
        GOOGLE_SERVER_SIDE(2),
        FREEWHEEL_CLIENT_SIDE(3),
        VERIZON_SERVER_SIDE(4)
    }

    enum class AdsRefreshStatus(val value: Int) {
        FAILURE(0),
        SUCCESS(1)
    }

    enum class AssetCreateReason (val value : Int) {
        /** The reason is unknown. */
        UNKNOWN(0),
        /** The asset was added by a User (though the UI) */
        USER(1),
        /** A playlist download added the asset */
        PLAYLIST(2),
        /** The asset was added via a PushAsset event */
        PUSH(3),
    }

    enum class AssetProtectionType(val value: Int) {
        UNKNOWN(0),
        PASSTHROUGH(1),
        FAIRPLAY(2),
        WIDEVINE(3),
        CLEARKEY(4),
        PLAYREADY(5),
    }

    enum class AssetSelectedVideoBitrateSelectionType (val value : Int) {
        PEAK(0),
        AVERAGE(1),
    }

    /** Provides a summary of the asset type */
    enum class AssetType(val value: Int) {
        /** The asset type is unknown. */
        UNKNOWN(-1),
        /** The asset is a single stream, not segmented. */
        NON_SEGMENTED(0),
        /** The asset is based on HLS */
        HLS(1),
        /** The asset is based on DASH */
        DASH(2),
        /** The asset is based on HSS */
        HSS(3),
    }

    /** Indicates the reason that a download may be disallowed. These
    will match a subset of the PERMISSION return values from the permission
    service */
    enum class DownloadLimitReachedReason(val value: Int) {
        /** The Account has reached its downloading limit */
        ACCOUNT(1),
        /** The Asset has been downloaded too many times according to download policy */
        ASSET(2),
        /** The Asset has reached the number of simultaneous copies allowed according to the download policy */
        COPIES(3),
        /** The device has reached the number of simultaneous downloads per the device limits */
        DEVICE(4),
        /** The policy service denies the asset */
        EXTERNAL(5)
    }

    enum class DRMStatus(val value: Int) {
        /** Unprotected content */
        NOT_NEEDED(0),
        /** The DRM key has not been downloaded */
        NOT_DOWNLOADED(1),
        /** The DRM key has been downloaded */
        DOWNLOADED(2)
    }

    /**
     * value is this enum's own numbering, not the permission code it was mapped from. For example,
     * code 17 gives DENIED_MAX_COPIES, whose value is 4.
     */
    enum class AssetPermissionStatus(val value: Int) {
        /** Denotes that the permission service has not been contacted. This is the default status for an SDK. */
        NOT_REQUESTED(0),
        /** The asset is eligible for download. This is the result from the permission service, and does not
         *  mean the asset has been downloaded. */
        GRANTED(1),
        /** The asset is eligible for download from the permission service, but the account total download limit
         *  has been reached. */
        DENIED_ACCOUNT_MAX(2),
        /** The asset is eligible for download from the permission service, but the download has
         * occured more than the lifetime downloads allowed. */
        DENIED_LIFETIME_DOWNLOAD_LIMIT(3),
        /** The asset is eligible for download from the permission service, but the number of simultaneous downloads of
         * this asset by this device has occured more than the allowed value. */
        DENIED_MAX_COPIES(4),

        /** The ID supplied by the SDK is currently disallowed by an external service */
        DENIED_EXTERNAL_DOWNLOAD_POLICY_SERVICE(5);

        companion object {
            /***
             * fromPermissionCodeInt: Convert a PermissionCode int into PermissionCode enum
             */
            @JvmStatic
            fun fromPermissionCodeInt(value: Int): AssetPermissionStatus =
                when (value) {
                    // Input codes and returned values do not line up: 0 and -1 both give GRANTED
                    // (value 1), and 13 gives DENIED_ACCOUNT_MAX (value 2). Codes not listed here,
                    // such as 1 through 12 or 15, throw IllegalArgumentException, so callers must
                    // pass only listed codes or catch it.
                    0 -> GRANTED
                    -1 -> GRANTED
                    // 2147483647 is Int.MAX_VALUE. It and -2 are the only codes that give
                    // NOT_REQUESTED, and they are the same pair that sends assetStatus 1 to
                    // PENDING_ON_PERMISSION in fromAssetStatusIntAndPermissionInt.
                    2147483647 -> NOT_REQUESTED
                    -2 -> NOT_REQUESTED
                    13 -> DENIED_ACCOUNT_MAX
                    14 -> DENIED_LIFETIME_DOWNLOAD_LIMIT
                    17 -> DENIED_MAX_COPIES
                    16 -> DENIED_EXTERNAL_DOWNLOAD_POLICY_SERVICE
                    else -> throw IllegalArgumentException("PermissionCode out-of-range")
                }
        }
    }

    /** Asset download status values */
    enum class AssetDownloadStatus(val value: Int) {
        /** The download of the asset is complete */
        COMPLETE(0),
        /** The asset download is ready and processing */
        PROCESSING(1),
        /** The asset is downloading */
        ACTIVE(2),
        /** The asset has been queued for download */
        PENDING(3),
        /** The download of the asset has not been requested */
        NONE(4),
        /** The asset is expired. Some device settings may cause this to be set instead of
         * assigning NONE to an asset when it expires. */
        EXPIRED(5),
        /** The asset is not currently available by the content authority */
        NOT_AVAILABLE(6),
        /** The request to download the asset has been accepted but has not yet been processed
         * by the engine */
        INITIALIZING(7),
        /** The record is in a pending state and waiting for permissions from a permission
         * service before continuing. */
        PENDING_ON_PERMISSION(8),
        /** The record is queued for further consistency checks. */
        CONSISTENCY_SCAN(9),
        /** The record has been marked for deletion */
        DELETE_IN_PROCESS(10),
        /** The record's ad media is marked expired. */
        AD_EXPIRED(11),
        /**
         * Kotlin requires this semicolon to end the constant list because a companion object
         * follows.
         */
        ;

        companion object {
            /**
             * This is our default mapping of AssetStatus into AssetDownloadStatus
             */
            @JvmStatic
            fun fromAssetStatusIntAndPermissionInt(
                assetStatus: Int,
                permissionStatus: Int
            ): AssetDownloadStatus =
                when (assetStatus) {
                    // Only assetStatus 1 looks at permissionStatus; every other branch ignores it.
                    // With permissionStatus Int.MAX_VALUE or -2 the result is
                    // PENDING_ON_PERMISSION, and any other permission int gives PENDING.
                    1 -> when (permissionStatus) {
                        2147483647 -> PENDING_ON_PERMISSION
                        -2 -> PENDING_ON_PERMISSION
                        else -> PENDING
                    }
                    // Many asset statuses collapse into PENDING_ON_PERMISSION: 12, 13, 14, 15, 16,
                    // 17, 18 and 19, plus 1 when the permission int is Int.MAX_VALUE or -2.
                    12 -> PENDING_ON_PERMISSION
                    15 -> PENDING_ON_PERMISSION
                    16 -> PENDING_ON_PERMISSION
                    18 -> PENDING_ON_PERMISSION

                    // -1 and 2 both give ACTIVE, while the other negative statuses differ: -2
                    // gives INITIALIZING and -3 gives PENDING.
                    2 -> ACTIVE
                    -1 -> ACTIVE

                    11 -> EXPIRED

                    // The inline names are labels only. The result is NONE for 0, 3, 4, 5, 6, 7,
                    // 9, 20 and 21. Status 8 and anything below -3 or above 21 match no branch and
                    // throw IllegalArgumentException.
                    6 -> NONE        // NONE_PAUSED
                    7 -> NONE        // NONE_CANCELLED
                    4 -> NONE        // NONE_ERROR_ONCE
                    0 -> NONE        // NONE
                    5 -> NONE        // NONE_ERROR_MAX
                    3 -> NONE        // NONE_DEVICE_LIMITED
                    20 -> NONE       // NONE_RETRY
                    21 -> NONE       // NONE_SUBSCRIPTION
                    // These three carry NONE_ labels but return PENDING_ON_PERMISSION, not NONE.
                    13 -> PENDING_ON_PERMISSION      // NONE_PERMISSION_DENIED
                    14 -> PENDING_ON_PERMISSION      // NONE_LIFETIME_DOWNLOAD
                    17 -> PENDING_ON_PERMISSION      // NONE_MAX_COPIES
                    9 -> NONE        // NONE_DELETE_REQUESTED

                    -2 -> INITIALIZING

                    // 10 is the only status that yields COMPLETE, and 11 the only one that yields
                    // EXPIRED. PROCESSING, NOT_AVAILABLE, CONSISTENCY_SCAN, DELETE_IN_PROCESS and
                    // AD_EXPIRED are never produced by this mapping.
                    10 -> COMPLETE

                    -3 -> PENDING

                    19 -> PENDING_ON_PERMISSION     //PENDING_EXTERNAL_DOWNLOAD_POLICY_SERVICE,

                    else -> throw IllegalArgumentException("AssetStatus out-of-range")
                }
        }
    }

    /** Download engine status values. */
    enum class EngineStatus (val value : Int) {
        /** Engine is downloading */
        DOWNLOADING(0),
        /** Engine is idle */
        IDLE(1),
        /** Engine is blocked due to network policy infringement */
        PAUSED(2),
        /** Engine is disabled due to battery / storage policy infringement */
        DISABLED(3),
        /** Engine is blocked due to a global block during playback mode. */
        BLOCKED(4),
        /** Engine is disabled due to three consequtive error events */
        ERROR(5),
        /** Engine is disabled due to authentication failure */
        AUTHENTICATION_FAILED(6),
        /**
         * Kotlin requires this semicolon to end the constant list before the companion object.
         */
        ;

        companion object {
            /**
             * The lookup matches on value, not ordinal. The two are equal today, from DOWNLOADING
             * at 0 to AUTHENTICATION_FAILED at 6, but comparing value keeps the result tied to the
             * declared numbers if constants are reordered. values() builds a new array on each
             * call. An int with no matching value, such as 7 or -1, throws
             * IllegalArgumentException.
             */
            @JvmStatic
            fun fromEngineStatusInt(value: Int) : EngineStatus = values().firstOrNull { it.value == value } ?: throw IllegalArgumentException("EngineStatus is out-of-range")
        }
    }
}
