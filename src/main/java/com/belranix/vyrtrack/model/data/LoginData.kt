/*
 * A login reply holding status, msg, the account description and the account.
 */
package com.belranix.vyrtrack.model.data

import java.io.Serializable

data class LoginData (
    val status: String,
    val msg: String,
    val description: String,
    val account: String
):Serializable
