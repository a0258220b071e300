package com.briridor.common.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Internal structure of a setting in the client database. Supplies an abstracted method of holding generic settings.
 * The data is stored as strings in the backing table.
 */
@Entity( tableName = RegistrySetting.REGISTRY_TABLE_NAME)
data class RegistrySetting (
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    @ColumnInfo(name = REGISTRY_KEY_COLUMN_NAME)
    val key: String,
    @ColumnInfo(name = REGISTRY_VALUE_COLUMN_NAME)
    val value: String?
) {
    /**
     * These names define the Room table and columns, so renaming one changes the schema that
     * existing databases were created with.
     */
    companion object {
        // Table Name
        const val REGISTRY_TABLE_NAME = "common_registry_settings"
        // Column Names
        const val REGISTRY_KEY_COLUMN_NAME = "registry_key"
        const val REGISTRY_VALUE_COLUMN_NAME = "registry_value"
    }
}
