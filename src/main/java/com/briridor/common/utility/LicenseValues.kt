package com.briridor.common.utility

import com.briridor.common.Common

/**
 * Value class to hold iterated values from a license check
 */
 public class LicenseValues (val error: Int = -1, val version: String? = null, val expiryDate: Long = -1, val expiryDays: Long = -1){

    private val licenseError : Common.LicenseError = Common.LicenseError()

    /**
     * This passes this during construction. The constructor properties and licenseError are
     * already assigned by then.
     */
    init {
        licenseError.setError(this)
    }

    public val licenseState: Common.LicenseError
        get() = licenseError
}
