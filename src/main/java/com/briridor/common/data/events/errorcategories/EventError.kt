/*
 * Holds a required error code plus an optional message, sub-code and sub-message.
 */
package com.briridor.common.data.events.errorcategories

data class EventError(
    val errorCode: Code,
    val errorMessage: String? = null,
    val subErrorCode: Code? = null,
    val subErrorMessage: String? = null
)
