/*
 * Hosts the bottom-navigation screens, wires the toolbar's search, settings and logout buttons,
 * and shows a message dialog supplied by MessageViewModel. onCreate seeds default marker settings
 * into the "LOGIN_DATA" preferences, then calls setupViewModel, which requests the message and
 * observes it. The observer decides whether to open the dialog. Closing the dialog reports back
 * through postMessage. Logout clears the same preferences and returns to LoginActivity.
 */
package com.belranix.vyrtrack.view.ui.activity

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageButton
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.navigation.ui.NavigationUI

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.belranix.vyrtrack.R
import com.belranix.vyrtrack.databinding.ActivityMainBinding
import com.belranix.vyrtrack.model.data.MessageDialog
import com.belranix.vyrtrack.util.Function
import com.belranix.vyrtrack.viewmodel.MessageViewModel

class MainActivity : AppCompatActivity() {

    private lateinit var viewBinding: ActivityMainBinding
    /**
     * Holds the "LOGIN_DATA" file, which stores both the marker setting defaults and login data;
     * logout clears all of it at once.
     */
    private lateinit var sharedPref: SharedPreferences
    private lateinit var appContext:Context
    private lateinit var viewModel: MessageViewModel
    private val function: Function = Function()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        // The activity itself, passed to the view model's get and post calls.
        appContext = this

        val navView: BottomNavigationView = findViewById(R.id.nav_view)
        val navController = findNavController(R.id.nav_host_fragment)
        viewModel = ViewModelProvider(this).get(MessageViewModel::class.java)

        // Links the bottom menu to the nav host so that picking an item navigates to the matching
        // destination.
        NavigationUI.setupWithNavController(navView, navController)

        sharedPref = getSharedPreferences(
            "LOGIN_DATA",
            MODE_PRIVATE
        )
        viewBinding.toolbarMain.rlToolbarMainSearch.setOnClickListener {
            viewBinding.toolbarMain.ssvToolbarMain.showSearch()
        }

        viewBinding.toolbarMain.rlToolbarMainOff.setOnClickListener {
            showAlertLogout()
        }

        // Writes the resource default only when the key is absent, so a value the user already
        // chose is never overwritten. Because logout clears the whole file, the defaults are
        // written again the next time this activity is created.
        if (!sharedPref.contains("settingLabel")) {
            sharedPref
                .edit()
                .putBoolean(
                    "settingLabel",
                    resources.getBoolean(R.bool.app_marker_show_label)
                )
                .apply()
        }

        if (!sharedPref.contains("settingEvent")) {
            sharedPref
                .edit()
                .putBoolean(
                    "settingEvent",
                    resources.getBoolean(R.bool.app_marker_show_event)
                )
                .apply()
        }

        // The resource flag only hides the button; its click listener is still attached below.
        if (!resources.getBoolean(R.bool.app_show_setting)) {
            viewBinding.toolbarMain.rlToolbarMainConfig.visibility = View.GONE
        }

        viewBinding.toolbarMain.rlToolbarMainConfig.setOnClickListener{
            navController.navigate(
                R.id.navigation_setting
            )
        }

        setupViewModel()
    }

    private fun setupViewModel(){
        // Asks for the message and then observes messageDialog; the observer receives whatever
        // value the LiveData holds once the activity is started.
        viewModel.getMessage(appContext)
        viewModel.messageDialog.observe(
            this,
            isMessageObserver
        )
    }

    /**
     * Shows the dialog whenever active is "1", whatever user_active is. Otherwise it shows the
     * dialog only if timestamp is greater than user_timestamp. For example, active "0" with
     * timestamp "20" and user_timestamp "15" opens it. Both the log line and the comparison call
     * toInt, which throws NumberFormatException on a non-numeric string.
     */
    private val isMessageObserver = Observer<MessageDialog>{ response ->
        Log.d(
            "LOG - MessageService... ",
            "Data: " + response.timestamp.toInt()
        )
        if ( response.active == "1" && response.user_active == "1") {
            showDialog(response)
        } else if ( response.active == "1" && response.user_active == "0") {
            showDialog(response)
        } else if ( response.timestamp.toInt() > response.user_timestamp.toInt() ) {
            showDialog(response)
        }
    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input. decodeByteArray returns
     * null when the bytes are not a decodable image.
     */
    fun stringToBitmap(imageString: String): Bitmap? {
        val decodedBytes: ByteArray = Base64.decode(imageString, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(
            decodedBytes,
            0,
            decodedBytes.size
        )
    }

    private fun showDialog(messageDialog: MessageDialog){
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Because the dialog cannot be cancelled, the close button is the only way to dismiss it,
        // so postMessage runs on every dismissal.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_message)
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        dialog.window?.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT
            )
        )

        val btnDismiss: ImageButton = dialog.findViewById(R.id.btn_close)
        btnDismiss.setOnClickListener{
            dialog.dismiss()
            // The dismissal is reported only after the dialog closes, through the view model's
            // postMessage.
            setupViewModelPost()
        }

        val messageImage = dialog.findViewById<ImageView>(R.id.public_mar)
        val bitmap = stringToBitmap(messageDialog.image)
        // A null bitmap leaves the image the layout declares unchanged.
        if (bitmap != null) {
            messageImage.setImageBitmap(bitmap)
        }
        // The link is parsed only when tapped; a link no installed app can open is only logged.
        messageImage.setOnClickListener{
            val link = messageDialog.link
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(link)
                    )
                )
            } catch (e: ActivityNotFoundException) {
                Log.d("LOG - MainActivity... ", "No app opens: $link")
            }
        }

        dialog.show()
    }

    private fun setupViewModelPost(){
        viewModel.postMessage(appContext)
    }

    /**
     * The "NO" button has an empty handler, so it only closes the alert.
     */
    private fun showAlertLogout(){
        val builder = AlertDialog.Builder(this)
        builder.setMessage("¿Esta seguro que desea salir?")
            .setPositiveButton("SI") { _, _ ->
                logout()
            }
            .setNegativeButton("NO") { _, _ ->

            }
        val alert = builder.create()
        alert.show()
    }

    private fun logout(){
        function.deleteDeviceToken(applicationContext)
        sharedPref
            .edit()
            .clear()
            .apply()
        startActivity(Intent(this, LoginActivity::class.java))
        // finish removes this activity, so pressing back from LoginActivity does not return here.
        finish()
    }

}
