/*
 * Talks to the popup management endpoint in two ways, both keyed by the stored account and user.
 * getMessage issues a GET with those values in the URL query and, on an OK status, turns the
 * "items" object into a MessageDialog describing the popup. postMessage POSTs the same values as
 * form fields and builds MessageData from the JSON object that comes back. Each method captures
 * its credentials at call time, queues one Volley request and reports through the ICallback, using
 * "error_data", "error_exception" and "error_response" for failures.
 */
package com.belranix.vyrtrack.model.service

import android.content.Context
import android.net.Uri
import android.util.Log
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.belranix.vyrtrack.model.callback.ICallback
import com.belranix.vyrtrack.model.data.MessageData
import com.belranix.vyrtrack.model.data.MessageDialog
import com.belranix.vyrtrack.util.Config
import com.belranix.vyrtrack.util.Function
import org.json.JSONException
import org.json.JSONObject

class MessageService {

    private val function = Function()

    companion object {
        const val TAG = "LOG - MessageService... "
    }

    fun getMessage(
        appContext: Context,
        callback: ICallback<MessageDialog>
    ) {
        // Only account and user are read here; this endpoint is not sent the stored password.
        val account = function.getSharedPreferences(appContext, "account")
        val user = function.getSharedPreferences(appContext, "user")

        // Uri.encode escapes the values, so characters such as spaces, "&" or "=" in an account or
        // user name cannot split the query into extra parameters.
        val url = "https://apps.fleet-tracking.example/app/managerSystemPopup.php/?type=app&account=${Uri.encode(account)}&user=${Uri.encode(user)}"
        Log.d(TAG, "URL: $url")

        val requestQueue = Function.getRequestQueue(appContext)

        val stringRequest = object : StringRequest(
            Request.Method.GET,
            url,
            Response.Listener { response ->
                Log.d(TAG, "Response: $response")

                try {
                    val jsonObject = JSONObject(response)
                    val status = jsonObject.getString("status")
                    if (status == "OK") {
                        // Here "items" is a single object, not an array, and all six fields are
                        // required; a missing one reports "error_exception".
                        val items = jsonObject.getJSONObject("items")

                        val data = MessageDialog(
                            items.getString("active"),
                            items.getString("link"),
                            items.getString("image"),
                            items.getString("timestamp"),
                            items.getString("user_active"),
                            items.getString("user_timestamp"),
                        )
                        callback.onSuccess(data)
                    } else {
                        // A non-OK status gives the fixed key, not the server's "msg".
                        callback.onFailed("error_data")
                    }
                } catch (e: JSONException) {
                    callback.onFailed("error_exception")
                }
            },
            Response.ErrorListener { error ->
                error.printStackTrace()
                callback.onFailed("error_response")
            }
        ) {
            override fun getParams(): MutableMap<String, String> {
                val data: MutableMap<String, String> = HashMap()
                data["account"] = account
                data["user"] = user
                data["type"] = "app"
                return data
            }

            override fun getHeaders(): MutableMap<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["Content-Type"] = "application/x-www-form-urlencoded"
                return params
            }
        }

        // 60 s timeout per attempt.
        stringRequest.retryPolicy = DefaultRetryPolicy(
            Config.DEFAULT_TIMEOUT_MS,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        requestQueue.add(stringRequest)

    }

    fun postMessage(
        appContext: Context,
        callback: ICallback<MessageData>
    ) {
        val account = function.getSharedPreferences(appContext, "account")
        val user = function.getSharedPreferences(appContext, "user")

        val url = "https://apps.fleet-tracking.example/app/managerSystemPopup.php"

        Log.d("DATAPOST", "URL: $url")

        val requestQueue = Function.getRequestQueue(appContext)

        val stringRequest = object : StringRequest(
            Request.Method.POST,
            url,
            Response.Listener { response ->
                Log.d("DATAPOST", "Respons: $response")

                try {
                    // There is no "status" check here: any non-empty body is parsed as a JSON
                    // object, and an empty or null body reports "error_data" without parsing.
                    if (!response.isNullOrEmpty()) {
                        val jsonObject = JSONObject(response)
                        val type = jsonObject.getString("type")
                        // These locals shadow the captured preference values inside the listener,
                        // so MessageData holds the account and user from the response, not the
                        // stored ones.
                        val account = jsonObject.getString("account")
                        val user = jsonObject.getString("user")

                        val mResponse = MessageData(
                            type,
                            account,
                            user
                        )

                        callback.onSuccess(mResponse)
                    } else {
                        callback.onFailed("error_data")
                    }
                } catch (e: JSONException) {
                    callback.onFailed("error_exception")
                }
            },
            Response.ErrorListener { error ->
                error.printStackTrace()
                callback.onFailed("error_response")
            }
        ) {
            // The same three values that getMessage puts in its query, here sent as form fields in
            // the POST body.
            override fun getParams(): MutableMap<String, String> {
                val data: MutableMap<String, String> = HashMap()
                data["account"] = account
                data["user"] = user
                data["type"] = "app"
                return data
            }

            // Sets Content-Type explicitly as a header, matching the form encoding Volley uses for
            // the getParams body.
            override fun getHeaders(): MutableMap<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["Content-Type"] = "application/x-www-form-urlencoded"
                return params
            }
        }

        // Timeout and retries match getMessage.
        stringRequest.retryPolicy = DefaultRetryPolicy(
            Config.DEFAULT_TIMEOUT_MS,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        requestQueue.add(stringRequest)
    }
}
