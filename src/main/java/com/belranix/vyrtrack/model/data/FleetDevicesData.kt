/*
 * Holds one tracked device's last reported position, motion, battery and sensor readings as an
 * immutable value that Java serialization can carry.
 */
package com.belranix.vyrtrack.model.data

import java.io.Serializable

/**
 * Numeric readings such as latitude, speed and odometer are kept as strings, with their units in
 * separate fields. Four fields default to false or 0; callers omitting them must pass the later
 * fields by name.
 */
data class FleetDevicesData(
    val deviceId: String,
    val deviceDesc: String,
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
    val odometer: String,
    val odometer_units: String,
    val number: String,
    val is_excess_speed: Boolean = false,
    val ignition_status: Boolean = false,
    val temperature_sensor: String,
    val temperature_units: String,
    val relative: String,
    val vehicle_type: String,
    val motionState: Int = 0,
    val motionStateTime: Long = 0
):Serializable
