/*
 * Reads saved login fields from LOGIN_DATA, drops the device token from the default preferences,
 * and hands out one process-wide Volley queue that is built lazily under a lock.
 */
package com.belranix.vyrtrack.util

import android.content.Context
import android.preference.PreferenceManager
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

class Function {

    /**
     * The String saved under key in the LOGIN_DATA preferences, "" when absent.
     */
    fun getSharedPreferences(context: Context, key: String): String {
        return context
            .getSharedPreferences(Config.SP_LOGIN_DATA, Context.MODE_PRIVATE)
            .getString(key, "") ?: ""
    }

    /**
     * Removes the saved device token, kept outside LOGIN_DATA in the default preferences.
     */
    fun deleteDeviceToken(context: Context) {
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .remove(Config.SP_FCM_TOKEN)
            .apply()
    }

    companion object {
        /**
         * Kept in the companion, so every Function instance and every caller share this same
         * queue.
         */
        private var requestQueue: RequestQueue? = null

        /**
         * The app's one request queue, started on first use and kept for the app's life.
         */
        @Synchronized
        fun getRequestQueue(context: Context): RequestQueue {
            // Built from the application context so the cached queue keeps no activity alive;
            // @Synchronized stops two first calls from creating two queues.
            return requestQueue ?: Volley.newRequestQueue(context.applicationContext).also { requestQueue = it }
        }
    }
}
