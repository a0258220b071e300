/*
 * Data class holding a numeric id and user id string; created is nullable but defaults to -1.
 */
package com.briridor.common.data

data class UserInfo(
    val id: Int = 0,
    val userId: String,
    val created: Long? = -1
) {
    companion object
}
