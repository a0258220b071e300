package com.briridor.common.utility

import android.os.SystemClock
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

/**
 * A simple SNTP client (RFC 4330): asks an NTP server for the time and keeps the answer as
 * [ntpTime], measured at [ntpTimeReference] on the elapsedRealtime clock.
 *
 * @param port the server's UDP port, 123 unless a test answers on another
 */
class SntpClient(private val port: Int = NTP_PORT) {

    /** Network time in ms computed from the last successful request. */
    var ntpTime: Long = 0
        private set

    /** SystemClock.elapsedRealtime() at which [ntpTime] was valid. */
    var ntpTimeReference: Long = 0
        private set

    /**
     * Sends an SNTP request to [host] and waits up to [timeout] ms for its answer.
     * @return true when a valid answer came back and [ntpTime] was updated
     */
    fun requestTime(host: String, timeout: Int): Boolean {
        return try {
            DatagramSocket().use { socket ->
                socket.soTimeout = timeout
                val address = InetAddress.getByName(host)
                val buffer = ByteArray(NTP_PACKET_SIZE)
                val request = DatagramPacket(buffer, buffer.size, address, port)
                buffer[0] = (NTP_MODE_CLIENT or (NTP_VERSION shl 3)).toByte()

                val requestTime = System.currentTimeMillis()
                val requestTicks = SystemClock.elapsedRealtime()
                writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTime)
                socket.send(request)

                val response = DatagramPacket(buffer, buffer.size)
                socket.receive(response)
                val responseTicks = SystemClock.elapsedRealtime()
                val responseTime = requestTime + (responseTicks - requestTicks)

                val mode = buffer[0].toInt() and 0x7
                val stratum = buffer[1].toInt() and 0xff
                val originateTime = readTimeStamp(buffer, ORIGINATE_TIME_OFFSET)
                val receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET)
                val transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET)
                if ((mode != NTP_MODE_SERVER && mode != NTP_MODE_BROADCAST) || stratum == 0 || stratum > 15 || transmitTime == 0L) {
                    Logger.w("SNTP: invalid answer from $host (mode $mode, stratum $stratum)")
                    return false
                }

                // offset = ((receive - originate) + (transmit - response)) / 2
                val clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2
                ntpTime = responseTime + clockOffset
                ntpTimeReference = responseTicks
                true
            }
        } catch (e: Exception) {
            Logger.d("SNTP request to $host failed: $e")
            false
        }
    }

    private fun read32(buffer: ByteArray, offset: Int): Long {
        var value = 0L
        for (i in 0 until 4) value = (value shl 8) or (buffer[offset + i].toLong() and 0xff)
        return value
    }

    /** Reads an NTP timestamp at [offset] as ms since 1970. */
    private fun readTimeStamp(buffer: ByteArray, offset: Int): Long {
        val seconds = read32(buffer, offset)
        val fraction = read32(buffer, offset + 4)
        if (seconds == 0L && fraction == 0L) return 0
        return (seconds - OFFSET_1900_TO_1970) * 1000 + fraction * 1000L / 0x100000000L
    }

    /** Writes [time] (ms since 1970) as an NTP timestamp at [offset]. */
    private fun writeTimeStamp(buffer: ByteArray, offset: Int, time: Long) {
        val seconds = time / 1000L + OFFSET_1900_TO_1970
        val fraction = (time % 1000L) * 0x100000000L / 1000L
        for (i in 0 until 4) buffer[offset + i] = (seconds shr (24 - 8 * i)).toByte()
        for (i in 0 until 4) buffer[offset + 4 + i] = (fraction shr (24 - 8 * i)).toByte()
    }

    companion object {
        const val NTP_PORT = 123
        private const val ORIGINATE_TIME_OFFSET = 24
        private const val RECEIVE_TIME_OFFSET = 32
        private const val TRANSMIT_TIME_OFFSET = 40
        private const val NTP_PACKET_SIZE = 48
        private const val NTP_MODE_CLIENT = 3
        private const val NTP_MODE_SERVER = 4
        private const val NTP_MODE_BROADCAST = 5
        private const val NTP_VERSION = 3
        /** Seconds from 1900-01-01 to 1970-01-01. */
        private const val OFFSET_1900_TO_1970 = (365L * 70L + 17L) * 24L * 60L * 60L
    }
}
