/*
 * Finds the toolbar's search button, search view, logout and settings views below whatever root it
 * gets; ActivityMainBinding passes the whole activity root.
 */
package com.belranix.vyrtrack.databinding

import android.view.View
import android.widget.RelativeLayout
import com.ferfalk.simplesearchview.SimpleSearchView
import com.belranix.vyrtrack.R

/**
 * View binding of toolbar_main, included by activity_main; written by hand.
 */
class ToolbarMainBinding(root: View) {
    /**
     * All four lookups run once at construction, and a missing id fails there.
     */
    val rlToolbarMainSearch: RelativeLayout = root.findViewById(R.id.rl_toolbar_main_search)
    val ssvToolbarMain: SimpleSearchView = root.findViewById(R.id.ssv_toolbar_main)
    val rlToolbarMainOff: RelativeLayout = root.findViewById(R.id.rl_toolbar_main_off)
    val rlToolbarMainConfig: RelativeLayout = root.findViewById(R.id.rl_toolbar_main_config)
}
