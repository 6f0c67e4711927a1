/*
 * Holds one device position report as an immutable value. Most readings stay preformatted strings,
 * while the speed-excess, ignition and motion fields are typed and default to false or zero when
 * not passed.
 */
package com.belranix.vyrtrack.model.data

import java.io.Serializable

/**
 * Serializable lets instances pass through Java object serialization, which works because every
 * property type here is String, Boolean, Int or Long.
 */
data class DeviceData(
    val latitude: String,
    val longitude: String,
    val altitude: String,
    val heading: String,
    val address: String,
    val speed: String,
    val speed_units: String,
    val timestamp: String,
    val timestamp_date: String,
    val timestamp_time: String,
    val estado: String,
    val battery: String,
    val temperature_sensor: String,
    val temperature_units: String,
    val odometer: String,
    val odometer_units: String,
    val is_excess_speed: Boolean = false,
    val ignition_status: Boolean = false,
    val relative: String,
    val number: String,
    val vehicle_type: String,
    val motionState: Int = 0,
    val motionStateTime: Long = 0
) : Serializable
