/*
 * Posts the device's Android token parameters as JSON to the token endpoint on the shared Volley
 * queue and hands the outcome to an ICallback. Only a reply whose "status" is exactly "OK"
 * succeeds, and it becomes a TokenData holding status and msg. Any other status sends msg to
 * onFailed. A reply that cannot be parsed or lacks a key sends "error_exception", and a transport
 * failure sends "error_response". The call only enqueues the request, so results arrive
 * asynchronously after it returns.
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
import com.belranix.vyrtrack.model.data.TokenData
import com.belranix.vyrtrack.util.Config
import com.belranix.vyrtrack.util.Function

import org.json.JSONException
import org.json.JSONObject

class TokenService {
    companion object {
        const val TAG = "LOG - TokenService... "
    }

    fun postAndroidToken(appContext: Context, params: JSONObject, callback: ICallback<TokenData>){
        val url = Config.WS_ANDROID_TOKEN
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
                    // A missing "status" or "msg" key makes getString throw, and the catch reports
                    // that as "error_exception".
                    val status = objJsonResponse.getString("status")
                    if (status == "OK") {
                        val msg = objJsonResponse.getString("msg")
                        // Unlike the shared-location reply, no "url" is read here, so the server's
                        // reply needs only "status" and "msg".
                        callback.onSuccess(TokenData(status, msg))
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
                // The VolleyError itself is only printed, so callers cannot tell a timeout from an
                // HTTP error.
                callback.onFailed("error_response")
            }) {

            // Sends the request parameters as a JSON body
            override fun getBodyContentType(): String = "application/json; charset=utf-8"

            override fun getBody(): ByteArray = params.toString().toByteArray(Charsets.UTF_8)
        }

        // The timeout is 60000 ms for the first try, and one retry follows with its timeout
        // doubled to 120000 ms by the default backoff of 1.
        stringRequest.retryPolicy = DefaultRetryPolicy(
            Config.DEFAULT_TIMEOUT_MS,
            1,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        // Adding to the queue starts the request asynchronously, and nothing here keeps a handle
        // to cancel it.
        requestQueue.add(stringRequest)
    }
}
