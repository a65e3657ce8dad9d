// Stand-in for the analytics server, on the JDK's HttpServer at 127.0.0.1: it assigns and keeps
// the backend ids, serves its config, keeps the reports it receives, answers the server time, and
// answers every receipt as not valid unless a test says otherwise. While not available it
// answers 503 to every request.
package stubs

import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class AnalyticsServerStub {
    var config = JSONObject()
    var available = true
    val configRequests = CopyOnWriteArrayList<JSONObject>()
    val reports = CopyOnWriteArrayList<JSONObject>()
    var receiptsValid = false
    private val ids = HashMap<String, Long>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val address: String
        get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val request = JSONObject(exchange.requestBody.bufferedReader().readText())
            val answer = if (!available) null else when (exchange.requestURI.path) {
                "/config" -> {
                    configRequests += request
                    val key = request.getString("applicationKey")
                    JSONObject()
                        .put("config", config)
                        .put("applicationId", id("application $key"))
                        .put("deviceId", id("device ${request.getString("uuid")}"))
                        .put("userId", id("user $key ${request.getString("userId")}"))
                }
                "/report" -> JSONObject().also { reports += request }
                "/receipt" -> JSONObject().put("valid", receiptsValid)
                "/time" -> JSONObject().put("time", System.currentTimeMillis())
                else -> null
            }
            val body = (answer ?: JSONObject()).toString().toByteArray()
            exchange.sendResponseHeaders(if (answer == null) 503 else 200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    // Events of every report received, in order.
    val events: List<JSONObject>
        get() = reports.flatMap { report -> report.getJSONArray("events").let { array -> (0 until array.length()).map { array.getJSONObject(it) } } }

    private fun id(name: String) = synchronized(ids) { ids.getOrPut(name) { ids.size + 1L } }
}
