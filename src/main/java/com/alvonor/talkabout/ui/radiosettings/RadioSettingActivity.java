package com.alvonor.talkabout.ui.radiosettings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.application.TaApplication;
import com.alvonor.talkabout.base.BaseActivity;
import com.alvonor.talkabout.ui.MyFragmentManager;
import com.alvonor.talkabout.ui.bluetoothConnection.BluetoothConnectionActivity;

import java.util.HashMap;

/**
 * Radio settings, opened from the main drawer. The container shows one of the two-way, weather,
 * easy pairing and emergency fragments; choosing two-way or weather also puts the radio in that
 * mode. Radio information opens BluetoothConnectionActivity in its read-only form.
 */
public class RadioSettingActivity extends BaseActivity implements View.OnClickListener {
    private TaApplication mApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio_setting);
        mApplication = (TaApplication) getApplication();
        initView();
        // Opens on the two-way settings without changing the radio's mode.
        MyFragmentManager.get(this).setFragment(R.id.fl_radio_setting,
                MyFragmentManager.get(this).getTwoWayFragment(), false, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the shown fragment when this screen goes. The next onCreate shows the two-way
        // one again.
        MyFragmentManager.get(this).removeNowFragment();
    }

    private void initView() {
        TextView backTv = findViewById(R.id.tv_back);
        TextView radioInfoTv = findViewById(R.id.tv_radio_info);
        TextView twoWayTv = findViewById(R.id.tv_twoway);
        TextView weatherTv = findViewById(R.id.tv_weather);
        TextView easyPairingTv = findViewById(R.id.tv_easy_pairing);
        TextView emergencyTv = findViewById(R.id.tv_emergency);
        backTv.setOnClickListener(this);
        radioInfoTv.setOnClickListener(this);
        twoWayTv.setOnClickListener(this);
        weatherTv.setOnClickListener(this);
        easyPairingTv.setOnClickListener(this);
        emergencyTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Fetched once and used for every fragment switch below.
        MyFragmentManager manager = MyFragmentManager.get(this);
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            // A HashMap of String extras is what openActivity takes.
            case R.id.tv_radio_info:
                // BluetoothConnectionActivity reads this String extra to hide pairing and test.
                HashMap<String, String> map = new HashMap<>();
                map.put("type", "RadioSettingActivity");
                openActivity(BluetoothConnectionActivity.class, map);
                break;
            case R.id.tv_twoway:
                // The fragment changes before the mode is sent. Every tap sends the mode again,
                // even if it is already set.
                manager.setFragment(R.id.fl_radio_setting, manager.getTwoWayFragment(), false, true);
                mApplication.setTwowayMode();
                break;
            case R.id.tv_weather:
                manager.setFragment(R.id.fl_radio_setting, manager.getWeatherFragment(), false, true);
                mApplication.setWeatherMode();
                break;
            case R.id.tv_easy_pairing:
                // Easy pairing and emergency change only the screen, never the radio's mode.
                manager.setFragment(R.id.fl_radio_setting, manager.getEasyPairingFragment(), false, true);
                break;
            case R.id.tv_emergency:
                manager.setFragment(R.id.fl_radio_setting, manager.getEmergencyFragment(), false, true);
                break;
        }
    }
}
