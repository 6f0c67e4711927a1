/*
 * Fetches the alert list for the account kept in shared preferences from the tracker backend and
 * hands it back through an ICallback. The account, user and password are read up front and sent as
 * form fields of a POST queued on the app's Volley request queue. The JSON reply is turned into
 * AlertData objects. The callback gets onSuccess with the list, or onFailed with a short key that
 * tells a bad status, an unparsable reply and a network failure apart.
 */
package com.belranix.vyrtrack.model.service

import android.content.Context
import android.util.Log

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.belranix.vyrtrack.model.callback.ICallback
import com.belranix.vyrtrack.model.data.AlertData
import com.belranix.vyrtrack.util.Config
import com.belranix.vyrtrack.util.Function

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

class AlertService {

    private val function = Function()

    /**
     * Returns at once; the result arrives later through callback, when Volley delivers either the
     * reply or the error.
     */
    fun getAlerts(appContext: Context, callback: ICallback<List<AlertData>>) {
        // Filled only inside the response listener, and handed over only after every entry has
        // parsed; on any parse error the partly filled list is dropped.
        val items = ArrayList<AlertData>()
        // Credentials are read once, at call time, and captured by getParams below, so a later
        // change to the preferences does not affect a request already queued.
        val account = function.getSharedPreferences(appContext, "account")
        val user = function.getSharedPreferences(appContext, "user")
        val password = function.getSharedPreferences(appContext, "password")

        val url = "https://apps.tracker-backend.example/api/getAlerts.php"
        Log.d(TAG, "URL: $url")
        val requestQueue = Function.getRequestQueue(appContext)

        val responseListener = Response.Listener<String> { response ->
            Log.d(TAG, "Response: $response")
            try {
                val jsonResponse = JSONObject(response)
                val status = jsonResponse.getString("status")
                // Any status other than the exact string OK is a failure, and the reply's own text
                // is not passed on, only the key error_data.
                if (status == "OK") {
                    val jsonArray = jsonResponse.getJSONArray("items")
                    val size = jsonArray.length()
                    // Every field is read with getString, which throws JSONException for an absent
                    // key, so one incomplete alert fails the whole call instead of skipping that
                    // entry; numeric values come back as their text form.
                    for (i in 0 until size) {
                        val jsonObject = jsonArray.getJSONObject(i)
                        val accountID = jsonObject.getString("accountID")
                        val deviceID = jsonObject.getString("deviceID")
                        val ruleID = jsonObject.getString("ruleID")
                        val timestamp = jsonObject.getString("timestamp")
                        val statusCode = jsonObject.getString("statusCode")
                        val messageID = jsonObject.getString("messageID")
                        val priority = jsonObject.getString("priority")
                        val sender = jsonObject.getString("sender")
                        val recipients = jsonObject.getString("recipients")
                        val subject = jsonObject.getString("subject")
                        val message = jsonObject.getString("message")
                        val lastUpdateTime = jsonObject.getString("lastUpdateTime")
                        val creationTime = jsonObject.getString("creationTime")
                        val id = jsonObject.getString("id")
                        val licensePlate = jsonObject.getString("licensePlate")
                        val latitude = jsonObject.getString("latitude")
                        val longitude = jsonObject.getString("longitude")
                        val address = jsonObject.getString("address")
                        val timestampDate = jsonObject.getString("timestamp_date")
                        val timestampTime = jsonObject.getString("timestamp_time")

                        // Arguments are positional, so their order here must match AlertData's
                        // constructor.
                        items.add(AlertData(accountID,
                                deviceID,
                                ruleID,
                                timestamp,
                                statusCode,
                                messageID,
                                priority,
                                sender,
                                recipients,
                                subject,
                                message,
                                lastUpdateTime,
                                creationTime,
                                id,
                                licensePlate,
                                latitude,
                                longitude,
                                address,
                                timestampDate,
                                timestampTime))
                    }
                    // An empty items array still reaches onSuccess, as an empty list.
                    callback.onSuccess(items)
                } else {
                    callback.onFailed("error_data")
                }
            } catch (e: JSONException) {
                // Covers a reply that is not JSON, one lacking status or items, and an entry
                // missing any field read above.
                callback.onFailed("error_exception")
            }
        }

        // Runs for transport failures, such as a timeout after the retries or an HTTP status
        // outside 2xx; the cause is only printed, and the callback gets the generic key
        // error_response.
        val errorListener = Response.ErrorListener { error ->
            error.printStackTrace()
            callback.onFailed("error_response")
        }

        // An anonymous subclass, so the body can come from getParams; Volley form-encodes that map
        // as the POST body.
        val stringRequest = object : StringRequest(Request.Method.POST, url, responseListener, errorListener) {
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["account"] = account
                params["user"] = user
                params["password"] = password
                return params
            }
        }
        // The first attempt times out after 60 s. With the default retry count, a timed-out
        // request is sent again before the error listener runs.
        stringRequest.retryPolicy = DefaultRetryPolicy(
                Config.DEFAULT_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // Queuing starts the request, and the method returns without waiting for it.
        requestQueue.add(stringRequest)
    }

    companion object {
        const val TAG = "LOG - AlertService... "
    }
}
