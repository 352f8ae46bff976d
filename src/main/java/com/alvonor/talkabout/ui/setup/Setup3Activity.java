/*
 * Third setup step. Pair opens Setup4Activity when Bluetooth is on and offers to open the system
 * Bluetooth settings when it is off. On a device with no adapter it shows a not-supported toast,
 * unless the device is an emulator. Leave asks for confirmation before exiting the app through
 * AppManager, Back is ignored, and onDestroy dismisses any DialogUtils dialog still showing.
 */
package com.alvonor.talkabout.ui.setup;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.base.BaseActivity;
import com.alvonor.talkabout.ui.AppManager;
import com.alvonor.talkabout.utils.DialogUtils;
import com.alvonor.talkabout.utils.EmulatorUtil;
import com.alvonor.talkabout.utils.PermissionUtil;
import com.alvonor.talkabout.utils.ToastUtil;

public class Setup3Activity extends BaseActivity {

    private Activity mContext= this;
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_step3);
        AppCompatTextView textView = findViewById(R.id.tv_title);
        textView.setAutoSizeTextTypeUniformWithConfiguration(12, 18, 1, TypedValue.COMPLEX_UNIT_SP);
        View pairBt = findViewById(R.id.bt_pair);
        View leaveBt = findViewById(R.id.bt_leave);

        pairBt.setOnClickListener(v -> {
            boolean supportBleDevice = BluetoothAdapter.getDefaultAdapter() != null;
            if(supportBleDevice){
                if(!PermissionUtil.isBlueToothOn()){
                    showTurnonBleDialog();
                }else{
                    // Unlike Setup2, this step does not finish itself, so it stays below
                    // Setup4Activity in the back stack.
                    openActivity(Setup4Activity.class);
                }
            }else if(EmulatorUtil.isEmulator()){
                // As in Setup2: an emulator without Bluetooth goes on to Setup4, where Skip continues.
                openActivity(Setup4Activity.class);
            }else {
                ToastUtil.showNoRToast(mContext, getString(R.string.toast_no_support_ble), Toast.LENGTH_SHORT);
            }
        });
        leaveBt.setOnClickListener(v -> DialogUtils.showAlertDialog(mContext, false, "",
                getString(R.string.dialog_leave_setting), getString(R.string.dialog_select_no),
                null, getString(R.string.dialog_select_yes), (dialog, which) -> {
            DialogUtils.dismissDialog();
            AppManager.getAppManager().AppExit(mContext);
        }));

    }
    private void showTurnonBleDialog() {
        boolean supportBleDevice = BluetoothAdapter.getDefaultAdapter() != null;
        // Rechecks the adapter directly, so the dialog appears only when an adapter exists and is
        // disabled.
        if (supportBleDevice && !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            // Deny has no listener; Turn on opens Bluetooth settings, and nothing moves on until
            // Pair is pressed again.
            DialogUtils.showAlertDialog(mContext, true, getString(R.string.dialog_title_per),
                    getString(R.string.dialog_content_turn_on_ble), getString(R.string.dialog_select_deny),
                    null, getString(R.string.dialog_select_turnon), (dialog, which) -> {
                startOpenBluetoothSetting();
                DialogUtils.dismissDialog();
            });
        }
    }

    private void startOpenBluetoothSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivity(intent);
    }
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissDialog();
    }

}
