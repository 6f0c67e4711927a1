/*
 * One fleet's id, description and device count, all kept as text.
 */
package com.belranix.vyrtrack.model.data

import java.io.Serializable

data class FleetData (
    val id: String,
    val desc: String,
    val deviceCount: String
):Serializable
