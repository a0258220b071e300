/*
 * Holds one linked device's details and serves them through the IDownloadDevice getters. A Device
 * is built either from a server ResponseDeviceInfo or by reading it back from an Android Parcel.
 * Parcel writing and reading are positional, so writeToParcel and the Parcel constructor must keep
 * the same field order: seven strings, two flags, then two timestamps. A null string is stored as
 * the text "null" and mapped back to null on read. Timestamps are kept as raw longs and become
 * Date objects only in the getters.
 */
package com.briridor.common.comms.data

import android.os.Parcel
import android.os.Parcelable
import com.briridor.common.comms.internal.ResponseDeviceInfo
import com.briridor.virtuososdk.client.IDownloadDevice
import java.util.Date

/**
 * A linked device, exposed through the [IDownloadDevice] interface.
 */
internal class Device(
    val mId : String?,
    val mExternalId : String?,
    val mName : String?,
    val mModel : String?,
    val mProtocol : String?,
    val mVersion : String?,
    val mDeviceVersion : String?,
    val mEnabled : Boolean,
    val currentDevice : Boolean,
    val mLastSync : Long,
    val mlastModified : Long
) : IDownloadDevice, Parcelable {

    /**
     * Each read takes the next value in the order writeToParcel wrote it, so reordering either
     * side shifts every later field.
     */
    constructor(parcel: Parcel) : this(
        readNullableString(parcel),
        readNullableString(parcel),
        readNullableString(parcel),
        readNullableString(parcel),
        readNullableString(parcel),
        readNullableString(parcel),
        readNullableString(parcel),
        parcel.readByte().toInt() != 0,
        parcel.readByte().toInt() != 0,
        parcel.readLong(),
        parcel.readLong()
    )

    /**
     * The current-device flag is true when the response's id equals the given id, and two nulls
     * also compare equal. So a null response id with a null deviceId counts as current.
     */
    constructor(deviceResponse : ResponseDeviceInfo, deviceId : String?) : this(
        deviceResponse.deviceId,
        deviceResponse.externalDeviceId,
        deviceResponse.nickName,
        deviceResponse.deviceModel,
        deviceResponse.protocolVersion,
        deviceResponse.clientVersion,
        deviceResponse.deviceVersion,
        deviceResponse.downloadEnabled,
        deviceResponse.deviceId == deviceId,
        deviceResponse.lastSyncDate,
        deviceResponse.lastModified
    )

    override fun id(): String? {
        return mId
    }

    override fun externalId(): String? {
        return mExternalId
    }

    override fun nickname(): String? {
        return mName
    }

    override fun deviceModel(): String? {
        return mModel
    }

    override fun deviceProtocol(): String? {
        return mProtocol
    }

    override fun clientVersion(): String? {
        return mVersion
    }

    override fun deviceVersion(): String? {
        return mDeviceVersion
    }

    override fun downloadEnabled(): Boolean {
        return mEnabled
    }

    override fun isCurrentDevice(): Boolean {
        return currentDevice
    }

    /**
     * Date takes milliseconds since the epoch, so the stored value is scaled by 1000 first; a
     * stored 5 becomes 5000 ms.
     */
    override fun lastSync(): Date? {
        return Date(mLastSync * 1000)
    }

    override fun lastModified(): Date? {
        return Date(mlastModified * 1000)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        writeStringProperty(dest, mId)
        writeStringProperty(dest, mExternalId)
        writeStringProperty(dest, mName)
        writeStringProperty(dest, mModel)
        writeStringProperty(dest, mProtocol)
        writeStringProperty(dest, mVersion)
        writeStringProperty(dest, mDeviceVersion)

        dest.writeInt(if (mEnabled) 1 else 0)
        // Goes through isCurrentDevice(), which returns the same currentDevice field.
        dest.writeInt(if (isCurrentDevice()) 1 else 0)
        dest.writeLong(mLastSync)
        dest.writeLong(mlastModified)
    }

    fun writeStringProperty(out : Parcel, aProperty : String?) {
        var prop = aProperty
        // The text "null" stands in for a missing value so the reader can turn it back into null.
        if (null == prop) prop = "null"
        out.writeString(prop)
    }

    fun readStringProperty( p : Parcel) : String? {
        val temp = p.readString()
        // The match ignores case, so stored text such as "NULL" or "Null" also comes back as null.
        return if (temp.equals("null", ignoreCase = true)) null else temp
    }

    /**
     * The creator is typed to IDownloadDevice so callers unparcel through the interface; newArray
     * returns an array of nulls for the platform to fill.
     */
    companion object CREATOR : Parcelable.Creator<IDownloadDevice> {
        override fun createFromParcel(parcel: Parcel): IDownloadDevice {
            return Device(parcel)
        }

        override fun newArray(size: Int): Array<IDownloadDevice?> {
            return arrayOfNulls(size)
        }

        // Absent strings are written as "null", so map that back to null when reading.
        private fun readNullableString(parcel: Parcel): String? {
            val temp = parcel.readString()
            return if (temp.equals("null", ignoreCase = true)) null else temp
        }
    }


}
