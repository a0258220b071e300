/*
 * Builds a minimal fragmented MP4 in memory and checks that DrmInitParserWrapper reports its
 * Widevine pssh box to an IDrmInitOutput and then signals completion, or hands an unreadable
 * file's error to onError. It also checks how MimeTypesWrapper.isText matches types and which
 * patterns it tries. The output records every callback in order, so each test can compare the
 * whole sequence.
 */
package com.briridor.common.drm

import androidx.test.core.app.ApplicationProvider
import com.briridor.exoplayer.DrmInitParserWrapper
import com.briridor.exoplayer.MimeTypesWrapper
import com.briridor.virtuososdk.client.drm.UUIDS
import com.briridor.virtuososdk.client.drm.VirtuosoDrmInitData
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.FileNotFoundException
import java.nio.ByteBuffer

/**
 * The size field counts the 8-byte header plus all parts: a pssh box with a 4-byte version, a
 * 16-byte id, a 4-byte length and 3 data bytes is 8 + 27 = 35.
 */
private fun box(type: String, vararg parts: ByteArray): ByteArray {
    val size = 8 + parts.sumOf { it.size }
    val b = ByteBuffer.allocate(size).putInt(size).put(type.toByteArray())
    parts.forEach { b.put(it) }
    return b.array()
}

/**
 * ByteBuffer writes big-endian by default, the byte order MP4 uses, at 4 bytes per int.
 */
private fun ints(vararg v: Int) = ByteBuffer.allocate(4 * v.size).apply { v.forEach { putInt(it) } }.array()

/** A version 0 Widevine pssh box holding [data]. */
internal fun psshBox(data: ByteArray): ByteArray {
    // The system id is the 16 bytes of WIDEVINE_UUID, most significant half first; ints(0) before
    // it gives version 0 with no flags.
    val id = ByteBuffer.allocate(16).putLong(UUIDS.WIDEVINE_UUID.mostSignificantBits)
        .putLong(UUIDS.WIDEVINE_UUID.leastSignificantBits).array()
    return box("pssh", ints(0), id, ints(data.size), data)
}

/** A fragmented MP4 init segment: one H.263 video track with no samples, and [pssh] in moov. */
internal fun initSegment(pssh: ByteArray): ByteArray =
    box("ftyp", "iso6".toByteArray(), ByteArray(4), "iso6".toByteArray()) +
        box("moov",
            box("mvhd", ints(0, 0, 0, 1000), ByteArray(84)),
            box("trak",
                box("tkhd", ints(0, 0, 0, 1), ByteArray(68)),
                box("mdia",
                    box("mdhd", ints(0, 0, 0, 1000), ByteArray(8)),
                    box("hdlr", ints(0, 0), "vide".toByteArray(), ByteArray(13)),
                    box("minf", box("stbl",
                        box("stsd", ints(0, 1), box("H263", ByteArray(78))),
                        box("stsz", ints(0, 0, 0)))))),
            box("mvex", box("trex", ints(0, 1, 1, 0, 0, 0))),
            pssh)

@RunWith(RobolectricTestRunner::class)
class DrmInitParserWrapperTest {

    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val events = mutableListOf<Any>()
    // Each callback appends to events, giving either the init data and then "complete", or an
    // exception.
    private val output = object : IDrmInitOutput {
        override fun locatedDrmInitData(virtuosoDrmInitData: VirtuosoDrmInitData) { events += virtuosoDrmInitData }
        override fun onError(e: Exception) { events += e }
        override fun parseComplete() { events += "complete" }
    }

    @Test
    fun parseFilePath_reportsPsshOfInitSegmentThenCompletes() {
        val pssh = psshBox(byteArrayOf(1, 2, 3))
        val file = File(context.cacheDir, "init.mp4").apply { writeBytes(initSegment(pssh)) }

        // parseFilePath returns true when parsing succeeds.
        assertTrue(DrmInitParserWrapper(output, context).parseFilePath(file.path))

        // Exactly two callbacks are expected: init data with one scheme whose data is the whole
        // pssh box, header included, and then completion.
        assertEquals(2, events.size)
        val initData = events[0] as VirtuosoDrmInitData
        assertEquals(1, initData.schemeDataCount)
        assertTrue(initData.get(0).matches(UUIDS.WIDEVINE_UUID))
        assertEquals("video/mp4", initData.get(0).mimeType)
        assertArrayEquals(pssh, initData.get(0).data)
        assertEquals("complete", events[1])
    }

    @Test
    fun parseFilePath_unreadableInputReachesOnError() {
        val missing = File(context.cacheDir, "missing.mp4")

        // A missing file returns false and sends one error, with the FileNotFoundException as its
        // cause; no completion follows.
        assertFalse(DrmInitParserWrapper(output, context).parseFilePath(missing.path))

        assertEquals(1, events.size)
        assertTrue((events[0] as Exception).cause is FileNotFoundException)
    }

    @Test
    fun isText_acceptsTextAndMp4AndRecordsTriedPatterns() {
        // Matching ignores case, as "TEXT/VTT" shows, and application/mp4 counts as text, while
        // null does not.
        assertTrue(MimeTypesWrapper.isText("TEXT/VTT"))
        assertTrue(MimeTypesWrapper.isText("application/mp4"))
        assertFalse(MimeTypesWrapper.isText(null))

        val tried = ArrayList<String>()
        assertFalse(MimeTypesWrapper.isText("application/json", tried))
        assertEquals(listOf("text/*", "application/ttml*", "application/mp4*"), tried)
        tried.clear()
        assertFalse(MimeTypesWrapper.isText("video/mp4", tried))
        assertEquals(listOf("text/*"), tried)
    }
}
