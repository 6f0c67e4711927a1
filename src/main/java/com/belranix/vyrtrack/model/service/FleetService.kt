/*
 * Retrieves the fleets for the stored login as FleetData items through one Volley POST whose form
 * fields are the saved account, user and password plus fixed list options. The call returns
 * immediately, and the listener reports the parsed list, a fixed error key or a parse failure
 * through the ICallback.
 */
package com.belranix.vyrtrack.model.service

import android.content.Context
import android.util.Log
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.belranix.vyrtrack.model.callback.ICallback
import com.belranix.vyrtrack.model.data.FleetData
import com.belranix.vyrtrack.util.Config
import com.belranix.vyrtrack.util.Function
import org.json.JSONException
import org.json.JSONObject

class FleetService {

    private val function = Function()

    companion object {
        const val TAG = "LOG - FleetService... "
    }

    fun getFleet(
        appContext: Context,
        callback: ICallback<List<FleetData>>
    ) {
        // Filled only inside the listener, and onSuccess receives it after every item has parsed,
        // so a bad item never yields a partial list.
        val mData = ArrayList<FleetData>()
        val account = function.getSharedPreferences(appContext, "account")
        val user = function.getSharedPreferences(appContext, "user")
        val password = function.getSharedPreferences(appContext, "password")
        // Sent as the "all" and "start" form fields; both are constant, so every call asks the
        // server for the same listing options.
        val listAll = "1"
        val listStart = "0"

        val url = "https://apps.fleet-tracking.example/api/getListFleets.php"

        Log.d(TAG, "URL: $url")

        val requestQueue = Function.getRequestQueue(appContext)

        val stringRequest = object : StringRequest(
            Request.Method.POST,
            url,

            Response.Listener { response ->
                Log.d(TAG, "Response: "+ response)

                try{
                    val jsonObject = JSONObject(response)
                    val status = jsonObject.getString("status")
                    // Unlike the device and login calls, a non-OK status reports the fixed key
                    // "error_data" and ignores any server message.
                    if(status == "OK"){
                        val dataItems = jsonObject.getJSONArray("items")

                        for(i in 0 until dataItems.length()){
                            val myObject = dataItems.getJSONObject(i)
                            // Each item must carry "id", "desc" and "deviceCount"; a missing key
                            // aborts the loop through JSONException.
                            val mResponse = FleetData(
                                myObject.getString("id"),
                                myObject.getString("desc"),
                                myObject.getString("deviceCount")
                            )
                            mData.add(mResponse)
                        }

                        callback.onSuccess(mData)
                    } else callback.onFailed("error_data")
                } catch (e: JSONException){
                    callback.onFailed("error_exception")
                }
            },

            Response.ErrorListener { error ->
                error.printStackTrace()
                callback.onFailed("error_response")
            }
        ) {
            // Stored credentials plus the list options as form fields
            override fun getParams(): MutableMap<String, String> {
                val data: MutableMap<String, String> = HashMap()
                data["account"] = account
                data["user"] = user
                data["password"] = password
                data["all"] = listAll
                data["start"] = listStart
                return data
            }
        }

        // Same timeout and default retry behaviour as the other service calls.
        stringRequest.retryPolicy = DefaultRetryPolicy(
            Config.DEFAULT_TIMEOUT_MS,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        requestQueue.add(stringRequest)
    }
}
