/*
 * Runs SntpClient against a one-shot UDP responder on loopback. The responder echoes the client's
 * transmit time, writes a time one hour ahead, and sets the mode and stratum under test. ask
 * returns the client only when requestTime accepts the answer, so null means refused.
 */
package com.briridor.common.utility

import android.os.SystemClock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class SntpClientTest {
    private val hour = 3_600_000L

    /** Answers one request on a loopback port with [mode]/[stratum] and a time one hour ahead. */
    private fun ask(mode: Int, stratum: Int): SntpClient? {
        // Port 0 takes any free loopback port, and use closes the socket when ask returns.
        DatagramSocket(0, InetAddress.getLoopbackAddress()).use { server ->
            val answer = thread {
                val p = DatagramPacket(ByteArray(48), 48)
                server.receive(p)
                val b = p.data
                // Bytes 40..47 are copied into 24..31 before they are overwritten below.
                System.arraycopy(b, 40, b, 24, 8) // originate = the client's transmit time
                val t = System.currentTimeMillis() + hour
                val sec = t / 1000 + 2_208_988_800L
                // The milliseconds are scaled to a 32-bit binary fraction: 500 ms gives 500 × 2^32
                // / 1000 = 0x80000000.
                val frac = (t % 1000) * 0x100000000L / 1000
                for (i in 0 until 4) {
                    // Both words are written big-endian, most significant byte first.
                    b[32 + i] = (sec shr (24 - 8 * i)).toByte(); b[36 + i] = (frac shr (24 - 8 * i)).toByte()
                }
                // Bytes 40..47 get the same 8 bytes as 32..39.
                System.arraycopy(b, 32, b, 40, 8)
                // The 3 shifted left by 3 sits above the mode, which fills the low three bits.
                b[0] = ((3 shl 3) or mode).toByte()
                b[1] = stratum.toByte()
                server.send(DatagramPacket(b, 48, p.socketAddress))
            }
            val client = SntpClient(server.localPort)
            val ok = client.requestTime("127.0.0.1", 5000)
            // Joining ensures the responder finished before the socket closes.
            answer.join()
            return if (ok) client else null
        }
    }

    @Test
    fun takesTheServersTimeAndRefusesInvalidAnswers() {
        val client = ask(mode = 4, stratum = 1)!!
        // ntpTime must reflect the answer's hour offset, within one second.
        assertEquals((System.currentTimeMillis() + hour).toDouble(), client.ntpTime.toDouble(), 1000.0)
        assertEquals(SystemClock.elapsedRealtime().toDouble(), client.ntpTimeReference.toDouble(), 1000.0)
        // Stratum 0 is refused even with a server mode.
        assertNull(ask(mode = 4, stratum = 0))
        assertNull(ask(mode = 3, stratum = 1)) // a client's packet, not a server's
    }
}
