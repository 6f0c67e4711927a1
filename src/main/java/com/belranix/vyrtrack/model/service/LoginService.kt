/*
 * Sends login parameters to the server and returns the resulting LoginData through an ICallback.
 * Unlike the other services, it reads no stored credentials: the caller's JSONObject becomes the
 * raw request body. The listener maps an OK reply to LoginData, or forwards the server's message
 * when the login is refused.
 */
package com.belranix.vyrtrack.model.service

import android.content.Context
import android.util.Log
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.belranix.vyrtrack.model.callback.ICallback
import com.belranix.vyrtrack.model.data.LoginData
import com.belranix.vyrtrack.util.Config
import com.belranix.vyrtrack.util.Function
import org.json.JSONException
import org.json.JSONObject

class LoginService {

    companion object {
        const val TAG = "LOG - LoginService... "
    }

    fun postLogin(
        appContext: Context,
        params: JSONObject,
        callback: ICallback<LoginData>
    ) {

        val url = "https://apps.fleet-tracking.example/api/doLogin.php"
        Log.d(TAG, "URL: $url")

        val requestQueue = Function.getRequestQueue(appContext)

        val stringRequest = object : StringRequest(
            Request.Method.POST,
            url,

            Response.Listener { response ->
                Log.d(TAG, "Response: $response")

                try {
                    val jsonObject = JSONObject(response)
                    val status = jsonObject.getString("status")
                    if (status == "OK") {

                        // All four keys are required on success; a missing "description" or
                        // "account" throws and is reported as "error_exception" even though the
                        // status was OK.
                        val mResponse = LoginData(
                            jsonObject.getString("status"),
                            jsonObject.getString("msg"),
                            jsonObject.getString("description"),
                            jsonObject.getString("account"),
                        )
                        callback.onSuccess(mResponse)
                    } else {
                        // The server's text goes straight to onFailed, so callers receive either
                        // that text or one of the fixed keys "error_exception" and
                        // "error_response".
                        val msg = jsonObject.getString("msg")
                        callback.onFailed(msg)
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
            // The login parameters are sent as a JSON body
            override fun getBodyContentType(): String = "application/json; charset=utf-8"

            // Because the body is supplied directly, Volley does not use getParams for this
            // request; params is serialized only when Volley sends the request, so changes made to
            // it before then are included.
            override fun getBody(): ByteArray = params.toString().toByteArray(Charsets.UTF_8)
        }

        stringRequest.retryPolicy = DefaultRetryPolicy(
            Config.DEFAULT_TIMEOUT_MS,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        requestQueue.add(stringRequest)

    }

}
