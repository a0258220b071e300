/*
 * Keeps server settings and a string key/value registry in memory, backed by database tables, and
 * writes local changes through to them. The constructor starts a background load that may first
 * import JSON backup files from the cache directory, creates the registry's install stamp, seed
 * and salt when they are missing, then merges changes made during the load and notifies waiting
 * observers. Setters change the cached settings and the updatedSettings copy, stamp
 * settingsLastModified and OR a bit into updatedField, but write to the database only once the
 * settings load has finished. Encryption helpers derive an AES key from the seed and salt kept in
 * the registry.
 */
package com.briridor.common.repository.impl

import android.content.ContentProviderClient
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import com.briridor.common.comms.RequestWorker
import com.briridor.common.data.RegistrySetting
import com.briridor.common.data.ServerSettings
import com.briridor.common.database.impl.CommonDatabase
import com.briridor.common.repository.interfaces.ISettingsRepository
import com.briridor.common.utility.DeviceUidUtils
import com.briridor.common.utility.Logger
import java.io.File
import java.math.BigInteger
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.spec.InvalidKeySpecException
import java.security.spec.KeySpec
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.internal.io.FileSystem
import okio.buffer
import org.json.JSONObject

/**
 * A repository for storing server settings and [RegistrySetting]s. Server settings and registry
 * values are guarded by separate locks.
 */
class SettingsRepositoryImpl(context: Context) : ISettingsRepository {

    /**
     * Holding the application context means the context passed to the constructor is not retained.
     */
    private val applicationContext: Context = context.applicationContext
    internal val db = CommonDatabase.getInstance(context)
    /**
     * Computed once, on first use, by AppAuthorityFunction; checkDownloadCPExists builds its
     * content URI from it.
     */
    private val _appAuthority: String by lazy(AppAuthorityFunction)

    /**
     * Each job is non-null only while a database collection runs; the cancel methods reset it to
     * null so the next observe call starts a new collection.
     */
    private var registryObserverJob: Job? = null
    private var serverSettingsJob: Job? = null

    /**
     * Callbacks that want to know when the registry is ready; the list is changed under the
     * cachedRegistry lock, and init invokes a copy of it once loading ends.
     */
    internal val registryObservers = mutableListOf<() -> Unit>()
    /**
     * Until init sets this, getRegistryValue returns null for every key and updateRegistryValue
     * only changes the in-memory map.
     */
    internal var registryLoaded = false
    /**
     * Set only as the last step of init; until then every setter returns before its database
     * write, so its change lives only in cachedSettings.
     */
    private var serverSettingsLoaded = false

    /**
     * cachedSettings is what getServerSettings hands out, so callers receive this object itself
     * rather than a copy. Setters also mirror their changes into updatedSettings.
     */
    internal var cachedSettings: ServerSettings? = ServerSettings()
    internal var savedSettings: ServerSettings? = ServerSettings()
    internal var updatedSettings: ServerSettings? = ServerSettings()
    /**
     * Milliseconds of the last local change; each setter passes it to its DAO write as the row's
     * modification time.
     */
    internal var settingsLastModified: Long = 0
    internal var cachedRegistry = mutableMapOf<String, String?>()

    /**
     * Bits accumulate here with OR. For example, setDeviceId followed by setStartupTime leaves
     * 2048 | 8192 = 10240. updateServerSettings sets all 32 bits, since 0xffffffff.toInt() is -1.
     */
    internal var updatedField = 0
    /**
     * Each value is a distinct power of two from 0x800 to 0x10000, so none overlaps the bits that
     * createSettingsChangeFlags uses.
     */
    val SETTING_DEVICE_ID: Int = 2048
    val SETTING_EXTERNAL_DEVICE_ID: Int = 4096
    val SETTING_STARTUP_TIME: Int = 8192
    val SETTING_DEVICE_NOTIF_TOKEN: Int = 16384
    val SETTING_APP_LAUNCH_COUNT: Int = 32768
    val SETTING_DEVICE_INFO: Int = 65536

    /**
     * Loading runs on an IO coroutine, so the constructor returns at once and callers can read or
     * write before the flags below become true.
     */
    init {
        CoroutineScope(Dispatchers.IO).launch {
            var tryUpgrade = false
            // A mutable snapshot, so that imported and newly created keys can be added before it
            // is merged into the cache.
            val registry = getRegistryMap()

            // An empty registry table is treated as a first start; only then is an import from
            // backup files considered.
            if (registry.isEmpty()) {
                Logger.Forest.i("First time common registry startup")
                // The same result gates the server settings import further down, so both files are
                // imported or neither is.
                tryUpgrade = checkDownloadCPExists()

                if (tryUpgrade) {
                    Logger.Forest.d("Checking for registry upgrade")
                    // check for upgrade from a previous version of sdk
                    val backupFile = File(context.cacheDir, REGISTRY_IMPORT)
                    // The file is deleted whether the import succeeds or throws, so each start
                    // attempts an import at most once.
                    if (backupFile.exists()) {
                        Logger.Forest.i("Trying to upgrade registry from previous version")
                        try {
                            // Only the first line is read, and it must hold one JSON object; a
                            // parse error ends the import at that point, and keys already written
                            // stay in the table.
                            FileSystem.SYSTEM.source(backupFile).use { fileSource ->
                                fileSource.buffer().use { bufferedFileSource ->
                                    val jsonString = bufferedFileSource.readUtf8Line()
                                    if (jsonString != null) {
                                        val jsonObject = JSONObject(jsonString)
                                        val enIt = jsonObject.keys()
                                        while (enIt.hasNext()) {
                                            val key = enIt.next()
                                            val value = jsonObject.getString(key)
                                            // Every value goes into both the snapshot and the
                                            // table, read with getString, so numbers and booleans
                                            // are stored as their string form.
                                            registry[key] = value
                                            db.registrySettingsDao.insertRegistrySettings(
                                                RegistrySetting(key = key, value = value)
                                            )
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            Logger.Forest.w("Could not import registry keys during upgrade")
                        }
                        // All done delete the file
                        backupFile.delete()
                    }
                }
            }

            // The install stamp, seed and salt are created only when missing and are then reused,
            // so data encrypted earlier stays decryptable while these rows remain.
            val keys = registry.keys.toList()
            if (!keys.contains("ids")) setInstallDate()
            // The key "simpleWidgetLineLength" is the registry key that SimpleCrypto reads as its
            // seed.
            if (!keys.contains("simpleWidgetLineLength")) {
                db.registrySettingsDao.insertRegistrySettings(RegistrySetting(key = "simpleWidgetLineLength", value = SimpleCrypto.generateSeed()))
            }
            // The key "simpleWidgetTextLength" is the registry key that SimpleCrypto reads as its
            // salt.
            if (!keys.contains("simpleWidgetTextLength")) {
                db.registrySettingsDao.insertRegistrySettings(RegistrySetting(key = "simpleWidgetTextLength", value = SimpleCrypto.generateSalt()))
            }
            // The stamp, seed and salt just written join the snapshot, so the cache holds them too.
            registry.putAll(getRegistryMap())

            // Values written before loading finished sit in cachedRegistry, so they are copied out
            // first, then overlaid by the database snapshot, and then replayed. For example, if a
            // caller set "a" to "1" early and the table holds "a" as "0", the cache ends with "1"
            // and the replay writes "1" to the table.
            val observers = synchronized(cachedRegistry) {
                // we need to compare the updated values against anything that has occurred while we have been loading
                val updatedRegistry = cachedRegistry.toMap()
                cachedRegistry.putAll(registry)
                // Set before the replay so that updateRegistryValue, which re-enters this same
                // monitor, also writes each early value to the database.
                registryLoaded = true
                // now we can set any values that have been updated!
                updatedRegistry.forEach { (key, value) ->
                    updateRegistryValue(key, value)
                }
                // A copy is taken inside the lock so that the callbacks can run outside it without
                // racing with registration or removal.
                registryObservers.toList()
            }
            // Observers registered before loading finished are notified once here, after the lock
            // is released, so an observer that takes its own lock (the clock's) cannot deadlock
            // with a thread that holds it and reads the registry.
            observers.forEach { it.invoke() }

            // The settings file is handled after the registry, so registry observers may already
            // have run before the imported settings are cached.
            if (tryUpgrade) {
                Logger.Forest.d("Checking for settings upgrade")
                // check for upgrade from a previous version of sdk
                val backupFile = File(context.cacheDir, SERVER_IMPORT)
                // The file is deleted after the attempt even if parsing failed, in which case
                // cachedSettings stays as it was.
                if (backupFile.exists()) {
                    Logger.Forest.i("Trying to upgrade settings from previous version")
                    try {
                        FileSystem.SYSTEM.source(backupFile).use { fileSource ->
                            fileSource.buffer().use { bufferedFileSource ->
                                val jsonString = bufferedFileSource.readUtf8Line()
                                // A file with no first line leaves the cached settings unchanged.
                                if (jsonString != null) {
                                    val jsonObject = JSONObject(jsonString)
                                    // A missing "event_max_defer" or "event_max_buffer" falls
                                    // back to the ServerSettings default.
                                    val settings = createSettingsFromJson(jsonObject)
                                    // The imported row is stamped with the current time and then
                                    // replaces the cache, discarding any changes made to
                                    // cachedSettings during the load.
                                    db.serverSettingsDao.updateSettings(settings, System.currentTimeMillis())
                                    cachedSettings = settings
                                }
                            }
                        }
                    } catch (e: Exception) {
                        Logger.Forest.w("Could not import registry keys during upgrade")
                    }

                    // All done delete the file
                    backupFile.delete()
                }
            } else {
                // Without an upgrade, a default row is written only when none exists. That
                // includes any changes made to cachedSettings before the load finished. A stored
                // row (a restart) becomes the cached settings.
                if (db.serverSettingsDao.getServerSettings() == null) {
                    Logger.Forest.d("Initialising server settings")
                    // A null cache skips this write.
                    cachedSettings?.let {
                        db.serverSettingsDao.updateSettings(it, System.currentTimeMillis())
                    }
                    // The device ID row is written from DeviceUidUtils on first start only; a
                    // restart keeps the stored one.
                    db.serverSettingsDao.upsertDeviceId(getServerSettings(), DeviceUidUtils.getDeviceUUID(applicationContext))
                } else cachedSettings = db.serverSettingsDao.getServerSettings()
            }

            // From here on, setters write through to the database. Changes made before this point
            // reached the table only through the default row written above.
            serverSettingsLoaded = true
        }
    }

    override fun getAppContext(): Context {
        return applicationContext
    }

    /**
     * Triggers the lazy computation on the first call.
     */
    override fun getAppAuthority(): String {
        return _appAuthority
    }

    override fun getServerSettings(): ServerSettings {
        // On the main thread with nothing cached, a fresh default is returned instead of querying
        // the database on that thread.
        return if (cachedSettings == null && Looper.myLooper() == Looper.getMainLooper()) {
            ServerSettings()
        } else {
            // Off the main thread, the fallback order is cache, then the stored row, then a
            // default. Neither fallback is stored in cachedSettings.
            cachedSettings ?: db.serverSettingsDao.getServerSettings() ?: ServerSettings()
        }
    }

    /**
     * Replaces the whole cached object with the caller's instance, so later changes the caller
     * makes to it also show up in the cache.
     */
    override fun updateServerSettings(settings: ServerSettings) {
        cachedSettings = settings
        settingsLastModified = System.currentTimeMillis()
        updatedField = updatedField or 0xffffffff.toInt()
        // Before the load finishes, the new settings reach the table only if init's first-start
        // branch writes cachedSettings.
        if (!serverSettingsLoaded) return
        db.serverSettingsDao.updateSettings(settings, settingsLastModified)
    }

    /**
     * Only the first call starts collecting from the database; later calls get loaded(null) at
     * once, called while holding the db monitor.
     */
    override fun observeServerSettings(loaded: (Int?) -> Unit) {
        if (null == serverSettingsJob) {
            serverSettingsJob = CoroutineScope(Dispatchers.IO).launch {
                // Each database emission becomes the saved copy and, with pending local changes
                // carried over, the cached one. The caller gets the bits that changed since the
                // previous emission, when any did.
                db.serverSettingsDao.observeServerSettings().collect(ServerSettingsCollector(this@SettingsRepositoryImpl, loaded))
            }
        } else {
            // already observing, just notify the caller
            synchronized(this.db) {
                loaded(null)
            }
        }
    }

    /**
     * Cancelling lets a later observeServerSettings call start a new collection.
     */
    override fun cancelObserverServerSettings() {
        serverSettingsJob?.cancel()
        serverSettingsJob = null
    }

    /**
     * Returns null before the load finishes even for keys set locally, so SimpleCrypto's seed and
     * salt lookups throw until then.
     */
    override fun getRegistryValue(registryKey: String): String? {
        return synchronized(cachedRegistry) {
            if (registryLoaded) {
                cachedRegistry[registryKey]
            } else {
                null
            }
        }
    }

    /**
     * A null value is stored as a null entry, not a removal.
     */
    override fun updateRegistryValue(registryKey: String, value: String?) {
        synchronized(cachedRegistry) {
            cachedRegistry[registryKey] = value

            // Before the load finishes, the value stays only in memory; init replays it into the
            // table after merging.
            if (registryLoaded) {
                if (cachedRegistry.contains(registryKey)) {
                    // An existing row is updated from a copy that keeps its other fields;
                    // otherwise a new row is inserted.
                    val setting = db.registrySettingsDao.getRegistryValue(registryKey)
                    if (setting != null) {
                        db.registrySettingsDao.updateRegistrySettings(setting.copy(value = value))
                    } else {
                        db.registrySettingsDao.insertRegistrySettings(RegistrySetting(key = registryKey, value = value))
                    }
                } else {
                    db.registrySettingsDao.insertRegistrySettings(RegistrySetting(key = registryKey, value = value))
                }
            }
        }
    }

    /**
     * Registering the same callback instance twice returns without calling it or starting
     * anything.
     */
    override fun observeRegistryValues(loaded: () -> Unit) {
        if (!registryObservers.contains(loaded)) {
            synchronized(cachedRegistry) {
                registryObservers.add(loaded)
            }
        } else return

        // The first registration starts collecting changes from the database rather than calling
        // loaded here.
        if (null == registryObserverJob) {
            registryObserverJob = CoroutineScope(Dispatchers.IO).launch {
                db.registrySettingsDao.observeRegistryValues().collect(RegistryCollector(this@SettingsRepositoryImpl))
            }
        } else {
            // already observing, notify the caller once the registry is loaded
            synchronized(cachedRegistry) {
                // A later registration made while loading is still underway gets no call here;
                // init calls it from the observer list once loading ends.
                if (registryLoaded) {
                    loaded()
                }
            }
        }
    }

    /**
     * Removing a callback that is not registered has no effect. Removing the last one stops the
     * collection, and the next registration starts a new one.
     */
    override fun cancelObserveRegistryValues(loaded: () -> Unit) {
        synchronized(cachedRegistry) {
            registryObservers.remove(loaded)
            if (registryObservers.isEmpty()) {
                registryObserverJob?.cancel()
                registryObserverJob = null
            }
        }
    }

    /**
     * A null result from the DAO gives an empty map, which init reads as a first start. If a key
     * appeared twice, associate would keep its last value.
     */
    private fun getRegistryMap(): MutableMap<String, String?> {
        return db.registrySettingsDao.getRegistryValues()?.associate{ it.key to it.value }?.toMutableMap() ?: mutableMapOf()
    }

    /**
     * Returns a bitmask with one bit per changed field. For three limits, an increase also sets a
     * higher bit. For example, maxAssetDownloads going from 5 to 10 plus a changed expireAfterPlay
     * gives 0x80 | 0x2000000 | 4 = 0x2000084, while 10 to 5 sets only 0x80.
     */
    internal fun createSettingsChangeFlags(oldSettings: ServerSettings, newSettings: ServerSettings): Int {
        var updateFlags = 0

        // Test each settings attribute and see if we have changed it. If so, record this.
        if (oldSettings.maxDevicesAllowedForDownload != newSettings.maxDevicesAllowedForDownload) updateFlags = updateFlags or 2
        if (oldSettings.maxOfflineTime != newSettings.maxOfflineTime) updateFlags = updateFlags or 1
        if (oldSettings.maxAccountDownload != newSettings.maxAccountDownload) {
            updateFlags = updateFlags or 0x40
            if (newSettings.maxAccountDownload > oldSettings.maxAccountDownload) {
                updateFlags = updateFlags or 0x1000000
            }
        }
        if (oldSettings.maxAssetDownloads != newSettings.maxAssetDownloads) {
            updateFlags = updateFlags or 0x80
            if (newSettings.maxAssetDownloads > oldSettings.maxAssetDownloads) {
                updateFlags = updateFlags or 0x2000000
            }
        }
        if (oldSettings.maxAssetCopies != newSettings.maxAssetCopies) {
            updateFlags = updateFlags or 0x200
            if (newSettings.maxAssetCopies > oldSettings.maxAssetCopies) {
                updateFlags = updateFlags or 0x4000000
            }
        }
        if (oldSettings.expireAfterDownload != newSettings.expireAfterDownload) updateFlags = updateFlags or 8
        if (oldSettings.expireAfterPlay != newSettings.expireAfterPlay) updateFlags = updateFlags or 4
        if (oldSettings.maxPermittedDownloads != newSettings.maxPermittedDownloads) updateFlags = updateFlags or 0x10
        if (oldSettings.downloadEnabled != newSettings.downloadEnabled) updateFlags = updateFlags or 0x20
        // compareValues orders null before any value and treats two nulls as equal, so null to "x"
        // counts as a change and null to null does not. The license key, license signature and
        // authentication status all share bit 0x800000.
        if (compareValues(oldSettings.licenseSignature, newSettings.licenseSignature) != 0) updateFlags = updateFlags or 0x800000
        if (compareValues(oldSettings.licenseKey, newSettings.licenseKey) != 0) updateFlags = updateFlags or 0x800000
        if (oldSettings.authenticationStatus != newSettings.authenticationStatus) updateFlags = updateFlags or 0x800000
        if (oldSettings.requirePermissionOnQueued != newSettings.requirePermissionOnQueued) updateFlags = updateFlags or 0x100
        // A change to either event limit sets no bit, but it starts an event request through
        // RequestWorker as a side effect of the comparison.
        if (oldSettings.eventMaxDefer != newSettings.eventMaxDefer ||
                oldSettings.eventMaxBuffer != newSettings.eventMaxBuffer
        ) {
            RequestWorker.runLogEventRequest(applicationContext)
        }
        // backplane credentials contained in json data register the following:
        if (compareValues(oldSettings.serverUrl, newSettings.serverUrl) != 0 ||
                compareValues(oldSettings.deviceUserId, newSettings.deviceUserId) != 0
        ) {
            // The server URL and the device user ID share bit 0x400, the same bit that
            // saveBackplaneData sets in updatedField.
            updateFlags = updateFlags or 0x400
        }

        return updateFlags
    }

    /**
     * Stores "<seconds>:<hex>" under the key "ids", where the hex is a SHA-256 digest of the
     * seconds string joined around a fixed text.
     */
    private fun setInstallDate() {
        val now = (System.currentTimeMillis() / 1000)
        val nowAsStr = now.toString() + ""
        val toSign = nowAsStr + "briridor" + nowAsStr
        var sig = "0"
        try {
            val md = MessageDigest.getInstance("SHA-256")
            md.reset()
            val buffer = toSign.toByteArray()
            val digest = md.digest(buffer)
            // The signum of 1 makes the digest a positive number; toString(16) drops leading
            // zeros, so the hex can be shorter than 64 characters.
            val bigInt = BigInteger(1, digest)
            sig = bigInt.toString(16)
        } catch (e: NoSuchAlgorithmException) {
            Logger.Forest.e("Caught NoSuchAlgorithmException during ids creation")
        }

        // If SHA-256 were unavailable, the stored signature part would be "0".
        val toStore = "$nowAsStr:$sig"
        db.registrySettingsDao.insertRegistrySettings(RegistrySetting(key = "ids", value = toStore))
    }


    /**
     * Arguments are positional and must match the ServerSettings constructor order. Missing number
     * keys take the defaults shown, flag keys count as true only when they equal 1, and a missing
     * string key becomes "" through optString. Positions that read no key get fixed values.
     */
    fun createSettingsFromJson(jsonObject: JSONObject): ServerSettings {
        return ServerSettings(
            1,
            jsonObject.optLong("mdd", Long.MAX_VALUE),
            jsonObject.optLong("moff", 60),
            jsonObject.optLong("eap", Long.MAX_VALUE),
            jsonObject.optLong("ead", Long.MAX_VALUE),
            jsonObject.optLong("used_quota", 0),
            jsonObject.optInt("enabled", 0) == 1,
            jsonObject.optString("device_id"),
            jsonObject.optString("external_id"),
            jsonObject.optString("user_id"),
            jsonObject.optString("nickname"),
            jsonObject.optString("notification_token"),
            jsonObject.optInt("auth_status", 0),
            jsonObject.optLong("last_auth", 0),
            jsonObject.optString("public_key"),
            jsonObject.optString("private_key"),
            jsonObject.optString("base_url"),
            jsonObject.optInt("backplane_disabled", 0) == 1,
            jsonObject.optLong("max_downloads", 100),
            jsonObject.optLong("max_account", Long.MAX_VALUE),
            jsonObject.optLong("max_asset", Long.MAX_VALUE),
            jsonObject.optLong("startup_time", 0),
            jsonObject.optInt("rpq", 0) == 1,
            jsonObject.optString("license_key"),
            jsonObject.optString("license_sig"),
            jsonObject.optLong("max_copies", Long.MAX_VALUE),
            jsonObject.optInt("launch_freq_days", 14),
            jsonObject.optInt("launch_count", 0),
            jsonObject.optLong("launch_last_timestamp", 0),
            true,
            0.0,
            Int.MAX_VALUE,
            0,
            0,
            1,
            jsonObject.optInt("event_max_defer", ServerSettings().eventMaxDefer),
            jsonObject.optInt("event_max_buffer", ServerSettings().eventMaxBuffer)
        )
    }

    /**
     * Returns true only when a client for the settings URI can be acquired and its query returns a
     * cursor with at least one row. Any exception gives false.
     */
    fun checkDownloadCPExists(): Boolean {
        // check if the settings content provider can be opened and returns any values
        var present = false
        val uri = Uri.parse("content://$_appAuthority/settings")
        var cp: ContentProviderClient? = null
        var c: Cursor? = null
        try {
            val cr = applicationContext.contentResolver
            cp = cr.acquireContentProviderClient(uri)
            // Returning here still runs the finally block, which finds nothing to close.
            if (null == cp) return false
            c = cp.query(uri, null, null, null, null)
            if (c != null && c.count > 0) {
                present = true
            }
        } catch (e: Exception) {
            if (Logger.Forest.shouldLog(Log.DEBUG))
                Logger.Forest.d("check CP present load exception: " + e.message)
            present = false
        } finally {
            c?.close()
            if (null != cp) {
                // Before API 24 a ContentProviderClient has no close(), so release() is used
                // there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    cp.close()
                } else {
                    @Suppress("DEPRECATION")
                    cp.release()
                }
            }
        }
        return present
    }

    /**
     * These two go straight to the DAO without touching the cache, and they do not wait for the
     * load to finish.
     */
    override fun setLastEventTimestamp(timestamp: Long) {
        if (Logger.Forest.shouldLog(Log.DEBUG)) Logger.Forest.d("setLastEventTimestamp")
        db.serverSettingsDao.setLastEventTimestamp(timestamp)
    }

    override fun getLastEventTimestamp(): Long {
        return db.serverSettingsDao.getLastEventTimestamp()
    }

    /**
     * Seed and salt come from the repository passed in, not necessarily this one, and a missing
     * value throws. The output is the IV, the ciphertext and the GCM tag, Base64-encoded without
     * padding. For example, a 5-byte value gives 12 + 5 + 16 = 33 bytes, which is 44 characters.
     */
    override fun encryptData(settingsRepository: ISettingsRepository, value: String): String {
        val seedHolder = SimpleCrypto.getSeedAndSalt(settingsRepository)
        val raw = SimpleCrypto.encrypt(seedHolder, value.toByteArray())
        return Base64.encodeToString(raw, Base64.NO_PADDING)
    }

    /**
     * The input must carry the IV first. A different seed or salt, or altered data, makes GCM
     * authentication fail with an exception rather than return wrong text.
     */
    override fun decryptData(settingsRepository: ISettingsRepository, value: String): String {
        val seedHolder = SimpleCrypto.getSeedAndSalt(settingsRepository)
        val raw = Base64.decode(value, Base64.NO_PADDING)
        // The bytes are turned into a String with the platform default charset, the same charset
        // toByteArray used when encrypting.
        return String(SimpleCrypto.decrypt(seedHolder, raw))
    }

    /**
     * Unlike the null-tolerant setters below, this one builds from getServerSettings, so a null
     * cache is replaced by the stored row or a default before the ID is applied.
     */
    override fun setDeviceId(devId: String) {
        val settings = getServerSettings().apply { deviceId = devId }
        cachedSettings = settings
        updatedSettings?.deviceId = devId
        settingsLastModified = System.currentTimeMillis()
        updatedField = updatedField or SETTING_DEVICE_ID
        if (!serverSettingsLoaded) return
        db.serverSettingsDao.upsertDeviceId(cachedSettings!!, devId)
    }

    /**
     * Each setter from here on follows one pattern: change the cache and updatedSettings if they
     * are non-null, stamp the time, OR in a bit, then write to the DAO only once loaded. With a
     * null cache, the change reaches only the database.
     */
    override fun setExternalDeviceId(extDevId: String) {
        cachedSettings?.externalDeviceId = extDevId
        updatedSettings?.externalDeviceId = extDevId
        settingsLastModified = System.currentTimeMillis()
        updatedField = updatedField or SETTING_EXTERNAL_DEVICE_ID
        if (!serverSettingsLoaded) return
        db.serverSettingsDao.setExternalDeviceId(extDevId, settingsLastModified)
    }

    override fun setStartupTime(startuptime: Long) {
        cachedSettings?.startupTime = startuptime
        updatedSettings?.startupTime = startuptime
        settingsLastModified = System.currentTimeMillis()
        updatedField = updatedField or SETTING_STARTUP_TIME
        if (!serverSettingsLoaded) return
        db.serverSettingsDao.setStartupTime(startuptime, settingsLastModified)
    }

    /**
     * Bit 0x20 is the same bit createSettingsChangeFlags sets when downloadEnabled differs.
     */
    override fun setDownloadEnabled(aEnabled: Boolean) {
        cachedSettings?.downloadEnabled = aEnabled
        updatedSettings?.downloadEnabled = aEnabled
        settingsLastModified = System.currentTimeMillis()
        updatedField = updatedField or 0x20
        if (!serverSettingsLoaded) return
        db.serverSettingsDao.setDownloadEnabled(aEnabled, settingsLastModified)
    }

    /**
     * Bit 0x800000 is the same one createSettingsChangeFlags uses for authentication and license
     * changes.
     */
    override fun setAuthenticationStatus(aStatus: Int, time: Long) {
        cachedSettings?.apply {
            authenticationStatus = aStatus
            lastAuthentication = time
        }
        updatedSettings?.apply {
            authenticationStatus = aStatus
            lastAuthentication = time
        }
        settingsLastModified = System.currentTimeMillis()
        updatedField = updatedField or 0x800000
        if (!serverSettingsLoaded) return
        db.serverSettingsDao.setAuthenticationStatus(aStatus, time, settingsLastModified)
    }

    override fun setDevicePushToken(pushToken: String) {
        cachedSettings?.deviceNotificationToken = pushToken
        updatedSettings?.deviceNotificationToken = pushToken
        settingsLastModified = System.currentTimeMillis()
        updatedField = updatedField or SETTING_DEVICE_NOTIF_TOKEN
        if (!serverSettingsLoaded) return
        db.serverSettingsDao.setDevicePushToken(pushToken, settingsLastModified)
    }

    override fun incrementAppLaunchCount(count: Int) {
        cachedSettings?.appLaunchCount = count
        updatedSettings?.appLaunchCount = count
        settingsLastModified = System.currentTimeMillis()
        updatedField = updatedField or SETTING_APP_LAUNCH_COUNT
        if (!serverSettingsLoaded) return
        db.serverSettingsDao.incrementAppLaunchCount(count, settingsLastModified)
    }

    /**
     * Resetting launch data sets the same app-launch bit as incrementing it, so observers cannot
     * tell the two apart from updatedField.
     */
    override fun resetAppLaunchData() {
        cachedSettings?.apply {
            appLaunchLastTimestamp = 0
            appLaunchCount = 0
        }
        updatedSettings?.apply {
            appLaunchLastTimestamp = 0
            appLaunchCount = 0
        }
        settingsLastModified = System.currentTimeMillis()
        updatedField = updatedField or SETTING_APP_LAUNCH_COUNT
        if (!serverSettingsLoaded) return
        db.serverSettingsDao.resetAppLaunchData(settingsLastModified)
    }

    override fun setLastAppLaunchEventTime(lastEventTimestamp: Long) {
        cachedSettings?.appLaunchLastTimestamp = lastEventTimestamp
        updatedSettings?.appLaunchLastTimestamp = lastEventTimestamp
        settingsLastModified = System.currentTimeMillis()
        updatedField = updatedField or SETTING_APP_LAUNCH_COUNT
        if (!serverSettingsLoaded) return
        db.serverSettingsDao.setLastAppLaunchEventTime(lastEventTimestamp, settingsLastModified)
    }

    /**
     * The cache is updated even when the database write is skipped before the load finishes; that
     * case is only logged.
     */
    override fun saveBackplaneData(aExternalDeviceID: String?, aUser: String, privKey: String, pubKey: String, startuptime: Long) {
        cachedSettings?.apply {
            externalDeviceId = aExternalDeviceID
            deviceUserId = aUser
            privateKey = privKey
            publicKey = pubKey
            startupTime = startuptime
        }
        updatedSettings?.apply {
            externalDeviceId = aExternalDeviceID
            deviceUserId = aUser
            privateKey = privKey
            publicKey = pubKey
            startupTime = startuptime
        }
        updatedSettings?.apply {
            externalDeviceId = aExternalDeviceID
            deviceUserId = aUser
            privateKey = privKey
            publicKey = pubKey
            startupTime = startuptime
        }
        settingsLastModified = System.currentTimeMillis()
        updatedField = updatedField or 0x400
        if (!serverSettingsLoaded) {
            Logger.Forest.w("Backplane credentials update before any previous data can be loaded")
            return
        }
        val result =
                db.serverSettingsDao.saveBackplaneData(aExternalDeviceID, aUser, privKey, pubKey, startuptime, settingsLastModified)
        // The DAO result is a changed-row count; anything other than exactly one row is logged but
        // not treated as a failure.
        if (result != 1) {
            Logger.Forest.w("Backplane credential update changed $result lines!")
        }
    }

    /**
     * Like setDeviceId, this replaces a null cache with the stored row or a default first, so the
     * license values are never dropped from memory.
     */
    override fun saveLicenseValues(key: String, signature: String) {
        cachedSettings = getServerSettings().apply {
            licenseKey = key
            licenseSignature = signature
        }
        updatedSettings?.apply {
            licenseKey = key
            licenseSignature = signature
        }
        settingsLastModified = System.currentTimeMillis()
        updatedField = updatedField or 0x800000
        if (!serverSettingsLoaded) return
        db.serverSettingsDao.saveLicenseValues(key, signature, settingsLastModified)
    }

    /**
     * Status and launch data change together, but only the app-launch bit is set, not 0x800000.
     */
    override fun resetAuthAppLaunchData(status: Int) {
        cachedSettings = getServerSettings().apply {
            authenticationStatus = status
            appLaunchLastTimestamp = 0
            appLaunchCount = 0
        }
        updatedSettings?.apply {
            authenticationStatus = status
            appLaunchLastTimestamp = 0
            appLaunchCount = 0
        }
        settingsLastModified = System.currentTimeMillis()
        updatedField = updatedField or SETTING_APP_LAUNCH_COUNT
        if (!serverSettingsLoaded) return
        db.serverSettingsDao.resetAuthAppLaunchData(status, settingsLastModified)
    }

    /**
     * Sets its own device-info bit even though downloadEnabled also changes here, so bit 0x20 is
     * not set by this call.
     */
    override fun saveDeviceInfo(enabled: Boolean, nickname: String, created: Long) {
        cachedSettings = getServerSettings().apply {
            downloadEnabled = enabled
            deviceNickname = nickname
            deviceCreated = created
        }
        updatedSettings?.apply {
            downloadEnabled = enabled
            deviceNickname = nickname
            deviceCreated = created
        }
        settingsLastModified = System.currentTimeMillis()
        updatedField = updatedField or SETTING_DEVICE_INFO
        if (!serverSettingsLoaded) return
        db.serverSettingsDao.saveDeviceInfo(enabled, nickname, created, settingsLastModified)
    }

    /**
     * Encrypts and decrypts values with a key derived from the seed and salt stored in the registry.
     */
    private object SimpleCrypto {

        /**
         * The seed is the decimal form of a random signed 64-bit value, so it may start with a
         * minus sign. It is created once in init.
         */
        fun generateSeed(): String {
            Logger.Forest.e("Generating new seed")
            return UUID.randomUUID().mostSignificantBits.toString()
        }

        /**
         * This method works out what key sizes are available on the device, trying the
         * largest first.
         *
         *
         * Note that AES key sizes are normally:
         *
         *
         * 128 bits, 192 bits and 256 bits
         *
         *
         * This method checks what are valid key sizes (based on what exceptions are thrown
         * as part of the key creation process).
         *
         * @return the appropriate key size in bytes, e.g. 32, 24, 16
         */
        private val keySize: Int
            get() {
                // Tries 256, then 192, then 128 bits, and returns the size in bytes of the first
                // one that initialises. A failure at 128 propagates to the caller.
                val sr = SecureRandom()
                val keygen: KeyGenerator = KeyGenerator.getInstance("AES")
                var keySize = -1
                try {
                    keygen.init(256, sr)
                    keySize = 32
                } catch (e: Exception) {
                    try {
                        keygen.init(192, sr)
                        keySize = 24
                    } catch (e2: Exception) {
                        keygen.init(128, sr)
                        keySize = 16
                    }

                }

                return keySize
            }

        /**
         * The salt length sets the AES key length through getKeyBytes. For example, a 32-byte salt
         * gives a 256-bit key, and 32 bytes encode to 43 Base64 characters without padding.
         */
        internal fun generateSalt(): String {
            val keySize = keySize
            val salt = ByteArray(keySize)
            val sr = SecureRandom()
            sr.nextBytes(salt)
            Logger.Forest.d("salt length: " + salt.size)
            return Base64.encodeToString(salt, Base64.NO_PADDING)
        }

        /**
         * Encrypts the specified clearbytes using AES algorithm.
         * The output is the IV followed by the cipher text.
         */
        @Throws(Exception::class)
        fun encrypt(holder: SeedHolder, clearBytes: ByteArray): ByteArray {
            // A fresh random 12-byte IV is made on each call, so encrypting the same value twice
            // gives different output. The key is derived again on every call.
            val iv = ByteArray(IV_LENGTH_BYTE)
            val secureRandom = SecureRandom()
            secureRandom.nextBytes(iv)

            val pseudoRandomString = holder.seed!!.toCharArray()
            val salt = holder.salt
            val rawKeyBytes = getKeyBytes(pseudoRandomString, salt!!)
            val encrypted = encrypt(rawKeyBytes, clearBytes, iv)
            return ByteBuffer.allocate(iv.size + encrypted.size).put(iv).put(encrypted).array()
        }

        /**
         * Decrypts the specified encryptedbytes using AES algorithm.
         * The input is expected to start with the IV.
         */
        @Throws(Exception::class)
        fun decrypt(holder: SeedHolder, encryptedBytes: ByteArray): ByteArray {

            // The first 12 bytes are taken as the IV; input shorter than that throws from
            // ByteBuffer.get before any key work.
            val bb = ByteBuffer.wrap(encryptedBytes)

            val iv = ByteArray(IV_LENGTH_BYTE)
            bb.get(iv)

            val cipherText = ByteArray(bb.remaining())
            bb.get(cipherText)

            val pseudoRandomString = holder.seed!!.toCharArray()
            val salt = holder.salt
            val rawKeyBytes = getKeyBytes(pseudoRandomString, salt!!)

            return decrypt(rawKeyBytes, cipherText, iv)
        }

        /**
         * Either both fields are filled or an exception is thrown, so the !! uses in encrypt and
         * decrypt see non-null values when called through here.
         */
        fun getSeedAndSalt(registryInstance: ISettingsRepository): SeedHolder {
            val holder = SeedHolder()
            holder.seed = getSeed(registryInstance)
            holder.salt = getSalt(registryInstance)
            return holder
        }

        class SeedHolder {
            var seed: String? = null
            var salt: ByteArray? = null
        }

        /**
         * A null or empty registry value, including any value read before the registry loads,
         * throws instead of deriving a key.
         */
        private fun getSalt(ri: ISettingsRepository): ByteArray {
            val salt = ri.getRegistryValue(SALT_KEY)
            if (TextUtils.isEmpty(salt)) throw RuntimeException("Invalid Salt")
            return Base64.decode(salt, Base64.NO_PADDING)
        }

        private fun getSeed(ri: ISettingsRepository): String {
            val seed = ri.getRegistryValue(SEED_KEY)
            if (TextUtils.isEmpty(seed)) throw RuntimeException("Invalid Seed")
            return seed!!
        }

        @Throws(Exception::class)
        private fun getKeyBytes(seed: CharArray, salt: ByteArray): ByteArray {
            // Runs 1000 iterations over the seed characters and salt, with the output length in
            // bits equal to the salt length in bytes times 8, so a 16-byte salt yields a 128-bit
            // key.
            val keySpec: KeySpec = PBEKeySpec(seed, salt, 1000, salt.size * 8)
            val factory = getKeyFactory()
            try {
                return factory!!.generateSecret(keySpec).encoded
            } catch (e: InvalidKeySpecException) {
                Logger.Forest.e("InvalidKeySpecException: " + e.message)
                throw e
            }
        }

        /**
         * Tries three algorithm names in order and returns the first factory found. Each branch
         * either assigns a factory or rethrows the last NoSuchAlgorithmException, so a null is
         * never returned.
         */
        @Throws(Exception::class)
        private fun getKeyFactory(): SecretKeyFactory? {
            var factory: SecretKeyFactory? = null
            try {
                factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                if (Logger.Forest.shouldLog(Log.DEBUG)) Logger.Forest.d("PBKDF2WithHmacSHA1")
            } catch (e: NoSuchAlgorithmException) {
                // fall back to older algorithm names
                try {
                    factory = SecretKeyFactory.getInstance("PBEWITHHMACSHA1")
                    if (Logger.Forest.shouldLog(Log.DEBUG)) Logger.Forest.d("PBEWITHHMACSHA1")
                } catch (e1: NoSuchAlgorithmException) {
                    try {
                        factory = SecretKeyFactory.getInstance("PBEWITHHMACSHA")
                        if (Logger.Forest.shouldLog(Log.DEBUG)) Logger.Forest.d("PBEWITHHMACSHA")
                    } catch (e2: NoSuchAlgorithmException) {
                        Logger.Forest.e("Exhausted algorithm attempts")
                        throw e2
                    }

                }

            }

            return factory
        }

        /**
         * The raw derived bytes are used directly as the AES key; GCM with an IvParameterSpec uses
         * the default tag length on both sides.
         */
        @Throws(Exception::class)
        private fun encrypt(raw: ByteArray, clear: ByteArray, iv: ByteArray): ByteArray {
            val skeySpec = SecretKeySpec(raw, "AES")
            val cipher = Cipher.getInstance(ENCRYPT_ALGO)
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, IvParameterSpec(iv))
            return cipher.doFinal(clear)
        }

        @Throws(Exception::class)
        private fun decrypt(raw: ByteArray, encrypted: ByteArray, iv: ByteArray): ByteArray {
            val skeySpec = SecretKeySpec(raw, "AES")
            val cipher = Cipher.getInstance(ENCRYPT_ALGO)
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, IvParameterSpec(iv))
            return cipher.doFinal(encrypted)
        }
    }

    companion object {
        private const val SETTING_DEVICE_ID = 2048
        private const val SETTING_EXTERNAL_DEVICE_ID = 4096
        private const val SETTING_STARTUP_TIME = 8192
        private const val SETTING_DEVICE_NOTIF_TOKEN = 16384
        private const val SETTING_APP_LAUNCH_COUNT = 32768
        private const val SETTING_DEVICE_INFO = 65536
        /**
         * Backup file names looked for in the app's cache directory during a first-start import.
         */
        const val REGISTRY_IMPORT = "registry_import.json"
        const val SERVER_IMPORT = "server_import.json"
        private const val ENCRYPT_ALGO = "AES/GCM/NoPadding"
        /**
         * A 12-byte IV, the usual length for GCM; encrypt writes it at the front and decrypt reads
         * it back from there.
         */
        private const val IV_LENGTH_BYTE = 12
        /**
         * The same keys init writes the seed and salt under when they are missing.
         */
        private const val SEED_KEY = "simpleWidgetLineLength"
        private const val SALT_KEY = "simpleWidgetTextLength"
    }
}
