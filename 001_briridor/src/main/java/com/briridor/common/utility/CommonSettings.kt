package com.briridor.common.utility

import android.os.Bundle

interface CommonSettings {

    fun getDefaultRequestHeaders(): Bundle?

    fun getPlatformDRMProperties(): MutableMap<String, String>
    fun getDrmSecurityLevel(): Int

    companion object {
        /**
         * Shared value -1 that marks an integer setting as not set.
         */
        const val NOT_SET = -1
    }

    fun getFixAndroidODrmLicense(): Boolean
}
