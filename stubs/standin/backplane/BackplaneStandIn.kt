// Stand-in for the backplane server (the maker's, not to be had here), for tests and the start example.
// An HTTP server on a loopback port chosen at run time; it answers every endpoint of comms/internal/*Request
// from the request and what it keeps in memory. As the licence server it always refuses: its sync reply
// carries no licence key or signature, and it answers the stats ping unsigned.
package standin.backplane

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Base64
import java.util.HexFormat
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Knows one app's key pair: requests must carry its public key and be signed with its private key (else 401).
 * Devices are kept by their device_id, each given an external id when its app sets none, and grouped into
 * accounts by user_id. Times in device information are seconds; response_header.timestamp is milliseconds.
 */
class BackplaneStandIn(private val publicKey: String, private val privateKey: String, private val maxDownloadDevices: Long = 3) : AutoCloseable {
    val devices = LinkedHashMap<String, MutableMap<String, Any?>>()
    val events = ArrayList<Map<String, Any?>>()
    /** Each stats ping received: device_id to stat. */
    val stats = ArrayList<Pair<Any?, Any?>>()
    private val json = Moshi.Builder().build().adapter(Any::class.java)
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val url: String get() = "http://${InetAddress.getLoopbackAddress().hostAddress}:${server.address.port}/"

    init {
        server.createContext("/") { ex -> ex.use { answer(it) } }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun header(code: Int, text: String) =
        mapOf("response_header" to mapOf("timestamp" to System.currentTimeMillis(), "response_code" to code, "response_string" to text))

    private fun account(dev: Map<String, Any?>) = devices.values.filter { it["user_id"] == dev["user_id"] }

    private fun hmac(data: String) = HexFormat.of().formatHex(
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(privateKey.toByteArray(), "HmacSHA256")) }.doFinal(data.toByteArray()))

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    private fun answer(ex: HttpExchange) {
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val req = json.fromJson(body) as Map<String, Any?>
        val head = req["request_header"] as Map<String, Any?>
        val path = ex.requestURI.path.removePrefix("/")
        val host = ex.requestHeaders.getFirst("Host")
        val now = System.currentTimeMillis() / 1000
        if (path == "Analytics/client/stats_tracking") {
            stats += head["device_id"] to req["stat"]
            return send(ex, header(-12, "unauthorized"))
        }
        val signed = "POST\n$host\nhttp://$host/$path\n$body\n" + Base64.getEncoder().encodeToString(privateKey.toByteArray())
        if (head["key"] != Base64.getEncoder().encodeToString(publicKey.toByteArray()) || ex.requestURI.query != "sig=" + hmac(signed)) {
            return ex.sendResponseHeaders(401, -1)
        }
        val id = head["device_id"] as String
        val dev = devices[id]
        val ok = header(0, "ok")
        val reply: Map<String, Any?> = when {
            path == "Subscriptions/client/heartbeat" -> ok
            path == "Analytics/client/register" && req["action"] == "register" -> {
                val d = devices.getOrPut(id) {
                    mutableMapOf("device_id" to id, "external_device_id" to (head["external_device_id"] ?: "sd${devices.size + 1}"),
                        "user_id" to head["user_id"], "created" to now, "remote_wipe" to false, "last_sync_date" to 0L,
                        "download_enabled" to (devices.values.count { it["user_id"] == head["user_id"] && it["download_enabled"] == true } < maxDownloadDevices))
                }
                d["nick_name"] = req["nick_name"] ?: d["nick_name"] ?: head["device_model"]
                (req["push_registration"] as Map<String, Any?>?)?.let { d["push_token"] = it["token"]; d["push_service"] = it["service"] }
                for (k in listOf("device_model", "device_version", "client_version", "protocol_version")) d[k] = head[k]
                d["sdk_type"] = "android"
                d["last_modified"] = now
                ok + ("device_information" to d)
            }
            dev == null -> header(-5, "device not registered")
            path == "Analytics/client/register" -> { devices.remove(id); ok }
            path == "Analytics/client/sync" -> {
                dev["last_sync_date"] = now
                ok + mapOf("device_information" to dev, "delete_asset" to emptyList<String>(), "remote_wipe" to dev["remote_wipe"],
                    "usedMddQuota" to account(dev).count { it["download_enabled"] == true }, "mdd" to maxDownloadDevices,
                    "mca" to 5, "mpd" to 100, "mda" to 1000, "mad" to 10, "moff" to 30, "ead" to 172800, "eap" to 86400,
                    "rpq" to false, "app_launch_frequency" to 14, "license_key" to "", "license_signature" to "",
                    "playback_metrics_collection_opt_out" to true, "play_assure_ab_playback_percentage" to 0.0,
                    "play_assure_processing_mode" to 1, "play_assure_lookahead_maximum_segment_download_count" to 10,
                    "play_assure_lookahead_backup_level" to 0, "play_assure_player_backup_level" to 0, "cached" to false,
                    "event_max_defer" to 30, "event_max_buffer" to 40)
            }
            path == "Analytics/client/logevents/2" -> ok + ("event_error" to (req["events"] as List<Map<String, Any?>>).mapNotNull { e ->
                val uuid = e["uuid"] as String?
                val error = if (uuid == null || e["event"] == null) "no uuid or event type" else if (events.any { it["uuid"] == uuid }) "duplicate" else null
                if (error == null) { events += e; null } else mapOf("event_uuid" to (uuid ?: ""), "error_reason" to error)
            })
            path == "Subscriptions/client/registerPush" -> {
                (req["push_registration"] as Map<String, Any?>).let { dev["push_token"] = it["token"]; dev["push_service"] = it["service"] }
                ok
            }
            path == "Subscriptions/client/unregisterPush" -> { dev.remove("push_token"); dev.remove("push_service"); ok }
            path == "Analytics/client/device" -> {
                (req["nick_name"] as String?)?.let { dev["nick_name"] = it; dev["last_modified"] = now }
                val settings = req["download_settings"] as Map<String, Any?>?
                for ((key, on) in listOf("devices_enabled" to true, "devices_disabled" to false)) (settings?.get(key) as List<*>?)?.forEach { d ->
                    account(dev).find { it["device_id"] == d || it["external_device_id"] == d }?.let { it["download_enabled"] = on; it["last_modified"] = now }
                }
                ok + mapOf("devices" to account(dev), "device_information" to dev)
            }
            path == "Analytics/client/deregisterDevice" -> {
                // The device removed is told at its next sync (remote_wipe) and then leaves through unregister.
                val target = account(dev).find { it["device_id"] == req["device_id"] || it["external_device_id"] == req["device_id"] }
                if (target == null) header(-1, "no such device in the account") else {
                    target["remote_wipe"] = true
                    target["download_enabled"] = false
                    ok + mapOf("devices" to account(dev), "device_information" to dev)
                }
            }
            else -> return ex.sendResponseHeaders(404, -1)
        }
        send(ex, reply)
    }

    private fun send(ex: HttpExchange, reply: Map<String, Any?>) {
        val out = json.toJson(reply).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(200, out.size.toLong())
        ex.responseBody.write(out)
    }
}
