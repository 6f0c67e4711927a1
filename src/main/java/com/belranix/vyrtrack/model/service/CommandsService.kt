/*
 * Talks to two backend endpoints for one device: one lists the commands the device accepts, and
 * the other sends a named command to it. Both methods follow the same path. They read the account,
 * user and password from shared preferences and POST them as form fields, with the device and,
 * when sending, the command, on the Volley request queue. They then parse the JSON reply and
 * report through an ICallback. Listing uses Volley's default retry count, while sending is set to
 * zero retries, and a failure carries the server's msg when the reply has one, or otherwise a
 * fixed error key.
 */
package com.belranix.vyrtrack.model.service

import android.content.Context
import android.util.Log

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.belranix.vyrtrack.model.callback.ICallback
import com.belranix.vyrtrack.model.data.DeviceCommandsData
import com.belranix.vyrtrack.util.Config
import com.belranix.vyrtrack.util.Function

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

class CommandsService {

    private val function = Function()

    /**
     * device goes into the form field device unchanged; the resulting list keeps the order of the
     * server's items array.
     */
    fun getDeviceCommands(device: String, appContext: Context, callback: ICallback<List<DeviceCommandsData>>) {
        val items = ArrayList<DeviceCommandsData>()
        // Read at call time and captured by the request's getParams, so later preference changes
        // do not reach a request already queued.
        val account = function.getSharedPreferences(appContext, "account")
        val user = function.getSharedPreferences(appContext, "user")
        val password = function.getSharedPreferences(appContext, "password")

        val url = "https://apps.tracker-backend.example/api/getCommandsVehicle.php"
        Log.d(TAG, "URL: $url")
        val requestQueue = Function.getRequestQueue(appContext)

        val responseListener = Response.Listener<String> { response ->
            Log.d(TAG, "Response: $response")
            try {
                val jsonResponse = JSONObject(response)
                val status = jsonResponse.getString("status")
                // On a non-OK status the server's msg text is passed to onFailed; if msg is
                // absent, getString throws and the caller gets error_exception instead.
                if (status == "OK") {
                    val jsonArray = jsonResponse.getJSONArray("items")
                    val size = jsonArray.length()
                    // Both name and description are required for each entry, so one incomplete
                    // entry fails the whole list.
                    for (i in 0 until size) {
                        val jsonObject = jsonArray.getJSONObject(i)
                        val name = jsonObject.getString("name")
                        val description = jsonObject.getString("description")

                        items.add(DeviceCommandsData(name, description))
                    }
                    // An empty items array reaches onSuccess as an empty list.
                    callback.onSuccess(items)
                } else {
                    val msg = jsonResponse.getString("msg")
                    callback.onFailed(msg)
                }
            } catch (e: JSONException) {
                callback.onFailed("error_exception")
            }
        }

        // Any transport failure, including an HTTP status outside 2xx, becomes the single key
        // error_response.
        val errorListener = Response.ErrorListener { error ->
            error.printStackTrace()
            callback.onFailed("error_response")
        }

        val stringRequest = object : StringRequest(Request.Method.POST, url, responseListener, errorListener) {
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["account"] = account
                params["user"] = user
                params["password"] = password
                // device is captured from the method argument and sent next to the credentials.
                params["device"] = device
                return params
            }
        }
        stringRequest.retryPolicy = DefaultRetryPolicy(
                Config.DEFAULT_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        requestQueue.add(stringRequest)
    }

    /**
     * Sends command to device once; the callback receives the server's msg text on success as well
     * as on failure.
     */
    fun postDeviceCommands(device: String, command: String, appContext: Context, callback: ICallback<String>) {
        val account = function.getSharedPreferences(appContext, "account")
        val user = function.getSharedPreferences(appContext, "user")
        val password = function.getSharedPreferences(appContext, "password")

        val url = "https://apps.tracker-backend.example/api/sendCommandVehicle.php"
        Log.d(TAG, "URL: $url")
        val requestQueue = Function.getRequestQueue(appContext)

        val responseListener = Response.Listener<String> { response ->
            Log.d(TAG, "Response: $response")
            try {
                val jsonResponse = JSONObject(response)
                val status = jsonResponse.getString("status")
                if (status == "OK") {
                    // msg is required even when the status is OK; without it a successful reply is
                    // reported as error_exception.
                    val msg = jsonResponse.getString("msg")

                    callback.onSuccess(msg)
                } else {
                    val msg = jsonResponse.getString("msg")
                    callback.onFailed(msg)
                }
            } catch (e: JSONException) {
                callback.onFailed("error_exception")
            }
        }

        val errorListener = Response.ErrorListener { error ->
            error.printStackTrace()
            callback.onFailed("error_response")
        }

        val stringRequest = object : StringRequest(Request.Method.POST, url, responseListener, errorListener) {
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["account"] = account
                params["user"] = user
                params["password"] = password
                params["device"] = device
                // command is sent as given; nothing here checks it against the list returned by
                // getDeviceCommands.
                params["command"] = command
                return params
            }
        }
        // No retry: a command whose reply is slow is posted once, never a second time.
        stringRequest.retryPolicy = DefaultRetryPolicy(
                Config.DEFAULT_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // With zero retries, a timeout goes straight to errorListener as error_response, and the
        // server may still have received the command.
        requestQueue.add(stringRequest)
    }

    companion object {
        const val TAG = "LOG - CommandsService.."
    }
}
