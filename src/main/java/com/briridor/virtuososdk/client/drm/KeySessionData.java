package com.briridor.virtuososdk.client.drm;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.briridor.common.utility.CommonSettings;
import com.briridor.common.utility.CommonUtil;
import com.briridor.common.utility.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one DRM key session: its id, init data, offline key set and license status properties.
 * Decides when the license should be renewed. Status values are kept as strings and parsed on each
 * read.
 */
public class KeySessionData {

    public KeySessionData(String id, VirtuosoDrmInitData data) {
        this.data = data;
        this.mId = id;
        properties = new HashMap<>();
    }

    /**
     * @return the mId
     */
    public String getId() {
        return mId;
    }

    /**
     * @return the data
     */
    public VirtuosoDrmInitData getData() {
        return data;
    }

    /**
     * @return the offlineKeySetId
     */
    public KeySetId getOfflineKeySetId() {
        return offlineKeySetId;
    }

    /**
     * @param offlineKeySetId the offlineKeySetId to set
     */
    public void setOfflineKeySetId(KeySetId offlineKeySetId) {
        this.offlineKeySetId = offlineKeySetId;
    }

    public void put(String key, String value) {
        properties.put(key, value);
    }

    /**
     * Uses time since boot, so loadedAt and the current time share one clock that wall-clock
     * changes don't shift.
     */
    public long timeInSeconds()
    {
        return SystemClock.elapsedRealtime()/1000;
    }

    public void setLoaded()
    {
        // shouldRenew counts elapsed time from this stamp. When it is absent, the license is
        // treated as just loaded.
        put("loadedAt", "" + timeInSeconds());
    }

    /** remove the timestamp for loading the license */
    public void resetLoaded() {
        properties.remove("loadedAt");
    }

    public void copyProperty(String propertyName, Map<String, String> propertiesToCopyFrom)
    {
        // An absent source key stores null, which later reads treat as unset and so fall back to
        // the default.
        properties.put(propertyName, propertiesToCopyFrom.get(propertyName));
    }

    public void copyProperties(Map<String, String> keyStatusProperties)
    {
        copyProperty("RenewAllowed", keyStatusProperties);
        copyProperty("LicenseDurationRemaining", keyStatusProperties);
        copyProperty("PlaybackDurationRemaining", keyStatusProperties);
    }

    /**
     * Renews only if RenewAllowed is "true" and a duration is already spent or ends within the
     * margin. Example: a 600 s license loaded 430 s ago gives 430 + min(600, 180) = 610 ≥ 600, so
     * it renews.
     */
    public boolean shouldRenew()
    {
        if(!canRenew(properties))
            return(false);

        if(licenseExpired(properties) || playbackExpired(properties))
            return(true);

        long currTime        = timeInSeconds();

        long licenseDuration = longProperty("LicenseDurationRemaining", properties, Long.MAX_VALUE);
        long playbackDuration = longProperty("PlaybackDurationRemaining", properties, Long.MAX_VALUE);
        long loadedAt        = longProperty("loadedAt", properties, currTime);
        long timeSinceLoaded = currTime - loadedAt;
        long licenseRemain = Math.min(licenseDuration, MIN_LICENSE_DURATION);
        timeSinceLoaded += licenseRemain;

        return( (licenseDuration - timeSinceLoaded <= 0) || (playbackDuration - timeSinceLoaded <= 0) );
    }

    /** Returns whether the key session can be renewed. Defaults to false
     *
     * @param sessionProperties key session properties
     */
    private boolean canRenew(Map<String, String> sessionProperties)
    {
        return booleanProperty("RenewAllowed", sessionProperties, false);
    }

    /** Margin in seconds before expiry at which a renewal is requested */
    private static final long MIN_LICENSE_DURATION = 3 * 60;

    /** Returns whether the license duration has expired. Defaults to false
     *
     * @param sessionProperties key session properties
     */
    private boolean licenseExpired(Map<String, String> sessionProperties)
    {
        // A remaining license of 0 is not counted as expired here. shouldRenew still renews it,
        // since 0 minus any elapsed time is at most zero.
        return longProperty("LicenseDurationRemaining", sessionProperties, Long.MAX_VALUE) < 0;
    }

    /** Returns whether the playback duration has expired.
     *
     * @param sessionProperties key session properties
     */
    private boolean playbackExpired(Map<String, String> sessionProperties)
    {
        return longProperty("PlaybackDurationRemaining", sessionProperties,Long.MAX_VALUE) <= 0;
    }

    /** return the value of the key as a boolean
     *
     * @param propertyName property to find
     * @param properties set properties
     * @param defaultTo the default value if not found
     */
    private boolean booleanProperty(String propertyName, Map<String, String> properties, boolean defaultTo)
    {
        String result = properties.get(propertyName);
        if(TextUtils.isEmpty(result))
            return defaultTo;
        // Any text other than "true", ignoring case, reads as false.
        return result.equalsIgnoreCase("true");
    }

    /** return the value of the key as a long
     *
     * @param propertyName property to find
     * @param properties license properties
     * @param defaultTo the default value if not found
     */
    private long longProperty(String propertyName, Map<String, String> properties, long defaultTo) {
        String result = properties.get(propertyName);
        long propertyValue;
        if (!TextUtils.isEmpty(result)) {
            try {
                propertyValue = Long.valueOf(result);
                // On Android 8.0 and 8.1, when the common setting enables it, a zero license
                // duration is replaced by the playback duration, or by 10000 if that is unset.
                if ((propertyName.equals("LicenseDurationRemaining")) && (propertyValue == 0) && ((Build.VERSION.SDK_INT == Build.VERSION_CODES.O) || (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1))) {
                    CommonSettings commonSettings = CommonUtil.getCommonSettings();
                    if ((commonSettings != null) && commonSettings.getFixAndroidODrmLicense()) {
                        Logger.d("Fixing zero duration license on Android 8");
                        String playbackDuration = properties.get("PlaybackDurationRemaining");
                        if (!TextUtils.isEmpty(playbackDuration)) {
                            propertyValue = Long.valueOf(playbackDuration);
                        }  else
                        {
                            propertyValue = 10000;
                        }
                    }
                }
                return propertyValue;
            } catch (Exception e) {
                Logger.d("Exception during conversion of Long, returning default value.");
                return defaultTo;
            }
        } else {
            return defaultTo;
        }
    }

    final String mId;
    final VirtuosoDrmInitData data;
    final Map<String, String> properties;
    private KeySetId offlineKeySetId = null;
}
