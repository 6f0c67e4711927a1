/*
 * Fetches device records for a fleet from the tracking server and hands the parsed list to an
 * ICallback. getFleetDevices reads the stored account, user and password, builds a Volley POST
 * whose form fields combine those credentials with the caller's JSON values, sets the retry policy
 * and queues the request. The method returns at once, and the result arrives later through the
 * callback. The response listener turns each element of "items" into a FleetDevicesData, while
 * transport errors and malformed replies are reported as fixed error keys through onFailed.
 */
package com.belranix.vyrtrack.model.service

import android.content.Context
import android.util.Log
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.belranix.vyrtrack.model.callback.ICallback
import com.belranix.vyrtrack.model.data.FleetDevicesData
import com.belranix.vyrtrack.util.Config
import com.belranix.vyrtrack.util.Function
import org.json.JSONException
import org.json.JSONObject

class FleetDevicesService {

    private val function = Function()

    companion object {
        const val TAG = "LOG - FleetVehiclesService..."
    }

    fun getFleetDevices(
        appContext: Context,
        params: JSONObject,
        callback: ICallback<List<FleetDevicesData>>
    ) {
        // Fresh list per call, filled inside the listener and passed to onSuccess only after the
        // whole array parses; an empty "items" array yields an empty list, not a failure.
        val mData = ArrayList<FleetDevicesData>()
        // Credentials are read once when the method is called, so getParams sends these captured
        // values even if the preferences change before Volley builds the body.
        val account = function.getSharedPreferences(appContext, "account")
        val user = function.getSharedPreferences(appContext, "user")
        val password = function.getSharedPreferences(appContext, "password")

        val url = "https://apps.fleet-tracking.example/api/getDataFleet.php"

        Log.d(TAG, "URL: $url")

        val requestQueue = Function.getRequestQueue(appContext)

        val stringRequest = object : StringRequest(
            Request.Method.POST,
            url,

            Response.Listener { response ->
                Log.d("LOG - FleetVehiclesService...", "Params: $params")
                Log.d("LOG - FleetVehiclesService...", "Response: $response")

                // Any missing key or wrong type throws JSONException, which discards the partly
                // built list and reports "error_exception" instead.
                try {
                    val jsonObject = JSONObject(response)
                    val status = jsonObject.getString("status")
                    // Exact, case-sensitive match; any other status is treated as a refusal by the
                    // server.
                    if (status == "OK") {
                        val dataItems = jsonObject.getJSONArray("items")

                        for (i in 0 until dataItems.length()) {
                            val obj = dataItems.getJSONObject(i)
                            val deviceId = obj.getString("deviceId")
                            val deviceDesc = obj.getString("deviceDesc")
                            val latitude = obj.getString("latitude")
                            val longitude = obj.getString("longitude")
                            val altitude = obj.getString("altitude")
                            val heading = obj.getString("heading")
                            val address = obj.getString("address")
                            val speed = obj.getString("speed")
                            val speedUnits = obj.getString("speed_units")
                            val timestamp = obj.getString("timestamp")
                            val timestampDate = obj.getString("timestamp_date")
                            val timestampTime = obj.getString("timestamp_time")
                            val estado = obj.getString("estado")
                            val battery = obj.getString("battery")
                            val odometer = obj.getString("odometer")
                            val odometerUnits = obj.getString("odometer_units")
                            val number = obj.getString("number")
                            // Only these two flags are optional and default to false when absent;
                            // every other field is required, so one device lacking, say, "battery"
                            // fails the whole response.
                            val isExcessSpeed = if (obj.has("is_excess_speed")) obj.getBoolean("is_excess_speed") else false
                            val ignitionStatus = if (obj.has("ignition_status")) obj.getBoolean("ignition_status") else false
                            val temperatureSensorValue = obj.getString("temperature_sensor")
                            val temperatureSensorValueUnits = obj.getString("temperature_units")
                            val relative = obj.getString("relative")
                            val vehicleType = obj.getString("vehicleType")
                            // These two must be numeric, while the rest stay strings, leaving any
                            // conversion of coordinates or speed to whoever reads
                            // FleetDevicesData.
                            val motionState = obj.getInt("motionState")
                            val motionStateTime = obj.getLong("motionStateTime")

                            val mResponse = FleetDevicesData(
                                deviceId,
                                deviceDesc,
                                latitude,
                                longitude,
                                altitude,
                                heading,
                                address,
                                speed,
                                speedUnits,
                                timestamp,
                                timestampDate,
                                timestampTime,
                                estado,
                                battery,
                                odometer,
                                odometerUnits,
                                number,
                                isExcessSpeed,
                                ignitionStatus,
                                temperatureSensorValue,
                                temperatureSensorValueUnits,
                                relative,
                                vehicleType,
                                motionState,
                                motionStateTime
                            )
                            mData.add(mResponse)
                        }

                        callback.onSuccess(mData)
                    } else {
                        // The server's own message is forwarded; if "msg" is missing too, the
                        // JSONException path reports "error_exception" instead.
                        val msg = jsonObject.getString("msg")
                        callback.onFailed(msg)
                    }
                } catch (e: JSONException) {
                    callback.onFailed("error_exception")
                }
            },

            Response.ErrorListener { error ->
                error.printStackTrace()
                // Reached on timeouts, connection failures and HTTP error statuses once the retry
                // policy gives up.
                callback.onFailed("error_response")
            }
        ) {
            // Stored credentials plus the caller's request values as form fields
            override fun getParams(): MutableMap<String, String> {
                val data: MutableMap<String, String> = HashMap()
                data["account"] = account
                data["user"] = user
                data["password"] = password
                // Caller keys are written after the credentials, so a caller key named "account",
                // "user" or "password" replaces the stored value.
                params.keys().forEach { key -> data[key] = params.getString(key) }
                return data
            }
        }

        // With Volley's defaults this allows one retry, and a backoff multiplier of 1 doubles the
        // timeout for it: a first attempt of T ms is followed by one of 2T ms.
        stringRequest.retryPolicy = DefaultRetryPolicy(
            Config.DEFAULT_TIMEOUT_MS,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        requestQueue.add(stringRequest)
    }
}
