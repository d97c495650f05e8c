/*
 * Confirms a completed binding and controls automatic dictionary sync. Creating the screen turns
 * auto sync on. The checkbox toggles auto sync and schedules or cancels the sync alarm at once.
 * The button schedules the alarm again if the box is checked, then closes the screen.
 */
package com.sohu.inputmethod.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.R;

public class MiSogouBindingSuccessActivity extends Activity implements View.OnClickListener {

    private CheckBox checkBox;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the theme before super.onCreate and setContentView, so the inflated layout uses it.
        setTheme(Environment.getMiuiThemeId());
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mi_sogou_binding_success);

        checkBox = (CheckBox) findViewById(R.id.cb_mi_sogou_bind);
        checkBox.setOnClickListener(this);

        Button button = (Button) findViewById(R.id.btn_mi_sogou_binding_success);
        button.setOnClickListener(this);
        
        // Auto sync is enabled every time the screen is created, whatever the checkbox shows.
        SettingManager.getInstance(this.getApplicationContext()).setAutoSyncEnabled(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_mi_sogou_binding_success:
                if(checkBox != null && checkBox.isChecked()) {
                    // Converts the interval in days to hours, so 3 days becomes 72.0.
                    SettingManager.getInstance(this).setSyncAlarm((double) (24 * SettingManager.getInstance(this).getSyncIntervalDays()));
                }
                
                this.finish();
                break;
            case R.id.cb_mi_sogou_bind:
                boolean tag = ((CheckBox)v).isChecked();
                // Keeps the setting in step with the box. Checking it schedules the alarm and
                // unchecking it cancels the alarm.
                SettingManager.getInstance(this.getApplicationContext()).setAutoSyncEnabled(tag);
                if(tag) {
                    SettingManager.getInstance(this).setSyncAlarm((double) (24 * SettingManager.getInstance(this).getSyncIntervalDays()));
                } else {
                    SettingManager.getInstance(this).cancelSyncAlarm();
                }
                break;
        }
    }
    
}
