package com.belranix.vyrtrack

import android.content.Context
import android.view.View
import androidx.navigation.findNavController
import com.belranix.vyrtrack.util.Config
import com.belranix.vyrtrack.view.ui.activity.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startsOnTheAlertsWithBottomNavigationAndSeededSettings() {
        login("demo")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val prefs = context.getSharedPreferences(Config.SP_LOGIN_DATA, Context.MODE_PRIVATE)

        assertEquals(R.id.navigation_alerts, activity.findNavController(R.id.nav_host_fragment).currentDestination?.id)
        assertEquals(R.id.navigation_alerts, activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId)
        assertTrue(prefs.getBoolean("settingLabel", false) && prefs.getBoolean("settingEvent", false))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rl_toolbar_main_config).visibility)
    }
}
