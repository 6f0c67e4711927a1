/*
 * Inflates fragment_alerts and looks up its refresh layout, list, loader, empty text and list
 * container once, while the binding is constructed, so callers reuse these references instead of
 * searching the view tree again.
 */
package com.belranix.vyrtrack.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.belranix.vyrtrack.R

/**
 * View binding of fragment_alerts, written by hand as no binding generator runs here.
 */
class FragmentAlertsBinding private constructor(val root: View) {
    /**
     * Each lookup runs in the constructor, and a missing id fails right here, since a null
     * findViewById result cannot be assigned to these non-null property types.
     */
    val srlAlerts: SwipeRefreshLayout = root.findViewById(R.id.srl_alerts)
    val rvAlertsList: RecyclerView = root.findViewById(R.id.rv_alerts_list)
    val rlAlertsLoader: RelativeLayout = root.findViewById(R.id.rl_alerts_loader)
    val tvNoAlerts: TextView = root.findViewById(R.id.tv_no_alerts)
    val rlAlertsList: RelativeLayout = root.findViewById(R.id.rl_alerts_list)

    companion object {
        // attachToParent is passed straight through; with true, inflate returns the parent instead
        // of the layout root, and the lookups then search the parent.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentAlertsBinding {
            return FragmentAlertsBinding(inflater.inflate(R.layout.fragment_alerts, parent, attachToParent))
        }
    }
}
