/*
 * A token-registration reply that holds only the status and msg texts.
 */
package com.belranix.vyrtrack.model.data

import java.io.Serializable

data class TokenData (
    val status: String,
    val msg: String
):Serializable
