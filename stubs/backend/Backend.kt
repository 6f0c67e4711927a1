/*
 * Stand-in for the fleet-tracking backend, which can't be had here. An HTTPS server on this
 * machine's port 443 (the hosts file beside it points both backend hosts here, and the build makes
 * its key pair, target/backend.jks) that answers every endpoint the app's services call. Each reply
 * is computed from the request and the data file backend.json: accounts with their users and
 * passwords, fleets, devices with their commands, alerts, and the system popup. Wrong credentials,
 * an unknown fleet, device or command give a non-OK status with a msg.
 */
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.UUID
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object Backend {

    private val data = JSONObject(File("stubs/backend/backend.json").readText())
    private val popupSeen = HashMap<String, Long>()
    private val tokens = HashMap<String, String>()
    private var server: HttpsServer? = null

    /** Starts the server, unless it runs already. */
    @Synchronized
    fun start() {
        if (server != null) return
        val password = "backend".toCharArray()
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keyManagers.init(KeyStore.getInstance(File("target/backend.jks"), password), password)
        val sslContext = SSLContext.getInstance("TLS")
        sslContext.init(keyManagers.keyManagers, null, null)
        server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0).apply {
            httpsConfigurator = HttpsConfigurator(sslContext)
            createContext("/") { exchange -> handle(exchange) }
            start()
        }
    }

    /** Stops the server, as if there were none; start() opens it again with the same state. */
    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val endpoint = exchange.requestURI.path.trimEnd('/').substringAfterLast('/')
            answer(endpoint, exchange.requestMethod, request(exchange)).toString().toByteArray()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(if (reply == null) 500 else 200, reply?.size?.toLong() ?: -1)
        reply?.let { exchange.responseBody.write(it) }
        exchange.close()
    }

    /** A JSON body as it is, or the query string and form fields as one object. */
    private fun request(exchange: HttpExchange): JSONObject {
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        if (exchange.requestHeaders.getFirst("Content-Type").orEmpty().contains("json")) {
            return JSONObject(body)
        }
        val fields = JSONObject()
        listOfNotNull(exchange.requestURI.rawQuery, body).joinToString("&").split("&")
            .filter { it.isNotEmpty() }
            .forEach {
                val pair = it.split("=", limit = 2)
                fields.put(URLDecoder.decode(pair[0], "UTF-8"), URLDecoder.decode(pair.getOrElse(1) { "" }, "UTF-8"))
            }
        return fields
    }

    private fun ok() = JSONObject().put("status", "OK")

    private fun fail(msg: String) = JSONObject().put("status", "ERROR").put("msg", msg)

    private fun answer(endpoint: String, method: String, request: JSONObject): JSONObject {
        val name = request.optString("account")
        val user = request.optString("user")
        val account = data.getJSONObject("accounts").optJSONObject(name)
        val password = account?.getJSONObject("users")?.optString(user, null)
            ?: return fail("Cuenta o usuario desconocido")
        if (endpoint == "managerSystemPopup.php") {
            return popup(method, "$name/$user", request)
        }
        if (password != request.optString("password")) {
            return fail("Usuario o contraseña incorrectos")
        }
        val devices = account.getJSONArray("devices").objects()
        val device = devices.find { it.getString("id") == request.optString("device") }
        return when (endpoint) {
            "doLogin.php" -> ok().put("msg", "Bienvenido $user")
                .put("description", account.getString("description"))
                .put("account", name)
            "getAlerts.php" -> ok().put("items", JSONArray(account.getJSONArray("alerts").objects().mapIndexed { i, alert ->
                val from = devices.first { it.getString("id") == alert.getString("deviceID") }
                dated(JSONObject(alert.toString()), alert.getString("timestamp"))
                    .put("accountID", name)
                    .put("messageID", "${i + 1}")
                    .put("id", "${i + 1}")
                    .put("sender", "alertas@$name")
                    .put("recipients", user)
                    .put("lastUpdateTime", alert.getString("timestamp"))
                    .put("creationTime", alert.getString("timestamp"))
                    .put("licensePlate", from.getString("plate"))
                    .put("latitude", from.getString("latitude"))
                    .put("longitude", from.getString("longitude"))
                    .put("address", from.getString("address"))
            }))
            "getListFleets.php" -> ok().put("items", JSONArray(account.getJSONArray("fleets").objects().map { fleet ->
                JSONObject(fleet.toString())
                    .put("deviceCount", "${devices.count { it.getString("fleet") == fleet.getString("id") }}")
            }))
            "getDataFleet.php" -> {
                val fleet = request.optString("fleet")
                if (account.getJSONArray("fleets").objects().none { it.getString("id") == fleet }) {
                    fail("Flota desconocida: $fleet")
                } else {
                    ok().put("items", JSONArray(devices.filter { it.getString("fleet") == fleet }.map(::deviceItem)))
                }
            }
            "getAndroidToken.php" -> {
                val token = request.optString("token")
                if (token.isEmpty()) {
                    fail("Token vacío")
                } else {
                    tokens["$name/$user"] = token
                    ok().put("msg", "Token registrado")
                }
            }
            else -> forDevice(endpoint, device, request)
        }
    }

    private fun forDevice(endpoint: String, device: JSONObject?, request: JSONObject): JSONObject {
        if (device == null) {
            return fail("Dispositivo desconocido")
        }
        val commands = device.getJSONObject("commands")
        return when (endpoint) {
            "getDataVehicle.php" -> ok().put("items", JSONArray().put(deviceItem(device)))
            "getCommandsVehicle.php" -> ok().put("items", JSONArray(commands.keys().asSequence().map {
                JSONObject().put("name", it).put("description", commands.getString(it))
            }.toList()))
            "sendCommandVehicle.php" -> {
                val command = request.optString("command")
                if (commands.has(command)) {
                    ok().put("msg", "${commands.getString(command)} enviado a ${device.getString("plate")}")
                } else {
                    fail("Comando desconocido: $command")
                }
            }
            "getSharedLocation.php" -> ok().put("msg", "Ubicación de ${device.getString("plate")} compartida")
                .put("url", "https://apps.fleet-tracking.example/share/${device.getString("id")}/${UUID.randomUUID()}")
            else -> fail("Servicio desconocido")
        }
    }

    /** GET gives the popup with this user's last view of it; POST records that view. */
    private fun popup(method: String, key: String, request: JSONObject): JSONObject {
        if (method == "POST") {
            popupSeen[key] = Instant.now().epochSecond
            return JSONObject()
                .put("type", request.optString("type"))
                .put("account", request.optString("account"))
                .put("user", request.optString("user"))
        }
        val seen = popupSeen[key]
        return ok().put("items", JSONObject(data.getJSONObject("popup").toString())
            .put("user_active", if (seen == null) "0" else "1")
            .put("user_timestamp", "${seen ?: 0}"))
    }

    private fun deviceItem(device: JSONObject): JSONObject {
        val units = data.getJSONObject("units")
        val item = dated(JSONObject(device.toString()), device.getString("timestamp"))
        units.keys().forEach { item.put(it, units.getString(it)) }
        val minutes = (Instant.now().epochSecond - device.getLong("timestamp")) / 60
        return item
            .put("deviceId", device.getString("id"))
            .put("deviceDesc", device.getString("desc"))
            .put("is_excess_speed", device.getInt("speed") > data.getInt("speedLimit"))
            .put("ignition_status", device.getBoolean("ignition"))
            .put("relative", if (minutes >= 1440) "hace ${minutes / 1440} d" else "hace $minutes min")
            .put("motionStateTime", device.getLong("timestamp"))
    }

    private fun dated(item: JSONObject, timestamp: String): JSONObject {
        val time = Instant.ofEpochSecond(timestamp.toLong()).atOffset(ZoneOffset.UTC)
        return item
            .put("timestamp_date", time.format(DateTimeFormatter.ISO_LOCAL_DATE))
            .put("timestamp_time", time.format(DateTimeFormatter.ofPattern("HH:mm:ss")))
    }

    private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }
}
