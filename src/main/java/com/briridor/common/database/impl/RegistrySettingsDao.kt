/*
 * Reads and writes key-value rows in common_registry_settings for Room. Lookup is by registry_key,
 * and a Flow re-emits the full list when the table changes.
 */
package com.briridor.common.database.impl

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.briridor.common.data.RegistrySetting
import kotlinx.coroutines.flow.Flow

@Dao
internal interface RegistrySettingsDao {

    /**
     * REPLACE deletes any row that collides on the primary key or another unique constraint before
     * inserting, so re-inserting a setting overwrites it instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRegistrySettings(vararg settings : RegistrySetting) : Unit

    @Update
    fun updateRegistrySettings(vararg settings : RegistrySetting) : Unit

    @Query("SELECT * FROM common_registry_settings")
    fun getRegistryValues() : List<RegistrySetting>?

    @Query("SELECT  * FROM common_registry_settings WHERE registry_key=:registryKey")
    fun getRegistryValue(registryKey : String) : RegistrySetting?

    @Query("SELECT * FROM common_registry_settings")
    fun observeRegistryValues() : Flow<List<RegistrySetting>>
}
