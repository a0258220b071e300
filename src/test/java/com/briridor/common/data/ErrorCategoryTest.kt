/*
 * Checks two paths that build error categories. A DownloaderErrorCategory written to a Bundle and
 * read back must keep its subclass and every compared field. EventCodingUtils must map parser
 * failure codes and IOException messages to the expected ManifestParserErrorCategory subclasses
 * and sub-error codes. fields() gathers the compared values into one list, so a field lost on the
 * way shows up as a list mismatch.
 */
package com.briridor.common.data

import android.os.Bundle
import com.briridor.common.data.events.errorcategories.DownloaderErrorCategory
import com.briridor.common.data.events.errorcategories.DownloaderErrorCategory.FileSizeMismatchError
import com.briridor.common.data.events.errorcategories.DownloaderErrorCategory.NetworkReachabilityError
import com.briridor.common.data.events.errorcategories.ErrorCategory
import com.briridor.common.data.events.errorcategories.ManifestParserErrorCategory
import com.briridor.common.data.events.errorcategories.ReachabilitySubErrorCode
import com.briridor.common.utility.EventCodingUtils
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ErrorCategoryTest {
    /**
     * Covers source location, fast-play flag, error code and message, and sub-error code and
     * message; the sub-error is read null-safely because not every category carries one.
     */
    private fun ErrorCategory.fields() = listOf(sourceFile, sourceLine, fastPlay, eventError.errorCode.value(),
        eventError.errorMessage, eventError.subErrorCode?.value(), eventError.subErrorMessage)

    /**
     * addToBundle fills a fresh Bundle and createCategoryFromBundle must rebuild the category from
     * it; !! fails the test on null.
     */
    private fun roundTrip(error: DownloaderErrorCategory) =
        DownloaderErrorCategory.createCategoryFromBundle(Bundle().also(error::addToBundle))!!

    @Test
    fun downloaderErrorSurvivesBundle() {
        // The two subclasses differ in fields and flags, and each must survive the round trip
        // intact.
        val size = FileSizeMismatchError("F.kt", 3, "https://h/s", 512, 2048, true)
        val sizeBack = roundTrip(size)
        assertTrue(sizeBack is FileSizeMismatchError)
        assertEquals(size.fields(), sizeBack.fields())
        val net = NetworkReachabilityError("F.kt", 4, "https://h/s", ReachabilitySubErrorCode.DNS_UNKNOWN_HOST, "no host", false)
        val netBack = roundTrip(net)
        assertTrue(netBack is NetworkReachabilityError)
        assertEquals(net.fields(), netBack.fields())
        // An empty Bundle yields null, not a category.
        assertNull(DownloaderErrorCategory.createCategoryFromBundle(Bundle()))
    }

    @Test
    fun parserFailuresMapToCategories() {
        // Code 3 with status 404 becomes HTTPError, carrying the status as its sub-error code and
        // the URL as its message.
        val http = EventCodingUtils.createManifestParserErrorCategoryFromCode(3, true, "https://h/m", 404, null, "P.kt", 9)
        assertTrue(http is ManifestParserErrorCategory.HTTPError)
        assertEquals(listOf<Any?>("P.kt", 9, 404, "https://h/m"), listOf(http.sourceFile, http.sourceLine, http.eventError.subErrorCode?.value(), http.eventError.errorMessage))
        // The last ConfigurationErrorCode, passed as its numeric value with code 16, must come
        // back as the same constant, which shows that the lookup reaches the end of the enum.
        val config = ManifestParserErrorCategory.ConfigurationErrorCode.values().last()
        val configError = EventCodingUtils.createManifestParserErrorCategoryFromCode(16, false, null, config.value, null, "P.kt", 9)
        assertEquals(config, configError.eventError.subErrorCode)
        // An unrecognised code, 99, falls back to UnknownError.
        assertTrue(EventCodingUtils.createManifestParserErrorCategoryFromCode(99, false, null, null, "x", "P.kt", 9) is ManifestParserErrorCategory.UnknownError)

        // Only the exception message varies: text about resolving a host, about parsing a
        // playlist, or containing ENOSPC selects the reachability, format or IO category.
        fun network(message: String) = EventCodingUtils.createNetworkManifestParserErrorCategory(IOException(message), false, "https://h/m", "P.kt", 9)
        val dns = network("Unable to resolve host h")
        assertTrue(dns is ManifestParserErrorCategory.NetworkReachabilityError)
        assertEquals(ReachabilitySubErrorCode.DNS_UNKNOWN_HOST, dns.eventError.subErrorCode)
        assertTrue(network("Failed to parse playlist") is ManifestParserErrorCategory.InvalidManifestFormatError)
        val disk = network("write failed: ENOSPC")
        assertTrue(disk is ManifestParserErrorCategory.IOError)
        // A disk-full message maps to the file-write sub-error.
        assertEquals(ReachabilitySubErrorCode.FILE_IO_CANNOT_WRITE_FILE, disk.eventError.subErrorCode)
    }
}
