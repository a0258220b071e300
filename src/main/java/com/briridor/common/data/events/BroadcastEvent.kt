/*
 * Immutable IEvent implementation that carries one event's fields and can cross process boundaries
 * as an Android Parcelable. Instances come from three constructors: an explicit one taking every
 * field, one that combines a LogEvent with a broadcast name, asset id, JSON and bearer, and the
 * Parcel constructor used by CREATOR. writeToParcel and the Parcel constructor must agree on field
 * order: timestamp, name, asset id, data, bearer, numeric data, the two boolean ints, asset UUID,
 * app state, then uuid. Reordering either side shifts every later read. Strings pass through
 * companion helpers that encode null as the text "null" and decode it back to null, after which
 * the Parcel constructor substitutes defaults.
 */
package com.briridor.common.data.events

import android.os.Parcel
import android.os.Parcelable
import com.briridor.common.data.events.serialized.LogEvent
import com.briridor.virtuososdk.client.IEvent

class BroadcastEvent : IEvent, Parcelable {
    private val _timestamp: Long
    private val _name: String
    private val _assetid: String
    private val _data: String
    private val _bearer: String
    private val _numericData: Long
    private val _hasNumericData: Boolean
    private val _custom: Boolean
    private val _uuid: String
    private val _assetUUID: String
    private val _appState: String

    /**
     * Every string argument is required and non-null; timestamp and numeric data default to 0, and
     * both flags default to false.
     */
    constructor(_timestamp: Long = 0, _name: String, _assetid: String, _data: String, _bearer: String,
                _numericData: Long = 0, _hasNumericData: Boolean = false, _custom: Boolean = false,
                _assetUUID: String, _appState: String, _uuid: String) {
        this._timestamp = _timestamp
        this._name = _name
        this._assetid = _assetid
        this._data = _data
        this._bearer = _bearer
        this._numericData = _numericData
        this._hasNumericData = _hasNumericData
        this._custom = _custom
        this._uuid = _uuid
        this._assetUUID = _assetUUID
        this._appState = _appState
    }

    /**
     * Timestamp, uuid, asset UUID and app state come from logEvent; the remaining values come from
     * the caller's arguments.
     */
    constructor(logEvent: LogEvent, broadcastName: String, assetId: String?, json: String, bearer: String) {
        _timestamp = logEvent.timestamp
        _hasNumericData = false
        // Set to -1 here but 0 in the explicit constructor; either way hasNumericData is false, so
        // this value carries no meaning.
        _numericData = -1
        _name = broadcastName
        // A null asset id (and, below, a null asset UUID) becomes an empty string because the
        // fields are non-null.
        _assetid = assetId ?: ""
        _data = json
        _bearer = bearer
        _custom = false
        _uuid = logEvent.uuid
        _assetUUID = logEvent.assetUuid ?: ""
        _appState = logEvent.appStateString
    }

    /** Timestamp for the event in milliseconds from epoch  */
    override fun timestamp(): Long {
        return _timestamp
    }

    /** String name of the event  */
    override fun name(): String {
        return _name
    }

    /** String identifier of the asset  */
    override fun assetId(): String {
        return _assetid
    }

    /** String extended data  */
    override fun stringData(): String {
        return _data
    }

    /** Bearer of the event  */
    override fun bearer(): String {
        return _bearer
    }

    /** Numeric data.  Valid only if hasNumericData returns true.  */
    override fun numericData(): Long {
        return _numericData
    }

    /** Whether this is a custom event rather than a system event.  */
    override fun custom(): Boolean {
        return _custom
    }

    /**
     * This is false for every event built from a LogEvent; it is true only when set explicitly or
     * read as non-zero from a parcel.
     */
    override fun hasNumericData(): Boolean {
        return _hasNumericData
    }

    /** Identifier of the event */
    override fun uuid(): String {
        return _uuid
    }
    /** UUid of the asset this event is for, if there is one.  */
    override fun assetUuid(): String {
        return _assetUUID
    }

    /** App state  */
    override fun appState(): String {
        return _appState
    }

    /**
     * Booleans are written as 1 or 0, and the Parcel constructor treats any non-zero int as true.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(this._timestamp)
        writeStringProperty(dest, this._name)
        writeStringProperty(dest, this._assetid)
        writeStringProperty(dest, this._data)
        writeStringProperty(dest, this._bearer)
        dest.writeLong(this._numericData)
        dest.writeInt(if (this._hasNumericData) 1 else 0)
        dest.writeInt(if (this._custom) 1 else 0)
        writeStringProperty(dest, this._assetUUID)
        writeStringProperty(dest, this._appState)
        writeStringProperty(dest, this._uuid)
    }

    /**
     * Returns 0 because the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads in writeToParcel's order, so each value lands in the field it came from. A decoded
     * null becomes "" for most strings, but "Unknown" for the asset UUID and app state.
     */
    constructor(parcel: Parcel) {
        _timestamp = parcel.readLong()
        _name = readStringProperty(parcel) ?: ""
        _assetid = readStringProperty(parcel) ?: ""
        _data = readStringProperty(parcel) ?: ""
        _bearer = readStringProperty(parcel) ?: ""
        _numericData = parcel.readLong()
        _hasNumericData = parcel.readInt() != 0
        _custom = parcel.readInt() != 0
        _assetUUID = readStringProperty(parcel) ?: "Unknown"
        _appState = readStringProperty(parcel) ?: "Unknown"
        _uuid = readStringProperty(parcel) ?: ""
    }

    /**
     * Named CREATOR so Android's Parcelable machinery finds it as the static creator field.
     */
    companion object CREATOR : Parcelable.Creator<BroadcastEvent> {
        override fun createFromParcel(parcel: Parcel): BroadcastEvent {
            return BroadcastEvent(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null, for the caller to fill.
         */
        override fun newArray(size: Int): Array<BroadcastEvent?> {
            return arrayOfNulls(size)
        }

        // Nulls are written as the literal "null" and read back as null
        private fun writeStringProperty(dest: Parcel, aProperty: String?) {
            (if (aProperty != null) aProperty else "null")?.let { dest.writeString(it) }
        }

        /**
         * The comparison ignores case, so a stored "NULL" or "Null" also comes back as null.
         */
        private fun readStringProperty(parcel: Parcel): String? {
            var temp = parcel.readString()
            if (temp != null && temp.equals("null", true)) {
                temp = null
            }
            return temp
        }
    }
}
