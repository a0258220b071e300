/*
 * Checks the license held in the settings repository and reports the outcome as a numeric status,
 * and separately checks a signed version license key. verify reads the license, its signature and
 * the key pair from server settings and checks an HMAC over them. It then decodes the license JSON
 * and tests SDK version, clock trust, fixed expiry and days since install in that order, returning
 * at the first failure. The install date comes from a registry value that verifiedTimeStamp checks
 * against its own SHA-256 hash; InstallDateValues reads it the same way. compareMaxVersion serves
 * both license checks.
 */
package com.briridor.common.utility

import android.text.TextUtils
import android.util.Base64
import com.briridor.common.internal.interfaces.IVirtuosoClock
import com.briridor.common.repository.interfaces.GlobalAppContext
import com.briridor.common.repository.interfaces.ISettingsRepository
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import kotlin.text.Charsets
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class LicenseVerifier {
    private val settings: ISettingsRepository
    private val clock: IVirtuosoClock

    /**
     * Both dependencies come from the global app context at construction, so that context must
     * already be set before an instance is created.
     */
    init {
        val ctx = GlobalAppContext.getInstance().get()
        settings = ISettingsRepository.getInstance(ctx)
        clock = IVirtuosoClock.getInstance(ctx)
    }

    /**
     * Inner so it can call verifiedTimeStamp; the timestamp is read once, when the object is
     * built.
     */
    inner class InstallDateValues {
        var installDate: Long = verifiedTimeStamp()
        var verified: Boolean = false

        init {
            // True only for a positive timestamp, so the -1 returned by any failed check and a
            // stored 0 both give false.
            verified = installDate > 0
        }
    }

    fun installDatevalues() : InstallDateValues {
        return InstallDateValues()
    }
    /**
     * Retrieve and validate the install timestamp ("ids"). Returns the stored timestamp only if the signature
     * matches, otherwise the timestamp returned will be -1.
      */
    private fun verifiedTimeStamp(): Long {
        val idDate = settings.getRegistryValue("ids") ?: ""
        if (TextUtils.isEmpty(idDate)) {
            return -1L
        }

        // The value must be exactly "timestamp:hash"; any other number of colons is rejected.
        val arr = idDate.split(":").toTypedArray()
        if (arr.size != 2) {
            return -1L
        }

        // generate reference signature
        val toSign = arr[0] + "briridor" + arr[0]
        // Starts as "0" so that, if SHA-256 is unavailable, the stored hash is compared against
        // this placeholder.
        var sig = "0"
        try {
            val digest = MessageDigest.getInstance("SHA-256")
            digest.reset()
            // Treats the digest as an unsigned integer and prints it in lowercase hex without zero
            // padding; the stored hash must match this exact text.
            sig = BigInteger(1, digest.digest(toSign.toByteArray(Charsets.UTF_8))).toString(16)
        } catch (e: NoSuchAlgorithmException) {
            Logger.e("Caught NoSuchAlgorithmException during ids validation")
        }

        if (arr[1] != sig) {
            // signature didn't match
            return -1L
        }
        // A matching hash over a non-numeric first part still yields -1.
        var ret = -1L
        try {
            ret = arr[0].toLong()
        } catch (e: NumberFormatException) {
            Logger.e("Caught NumberFormatException whilst retrieving ids")
        }

        return ret
    }

    fun verify() : LicenseValues {
        val lic = settings.getServerSettings().licenseKey
        val licSig = settings.getServerSettings().licenseSignature

        if (lic.isNullOrBlank() || licSig.isNullOrBlank()) {
            // we have a problem, either the key or the signature is corrupted or even missing!
            return  LicenseValues(4)
        }

        // Missing public or private key gives status 3, checked only after the license and
        // signature are present.
        val pubId = settings.getServerSettings().publicKey
        val priId = settings.getServerSettings().privateKey
        if (pubId.isNullOrBlank() || priId.isNullOrBlank()) {
            return LicenseValues(3)
        }

        try {
            // The HMAC input is the Base64 of the license text followed by the public key, keyed
            // with the private key; a mismatch gives 1 and any exception while computing it gives
            // 2.
            val toSign = (lic + pubId).toByteArray(Charsets.UTF_8)
            val licenseBase64 = Base64.encodeToString(toSign, Base64.NO_WRAP)
            val testLicSig = CommonUtil.encodeHmacSHA256(priId, licenseBase64)
            if (testLicSig != licSig) {
                return LicenseValues(1)
            }
        } catch (e: Exception) {
            Logger.e("Caught ${e.javaClass.simpleName} during license validation")
            return LicenseValues(2)
        }
        var expiryDate = 0L
        var expireDays = 0L
        var version: String? = null

        // The license itself is Base64 of a JSON object; an undecodable value gives status 5.
        val decoded = try { Base64.decode(lic, Base64.NO_WRAP) } catch (e: IllegalArgumentException) { return LicenseValues(5) }
        val licenseJSON = String(decoded, Charsets.UTF_8)

        try {
            val json = JSONObject(licenseJSON)
            // All three fields are required; a missing one throws JSONException, which the catch
            // below turns into status 5.
            version = json.getString("max_sdk")
            expiryDate = json.getLong("expire_date")
            expireDays = json.getLong("expire_days")

            // A max_sdk of "0.0" skips the version check; otherwise only the text before the first
            // "(" of the full version is compared.
            if (version != "0.0") {
                val sdkV = CommonUtil.getFullVersion(GlobalAppContext.getInstance().get()).split('(')[0]
                if (!compareMaxVersion(sdkV, version)) {
                    Logger.e("License sdk version failed ${version} < $sdkV")
                    return LicenseValues(6, version, expiryDate, expireDays)
                }
            }

            // The clock must be trusted before any time check, so an untrusted clock gives 10 even
            // when no expiry is set.
            if (!clock.reloadIfNeeded().trusted()) {
                return LicenseValues(10, version, expiryDate, expireDays)
            }

            val now = clock.reloadIfNeeded().timeInSeconds()
            // Times are in seconds; an expire_date below 1 disables the fixed-date check.
            if ((expiryDate >= 1L) && expiryDate < now) {
                return LicenseValues(7, version, expiryDate,expireDays)
            }

            // check if days in license have elapsed
            if (expireDays > 0) {

                // With expire_days 30 the span is 30 × 86,400 = 2,592,000 seconds; status 8
                // follows once now minus that exceeds the install timestamp.
                val overTimeSpan = expireDays * SECONDS_PER_DAY
                val installDate = verifiedTimeStamp()
                // A day limit cannot be enforced without a verified install date, so 9 is returned
                // instead.
                if (installDate < 0) {
                    return  LicenseValues(9, version, expiryDate,expireDays)
                }

                // installDate is install timestamp in seconds
                if (now - overTimeSpan > installDate) {
                    return LicenseValues(8, version, expiryDate,expireDays)
                }
            }
        } catch (e: JSONException) {
            return LicenseValues(5)
        }

        // Status 0 is reached only when every check has passed or been disabled.
        return LicenseValues(0, version, expiryDate,expireDays)
    }

    /**
     * Verifies a Base64 encoded, signed version license key against the signature, the
     * application package name and the SDK version.
     */
    fun verifyVersionLicenseKey(licenseKey: String) : Boolean {
        try {
            val master = "NDdjM2RmODMtYzkyMi00YWEzLWI5N2UtZWMzMzExZThhNjZl"
            val master_g = Base64.decode(master, Base64.NO_WRAP).toString(Charsets.UTF_8)
            val context = GlobalAppContext.getInstance().get()

            val decoded = Base64.decode(licenseKey, Base64.NO_WRAP)
            val licenseJSON = String(decoded, Charsets.UTF_8)
            val json = JSONObject(licenseJSON)

            val signature = json.getString("signature")
            // The signature field is removed before serialising, so the hashed text is the payload
            // without it.
            json.remove("signature")
            val hashread = json.toString()
            val hashblob = listOfNotNull(hashread, "\n", master)
            val hash = CommonUtil.encodeHmacSHA256(master_g, hashblob)

            if (hash == null || hash != signature) {
                Logger.e("License Key invalid signature")
                return false
            }

            // check the Package name
            val packageName = context.packageName
            val packagePrefixs:JSONArray = json.getJSONArray("appIdPrefixes")
            var valid = false
            // One matching prefix is enough; an empty array leaves valid false and the key is
            // rejected.
            for (x in 0 until packagePrefixs.length()) {
                val prefix = packagePrefixs.getString(x)
                if (packageName.startsWith(prefix)) {
                    valid = true
                    break
                }
            }
            if (!valid) {
                Logger.e("License Key invalid package")
                return false
            }

            // check version
            val fullVersion = CommonUtil.getFullVersion(context).split('(')[0]
            val version = json.getString("maxSdkVersion")
            if (!compareMaxVersion(fullVersion, version)) {
                Logger.e("License Key invalid version")
                return false
            }
            return true
        } catch (e: JSONException) {
            Logger.e("License key invalid payload")
            return false
        } catch (iae: IllegalArgumentException) {
            Logger.e("License key invalid format")
            return false
        } catch (e: Exception) {
            Logger.e("Unknown issue validating key")
            return false
        }
    }

    /**
     * Compare 2 version strings, return true if the second (maximum) is >= the first (current)
     */
    private fun compareMaxVersion(currentVersionString:String, maxSdkVersion: String) : Boolean {
        val errorMessage = "Missing versions in license check"
        // Versions are split on dots and each part is compared as text, not as a number; for
        // example, max "2.1" against current "2.0" passes because "1" is not below "0".
        val current = currentVersionString.split(".")
        val max = maxSdkVersion.split(".")

        if (max.isNullOrEmpty() || current.isNullOrEmpty()) {
            Logger.e(errorMessage)
            return false
        }

        if (max[0].compareTo(current[0]) < 0) return false

        // check minor
        if (max.size >= 2 && current.size >= 2) {
            if (max[1].compareTo(current[1]) < 0) return false
            // minor same, check last bit
            if (max.size >= 3 && current.size >= 3 && max[1] == current[1]) {
                if (max[2].compareTo(current[2]) < 0)
                    return false
            }
        }

        return true
    }

    companion object {
        /**
         * 86,400 seconds, used to turn expire_days into seconds.
         */
        private const val SECONDS_PER_DAY = 60L * 60L * 24L
    }
}
