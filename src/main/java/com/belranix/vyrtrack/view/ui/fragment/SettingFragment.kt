/*
 * Binds each switch to a Boolean key in LOGIN_DATA. The switch starts from the saved value, or
 * false when the key is absent, and every toggle writes back immediately.
 */
package com.belranix.vyrtrack.view.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Switch
import androidx.fragment.app.Fragment
import com.belranix.vyrtrack.R
import com.belranix.vyrtrack.util.Config

/**
 * Two switches that keep "settingLabel" and "settingEvent" in LOGIN_DATA, where MainActivity
 * seeds them.
 */
class SettingFragment : Fragment(R.layout.fragment_setting) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindSwitch(view.findViewById(R.id.sw_setting_label), "settingLabel")
        bindSwitch(view.findViewById(R.id.sw_setting_event), "settingEvent")
    }

    private fun bindSwitch(switch: Switch, key: String) {
        val sharedPref = requireContext().getSharedPreferences(Config.SP_LOGIN_DATA, Context.MODE_PRIVATE)
        // The saved state is set before the listener is attached, so restoring it does not write
        // it again.
        switch.isChecked = sharedPref.getBoolean(key, false)
        switch.setOnCheckedChangeListener { _, isChecked ->
            sharedPref.edit().putBoolean(key, isChecked).apply()
        }
    }
}
