/*
 * Reads and writes the common_events table for Room. Besides single-row insert, update and delete,
 * it offers filters by event type, asset and time, counts, and id-based paging. getEventBatch can
 * walk the table in id order from a known last id, and deleteEventsToId then removes everything up
 * to that id. observeEvents emits the four newest events by timestamp as a Flow.
 */
package com.briridor.common.database.impl

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.briridor.common.data.events.Event
import kotlinx.coroutines.flow.Flow

/**
 * DAO to read and write Event Data
 */
@Dao
internal interface EventDao {

    @Insert
    fun insertEvent(event : Event) : Unit

    @Insert
    fun insertEvents(vararg events: Event) : Unit

    @Update
    fun updateEvent(event : Event) : Unit

    @Delete
    fun deleteEvent(event : Event) : Unit

    @Query("SELECT * FROM  common_events")
    fun getEvents(): List<Event>

    /**
     * Without ORDER BY, SQLite does not guarantee which rows above previousEventId make up the
     * page; getEventBatch is the ordered variant.
     */
    @Query("SELECT * FROM common_events WHERE id>:previousEventId LIMIT :maxEventCount")
    fun getEvents(maxEventCount: Int, previousEventId: Int) : List<Event>

    @Query("SELECT * FROM common_events WHERE event_type=:eventType")
    fun getEventsForEventType(eventType: Int): List<Event>

    @Query("SELECT * FROM common_events WHERE event_type=:eventType AND asset_uuid=:assetUuid")
    fun getEventsForAssetId(eventType: Int, assetUuid: String): List<Event>

    @Query("SELECT * FROM common_events WHERE event_type=:eventType AND asset_uuid=:assetUuid AND timestamp>:timestamp")
    fun getEventForAssetInTimeframe(eventType : Int, assetUuid : String, timestamp: Long) : List<Event>

    /**
     * Pages in id order. With lastId 10 and batchSize 5 and ids 11 to 20 present, this returns 11
     * through 15, and the next call passes 15.
     */
    @Query("SELECT * FROM common_events WHERE id>:lastId ORDER BY id LIMIT :batchSize")
    fun getEventBatch(batchSize : Int, lastId : Int) : List<Event>

    /**
     * The bound is inclusive, so passing the last id of a fetched batch removes that whole batch
     * along with any older rows.
     */
    @Query("DELETE FROM common_events WHERE id <= :lastId")
    fun deleteEventsToId(lastId : Int)

    @Query("DELETE FROM common_events WHERE timestamp <= :timestamp")
    fun deleteEventsToTimestamp(timestamp: Long)

    @Query("DELETE FROM common_events")
    fun deleteAllEvents()

    @Query("SELECT COUNT(*) FROM common_events WHERE event_type=:eventType AND asset_uuid=:assetUuid")
    fun getEventCountForAssetId(eventType : Int, assetUuid: String) : Int?

    @Query("SELECT * FROM common_events ORDER BY timestamp DESC LIMIT 4")
    fun observeEvents(): Flow<List<Event>>

    @Query("SELECT COUNT(*) FROM common_events")
    fun getEventCount() : Int?

    @Query("UPDATE  common_events SET json_data = :jsonData WHERE id = :id")
    fun updateJsonData(jsonData : String, id : Int)
}
