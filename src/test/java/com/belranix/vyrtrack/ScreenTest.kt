/*
 * Robolectric UI tests covering login, the main screen, the alerts list and detail, settings, the
 * popup, search and logout, all against the backend started by login or loginScreen. Most tests go
 * through main, which stores the login in preferences, builds MainActivity and waits until the
 * alerts loader is gone, so each test starts with its alerts loaded. Results are read from views,
 * the shadow's record of started activities, toasts and dialogs, and LOGIN_DATA via Function.
 */
package com.belranix.vyrtrack

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.preference.PreferenceManager
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import backend.Backend
import com.belranix.vyrtrack.util.Config
import com.belranix.vyrtrack.util.Function
import com.belranix.vyrtrack.view.ui.activity.LoginActivity
import com.belranix.vyrtrack.view.ui.activity.MainActivity
import com.belranix.vyrtrack.view.ui.fragment.AlertsFragment
import com.belranix.vyrtrack.viewmodel.MessageViewModel
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScreenTest {

    /**
     * A getter, so every use reads the preferences again.
     */
    private val prefs get() = context.getSharedPreferences(Config.SP_LOGIN_DATA, Context.MODE_PRIVATE)

    /**
     * Joins the three saved fields with slashes; with nothing stored, each is "" and the result is
     * "//".
     */
    private fun stored() = listOf("account", "user", "password").joinToString("/") { Function().getSharedPreferences(context, it) }

    /**
     * The click only fires the login request; callers wait for its outcome themselves.
     */
    private fun loginScreen(account: String, user: String, password: String): LoginActivity {
        Backend.start()
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.et_login_account).setText(account)
        activity.findViewById<EditText>(R.id.et_login_user).setText(user)
        activity.findViewById<EditText>(R.id.et_login_password).setText(password)
        activity.findViewById<View>(R.id.btn_login).performClick()
        return activity
    }

    /** MainActivity logged in, once its alerts have arrived. */
    private fun main(account: String, user: String = "admin", password: String = "1234"): MainActivity {
        login(account, user, password)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A GONE loader is taken to mean the alerts have arrived.
        awaitMain { activity.findViewById<View>(R.id.rl_alerts_loader).visibility == View.GONE }
        return activity
    }

    private fun rows(activity: MainActivity): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.rv_alerts_list)
        // Needs every row laid out; a row without a view holder makes the !! throw.
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /**
     * Null when the nav controller has no current destination.
     */
    private fun MainActivity.destination() = findNavController(R.id.nav_host_fragment).currentDestination?.id

    @Test
    fun loginStoresTheCredentialsAndOpensTheMainScreen() {
        val activity = loginScreen("demo", "admin", "1234")
        // A started activity appears only after the login callback has run.
        awaitMain { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertEquals("demo/admin/1234", stored())
        // isFinishing shows that finish followed the start of MainActivity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aWrongPasswordShowsTheServersMsgAndStoresNothing() {
        val activity = loginScreen("demo", "admin", "0000")
        awaitMain { ShadowToast.getTextOfLatestToast() != null }
        // The toast text is the server's msg for the wrong password.
        assertEquals("Usuario o contraseña incorrectos", ShadowToast.getTextOfLatestToast())
        // Nothing was saved, so all three fields read as empty.
        assertEquals("//", stored())
        // A failed login starts no activity.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun theMainScreenStartsOnTheAlertsWithBottomNavigationAndSeededSettings() {
        val activity = main("demo")
        assertEquals(R.id.navigation_alerts, activity.destination())
        assertEquals(R.id.navigation_alerts, activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId)
        // Both settings are expected true once MainActivity has started, although
        // SettingFragment's default when a key is absent is false.
        assertTrue(prefs.getBoolean("settingLabel", false) && prefs.getBoolean("settingEvent", false))
        // The settings button is visible on the alerts screen.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rl_toolbar_main_config).visibility)
    }

    @Test
    fun theAlertsListKeepsTheThreeNewestOfEachRuleNewestFirst() {
        val activity = main("demo")
        assertEquals(
            listOf("2025-12-14 19:20:00", "2025-12-14 16:33:20", "2025-12-14 13:46:40", "2025-12-14 11:00:00"),
            rows(activity).map { it.findViewById<TextView>(R.id.tv_alert_date).text.toString() }
        )
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_no_alerts).visibility)
    }

    @Test
    fun anAccountWithoutAlertsShowsTheNoAlertsText() {
        val activity = main("vacio")
        // An account with no alerts gives zero rows and a visible empty text.
        assertEquals(0, rows(activity).size)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_no_alerts).visibility)
    }

    @Test
    fun pullToRefreshAsksAgainAndAnErrorCodeHidesTheListUntilALoadSucceeds() {
        val activity = main("demo")
        // A wrong stored password makes the next load fail, because the services read credentials
        // from LOGIN_DATA.
        prefs.edit().putString("password", "mal").commit()
        // What a completed pull ends in; its animation needs drawing, which this host doesn't do
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.srl_alerts)
        // Reads the listener registered on the refresh layout from its private field, so the
        // refresh can be fired directly.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The loader shows at once, before any reply arrives.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rl_alerts_loader).visibility)
        // The error code hides the list container.
        awaitMain { activity.findViewById<View>(R.id.rl_alerts_list).visibility == View.GONE }
        // Restoring the password lets the second refresh succeed and bring the list back.
        prefs.edit().putString("password", "1234").commit()
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        awaitMain { activity.findViewById<View>(R.id.rl_alerts_loader).visibility == View.GONE }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rl_alerts_list).visibility)
    }

    @Test
    fun aTappedAlertOpensItsDetail() {
        val activity = main("demo")
        // The first row holds the newest alert.
        rows(activity)[0].performClick()
        // Navigation runs on the main looper, so the looper is drained before the destination is
        // read.
        shadowOf(activity.mainLooper).idle()
        assertEquals(R.id.navigation_alert_detail, activity.destination())
        val detail = activity.findViewById<TextView>(R.id.tv_alert_detail).text.toString()
        // The plate and message show that the detail comes from the tapped alert; detail also
        // serves as the failure message.
        assertTrue(detail, detail.contains("GER-001") && detail.contains("Velocidad de 93 km/h"))
    }

    @Test
    fun thePopupShowsItsImageOpensItsLinkAndStaysClosedOnceClosed() {
        // With this user, the popup dialog appears after the load.
        val activity = main("demo", "operador", "abcd")
        awaitMain { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        val image = dialog.findViewById<ImageView>(R.id.public_mar)
        // The image view must hold a decoded bitmap, checked by its width.
        assertEquals(8, (image.drawable as BitmapDrawable).bitmap.width)
        image.performClick()
        // The first tap starts a VIEW intent for the popup's link.
        val link = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW + " https://apps.fleet-tracking.example/app/novedades", "${link.action} ${link.data}")
        // With no app that opens the link, the tap opens nothing and the popup stays
        shadowOf(activity.application).checkActivities(true)
        image.performClick()
        assertTrue(dialog.isShowing && shadowOf(activity).nextStartedActivity == null)

        // Closing dismisses the dialog and, as the next wait shows, fills messageData with the
        // acknowledgment.
        dialog.findViewById<View>(R.id.btn_close).performClick()
        assertFalse(dialog.isShowing)
        awaitMain { ViewModelProvider(activity).get(MessageViewModel::class.java).messageData.value != null }
        // A new MainActivity with the same login loads messageDialog again.
        val again = main("demo", "operador", "abcd")
        awaitMain { ViewModelProvider(again).get(MessageViewModel::class.java).messageDialog.value != null }
        // getShownDialogs counts every dialog shown in this test, so 1 means the second load
        // showed none.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun theSearchButtonShowsTheSearchWhoseTextReachesTheAlerts() {
        val activity = main("demo")
        // Tapping the search button makes the search view visible.
        activity.findViewById<View>(R.id.rl_toolbar_main_search).performClick()
        val search = activity.findViewById<android.view.ViewGroup>(R.id.ssv_toolbar_main)
        assertEquals(View.VISIBLE, search.visibility)
        (search.getChildAt(0) as EditText).setText("ABC")
        // The last log line under the fragment's tag proves the query arrived.
        assertEquals("onQueryTextChange: ABC", ShadowLog.getLogsForTag(AlertsFragment.TAG).last().msg)
    }

    @Test
    fun theConfigButtonOpensSettingsWhoseSwitchesKeepTheirKeys() {
        val activity = main("demo")
        activity.findViewById<View>(R.id.rl_toolbar_main_config).performClick()
        // The looper is drained so the navigation completes.
        shadowOf(activity.mainLooper).idle()
        assertEquals(R.id.navigation_setting, activity.destination())
        val label = activity.findViewById<Switch>(R.id.sw_setting_label)
        // Checked because MainActivity seeded it as true.
        assertTrue(label.isChecked)
        // performClick toggles the switch, and the listener writes the new value at once.
        label.performClick()
        assertFalse(prefs.getBoolean("settingLabel", true))
        // The other key is left untouched.
        assertTrue(prefs.getBoolean("settingEvent", false))
    }

    @Test
    fun logoutAsksFirstThenDeletesTheTokenAndLoginAndOpensLogin() {
        val activity = main("demo")
        val tokens = PreferenceManager.getDefaultSharedPreferences(context)
        // A token is planted in the default preferences so its removal can be checked.
        tokens.edit().putString(Config.SP_FCM_TOKEN, "fcm-1").commit()
        // Opens the logout dialog each time, checks its question and presses the given button.
        fun ask(button: Int) {
            activity.findViewById<View>(R.id.rl_toolbar_main_off).performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals("¿Esta seguro que desea salir?", dialog.findViewById<TextView>(android.R.id.message)!!.text)
            dialog.getButton(button).performClick()
            shadowOf(activity.mainLooper).idle()
        }
        // Cancelling keeps the login data, the token and the activity.
        ask(AlertDialog.BUTTON_NEGATIVE)
        assertEquals("demo/admin/1234", stored())
        assertTrue(tokens.contains(Config.SP_FCM_TOKEN) && !activity.isFinishing)

        ask(AlertDialog.BUTTON_POSITIVE)
        // Confirming clears all of LOGIN_DATA, removes the token, finishes the activity and opens
        // LoginActivity.
        assertTrue(prefs.all.isEmpty() && !tokens.contains(Config.SP_FCM_TOKEN) && activity.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
