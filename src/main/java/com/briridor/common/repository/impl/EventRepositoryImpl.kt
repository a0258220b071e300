package com.briridor.common.repository.impl

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.briridor.common.CommonFunctions
import com.briridor.common.comms.RequestWorker
import com.briridor.common.data.events.BroadcastEvent
import com.briridor.common.data.events.Event
import com.briridor.common.data.events.data.PlayStatsEventData
import com.briridor.common.data.events.errorcategories.ErrorCategory
import com.briridor.common.data.events.serialized.AdsBeacons
import com.briridor.common.data.events.serialized.AdsBeaconsReportedEvent
import com.briridor.common.data.events.serialized.AdsDownloadCompleteEvent
import com.briridor.common.data.events.serialized.AdsRefreshEvent
import com.briridor.common.data.events.serialized.AppLaunchEvent
import com.briridor.common.data.events.serialized.AppLaunchEventData
import com.briridor.common.data.events.serialized.AssetDeletedEvent
import com.briridor.common.data.events.serialized.AssetExpireEvent
import com.briridor.common.data.events.serialized.AssetRemovedFromQueueEvent
import com.briridor.common.data.events.serialized.CoalescingErrorEvent
import com.briridor.common.data.events.serialized.DownloadCompleteEvent
import com.briridor.common.data.events.serialized.DownloadErrorEvent
import com.briridor.common.data.events.serialized.DownloadLimitReachedEvent
import com.briridor.common.data.events.serialized.DownloadRequestedEvent
import com.briridor.common.data.events.serialized.DownloadRequestedEventData
import com.briridor.common.data.events.serialized.DownloadStartEvent
import com.briridor.common.data.events.serialized.DownloadStatus
import com.briridor.common.data.events.serialized.DownloadStatusEvent
import com.briridor.common.data.events.serialized.DownloadWarningEvent
import com.briridor.common.data.events.serialized.FastplayEnabledEvent
import com.briridor.common.data.events.serialized.FastplayInitiatedEvent
import com.briridor.common.data.events.serialized.FastplayInitiatedEventData
import com.briridor.common.data.events.serialized.FastplayTriggeredEvent
import com.briridor.common.data.events.serialized.GeneralErrorEvent
import com.briridor.common.data.events.serialized.LogEvent
import com.briridor.common.data.events.serialized.MaxErrorResetEvent
import com.briridor.common.data.events.serialized.PlaySessionStatsEvent
import com.briridor.common.data.events.serialized.PlayStartEvent
import com.briridor.common.data.events.serialized.PlayStopEvent
import com.briridor.common.data.events.serialized.PlaybackInitiatedEvent
import com.briridor.common.data.events.serialized.QueueForDownloadEvent
import com.briridor.common.data.events.serialized.ResetEvent
import com.briridor.common.database.impl.CommonDatabase
import com.briridor.common.repository.interfaces.IEventRepository
import com.briridor.common.repository.interfaces.ISettingsRepository
import com.briridor.common.utility.CommonUtil
import com.briridor.common.utility.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class EventRepositoryImpl(context: Context) :
    IEventRepository {
    private val ctx: Context
    private val database: CommonDatabase?
    private val eventLock = Any()

    init {
        // The application context is kept rather than the one passed in, so this repository does
        // not hold on to a shorter-lived context.
        ctx = context.applicationContext
        // The database may be null. Every query below then returns null, and every delete does
        // nothing.
        database = CommonDatabase.getInstance(ctx.applicationContext)
    }

    /**
     * Creates a PLAYBACK_STATS log event for a playback session.
     *
     * Single shot playback session event that should provide specific event data along with a
     * Player URL to write the event data.
     *
     * @param data The content of the event data for the event.
     * @param playerUrl The Player URL registered with the event data.
     * @param assetId The ID of the asset associated with this log event. Can be null if the event is not related to an asset.
     * @param assetUuid The UUID of the asset associated with this log event. This may change over the
     * the lifetime of the server installation and cannot be assumed static.
     */
    @Synchronized
    override fun createPlayStatsEvent(
        data: PlayStatsEventData, playerUrl: String, assetId: String?,
        assetUuid: String?
    ) {
        var data = data
        // Only sessionType 1 has play-assure data merged in with the player URL. Other session
        // types pass through unchanged, and the URL is then used only in the log line.
        if (data.sessionType == 1)
            data = PlayStatsEventData.mergePlayAssureData(data, playerUrl)
        Logger.w("createPlayStatsEvent called with ($playerUrl): $data")
        createPlayStatsEvent(data, assetId, assetUuid)
    }

    /**
     * Creates a PLAYBACK_STATS log event for a playback session.
     *
     * Single shot playback session event that should provide specific event data. The developer should
     * add the registered Player URL to the data before calling this function.
     *
     * @param data The content of the event data for the event.
     * @param assetId The ID of the asset associated with this log event. Can be null if the event is not related to an asset.
     * @param assetUuid The UUID of the asset associated with this log event. This may change over the
     * the lifetime of the server installation and cannot be assumed static.
     */
    @Synchronized
    override fun createPlayStatsEvent(data: PlayStatsEventData, assetId: String?, assetUuid: String?) {
        // The playback stats event is stored and broadcast under ".EVENT_PLAYBACK_STATS" through
        // the shared logEvent path.
        val playStatsEvent = PlaySessionStatsEvent(data, assetId, assetUuid)
        logEvent(playStatsEvent, ".EVENT_PLAYBACK_STATS", assetId)
    }

    /**
     * Creates a APP_LAUNCH log event for a a system or user-initiated app launch.
     *
     * @param appLaunchAppId The application ID for the app launch.
     * @param appLaunchAppVersion The application Version for the app launch.
     * @param sdkBuild The build type of the SDK.
     * @param sdkBuildDate The build date of the SDK.
     * @param sdkBuildInfo The SDK build info.
     * @param sdkBuildVersion The SDK version used with the application.
     * @param eventData Additional event data, see [AppLaunchEventData].
     */
    override fun createAppLaunchEvent(
        appLaunchAppId: String,
        appLaunchAppVersion: String,
        sdkBuild: IEventRepository.SDKBuild,
        sdkBuildDate: String,
        sdkBuildInfo: String,
        sdkBuildVersion: String,
        eventData: AppLaunchEventData
    ) {
        val appLaunchEvent = AppLaunchEvent(
            appLaunchAppId, appLaunchAppVersion, sdkBuild.value, sdkBuildDate, sdkBuildInfo, sdkBuildVersion,
            eventData
        )
        // Stored and broadcast with no asset id.
        logEvent(appLaunchEvent, ".EVENT_APP_LAUNCH")
    }

    /**
     * Creates a RESET log event for an event where the SDK was forcefully removed from the playback app.
     *
     * @param cause The reason for the reset event. See [IEventRepository.ResetReason] for more detail.
     */
    override fun createResetEvent(cause: IEventRepository.ResetReason) {
        val resetEvent = ResetEvent(cause.value)
        // Stored and broadcast with no asset id.
        logEvent(resetEvent, ".EVENT_RESET")
    }

    /**
     * Creates an QUEUE_FOR_DOWNLOAD event for an event where an asset has been queued for download.
     *
     * A QUEUE_FOR_DOWNLOAD event should be generated for all assets that are added to the downloads queue.
     * Typically, this event should be followed by a [DOWNLOAD_START][createDownloadStartEvent] event.
     *
     * @param assetId The ID of the downloaded asset from the playback server.
     * @param assetUuid The UUID of the downloaded asset. This may change over the
     * the lifetime of the server installation and cannot be assumed static.
     */
    override fun createQueueForDownloadEvent(assetId: String, assetUuid: String) {
        val queueForDownload = QueueForDownloadEvent(assetId, assetUuid)
        logEvent(queueForDownload, ".EVENT_QUEUE_FOR_DOWNLOAD", assetId)
    }

    /**
     * Creates a DOWNLOAD_START log event for an event where an asset download has been started.
     *
     * @param assetId The ID of the downloaded asset from the playback server.
     * @param assetUuid The UUID of the downloaded asset. This may change over the
     * the lifetime of the server installation and cannot be assumed static.
     */
    override fun createDownloadStartEvent(assetId: String, assetUuid: String) {
        val downloadStartEvent = DownloadStartEvent(assetId, assetUuid)
        logEvent(downloadStartEvent, ".EVENT_DOWNLOAD_START", assetId)
    }

    /**
     * Creates a DOWNLOAD_COMPLETE log event for an event where the download has completed and the
     * asset is playable on the device.
     *
     * @param assetId The ID of the downloaded asset from the playback server.
     * @param assetUuid The UUID of the downloaded asset. This may change over the
     * the lifetime of the server installation and cannot be assumed static.
     * @param currentSize The size (in bytes) of the download segment of this asset on the device.
     * @param assetDuration The duration (in seconds) of the downloaded asset.
     * @param downloadElapse The length of time (in seconds) for the asset download to complete.
     */
    override fun createDownloadCompleteEvent(
        assetId: String,
        assetUuid: String,
        currentSize: Long,
        assetDuration: Double,
        downloadElapse: Int
    ) {
        val downloadCompleteEvent =
            DownloadCompleteEvent(assetId, assetUuid, currentSize, assetDuration, downloadElapse)
        logEvent(downloadCompleteEvent, ".EVENT_DOWNLOAD_COMPLETE", assetId)
    }

    /**
     * Creates a ASSET_DELETED log event for an event where an asset has been removed from the device.
     * This could be as a result of a user request to delete the asset, the asset expiring or the
     * asset being removed from the downloads queue as a result of a request from the server during
     * queue refresh.
     *
     * @param assetId The ID of the downloaded asset from the playback server.
     * @param assetUuid The UUID of the downloaded asset. This may change over the
     * the lifetime of the server installation and cannot be assumed static.
     * @param cause The reason for the deletion event.  See [DeletionType]
     */
    override fun createAssetDeletedEvent(assetId: String, assetUuid: String, cause: IEventRepository.DeletionType) {

        // Asset-deleted events are dropped without a trace until both lastAuthentication and
        // startupTime are positive. The same check guards the asset-removed and asset-expire
        // events.
        if (ISettingsRepository.getInstance(ctx).getServerSettings().lastAuthentication <= 0 || ISettingsRepository.getInstance(ctx).getServerSettings().startupTime <= 0)
            return

        val assetDeletedEvent =
            AssetDeletedEvent(assetId, assetUuid, cause.value)
        logEvent(assetDeletedEvent, ".EVENT_ASSET_DELETED", assetId)
    }

    /**
     * Creates a DOWNLOAD_LIMIT_REACHED log event for an event where the user has tried to
     * queue an asset for download when the device is already at the limit.
     *
     * @param assetId The ID of the downloaded asset from the playback server.
     * @param assetUuid The UUID of the downloaded asset. This may change over the
     * the lifetime of the server installation and cannot be assumed static.
     * @param cause The reason for the limit.
     */
    override fun createDownloadLimitReachedEvent(
        assetId: String,
        assetUuid: String, cause: IEventRepository.DownloadLimitReachedReason
    ) {
        val downloadLimitReached =
            DownloadLimitReachedEvent(assetId, assetUuid, cause.value)
        logEvent(downloadLimitReached, ".EVENT_DOWNLOAD_LIMIT_REACHED", assetId)
    }

    /**
     * Creates a DOWNLOAD_REQUESTED log event for an event where where a download has been requested
     * (typically by the app user) through the initial API interaction, and prior to Delivery approval.
     *
     * @param assetId The ID of the downloaded asset from the playback server.
     * @param assetUuid The UUID of the downloaded asset. This may change over the
     * the lifetime of the server installation and cannot be assumed static.
     * @param eventData Additional event data for the download request.  See [DownloadRequestedEventData]
     */
    override fun createDownloadRequestedEvent(
        assetId: String, assetUuid: String,
        eventData: DownloadRequestedEventData
    ) {
        val downloadRequestedEvent = DownloadRequestedEvent(assetId, assetUuid, eventData)
        logEvent(downloadRequestedEvent, ".EVENT_DOWNLOAD_REQUESTED", assetId)
    }

    /**
     * Creates a DOWNLOAD_STATUS log event for an event where the status of a download has changed.
     *
     * A download status event should be provided any time the status of a download changes.
     *
     * @param assetId The ID of the downloaded asset from the playback server.
     * @param assetUuid The UUID of the downloaded asset. This may change over the
     * the lifetime of the server installation and cannot be assumed static.
     * @param downloadStatus The download status. See [DownloadStatus]
     */
    override fun createDownloadStatusEvent(
        assetId: String, assetUuid: String,
        downloadStatus: DownloadStatus
    ) {
        val downloadStatusEvent = DownloadStatusEvent(assetId, assetUuid, downloadStatus)
        // Duplicate status events, as judged by DownloadStatusEvent.isUnique, are logged at
        // verbose level and dropped. Unique ones are stored without a broadcast name, so no
        // broadcast is sent.
        if (DownloadStatusEvent.isUnique(downloadStatusEvent)) {
            logEvent(downloadStatusEvent)
        } else {
            Logger.v("Event already created: $downloadStatusEvent")
        }
    }

    /**
     * Creates a GENERAL_ERROR log event for a generic error event.
     *
     * This is a general error event that does not have a specific download item associated
     * with it.
     * For simple error reporting, pass a new [ErrorCategory] as a parameter to error.
     * @param error The ErrorCategory associated with the general error.
     */
    override fun createGeneralErrorEvent(error: ErrorCategory) {
        // The description is always written to the log. The analytic event is created only when
        // the category allows it, and it is stored without a broadcast.
        Logger.e(error.description())
        if (error.shouldSendAnalyticEvent()) {
            val generalErrorEvent = GeneralErrorEvent(error)
            logEvent(generalErrorEvent)
        }
    }

    /**
     * Creates a DOWNLOAD_WARNING log event for an event where a warning has been reported for an asset.
     *
     * This lets the client instrument warnings. A warning event typically will mean the download
     * is in a hung state or has been stopped because of the warning. The client should follow
     * up with either a DownloadStartEvent to resume the download or a StopEvent if it does not
     * intend to restart the downloads.
     *
     * @param assetId The ID of the downloaded asset from the playback server.
     * @param assetUuid The UUID of the downloaded asset. This may change over the
     * the lifetime of the server installation and cannot be assumed static.
     */
    override fun createDownloadWarningEvent(
        assetId: String?, assetUuid: String?,
        error: ErrorCategory
    ) {
        // The warning is always logged. An event is created only if the category allows it.
        // assetId and assetUuid may be null here.
        Logger.w(error.description())
        if (error.shouldSendAnalyticEvent()) {
            val downloadWarningEvent = DownloadWarningEvent(assetId, assetUuid, error)
            logEvent(downloadWarningEvent, ".EVENT_DOWNLOAD_WARNING", assetId)
        }
    }

    /**
     * Creates a DOWNLOAD_ERROR log event for an event where an error has been reported for an asset.
     *
     * This lets the client instrument errors. An error event typically will mean the download
     * is in a hung state or has been stopped because of the error, exception or other condition being raised. The client should follow
     * up with either a DownloadStartEvent to resume the download or a StopEvent if it does not
     * intend to restart the downloads.
     *
     * @param assetId The ID of the downloaded asset from the playback server.
     * @param assetUuid The UUID of the downloaded asset. This may change over the
     * the lifetime of the server installation and cannot be assumed static.
     */
    override fun createDownloadErrorEvent(
        assetId: String?, assetUuid: String?,
        error: ErrorCategory
    ) {
        // The error is always logged. An event is created only if the category allows it. assetId
        // and assetUuid may be null here.
        Logger.e(error.description())
        if (error.shouldSendAnalyticEvent()) {
            val downloadErrorEvent = DownloadErrorEvent(assetId, assetUuid, error)
            logEvent(downloadErrorEvent, ".EVENT_DOWNLOAD_ERROR", assetId)
        }
    }

    /**
     * Creates a ASSET_REMOVED_FROM_QUEUE log event for an event when an asset is no longer in the download queue.
     *
     * This event may cover download cancellation or error behavior.
     *
     * @param assetId The ID of the downloaded asset from the playback server.
     * @param assetUuid The UUID of the downloaded asset. This may change over the
     * the lifetime of the server installation and cannot be assumed static.
     * @param currentSize The number of bytes remaining to download the asset.
     */
    override fun createAssetRemovedFromQueueEvent(
        assetId: String, assetUuid: String,
        currentSize: Long
    ) {

        // Dropped, as for asset deletion, while lastAuthentication or startupTime is not positive.
        if (ISettingsRepository.getInstance(ctx).getServerSettings().lastAuthentication <= 0 || ISettingsRepository.getInstance(ctx).getServerSettings().startupTime <= 0)
            return

        val assetRemovedFromQueueEvent =
            AssetRemovedFromQueueEvent(assetId, assetUuid, currentSize)
        logEvent(
            assetRemovedFromQueueEvent,
            ".EVENT_ASSET_REMOVED_FROM_QUEUE",
            assetId
        )
    }

    /**
     * Creates a MAX_ERRORS_RESET log event for an event when a download has had its errors conditions
     * reset after passing sucessfully through the Delivery.
     *
     * @param assetId The ID of the downloaded asset from the playback server.
     * @param assetUuid The UUID of the downloaded asset. This may change over the
     * the lifetime of the server installation and cannot be assumed static.
     */
    override fun createMaxErrorResetEvent(assetId: String, assetUuid: String) {
        val maxErrorResetEvent = MaxErrorResetEvent(assetId, assetUuid)
        logEvent(maxErrorResetEvent, ".EVENT_MAX_ERRORS_RESET", assetId)
    }

    /**
     * Creates an ASSET_EXPIRE log event for an event when an asset is removed from the device due to expiration
     * of the asset.
     *
     * @param assetId The ID of the downloaded asset.
     * @param assetUuid The UUID of the downloaded asset. This may change over the life of the server.
     */
    override fun createAssetExpireEvent(assetId: String, assetUuid: String) {

        // Dropped while lastAuthentication or startupTime is not positive.
        if (ISettingsRepository.getInstance(ctx).getServerSettings().lastAuthentication <= 0 || ISettingsRepository.getInstance(ctx).getServerSettings().startupTime <= 0)
            return

        // Only one expire event is stored per asset
        val expireEvents = getEventCountForAssetId(10, assetUuid)
        // An event is logged only when the stored count of type-10 events for this UUID is exactly
        // 0. A null count, when there is no database, also logs nothing. The count is keyed by
        // UUID, while the stored event also carries assetId.
        if (expireEvents != null && expireEvents == 0) {
            val assetExpireEvent =
                AssetExpireEvent(assetId, assetUuid)
            logEvent(assetExpireEvent, ".EVENT_ASSET_EXPIRE", assetId)
        }
    }

    /**
     * Creates an PLAY_START log event for an event where playback has been initiated for
     * an asset.
     *
     * @param assetId The ID of the downloaded asset from the playback server.
     * @param assetUuid The UUID of the downloaded asset. This may change over the
     * the lifetime of the server installation and cannot be assumed static.
     * @param ttff The TTFF time.
     */
    override fun createPlayStartEvent(assetId: String, assetUuid: String, ttff: Double) {
        val playStartEvent = PlayStartEvent(assetId, assetUuid, ttff)
        logEvent(playStartEvent, ".EVENT_PLAY_START", assetId)
    }

    /**
     * Creates a PLAYBACK_INITIATED log event for an event where playback has been initiated for
     * an asset.
     *
     * @param assetId The ID of the downloaded asset from the playback server.
     * @param assetUuid The UUID of the downloaded asset. This may change over the
     * the lifetime of the server installation and cannot be assumed static.
     */
    override fun createPlaybackInitiatedEvent(assetId: String, assetUuid: String) {
        val playbackInitiatedEvent =
            PlaybackInitiatedEvent(assetId, assetUuid)
        logEvent(playbackInitiatedEvent, ".EVENT_PLAYBACK_INITIATED", assetId)
    }

    /**
     * Creates an PLAY_STOP log event for an event where playback has been stopped for
     * an asset.
     *
     * @param assetId The ID of the downloaded asset from the playback server.
     * @param assetUuid The UUID of the downloaded asset. This may change over the
     * the lifetime of the server installation and cannot be assumed static.
     * @param secondsPlayed The number of seconds which were played in this event.
     */
    override fun createPlayStopEvent(assetId: String, assetUuid: String, secondsPlayed: Long) {
        val playStopEvent = PlayStopEvent(assetId, assetUuid, secondsPlayed)
        logEvent(playStopEvent, ".EVENT_PLAY_STOP", assetId)
    }

    /**
     * Creates an ADD_FASTPLAY log event for an event where it has been requested that an asset
     * be enabled for fastplay.
     *
     * @param assetId The ID of the downloaded asset from the playback server.
     * @param assetUuid The UUID of the downloaded asset. This may change over the
     * the lifetime of the server installation and cannot be assumed static.
     */
    override fun createFastplayTriggeredEvent(assetId: String, assetUuid: String) {
        val fastplayTriggeredEvent =
            FastplayTriggeredEvent(assetId, assetUuid)
        logEvent(fastplayTriggeredEvent, ".EVENT_ADD_FASTPLAY", assetId)
    }

    /**
     * Creates an FASTPLAY_ENABLED log event for an event where an asset has had its asset data added
     * to the cache and is ready to use.
     *
     * @param assetId The ID of the downloaded asset from the playback server.
     * @param assetUuid The UUID of the downloaded asset. This may change over the
     * the lifetime of the server installation and cannot be assumed static.
     * @param cacheSize The cache size.
     * @param enableTime The enable time.
     */
    override fun createFastplayEnabledEvent(
        assetId: String, assetUuid: String,
        cacheSize: Long, enableTime: Double
    ) {
        val fastplayEnabledEvent =
            FastplayEnabledEvent(assetId, assetUuid, cacheSize, enableTime)
        logEvent(fastplayEnabledEvent, ".EVENT_FASTPLAY_ENABLED", assetId)
    }

    /**
     * Creates an FASTPLAY_INITIATED log event for an event where the fastplay cache has been
     * successfully tested for an asset.
     *
     * @param assetId The ID of the downloaded asset from the playback server.
     * @param assetUuid The UUID of the downloaded asset. This may change over the
     * the lifetime of the server installation and cannot be assumed static.
     * @param eventData Additional event data for the fastplay initiated event.  See [FastplayInitiatedEventData]
     */
    override fun createFastplayInitiatedEvent(
        assetId: String, assetUuid: String,
        eventData: FastplayInitiatedEventData
    ) {
        val fastplayInitiatedEvent =
            FastplayInitiatedEvent(assetId, assetUuid, eventData)
        logEvent(fastplayInitiatedEvent, ".EVENT_FASTPLAY_INITIATED", assetId)
    }

    /**
     * Creates an ADS_REFRESH log event for an event where a DASH ads asset has been refreshed.
     *
     * @param assetId The ID of the downloaded asset from the playback server.
     * @param assetUuid The UUID of the downloaded asset. This may change over the
     * the lifetime of the server installation and cannot be assumed static.
     * @param adsProvider Enumeration value that determines the type of ads provider.
     * @param adsRefreshStatus Enumeration value that determines the ads refresh status.
     * @param adsRefreshDurationSeconds The duration of the ads refresh event (in seconds).
     * @param adsRefreshMediaCount The number of elements in the downloaded ads asset.
     */
    override fun createAdsRefreshEvent(
        assetId: String,
        assetUuid: String,
        adsProvider: IEventRepository.AdsProvider,
        adsRefreshStatus: IEventRepository.AdsRefreshStatus,
        adsRefreshDurationSeconds: Double,
        adsRefreshMediaCount: Int
    ) {
        val adsRefreshEvent =
            AdsRefreshEvent(
                assetId,
                assetUuid,
                adsProvider.value,
                adsRefreshStatus.value,
                adsRefreshDurationSeconds,
                adsRefreshMediaCount
            )
        logEvent(adsRefreshEvent, ".EVENT_ADS_REFRESH", assetId)
    }

    /**
     * Creates an ADS_DOWNLOAD_COMPLETE log event for an event where a DASH ads asset has successfully
     * downloaded.
     *
     * @param assetId The ID of the downloaded asset from the playback server.
     * @param assetUuid The UUID of the downloaded asset. This may change over the
     * the lifetime of the server installation and cannot be assumed static.
     * @param adsProvider Enumeration value that determines the type of ads provider.
     * @param adsTotalBytes The number of downloaded bytes for this ads asset.
     * @param adsTotalDurationSeconds The total duration of this ads asset (in seconds).
     */
    override fun createAdsDownloadCompleteEvent(
        assetId: String,
        assetUuid: String,
        adsProvider: IEventRepository.AdsProvider,
        adsTotalBytes: Long,
        adsTotalDurationSeconds: Double
    ) {
        val adsDownloadCompleteEvent = AdsDownloadCompleteEvent(
            assetId, assetUuid,
            adsProvider.value, adsTotalBytes, adsTotalDurationSeconds
        )

        logEvent(adsDownloadCompleteEvent, ".EVENT_ADS_DOWNLOAD_COMPLETE", assetId)
    }

    /**
     * Creates an ADS_BEACONS_REPORTED log event for an event where VAST ads asset beacons have been reported.
     *
     * @param assetId The ID of the downloaded asset from the playback server.
     * @param assetUuid The UUID of the downloaded asset. This may change over the
     * the lifetime of the server installation and cannot be assumed static.
     * @param adsProvider Enumeration value that determines the type of ads provider.
     * @param adsBeacons An array containing values beacons reported during the lifetime of the ads asset.
     */
    override fun createAdsBeaconsReportedEvent(
        assetId: String,
        assetUuid: String,
        adsProvider: IEventRepository.AdsProvider,
        adsBeacons: List<AdsBeacons>
    ) {
        val adsBeaconsReportedEvent = AdsBeaconsReportedEvent(
            assetId, assetUuid,
            adsProvider.value, adsBeacons
        )

        logEvent(adsBeaconsReportedEvent, ".EVENT_ADS_BEACONS_REPORTED", assetId)
    }

    /** Get all log event records
     * @return A list of all log event records
     */
    override fun getEvents(): List<Event>? {
        // Null when there is no database, not an empty list.
        return database?.eventDao?.getEvents()
    }

    /** Get all log event records (LIMIT maxEventCount WHERE event.id > previousEventId)
     * @param maxEventCount Maximum number of results to return.
     * @param previousEventId The id of the last entry returned. With each entity given a autoincrementing Integer id, this is the value of the id of the last element returned.
     * @return A list of log event records
     */
    override fun getEvents(maxEventCount: Int, previousEventId: Int): List<Event>? {
        // Pages by id. Pass the last id already returned to get the next maxEventCount rows after
        // it.
        return database?.eventDao?.getEvents(maxEventCount, previousEventId)
    }

    /** Get all log events for a specific event type
     * @param eventType The event type identifier
     * @return A list of all log events for the event type
     */
    override fun getEventsForEventType(eventType: Int): List<Event>? {
        return database?.eventDao?.getEventsForEventType(eventType)
    }

    /** Get all log events for a specific event type and asset UUID
     * @param eventType The event type identifier
     * @param assetUuid The asset UUID to query for
     * @return A list of matching events
     */
    override fun getEventsForAssetId(eventType: Int, assetUuid: String): List<Event>? {
        return database?.eventDao?.getEventsForAssetId(eventType, assetUuid)
    }


    /** Get log event for a specific event type and asset UUID within the specified millisecond timeframe
     * @param eventType The event type identifier to return
     * @param assetUuid The asset UUID to query for
     * @param timestamp The minimum timestamp
     * @return A list of matching events
     */
    override fun getEventForAssetInTimeframe(
        eventType: Int,
        assetUuid: String,
        timestamp: Long
    ): List<Event>? {
        return database?.eventDao?.getEventForAssetInTimeframe(eventType, assetUuid, timestamp)
    }

    /** Get  log events (LIMIT batchSize WHERE event.id > lastId)
     * @param batchSize Maximum number of events to return
     * @param lastId the id of the last entry returned. With each entity given a autoincrementing Integer id, this is the value of the id of the last element returned.
     * @return A list of log events records
     */
    override fun getUnsentEventBatch(batchSize: Int, lastId: Int): List<Event>? {
        // Same paging as getEvents(maxEventCount, previousEventId): up to batchSize rows after
        // lastId.
        return database?.eventDao?.getEventBatch(batchSize, lastId)
    }

    /** Delete all events to and including the specified Id
     * @param lastId The highest id to be deleted (inclusive)
     */
    override fun deleteEventsToId(lastId: Int) {
        // Inclusive: lastId itself is deleted. After sending a batch, pass the id of its last row.
        database?.eventDao?.deleteEventsToId(lastId)
    }

    /** Delete all events to and including the specified timestamp
     * @param timestamp The highest timestamp to be deleted (inclusive)
     */
    override fun deleteEventsToTimestamp(timestamp: Long) {
        // Inclusive of rows whose timestamp equals the argument.
        database?.eventDao?.deleteEventsToTimestamp(timestamp)
    }

    /** Delete all events
     */
    override fun deleteAllEvents() {
        database?.eventDao?.deleteAllEvents()
    }

    /** Gets the count of all the event records for a particular item
     * @param eventType The event type identifier to return
     * @param assetUuid The asset UUID to query for
     * @return The count of events
     */
    override fun getEventCountForAssetId(eventType: Int, assetUuid: String): Int? {
        // Null, not 0, when there is no database. Callers must treat null as unknown, as
        // createAssetExpireEvent does.
        return database?.eventDao?.getEventCountForAssetId(eventType, assetUuid)
    }

    /**
     * Get a count of all event records
     *
     * @return The count of event records
     */
    override fun getEventCount(): Int? {
        // Unlike the other queries, this falls back to 0 when there is no database.
        return database?.eventDao?.getEventCount() ?: 0
    }

    //Broadcast event and add to the database
    private fun logEvent(
        logEvent: LogEvent, broadcastName: String? = null,
        assetId: String? = null
    ) {
        // Storage runs on the IO dispatcher in a new scope for each call. The create functions
        // return before the event is stored or broadcast. Events from separate calls are not
        // ordered against each other. The coalescing check and the write for each event run under
        // eventLock.
        CoroutineScope(Dispatchers.IO).launch {
          synchronized(eventLock) {
            // The coalescing check comes before any serialization. A repeated error therefore
            // updates the existing row and never produces a second row or a second "new event"
            // broadcast.
            if (!incrementEventInstances(logEvent, broadcastName, assetId)) {
                try {
                    val json = logEvent.toJson(logEvent)
                    // The id is 0 for a new row. The query functions below describe ids as
                    // auto-incrementing integers.
                    val event = Event(
                        0, logEvent.timestamp.toLong(), logEvent.event,
                        logEvent.assetUuid, json
                    )

                    // If the event serializes to null JSON, it is neither broadcast nor stored.
                    if (event.jsonData != null) {
                        // The broadcast happens before the license-key check. Listeners are told
                        // of the event even when it is not stored.
                        broadcastEvent(logEvent, broadcastName, assetId, json)
                        if (Logger.shouldLog(Log.DEBUG)) {
                            Logger.d("Adding Event ${logEvent.name}(${logEvent.event}) ${broadcastName?.let { "$it: " } ?: ""}  $json")
                        }
                        // Events are persisted, and an upload considered, only when no license key
                        // is in use.
                        if (!CommonFunctions.usingLicenseKey()) {
                            database?.eventDao?.insertEvent(event)
                            sendBufferedLogEventRequest()
                        }
                    }
                } catch (ex: Exception) {
                    // Any exception drops this event. It is only logged, and the caller is never
                    // told.
                    Logger.e("Unable to add event ${logEvent.event}, exception raised: ${ex.message}")
                }
            }
          }
        }
    }

    /**
     * Does nothing when broadcastName is null. Events logged without a name, such as download
     * status and general error, are stored but never broadcast. The names passed in start with a
     * dot, so an authority "a.b" plus ".EVENT_RESET" gives the action "a.b.EVENT_RESET".
     */
    private fun broadcastEvent(logEvent: LogEvent, broadcastName: String?, assetId: String?, json: String) {
        broadcastName?.let {
            val intentAction = CommonUtil.authority + broadcastName
            val eventBundle = Bundle()
            eventBundle.putParcelable(
                "notification_event",
                BroadcastEvent(
                    logEvent, broadcastName, assetId,
                    json, logEvent.bearerString
                )
            )
            CommonUtil.Broadcasts.sendBroadcast(intentAction, eventBundle)
        }
    }

    /**
     * Asks for an upload with no delay once the stored count reaches the server's eventMaxBuffer.
     * With a limit of 50, the write that brings the table to 50 rows triggers it, and so does each
     * write after that until rows are deleted.
     */
    private fun sendBufferedLogEventRequest() {
        // getEventCount returns 0 rather than null when there is no database.
        val eventCount = getEventCount()
        val maxBuffer = ISettingsRepository.getInstance().getServerSettings().eventMaxBuffer
        if (eventCount != null && eventCount >= maxBuffer) {
            RequestWorker.runLogEventRequestWithNoDelay(ctx)
        }
    }

    /**
     * Only event types 6, 7 and 108 are coalesced. For these, an incoming event that equals a
     * stored one of the same type is not inserted again. Instead the stored row's instance counter
     * goes up by one, and its JSON is rewritten in place under the same id. Returns true only when
     * a stored row was updated, which tells logEvent to skip the insert. Every other type returns
     * false straight away.
     */
    private fun incrementEventInstances(logEvent: LogEvent, broadcastName: String?, assetId: String?): Boolean {
        when(logEvent.event) {
            6, 7, 108 -> {
                //fall through
            }
            else -> {
                return false
            }
        }
        // Each stored row of the same type is decoded and compared with the new event. The return
        // inside forEach leaves the whole function, because forEach is inline. So only the first
        // matching row is updated, and later rows are never looked at.
        getEventsForEventType(logEvent.event)?.forEach { errorEvent ->
            try {
                // Rows with null JSON are skipped. A row that fails to decode throws, is logged by
                // the catch below, and the loop goes on to the next row.
                errorEvent.jsonData?.let { json ->
                    val priorLogEvent: LogEvent? = when(logEvent.event) {
                        6 -> LogEvent.getMoshi().adapter(DownloadErrorEvent::class.java).fromJson(json)
                        7 -> LogEvent.getMoshi().adapter(DownloadWarningEvent::class.java).fromJson(json)
                        108 -> LogEvent.getMoshi().adapter(GeneralErrorEvent::class.java).fromJson(json)
                        else -> null
                    }
                    priorLogEvent?.let {
                        // The count is raised on the decoded copy, not on the incoming event. With
                        // a stored count of 3 the row is rewritten with 4, and the new event's own
                        // count is dropped.
                        if (it == logEvent && it is CoalescingErrorEvent) {
                            it.apply {
                                this.eventDataInstances++
                            }

                            val updatedJson = it.toJson(it)
                            // The broadcast carries the updated JSON, so listeners see the raised
                            // count rather than a fresh event.
                            broadcastEvent(it, broadcastName, assetId, updatedJson)
                            if (Logger.shouldLog(Log.DEBUG)) {
                                Logger.d("Updating Event Instances(${it.eventDataInstances}) for ${it.name}(${it.event}) ${broadcastName?.let { name -> "$name: " } ?: ""}  $updatedJson")
                            }
                            database?.eventDao?.updateJsonData(updatedJson, errorEvent.id)

                            // The row count does not change here, but the buffer check still runs,
                            // as it does after an insert.
                            sendBufferedLogEventRequest()
                            return true
                        }
                    }
                }
            } catch (ex: Exception) {
                Logger.e("Error updating event instances ${logEvent.event}, exception raised: ${ex.message}")
            }
        }

        return false
    }


}
