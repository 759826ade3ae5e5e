// Stand-in for the app's backend: a small HTTP server (JDK HttpServer + Gson) over an in-memory store.
package stubs.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Answers the app's calls from [data]. Every answer is {"result", "status_code", "data"}; calls that
 * need a user and carry no valid Authorization token get 401; unknown paths get 404.
 * Tests may change [data], force statuses through [failures] and read [requests].
 */
class StubServer(seedFile: File = File("stubs/server/seed.json")) {
    val data: Store = Store.load(seedFile)
    /** path (no leading slash) -> HTTP status to answer instead of the real answer. */
    val failures: MutableMap<String, Int> = ConcurrentHashMap()
    private val log = CopyOnWriteArrayList<String>()
    /** "METHOD path?query" of each request, in order of arrival. */
    val requests: List<String> get() = log
    /** The route table; add a Route here (or in Api) for a new endpoint. */
    val api = Api(data)
    private var server: HttpServer? = null

    val baseUrl: String get() = "http://127.0.0.1:${checkNotNull(server) { "not started" }.address.port}/"

    fun start(port: Int = 0): StubServer {
        val srv = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        srv.createContext("/") { exchange ->
            try {
                val reply = synchronized(data) { answer(exchange) }
                val bytes = Store.gson.toJson(reply.body).toByteArray(Charsets.UTF_8)
                exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
                exchange.sendResponseHeaders(reply.status, bytes.size.toLong())
                exchange.responseBody.write(bytes)
            } finally {
                exchange.close()
            }
        }
        srv.start()
        server = srv
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun answer(exchange: HttpExchange): Reply {
        val method = exchange.requestMethod.uppercase()
        val path = exchange.requestURI.rawPath.trimStart('/')
        val query = exchange.requestURI.rawQuery
        log.add("$method $path" + (query?.let { "?$it" } ?: ""))
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)

        failures[path]?.let { return fail(it, "خطای ساختگی $it") }
        val matching = api.routes.filter { it.regex.matches(path) }
        val route = matching.find { it.method == method }
            ?: return if (matching.isEmpty()) fail(404, "مسیر یافت نشد") else fail(405, "روش درخواست مجاز نیست")
        val user = data.userByToken(exchange.requestHeaders.getFirst("Authorization"))
        if (route.auth && user == null) return fail(401, "وارد حساب کاربری شوید")

        val params = LinkedHashMap<String, String>()
        query?.split('&')?.filter { it.isNotEmpty() }?.forEach {
            val (k, v) = (it.split('=', limit = 2) + "").take(2)
            params[decode(k)] = decode(v)
        }
        if (body.isNotBlank()) {
            val json = try { JsonParser.parseString(body) } catch (e: Exception) { null }
            if (json !is JsonObject) return fail(400, "بدنه درخواست باید یک شیء JSON باشد")
            json.entrySet().forEach { (k, v) ->
                params[k] = if (v.isJsonNull) "" else if (v.isJsonPrimitive) v.asString else v.toString()
            }
        }
        val args = route.regex.matchEntire(path)!!.groupValues.drop(1)
        return try {
            route.handle(Req(method, path, params, args, user))
        } catch (e: Exception) {
            fail(500, "خطای سرور: ${e.message}")
        }
    }

    private fun decode(s: String) = URLDecoder.decode(s, Charsets.UTF_8)
}

/** Standalone: `StubServer [port] [seed.json]`; runs until killed. */
fun main(args: Array<String>) {
    val seed = args.getOrNull(1)?.let { File(it) } ?: File("stubs/server/seed.json")
    val server = StubServer(seed).start(args.getOrNull(0)?.toIntOrNull() ?: 0)
    println("stand-in server on ${server.baseUrl}")
    Thread.currentThread().join()
}
