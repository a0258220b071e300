/*
 * Declares read-only request header, DRM property, security level and flag settings; NOT_SET is
 * -1.
 */
package com.briridor.common.utility

import android.os.Bundle

interface CommonSettings {

    val defaultRequestHeaders: Bundle?

    val platformDRMProperties: Map<String, String>
    val drmSecurityLevel: Int

    companion object {
        const val NOT_SET = -1
    }

    val fixAndroidODrmLicense: Boolean
}
