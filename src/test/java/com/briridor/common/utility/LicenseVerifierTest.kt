/*
 * Checks the licence codes that LicenseVerifier and Common.verifyLicense return as stored settings
 * are added one step at a time. code() runs both entry points inside io and asserts they agree.
 * The install stamp written at first start must verify and hold the current time in seconds.
 */
package com.briridor.common.utility

import android.util.Base64
import com.briridor.common.Common
import com.briridor.common.repository.interfaces.ISettingsRepository
import com.briridor.common.repository.io
import com.briridor.common.repository.storageHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The backplane licence check, kept in force: no licence made here verifies. */
@RunWith(RobolectricTestRunner::class)
class LicenseVerifierTest {

    /**
     * NO_WRAP keeps the output on one line, so it can be concatenated into the signed input.
     */
    private fun b64(s: String) = Base64.encodeToString(s.toByteArray(), Base64.NO_WRAP)

    /** Both entry points give the same code. */
    private fun code(): Int = io {
        val error = LicenseVerifier().verify().error
        assertEquals(error, Common.verifyLicense().error)
        error
    }

    @Test
    fun refusesMissingForgedAndMalformedLicences() {
        val settings = ISettingsRepository.getInstance(storageHost())
        // Nothing is saved yet.
        assertEquals(Common.LicenseError.LICENSE_NO_LICENSE, code())
        io { settings.saveLicenseValues(b64("{}"), "00") }
        // A licence is present but no keys are.
        assertEquals(Common.LicenseError.LICENSE_VERIFY_SIG_NO_KEYS, code())
        io { settings.saveBackplaneData(null, "user1", "test-private", "test-public", 1) }
        // The keys exist, but "00" does not match.
        assertEquals(Common.LicenseError.LICENSE_VERIFY_SIG, code())

        // Signed with the test's own private key, a licence that is not Base64 JSON of the licence fields.
        for (lic in listOf(b64("{\"max_sdk\":\"0.0\"}"), "not base64!")) {
            // The signature is HMAC-SHA256 with the private key over Base64 of the licence
            // followed by the public key, so these licences pass the signature check and fail only
            // on content.
            val sig = CommonUtil.encodeHmacSHA256("test-private", b64(lic + "test-public"))!!
            io { settings.saveLicenseValues(lic, sig) }
            // The licence is the assertion message, so a failure names the input.
            assertEquals(lic, Common.LicenseError.LICENSE_INVALID_OBJ, code())
        }
    }

    @Test
    fun installStampWrittenAtFirstStartVerifies() {
        storageHost()
        val values = io { LicenseVerifier().installDatevalues() }
        assertTrue(values.verified)
        // installDate is in seconds and must lie within 60 of now.
        assertEquals(System.currentTimeMillis() / 1000.0, values.installDate.toDouble(), 60.0)
    }
}
