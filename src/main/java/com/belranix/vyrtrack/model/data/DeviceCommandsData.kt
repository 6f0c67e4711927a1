/*
 * One device command, holding its name and text description, and Serializable.
 */
package com.belranix.vyrtrack.model.data

import java.io.Serializable

data class DeviceCommandsData (
    val name: String,
    val description: String
):Serializable
