/*
 * Each press of the button builds a JSON body from the three text fields and posts it through
 * LoginService. On success, the callback saves the same three values in LOGIN_DATA and replaces
 * this screen with MainActivity. On failure, it shows the status in a long toast and saves
 * nothing.
 */
package com.belranix.vyrtrack.view.ui.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.belranix.vyrtrack.R
import com.belranix.vyrtrack.model.callback.ICallback
import com.belranix.vyrtrack.model.data.LoginData
import com.belranix.vyrtrack.model.service.LoginService
import com.belranix.vyrtrack.util.Config
import org.json.JSONObject

/**
 * The launcher: posts account, user and password; on "OK" they are kept in LOGIN_DATA, where the
 * services read them, and MainActivity opens. Otherwise the server's msg or the error code shows.
 */
class LoginActivity : AppCompatActivity() {

    private val loginService = LoginService()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        val etAccount: EditText = findViewById(R.id.et_login_account)
        val etUser: EditText = findViewById(R.id.et_login_user)
        val etPassword: EditText = findViewById(R.id.et_login_password)

        findViewById<Button>(R.id.btn_login).setOnClickListener {
            val params = JSONObject()
            params.put("account", etAccount.text.toString())
            params.put("user", etUser.text.toString())
            params.put("password", etPassword.text.toString())
            // The fields are read at click time, and this same JSONObject later supplies the saved
            // values, so what is stored always matches what was sent.
            login(params)
        }
    }

    private fun login(params: JSONObject) {
        loginService.postLogin(this, params, object : ICallback<LoginData> {
            override fun onSuccess(result: LoginData) {
                Log.d(TAG, "Login: ${result.msg}")
                // Written only after success, so a rejected login leaves any earlier stored values
                // untouched.
                getSharedPreferences(Config.SP_LOGIN_DATA, MODE_PRIVATE)
                    .edit()
                    .putString("account", params.getString("account"))
                    .putString("user", params.getString("user"))
                    .putString("password", params.getString("password"))
                    .apply()
                startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                // finish removes the login screen from the back stack, so Back from MainActivity
                // does not return here.
                finish()
            }

            override fun onFailed(status: String) {
                // The status is shown as it arrives, whether it is the server's msg or one of the
                // error codes.
                Toast.makeText(this@LoginActivity, status, Toast.LENGTH_LONG).show()
            }
        })
    }

    companion object {
        const val TAG = "LOG - LoginActivity... "
    }
}
