/*
 * Immutable, serializable dialog data in which every field, flags and timestamps included, is kept
 * as a string.
 */
package com.belranix.vyrtrack.model.data

import java.io.Serializable

data class MessageDialog (
    val active: String,
    val link: String,
    val image: String,
    val timestamp: String,
    val user_active: String,
    val user_timestamp: String
):Serializable
