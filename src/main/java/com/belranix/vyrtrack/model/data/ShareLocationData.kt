/*
 * A share-location reply holding status, msg and the shared url, all as text.
 */
package com.belranix.vyrtrack.model.data

import java.io.Serializable

data class ShareLocationData (
    val status: String,
    val msg: String,
    val url: String
):Serializable
