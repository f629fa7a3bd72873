// Replacement of the app's backend (its real API server can't be had): a small HTTP server on
// 127.0.0.1 that answers the paths of http/Api.kt under "/api" with the {"code","msg","data"}
// envelope the app parses, from an in-memory store seeded from stubs/server/seed.json.
// Uploaded images and voice are kept in memory and served back by GET; so is the APK of the update.
package stubserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.concurrent.Executors

/** A refusal: answered as {"code": code, "msg": msg, "data": null}. */
class Refuse(val code: Int, msg: String) : Exception(msg)

/** One API call: the form fields (url-encoded or multipart) and the multipart files. */
class Req(val path: String, val params: Map<String, String>, val files: Map<String, Upload>, val host: String) {
    fun s(key: String): String = params[key] ?: ""
    fun i(key: String, def: Int = 0): Int = params[key]?.trim()?.toDoubleOrNull()?.toInt() ?: def
    fun has(key: String): Boolean = !params[key].isNullOrEmpty()
    val page: Int get() = maxOf(1, i("page", 1))
    val uid: Int get() = i("uid")
}

class Upload(val fileName: String, val contentType: String, val bytes: ByteArray)

class StubServer(private val seedPath: String = System.getProperty("stub.seed") ?: "stubs/server/seed.json") {

    private var server: HttpServer? = null
    lateinit var store: Store
        private set
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

    /** The bound port (valid after start). */
    val port: Int get() = server?.address?.port ?: -1

    fun start(port: Int = 0): StubServer {
        store = Store(File(seedPath).readText(Charsets.UTF_8))
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { ex -> handle(ex) }
        s.executor = Executors.newFixedThreadPool(4)
        s.start()
        server = s
        log("stub server listening on http://127.0.0.1:${this.port}")
        return this
    }

    fun stop() {
        server?.stop(0)
        (server?.executor as? java.util.concurrent.ExecutorService)?.shutdownNow()
        server = null
    }

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path
            if (ex.requestMethod == "GET" && !path.startsWith(API)) {
                val file = synchronized(store) { store.files[path] }
                if (file == null && path.startsWith("/static/")) send(ex, 200, "image/png", placeholder(path))
                else if (file == null) send(ex, 404, "text/plain", "not found".toByteArray())
                else send(ex, 200, file.contentType, file.bytes)
                return
            }
            if (!path.startsWith("$API/")) {
                send(ex, 404, "text/plain", "not found".toByteArray())
                return
            }
            val req = readRequest(ex, path.removePrefix(API))
            val reply = answer(req)
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).toByteArray(Charsets.UTF_8))
        } catch (e: Throwable) {
            e.printStackTrace()
            try {
                send(ex, 500, "text/plain", (e.message ?: "error").toByteArray())
            } catch (ignored: Exception) {
            }
        } finally {
            ex.close()
        }
    }

    /** Checks the sign, runs the route and wraps its result in the envelope. */
    fun answer(req: Req): JsonObject {
        val out = JsonObject()
        try {
            checkSign(req)
            val route = Routes.table[req.path] ?: throw Refuse(404, "接口不存在")
            val data = synchronized(store) { route(store, req) }
            val msg = (data as? Msg)?.msg ?: "success"
            out.addProperty("code", 1)
            out.addProperty("msg", msg)
            out.add("data", gson.toJsonTree(if (data is Msg) data.data else data))
        } catch (r: Refuse) {
            out.addProperty("code", r.code)
            out.addProperty("msg", r.message)
            out.add("data", null)
        }
        return out
    }

    /** The app signs every call as JsonCallback does: sign = MD5(time + "YOUR_SIGN_SALT"). */
    private fun checkSign(req: Req) {
        val time = req.s("time")
        val sign = req.s("sign")
        if (time.isEmpty() || sign.isEmpty() || !md5(time + SIGN_SALT).equals(sign, ignoreCase = true)) {
            throw Refuse(10001, "签名错误")
        }
    }

    private fun readRequest(ex: HttpExchange, path: String): Req {
        val params = LinkedHashMap<String, String>()
        val files = LinkedHashMap<String, Upload>()
        ex.requestURI.rawQuery?.let { parseForm(it, params) }
        val body = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type, params, files)
        } else if (body.isNotEmpty()) {
            parseForm(String(body, Charsets.UTF_8), params)
        }
        val host = ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:$port"
        return Req(path, params, files, host)
    }

    private fun parseForm(text: String, into: MutableMap<String, String>) {
        for (pair in text.split('&')) {
            if (pair.isEmpty()) continue
            val at = pair.indexOf('=')
            val k = URLDecoder.decode(if (at < 0) pair else pair.substring(0, at), "UTF-8")
            val v = if (at < 0) "" else URLDecoder.decode(pair.substring(at + 1), "UTF-8")
            into[k] = v
        }
    }

    private fun parseMultipart(body: ByteArray, type: String, params: MutableMap<String, String>, files: MutableMap<String, Upload>) {
        val boundary = type.substringAfter("boundary=", "").trim().trim('"')
        if (boundary.isEmpty()) return
        val delim = "--$boundary".toByteArray(Charsets.ISO_8859_1)
        var pos = indexOf(body, delim, 0)
        while (pos >= 0) {
            var start = pos + delim.size
            if (start + 1 < body.size && body[start] == '-'.code.toByte() && body[start + 1] == '-'.code.toByte()) break
            if (start + 1 < body.size && body[start] == '\r'.code.toByte()) start += 2
            val next = indexOf(body, delim, start)
            if (next < 0) break
            val headEnd = indexOf(body, "\r\n\r\n".toByteArray(), start)
            if (headEnd < 0 || headEnd > next) break
            val head = String(body, start, headEnd - start, Charsets.UTF_8)
            var end = next
            if (end >= 2 && body[end - 2] == '\r'.code.toByte() && body[end - 1] == '\n'.code.toByte()) end -= 2
            val content = body.copyOfRange(headEnd + 4, maxOf(headEnd + 4, end))
            val disposition = head.lines().firstOrNull { it.startsWith("Content-Disposition", true) } ?: ""
            val name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: ""
            val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
            if (fileName != null) {
                val ct = head.lines().firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(':')?.trim()
                files[name] = Upload(fileName, ct ?: "application/octet-stream", content)
            } else {
                params[name] = String(content, Charsets.UTF_8)
            }
            pos = next
        }
    }

    private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
        outer@ for (i in from..data.size - pattern.size) {
            for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
            return i
        }
        return -1
    }

    /** The seed's pictures (/static/...) are plain tiles of a colour taken from the name. */
    private fun placeholder(path: String): ByteArray {
        val image = java.awt.image.BufferedImage(120, 160, java.awt.image.BufferedImage.TYPE_INT_RGB)
        val rgb = (path.hashCode() and 0x7f7f7f) or 0x404040
        for (x in 0 until image.width) for (y in 0 until image.height) image.setRGB(x, y, rgb)
        val out = java.io.ByteArrayOutputStream()
        javax.imageio.ImageIO.write(image, "png", out)
        return out.toByteArray()
    }

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
    }

    companion object {
        const val API = "/api"
        const val SIGN_SALT = "YOUR_SIGN_SALT"

        fun md5(text: String): String =
            MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

        fun log(line: String) {
            System.out.println("[stub-server] $line")
            System.out.flush()
        }
    }
}

/** A success whose msg is not the default one. */
class Msg(val msg: String, val data: Any? = "")

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toIntOrNull() ?: 18080
    val server = StubServer().start(port)
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
}
