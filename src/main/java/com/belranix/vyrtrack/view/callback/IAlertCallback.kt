/*
 * Lets the alert list pass a tapped alert and its row position.
 */
package com.belranix.vyrtrack.view.callback

import com.belranix.vyrtrack.model.data.AlertData

interface IAlertCallback {
    fun onItemClicked(alertData: AlertData, position: Int)
}
