/*
 * Inflates activity_main with no parent and wraps its root, exposing the included toolbar's views
 * through a ToolbarMainBinding built from that same root.
 */
package com.belranix.vyrtrack.databinding

import android.view.LayoutInflater
import android.view.View
import com.belranix.vyrtrack.R

/**
 * View binding of activity_main, written by hand as no binding generator runs here.
 */
class ActivityMainBinding private constructor(val root: View) {

    /**
     * Looked up from the whole activity root, so toolbar ids must be unique within activity_main.
     */
    val toolbarMain = ToolbarMainBinding(root)

    companion object {
        fun inflate(inflater: LayoutInflater): ActivityMainBinding {
            return ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false))
        }
    }
}
