/*
 * Immutable, serializable record pairing a message type with its account and user.
 */
package com.belranix.vyrtrack.model.data

import java.io.Serializable

data class MessageData (
    val type: String,
    val account: String,
    val user: String
):Serializable
