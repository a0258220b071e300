/*
 * Room entity mapping rows of the common_events table. Each Event records an integer type, a
 * timestamp, an optional asset UUID and an optional JSON payload.
 */
package com.briridor.common.data.events

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = Event.EVENT_TABLE_NAME)
data class Event(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = EVENT_ID_COLUMN)
    var id: Int = 0,
    @ColumnInfo(name = EVENT_TIMESTAMP_COLUMN)
    val timestamp: Long = System.currentTimeMillis(),
    @ColumnInfo(name = EVENT_TYPE_COLUMN)
    val type: Int,
    @ColumnInfo(name = EVENT_ASSET_ID_COLUMN)
    val assetUuid: String?,
    @ColumnInfo(name = EVENT_DATA_COLUMN_NAME)
    val jsonData: String?
) {
    companion object {
        const val EVENT_TABLE_NAME = "common_events"
        const val EVENT_ID_COLUMN = "id"
        const val EVENT_TYPE_COLUMN = "event_type"
        const val EVENT_TIMESTAMP_COLUMN = "timestamp"
        const val EVENT_ASSET_ID_COLUMN = "asset_uuid"
        const val EVENT_DATA_COLUMN_NAME = "json_data"
    }
}
