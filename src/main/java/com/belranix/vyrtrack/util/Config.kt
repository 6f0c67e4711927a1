/*
 * Holds compile-time constants in a companion object: map and list tuning values, flags, string
 * keys, a request timeout and web service URLs. Each URL joins one of two private base addresses
 * with a path, so editing a base moves every endpoint built on it. Because the values are const,
 * the compiler inlines them where they are used.
 */
package com.belranix.vyrtrack.util

class Config {
    companion object {

        //Map Parameters
        const val MAP_INTERVAL_DEVICE: Long = 10
        const val MAP_TIMESTAMP_DIFF_MARKER: Int = 86400
        const val MAP_USE_DYNAMIC_MARKERS: Boolean = true
        const val MAP_USE_DYNAMIC_MARKERS_NOVATRACE: Boolean = false
        const val MAP_USE_DOT_ROUTE_MARKERS: Boolean = false
        const val MAP_FOOTER_OPEN_FIRST_LOAD: Boolean = true
        const val SP_MAP_OPT_STYLE: String = "KEY_MAP_OPT_STYLE"
        const val SP_MAP_OPT_LOCATION: String = "KEY_MAP_OPT_LOCATION"
        const val SP_MAP_OPT_TRAFFIC: String = "KEY_MAP_OPT_TRAFFIC"
        const val SP_MAP_OPT_ROUTE: String = "KEY_MAP_OPT_ROUTE"
        const val SP_FCM_TOKEN: String = "KEY_SAVED_TOKEN"
        const val SP_LOGIN_DATA: String = "LOGIN_DATA"

        //List Parameters
        const val LIST_INTERVAL_DEVICE: Long = 60
        const val HIDE_MAP_FOOTER: Boolean = true

        /**
         * Used by both request services as the first-attempt timeout in milliseconds, 60 seconds,
         * and the retry's timeout is derived from it.
         */
        const val DEFAULT_TIMEOUT_MS: Int = 60000

        private const val WEBSERVICE = "https://apps.fleet-tracking.example/api/"
        private const val WEBSERVICEAPP = "https://apps.fleet-tracking.example/app/"
        /**
         * Concatenating two const strings is itself a compile-time constant, which lets these URLs
         * stay const.
         */
        const val WS_LOGIN: String = WEBSERVICE + "doLogin.php"
        const val WS_DATA_FLEET: String = WEBSERVICE + "getDataFleet.php"
        const val WS_LIST_FLEETS: String = WEBSERVICE + "getListFleets.php"
        const val WS_DATA_VEHICLE: String = WEBSERVICE + "getDataVehicle.php"
        const val WS_LIST_VEHICLES: String = WEBSERVICE + "getListVehicles.php"
        const val WS_ALERTS: String = WEBSERVICE + "getAlerts.php"
        const val WS_COMMANDS_VEHICLE: String = WEBSERVICE + "getCommandsVehicle.php"
        const val WS_COMMAND_VEHICLE: String = WEBSERVICE + "sendCommandVehicle.php"
        /**
         * ShareLocationService posts to this endpoint.
         */
        const val WS_SHARE_LOCATION: String = WEBSERVICE + "getSharedLocation.php"
        /**
         * This is the only endpoint built on WEBSERVICEAPP rather than WEBSERVICE.
         */
        const val WS_MESSAGE: String = WEBSERVICEAPP + "managerSystemPopup.php"
        /**
         * TokenService posts to this endpoint. It and the next endpoint sit under a "Config/"
         * subpath of WEBSERVICE.
         */
        const val WS_ANDROID_TOKEN: String = WEBSERVICE + "Config/getAndroidToken.php"
        const val WS_APP_CONFIG: String = WEBSERVICE + "Config/getAppConfig.php"

    }
}
