/*
 * Reads the AlertData passed as a Serializable argument and writes six labelled lines into a
 * single TextView.
 */
package com.belranix.vyrtrack.view.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.belranix.vyrtrack.R
import com.belranix.vyrtrack.model.data.AlertData

/**
 * Shows the alert that AlertsFragment hands on under "alertData".
 */
class AlertDetailFragment : Fragment(R.layout.fragment_alert_detail) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws if no arguments were set, and the cast fails if "alertData" is
        // absent or holds another type.
        val alertData = requireArguments().getSerializable("alertData") as AlertData

        // Joined with newlines; an empty field still gets its label, for example "Placa: ".
        view.findViewById<TextView>(R.id.tv_alert_detail).text = listOf(
            "Placa: ${alertData.licensePlate}",
            "Alerta: ${alertData.subject}",
            "Mensaje: ${alertData.message}",
            "Fecha: ${alertData.timestamp_date} ${alertData.timestamp_time}",
            "Dirección: ${alertData.address}",
            "Ubicación: ${alertData.latitude}, ${alertData.longitude}"
        ).joinToString("\n")
    }
}
