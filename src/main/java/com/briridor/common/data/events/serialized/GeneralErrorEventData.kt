package com.briridor.common.data.events.serialized

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Data structure for serialization of general_error event
 */
@JsonClass(generateAdapter = true)
data class GeneralErrorEventData(
  @Json(name = EVENT_DATA_KEY_GENERAL_ERROR_CAUSE_CATEGORY) val causeCategory: String,
  @Json(name = EVENT_DATA_KEY_GENERAL_ERROR_CAUSE_CODE) val causeCode: Int,
  @Json(name = EVENT_DATA_KEY_GENERAL_ERROR_CAUSE_DESCRIPTION) val causeDescription: String,
  @Json(name = EVENT_DATA_KEY_GENERAL_ERROR_SAMPLE_DATA) val sampleData: String? = null,
  @Json(name = EVENT_DATA_KEY_EVENT_INSTANCES) val instances: Int? = null
) {
  companion object {
    /**
     * The string key for general error event `cause_category`
     */
    internal const val EVENT_DATA_KEY_GENERAL_ERROR_CAUSE_CATEGORY = "general_error_cause_category"

    /**
     * The string key for general error event `cause_code`
     */
    internal const val EVENT_DATA_KEY_GENERAL_ERROR_CAUSE_CODE = "general_error_cause_code"

    /**
     * The string key for general error event `cause_description`
     */
    internal const val EVENT_DATA_KEY_GENERAL_ERROR_CAUSE_DESCRIPTION = "general_error_cause_description"

    /**
     * The string key for general error event `sample_data`
     */
    internal const val EVENT_DATA_KEY_GENERAL_ERROR_SAMPLE_DATA = "general_error_sample_data"

    /**
     * The string key for the number of instances represented by this single event
     */
    internal const val EVENT_DATA_KEY_EVENT_INSTANCES = "event_instances"
  }
}
