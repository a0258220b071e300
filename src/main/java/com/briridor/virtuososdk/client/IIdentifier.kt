package com.briridor.virtuososdk.client

import android.os.Parcelable

/**
 * An interface that represents a unique identifier.
 */
interface IIdentifier : Parcelable {
    /**
     * Retrieves the integer value of the identifier
     *
     * @return the int identifier
     */
    val id: Int

    /**
     * Retrieves the type of the identifier
     *
     * @return an int that defines the type of the identifier
     */
    val type: Int

    /**
     * Retrieves the UUID value of the identifier
     *
     * @return the string uuid
     */
    val uuid: String?
}
