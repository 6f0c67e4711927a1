/*
 * Calls each service directly through outcome and checks either the parsed result or the status.
 * Most tests first run login, since the services read account, user and password from LOGIN_DATA;
 * tests whose credentials travel in the JSON body only start the backend. The last three tests
 * cover the failure statuses. A non-OK reply gives the server's msg or error_data, a reply missing
 * the expected keys gives error_exception, and no server gives error_response.
 */
package com.belranix.vyrtrack

import backend.Backend
import com.belranix.vyrtrack.model.data.DeviceData
import com.belranix.vyrtrack.model.data.FleetData
import com.belranix.vyrtrack.model.data.FleetDevicesData
import com.belranix.vyrtrack.model.data.MessageData
import com.belranix.vyrtrack.model.data.MessageDialog
import com.belranix.vyrtrack.model.service.AlertService
import com.belranix.vyrtrack.model.service.CommandsService
import com.belranix.vyrtrack.model.service.DeviceService
import com.belranix.vyrtrack.model.service.FleetDevicesService
import com.belranix.vyrtrack.model.service.FleetService
import com.belranix.vyrtrack.model.service.LoginService
import com.belranix.vyrtrack.model.service.MessageService
import com.belranix.vyrtrack.model.service.ShareLocationService
import com.belranix.vyrtrack.model.service.TokenService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServiceTest {

    /**
     * Credentials for the services that take them in the request body instead of from preferences.
     */
    private fun credentials() = JSONObject().put("account", "demo").put("user", "admin").put("password", "1234")

    @Test
    fun getFleetListsTheAccountsFleetsWithTheirDeviceCounts() {
        login("demo")
        val fleets = outcome { FleetService().getFleet(context, it) }.result!!
        // Each fleet is flattened to its id, description and count.
        assertEquals(listOf("F1 Reparto 2", "F2 Gerencia 1"), fleets.map { "${it.id} ${it.desc} ${it.deviceCount}" })
    }

    @Test
    fun getFleetDevicesGivesTheDevicesOfTheFleet() {
        login("demo")
        val devices = outcome { FleetDevicesService().getFleetDevices(context, JSONObject().put("fleet", "F1"), it) }.result!!
        assertEquals(listOf("camion01", "camion02"), devices.map { it.deviceId })
        // These flags arrive as Booleans, unlike the all-text fields of AlertData.
        assertTrue(devices[0].is_excess_speed && devices[0].ignition_status && !devices[1].ignition_status)
    }

    @Test
    fun getDevicesGivesTheDataOfTheDevice() {
        login("demo")
        val device = outcome { DeviceService().getDevices(context, JSONObject().put("device", "camion02"), it) }.result!!.single()
        assertEquals("Av. Larco 500, Miraflores 0 km/h 2025-12-15", "${device.address} ${device.speed} ${device.speed_units} ${device.timestamp_date}")
        // motionStateTime is parsed as a Long.
        assertEquals(1765790000L, device.motionStateTime)
    }

    @Test
    fun deviceCommandsAreListedAndSent() {
        login("demo")
        val commands = outcome { CommandsService().getDeviceCommands("camion01", context, it) }.result!!
        assertEquals(listOf("engine_stop Apagar motor", "engine_resume Encender motor"), commands.map { "${it.name} ${it.description}" })
        // The send result is a plain String that names the command and the device's plate.
        val sent = outcome<String> { CommandsService().postDeviceCommands("camion01", "engine_stop", context, it) }
        assertEquals("Apagar motor enviado a ABC-123", sent.result)
    }

    @Test
    fun postShareLocationReturnsTheSharedUrl() {
        val shared = outcome { ShareLocationService().postShareLocation(context, credentials().put("device", "auto01"), it) }.result!!
        // Only the prefix is checked, and it ends with the device id; the url is also the failure
        // message.
        assertTrue(shared.url, shared.url.startsWith("https://apps.fleet-tracking.example/share/auto01/"))
    }

    @Test
    fun postAndroidTokenRecordsTheToken() {
        Backend.start()
        val token = outcome { TokenService().postAndroidToken(context, credentials().put("token", "fcm-1"), it) }.result!!
        assertEquals("OK Token registrado", "${token.status} ${token.msg}")
    }

    @Test
    fun postLoginAcceptsTheAccountsUser() {
        Backend.start()
        val login = outcome { LoginService().postLogin(context, credentials(), it) }.result!!
        assertEquals("demo Transportes Demo", "${login.account} ${login.description}")
    }

    @Test
    fun getAlertsGivesTheAccountsAlerts() {
        login("demo")
        val alerts = outcome { AlertService().getAlerts(context, it) }.result!!
        // The raw list has five alerts, more than the alerts screen shows.
        assertEquals(5, alerts.size)
        assertEquals("demo camion01 speed ABC-123 2025-12-14 08:13:20", alerts[0].let {
            "${it.accountID} ${it.deviceID} ${it.ruleID} ${it.licensePlate} ${it.timestamp_date} ${it.timestamp_time}"
        })
    }

    @Test
    fun thePopupIsReadAndItsViewAcknowledged() {
        login("demo")
        val popup = outcome { MessageService().getMessage(context, it) }.result!!
        // active and timestamp are checked exactly as received.
        assertEquals("0 1765000000", "${popup.active} ${popup.timestamp}")
        val ack = outcome { MessageService().postMessage(context, it) }.result!!
        // The acknowledgment equals a MessageData built from "app", the account and the user.
        assertEquals(MessageData("app", "demo", "admin"), ack)
        // After the post, the next read reports user_active "1", so the server recorded the view.
        assertEquals("1", outcome { MessageService().getMessage(context, it) }.result!!.user_active)
    }

    @Test
    fun aNonOkStatusGivesTheServersMsgOrErrorData() {
        // The wrong password makes the server answer with a non-OK status.
        login("demo", password = "mal")
        assertEquals("Usuario o contraseña incorrectos",
            outcome<List<DeviceData>> { DeviceService().getDevices(context, JSONObject().put("device", "camion01"), it) }.status)
        // The same bad login gives error_data for fleets instead of the msg, so services differ in
        // which status they report.
        assertEquals("error_data", outcome<List<FleetData>> { FleetService().getFleet(context, it) }.status)
        // Logs in again with the right password before the unknown-fleet and unknown-command
        // checks.
        login("demo")
        assertEquals("Flota desconocida: F9",
            outcome<List<FleetDevicesData>> { FleetDevicesService().getFleetDevices(context, JSONObject().put("fleet", "F9"), it) }.status)
        assertEquals("Comando desconocido: volar",
            outcome<String> { CommandsService().postDeviceCommands("camion01", "volar", context, it) }.status)
        // For an unknown user, reading the popup gives error_data.
        login("demo", user = "nadie")
        assertEquals("error_data", outcome<MessageDialog> { MessageService().getMessage(context, it) }.status)
    }

    @Test
    fun aReplyWithoutTheKeysReadGivesErrorException() {
        login("demo", user = "nadie")
        // For the same user, the post gets a reply that lacks the keys MessageData is read from.
        assertEquals("error_exception", outcome<MessageData> { MessageService().postMessage(context, it) }.status)
    }

    @Test
    fun noServerGivesErrorResponse() {
        login("demo")
        // With the backend stopped there is no server to answer, so the request gets no response.
        Backend.stop()
        try {
            assertEquals("error_response", outcome<List<FleetData>> { FleetService().getFleet(context, it) }.status)
        } finally {
            // finally restarts the backend so later tests in this run find a server even if the
            // assert fails.
            Backend.start()
        }
    }
}
