// Stands in for the app's API server (not part of the app): the agreement (protocol) list and its pages, each
// wallpaper category's list with the PNG images it serves itself, and the feedback it is sent (kept in `feedback`).
// Alone: java -cp <classes>:<kotlin-stdlib.jar> common.network.server.ApiStubServer [port, default 18089]
package common.network.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

class ApiStubServer {
    private lateinit var server: HttpServer
    val feedback = CopyOnWriteArrayList<String>()
    val port: Int get() = server.address.port

    fun start(port: Int): Int {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { exchange -> try { handle(exchange) } finally { exchange.close() } }
        server.start()
        return this.port
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val base = "http://" + (exchange.requestHeaders.getFirst("Host") ?: "127.0.0.1:$port") + "/"
        val path = exchange.requestURI.path
        when {
            path == "/protocol/list" -> json(exchange, 200, "ok", PROTOCOLS.joinToString(",", "[", "]") {
                """{"protocolType":$it,"protocolUrl":"${base}protocol/$it.html"}"""
            })
            path.startsWith("/protocol/") ->
                send(exchange, 200, "text/html; charset=utf-8", "<html><body><h1>$path</h1></body></html>".toByteArray())
            path == "/wallpaper/list" -> {
                val type = URLDecoder.decode(exchange.requestURI.rawQuery.orEmpty().substringAfter("type="), "UTF-8")
                val index = CATEGORIES.keys.indexOf(type)
                if (index < 0) json(exchange, 404, "没有该分类", "null")
                else json(exchange, 200, "ok", CATEGORIES.getValue(type).indices.joinToString(",", "[", "]") {
                    """{"url":"${base}image/${index}_$it.png"}"""
                })
            }
            path.matches(Regex("/image/\\d+_\\d+\\.png")) -> {
                val (c, i) = path.removePrefix("/image/").removeSuffix(".png").split("_").map { it.toInt() }
                val colour = CATEGORIES.values.elementAtOrNull(c)?.getOrNull(i)
                if (colour == null) send(exchange, 404, "text/plain", "not found".toByteArray())
                else send(exchange, 200, "image/png", png(colour, 90, 160))
            }
            path == "/feedback" && exchange.requestMethod == "POST" -> {
                feedback.add(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
                json(exchange, 200, "反馈成功，感谢您的支持", "null")
            }
            else -> send(exchange, 404, "text/plain", "not found".toByteArray())
        }
    }

    private fun json(exchange: HttpExchange, code: Int, msg: String, data: String) =
        send(exchange, 200, "application/json; charset=utf-8", """{"code":$code,"msg":"$msg","data":$data}""".toByteArray())

    private fun send(exchange: HttpExchange, status: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.write(body)
    }

    companion object {
        val PROTOCOLS = listOf(1, 2, 7, 8)
        val CATEGORIES = linkedMapOf(
            "城市风光" to listOf(0x37474F, 0x5C6BC0, 0x90A4AE),
            "可爱萌宠" to listOf(0xF48FB1, 0xFFCC80),
            "舒适护眼" to listOf(0xA5D6A7, 0x66BB6A),
            "美食" to listOf(0xFF7043, 0xFFD54F),
            "风景" to listOf(0x4FC3F7, 0x26A69A)
        )

        fun png(rgb: Int, width: Int, height: Int): ByteArray {
            val row = ByteArray(1 + width * 3)
            for (x in 0 until width) {
                row[1 + x * 3] = (rgb shr 16).toByte()
                row[2 + x * 3] = (rgb shr 8).toByte()
                row[3 + x * 3] = rgb.toByte()
            }
            val pixels = ByteArrayOutputStream()
            DeflaterOutputStream(pixels).use { out -> repeat(height) { out.write(row) } }
            val header = ByteArrayOutputStream()
            DataOutputStream(header).apply { writeInt(width); writeInt(height); write(byteArrayOf(8, 2, 0, 0, 0)) }
            val bytes = ByteArrayOutputStream()
            val out = DataOutputStream(bytes)
            out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
            for ((type, data) in listOf("IHDR" to header.toByteArray(), "IDAT" to pixels.toByteArray(), "IEND" to ByteArray(0))) {
                val crc = CRC32()
                crc.update(type.toByteArray())
                crc.update(data)
                out.writeInt(data.size)
                out.write(type.toByteArray())
                out.write(data)
                out.writeInt(crc.value.toInt())
            }
            return bytes.toByteArray()
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val port = ApiStubServer().start(args.firstOrNull()?.toInt() ?: 18089)
            println("ApiStubServer listening on http://127.0.0.1:$port/")
        }
    }
}
