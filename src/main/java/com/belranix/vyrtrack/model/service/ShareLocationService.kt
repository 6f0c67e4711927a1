/*
 * Sends a JSON body by POST to the shared-location endpoint on the app's shared Volley queue and
 * reports the result to an ICallback. The success listener parses the reply. A status of "OK"
 * yields a ShareLocationData built from status, msg and url. Any other status passes the server's
 * msg to onFailed. An unparseable or incomplete reply gives "error_exception", and a network or
 * HTTP failure gives "error_response". The call returns once the request is queued, and the
 * callback fires later when Volley delivers the response.
 */
package com.belranix.vyrtrack.model.service

import android.content.Context
import android.util.Log

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.belranix.vyrtrack.model.callback.ICallback
import com.belranix.vyrtrack.model.data.ShareLocationData
import com.belranix.vyrtrack.util.Config
import com.belranix.vyrtrack.util.Function

import org.json.JSONException
import org.json.JSONObject

class ShareLocationService {
    companion object {
        const val TAG = "LOG - LoginService... "
    }

    fun postShareLocation(appContext: Context, params: JSONObject, callback: ICallback<ShareLocationData>){
        val url = Config.WS_SHARE_LOCATION
        Log.d(TAG, "URL: $url")

        // Every call shares the app's one request queue.
        val requestQueue: RequestQueue = Function.getRequestQueue(appContext)

        val stringRequest: StringRequest = object : StringRequest(
            Request.Method.POST, url,
            Response.Listener { response: String ->
                Log.d(TAG, "Params: $params")
                Log.d(TAG, "Response: $response")
                try {
                    val objJsonResponse = JSONObject(response)
                    // getString throws JSONException when a key is absent, so a reply missing
                    // "status", "msg" or "url" ends in the catch below rather than a partial
                    // result.
                    val status = objJsonResponse.getString("status")
                    // The comparison is exact and case-sensitive, so "ok" or "OK " counts as a
                    // failure.
                    if (status == "OK") {
                        val msg = objJsonResponse.getString("msg")
                        val url = objJsonResponse.getString("url")
                        callback.onSuccess(ShareLocationData(status, msg, url))
                    } else {
                        val error = objJsonResponse.getString("msg")
                        callback.onFailed(error)
                    }
                } catch (e: JSONException) {
                    callback.onFailed("error_exception")
                }
            },
            Response.ErrorListener { error: VolleyError ->
                error.printStackTrace()
                // Network errors lose their detail here and reach the caller only as this fixed
                // string.
                callback.onFailed("error_response")
            }) {

            // Sends the request parameters as a JSON body
            override fun getBodyContentType(): String = "application/json; charset=utf-8"

            // Volley reads the body when it sends the request, so it serializes the params object
            // as it is at that moment.
            override fun getBody(): ByteArray = params.toString().toByteArray(Charsets.UTF_8)
        }

        // The first attempt waits DEFAULT_TIMEOUT_MS (60000 ms) and one retry is allowed. With the
        // default backoff multiplier of 1, the retry's timeout grows to 60000 + 60000 × 1 = 120000
        // ms.
        stringRequest.retryPolicy = DefaultRetryPolicy(
            Config.DEFAULT_TIMEOUT_MS,
            1,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        requestQueue.add(stringRequest)
    }
}
