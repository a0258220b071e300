/*
 * Contract the error-code enums implement: a numeric value plus human-readable text.
 */
package com.briridor.common.data.events.errorcategories

interface Code {
    fun value(): Int
    fun description(): String
}
