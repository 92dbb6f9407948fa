/*
 * Builds the settings screen from the configured push channel names. Each channel gets a switch
 * labelled with its name, starting at the push manager's stored state and writing changes straight
 * back to it.
 */
package com.belnotra.androidhurricanesapp.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Switch;

import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.CarnivalPushManager;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;

/** One switch per push channel of the settings; turning one subscribes to it or leaves it. */
public class AlertSettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_settings);
        ViewGroup list = findViewById(R.id.alert_settings_list);
        // Without configured channels, the screen shows only the empty list.
        if (HurricanesConfiguration.getInstance().getPushChannels() == null) {
            return;
        }
        for (String channel : HurricanesConfiguration.getInstance().getPushChannels()) {
            // The list is passed as parent so its layout params apply, but the view is not
            // attached until the explicit addView below.
            Switch channelSwitch = (Switch) getLayoutInflater().inflate(R.layout.alert_setting_item, list, false);
            channelSwitch.setText(channel);
            // The checked state is set before the listener is attached, so the initial value does
            // not call setChannelEnabled.
            channelSwitch.setChecked(CarnivalPushManager.isChannelEnabled(this, channel));
            channelSwitch.setOnCheckedChangeListener((button, isChecked) ->
                    CarnivalPushManager.setChannelEnabled(this, channel, isChecked));
            list.addView(channelSwitch);
        }
    }
}
