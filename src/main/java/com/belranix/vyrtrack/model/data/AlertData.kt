package com.belranix.vyrtrack.model.data

import java.io.Serializable

/**
 * One alert as getAlerts.php sends it, every field as text; Serializable, as it travels to the
 * detail screen in a Bundle.
 */
data class AlertData(
    val accountID: String,
    val deviceID: String,
    val ruleID: String,
    val timestamp: String,
    val statusCode: String,
    val messageID: String,
    val priority: String,
    val sender: String,
    val recipients: String,
    val subject: String,
    val message: String,
    val lastUpdateTime: String,
    val creationTime: String,
    val id: String,
    val licensePlate: String,
    val latitude: String,
    val longitude: String,
    val address: String,
    val timestamp_date: String,
    val timestamp_time: String
) : Serializable
