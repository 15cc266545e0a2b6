/*
 * Stand-in for the firmware update server, which can't be had here: a small HTTP server (the JDK's
 * HttpServer) over a folder of firmware files named <model>_<bootLoaderVersion>_<firmwareVersion>.bin,
 * each with optional update notes in <same name>.txt. The download id of a file is its name without
 * ".bin". It answers the three addresses OtaUtils makes:
 *   /firmware/check?model=…&bootLoaderVersion=…&firmwareVersion=…  the UpgradeInfo JSON of the
 *       model's newest file when it is newer than firmwareVersion, an empty body when there is none;
 *   /firmware/info?downloadId=…      the same JSON for that file, an empty body when there is none;
 *   /firmware/download?downloadId=…  the file's bytes.
 * Start it with main(folder, port); the app's ota_server_url points at port 8086 of this machine.
 */
package standin

import com.alibaba.fastjson.JSONObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest

class UpdateServerStandIn(private val folder: File, port: Int = 8086) {
    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0)

    init {
        server.createContext("/firmware/") { exchange -> exchange.use { answer(it) } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val query = (exchange.requestURI.rawQuery ?: "").split('&').filter { it.contains('=') }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val firmware = folder.listFiles { file -> file.name.endsWith(".bin") }.orEmpty().map { Firmware(it) }
        val body = when (exchange.requestURI.path) {
            "/firmware/check" -> firmware.filter { it.model.equals(query["model"], true) }
                .maxWithOrNull { a, b -> compareVersions(a.version, b.version) }
                ?.takeIf { compareVersions(it.version, query["firmwareVersion"].orEmpty()) > 0 }
                ?.json().orEmpty().toByteArray()
            "/firmware/info" -> firmware.find { it.downloadId == query["downloadId"] }?.json().orEmpty().toByteArray()
            "/firmware/download" -> firmware.find { it.downloadId == query["downloadId"] }?.file?.readBytes()
            else -> null
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1)
        } else {
            exchange.sendResponseHeaders(200, if (body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.write(body)
        }
    }

    private class Firmware(val file: File) {
        val downloadId = file.name.removeSuffix(".bin")
        val model = downloadId.split('_')[0]
        val bootLoaderVersion = downloadId.split('_').getOrElse(1) { "" }
        val version = downloadId.split('_').getOrElse(2) { "" }

        fun json(): String {
            val md5 = MessageDigest.getInstance("MD5").digest(file.readBytes()).joinToString("") { "%02x".format(it) }
            val notes = File(file.parentFile, "$downloadId.txt").takeIf { it.exists() }?.readText().orEmpty()
            return JSONObject().apply {
                put("model", model)
                put("bootLoaderVersion", bootLoaderVersion)
                put("firmwareVersion", version)
                put("md5Checksum", md5)
                put("downloadId", downloadId)
                put("udpateDescription", notes)
            }.toJSONString()
        }
    }

    companion object {
        /** Compares dotted versions part by part as numbers, e.g. 1.10 is newer than 1.9. */
        fun compareVersions(a: String, b: String): Int {
            val left = a.split('.').map { it.toIntOrNull() ?: 0 }
            val right = b.split('.').map { it.toIntOrNull() ?: 0 }
            for (i in 0 until maxOf(left.size, right.size)) {
                val c = left.getOrElse(i) { 0 }.compareTo(right.getOrElse(i) { 0 })
                if (c != 0) return c
            }
            return 0
        }
    }
}

/** Serves the firmware folder args[0] on port args[1] (8086 when not given) until stopped. */
fun main(args: Array<String>) {
    val port = args.getOrNull(1)?.toInt() ?: 8086
    UpdateServerStandIn(File(args[0]), port)
    println("Update server stand-in: serving ${File(args[0]).absolutePath} on http://localhost:$port/")
}
