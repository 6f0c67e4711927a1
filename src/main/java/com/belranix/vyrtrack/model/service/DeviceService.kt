/*
 * Fetches current vehicle data from the backend and turns each item of the JSON reply into a
 * DeviceData. Unlike the form-posting services, the request body here is the caller's JSONObject
 * itself. The stored account, user and password and a format flag are added to it, and it is sent
 * serialized as JSON through getBody. The response listener checks the status and reads a fixed
 * set of fields for each item, with two optional booleans that default to false. It reports the
 * list, or a failure key, through an ICallback, using the same timeout and retry policy as the
 * other list requests.
 */
package com.belranix.vyrtrack.model.service

import android.content.Context
import android.util.Log

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.belranix.vyrtrack.model.callback.ICallback
import com.belranix.vyrtrack.model.data.DeviceData
import com.belranix.vyrtrack.util.Config
import com.belranix.vyrtrack.util.Function

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

class DeviceService {

    val function = Function()

    /**
     * params is changed in place: the credentials and format are put into the caller's own object,
     * overwriting any values it already had under those keys.
     */
    fun getDevices(appContext: Context, params: JSONObject, callback: ICallback<List<DeviceData>>) {

        val items = ArrayList<DeviceData>()

        // Logged before the credentials are added, so this line shows only the caller's own keys.
        Log.d(TAG, "getDevices: $params")
        val account = function.getSharedPreferences(appContext, "account")
        val user = function.getSharedPreferences(appContext, "user")
        val password = function.getSharedPreferences(appContext, "password")

        params.put("account", account)
        params.put("user", user)
        params.put("password", password)
        // format is always sent as the string "1", whatever the caller put under that key.
        params.put("format", "1")

        val url = "https://apps.tracker-backend.example/api/getDataVehicle.php"
		Log.d(TAG, "URL: $url")
        val requestQueue = Function.getRequestQueue(appContext)

        val responseListener = Response.Listener<String> { response ->
            // keep the password out of the log
            Log.d(TAG, "Params: ${JSONObject(params.toString()).put("password", "***")}")
            Log.d(TAG, "Response: $response")
            try {
                val jsonResponse = JSONObject(response)
                val status = jsonResponse.getString("status")
                // A non-OK status passes the server's msg to onFailed; an absent msg ends up as
                // error_exception instead.
                if (status == "OK") {
                    val jsonArray = jsonResponse.getJSONArray("items")
                    val size = jsonArray.length()
                    for (i in 0 until size) {
                        // Every field read with getString, getInt or getLong is required, so a
                        // missing key throws and the whole list is dropped with error_exception.
                        val jsonObject = jsonArray.getJSONObject(i)
                        val latitude = jsonObject.getString("latitude")
                        val longitude = jsonObject.getString("longitude")
                        val altitude = jsonObject.getString("altitude")
                        val heading = jsonObject.getString("heading")
                        val address = jsonObject.getString("address")
                        val speed = jsonObject.getString("speed")
                        val speedUnits = jsonObject.getString("speed_units")
                        val timestamp = jsonObject.getString("timestamp")
                        val timestampDate = jsonObject.getString("timestamp_date")
                        val timestampTime = jsonObject.getString("timestamp_time")
                        val estado = jsonObject.getString("estado")
                        val battery = jsonObject.getString("battery")
                        val temperatureSensor = jsonObject.getString("temperature_sensor")
                        val temperatureUnits = jsonObject.getString("temperature_units")
                        val odometer = jsonObject.getString("odometer")
                        val odometerUnits = jsonObject.getString("odometer_units")
                        // The two flags are optional, and an absent key gives false; a value that
                        // is present but is neither a boolean nor the text true or false still
                        // throws.
                        val excessSpeed: Boolean = if (jsonObject.has("is_excess_speed")) {
                            jsonObject.getBoolean("is_excess_speed")
                        } else {
                            false
                        }
                        val ignitionStatus: Boolean = if (jsonObject.has("ignition_status")) {
                            jsonObject.getBoolean("ignition_status")
                        } else {
                            false
                        }

                        val relative = jsonObject.getString("relative")
                        val number = jsonObject.getString("number")
                        val vehicleType = jsonObject.getString("vehicleType")

                        // Both motion values must be numbers or numeric text; getInt truncates a
                        // fraction, so 2.7 becomes 2.
                        val motionState = jsonObject.getInt("motionState")
                        val motionStateTime = jsonObject.getLong("motionStateTime")

                        // Arguments are positional, so their order must match DeviceData's
                        // constructor, with the two flags and the motion values after the string
                        // fields.
                        items.add(DeviceData(latitude,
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
                                temperatureSensor,
                                temperatureUnits,
                                odometer,
                                odometerUnits,
                                excessSpeed,
                                ignitionStatus,
                                relative,
                                number,
                                vehicleType,
                                motionState,
                                motionStateTime))
                    }

                    // An empty items array reaches onSuccess as an empty list.
                    callback.onSuccess(items)
                } else {
                    val msg = jsonResponse.getString("msg")
                    callback.onFailed(msg)
                }
            } catch (e: JSONException) {
                // Also reached when a value cannot be converted to the type asked for, such as
                // non-numeric motionStateTime text.
                callback.onFailed("error_exception")
            }
        }

        val errorListener = Response.ErrorListener { error ->
            error.printStackTrace()
            callback.onFailed("error_response")
        }

        // getParams is not overridden, and the body comes from getBody, so this request carries
        // JSON instead of form fields.
        val stringRequest = object : StringRequest(Request.Method.POST, url, responseListener, errorListener) {
            override fun getBodyContentType(): String = "application/json; charset=utf-8"

            // params is serialized when Volley builds the body, not at call time, so a change the
            // caller makes to it after this method returns can still reach the body.
            override fun getBody(): ByteArray = params.toString().toByteArray(Charsets.UTF_8)
        }
        // Same timeout and default retry count as the other list requests; each retried attempt
        // serializes params again through getBody.
        stringRequest.retryPolicy = DefaultRetryPolicy(
                Config.DEFAULT_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        requestQueue.add(stringRequest)
    }

    companion object {
        const val TAG = "LOG - DeviceService... "
    }
}
