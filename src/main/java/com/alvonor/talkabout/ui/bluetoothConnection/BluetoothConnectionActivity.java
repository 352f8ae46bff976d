/*
 * Shows the paired radio's connection state, battery percentage, model and version, and lets the
 * user pair, unpair or run a connection test. The values come from the application object's
 * connection state and from values cached through SPUtils. updateRadioInfo repaints all of them;
 * it runs on resume, on each broadcast the inner receiver gets, and after unpairing. Between
 * onResume and onStop, a main-thread Handler asks for a battery read every READ_BATTERY_TIMER
 * milliseconds, and the receiver listens for battery and connection-status broadcasts.
 * mReceiverFlag pairs each registration with one unregistration.
 */
package com.alvonor.talkabout.ui.bluetoothConnection;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.application.TaApplication;
import com.alvonor.talkabout.base.BaseActivity;
import com.alvonor.talkabout.gen.DBMemberManager;
import com.alvonor.talkabout.ui.setup.Setup4Activity;
import com.alvonor.talkabout.utils.DialogUtils;
import com.alvonor.talkabout.utils.LogUtil;
import com.alvonor.talkabout.utils.SPUtils;

import java.util.HashMap;

public class BluetoothConnectionActivity extends BaseActivity implements View.OnClickListener {
    private static LogUtil log = new LogUtil("BluetoothConnectionActivity", LogUtil.LogLevel.V);

    /**
     * Delay between repeated battery reads in milliseconds: 10 * 1000 gives 10 seconds.
     */
    private static long READ_BATTERY_TIMER = 10 * 1000;
    private Activity mContext;
    private TaApplication application;

    private TextView mConnTestTv, mConnStatusTv, mUnpairRadioTv, mBatteryTv, mModelTv, mVersionTv;
    private Handler mcHandler;
    /**
     * Created once in the constructor, so onResume and onStop register and unregister the same
     * instance in every visible period. mReceiverFlag is true only while it is registered.
     */
    private BatteryReceiver mBatteryReceiver;
    private boolean mReceiverFlag;

    public BluetoothConnectionActivity(){
        super();
        mContext = this;
        mBatteryReceiver = new BatteryReceiver();
        mReceiverFlag = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_conn);
        // The cast requires the app's Application class to be TaApplication.
        application = (TaApplication)getApplicationContext();
        // Bound to the main looper, so posted battery requests and the view updates they cause run
        // on the UI thread.
        mcHandler = new Handler(getMainLooper());
        initView();
    }

    /**
     * @function initView
     */
    private void initView(){
        ImageView backIv = findViewById(R.id.iv_bleconn_toolbar_back);
        ImageView imgIv = findViewById(R.id.iv_img);
        TextView checkTv = findViewById(R.id.tv_check);
        TextView checkTipsTv = findViewById(R.id.tv_checktips);
        TextView nameTv = findViewById(R.id.tv_name);

        mConnTestTv = findViewById(R.id.tv_test);
        mConnStatusTv = findViewById(R.id.tv_status);
        mUnpairRadioTv = findViewById(R.id.tv_unpair);
        mBatteryTv = findViewById(R.id.tv_battery);
        mModelTv = findViewById(R.id.tv_model);
        mVersionTv = findViewById(R.id.tv_version);

        backIv.setOnClickListener(this);
        mConnTestTv.setOnClickListener(this);
        mUnpairRadioTv.setOnClickListener(this);

        // When the launching intent's "type" extra is "RadioSettingActivity", the screen becomes
        // read-only information: test, pair/unpair, check hints and image are hidden and the title
        // changes. A missing or different type keeps the full screen, and isEmpty guards the
        // equals call against null.
        String typeStr = getIntent().getStringExtra("type");
        if(!TextUtils.isEmpty(typeStr) && typeStr.equals("RadioSettingActivity")){
            mConnTestTv.setVisibility(View.GONE);
            mUnpairRadioTv.setVisibility(View.GONE);
            checkTv.setVisibility(View.GONE);
            checkTipsTv.setVisibility(View.GONE);
            imgIv.setVisibility(View.GONE);
            nameTv.setText(getString(R.string.title_radio_information));
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Repaints from cached values first, then starts the repeating read loop. The 3 second
        // post below is a separate one-off read that does not depend on that loop.
        updateRadioInfo();
        sendUpdateBatteryRequest();
        mcHandler.postDelayed(()->application.readBatteryStatus(), 3000);
        //init connection button status
        if(TextUtils.isEmpty(SPUtils.getKeyBleDeviceAddress(this))){
            mUnpairRadioTv.setText(R.string.activity_bleconn_pair);
        }else{
            mUnpairRadioTv.setText(R.string.activity_bleconn_unpair);
        }

        log.i("mReceiverFlag " + mReceiverFlag);
        // onResume runs every time the screen returns to the front, so the flag keeps a second
        // registration from happening before onStop has unregistered.
        if(mReceiverFlag == false){
            log.i("registerReceiver batteryReceiver.");
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.moto.talkabout.INTENT_UPDATE_BATTERY");
            filter.addAction("android.moto.talkabout.INTENT_UPDATE_CONNECT_STATUS");
            registerReceiver(mBatteryReceiver, filter);
            mReceiverFlag = true;
        }
    }

    /**
     * @function updateRadioInfo
     */
    private void updateRadioInfo() {
        int state = application.getConnectStatus();
        // -1 means the percentage is unknown; clearRadioSP writes -1.
        int percent = SPUtils.getRadioBatteryPercent(this);
        String model = SPUtils.getRadioModelName(this);
        String version = SPUtils.getRadioVersionName(this);
        log.i("state:"+state + " percent:" +percent+ " model:"+model+" version:"+version);

        // 0 disconnected, 1 connecting, 2 connected, 3 disconnecting
        if (state == 2){
            // The test button is enabled only when connected and the battery is known. For
            // example, state 2 with percent 80 shows "80%", while state 2 with percent -1 shows
            // not-applicable text and disables the button.
            mConnTestTv.setEnabled(true);
            if (percent != -1) {
                mBatteryTv.setText(percent + "%");
            } else {
                mBatteryTv.setText(getString(R.string.ble_status_not_applicable));
                mConnTestTv.setEnabled(false);
            }

            if(!TextUtils.isEmpty(model)){
                // A cached model "X" is shown as "X Series".
                mModelTv.setText(model + " Series");
            }else{
                mModelTv.setText(getString(R.string.ble_status_not_applicable));
            }

            if(!TextUtils.isEmpty(version)){
                mVersionTv.setText(version);
            }else{
                mVersionTv.setText(getString(R.string.ble_status_not_applicable));
            }

        }else{
            mBatteryTv.setText(getString(R.string.ble_status_not_applicable));
            mModelTv.setText(getString(R.string.ble_status_not_applicable));
            mVersionTv.setText(getString(R.string.ble_status_not_applicable));
            mConnTestTv.setEnabled(false);
        }

        // A missing stored address takes priority over state and shows not-applicable text. State
        // values outside 0 to 3 leave the previous status text in place.
        if (TextUtils.isEmpty(SPUtils.getKeyBleDeviceAddress(mContext))){
            mConnStatusTv.setText(getString(R.string.ble_status_not_applicable));
        }else if (state == 0){
            mConnStatusTv.setText(getString(R.string.ble_lower_status_disconnected));
        }else if (state == 1){
            mConnStatusTv.setText(getString(R.string.ble_lower_status_connecting));
        }else if (state == 2){
            mConnStatusTv.setText(getString(R.string.ble_lower_status_connected));
        }else if (state == 3){
            mConnStatusTv.setText(getString(R.string.ble_lower_status_disconnecting));
        }

        if(TextUtils.isEmpty(SPUtils.getKeyBleDeviceAddress(mContext))) {
            mUnpairRadioTv.setText(R.string.activity_bleconn_pair);
        }else {
            mUnpairRadioTv.setText(R.string.activity_bleconn_unpair);
        }
    }

    /**
     * Resets the cached values to their unknown markers (-1 and empty strings) and forgets the
     * device address, so updateRadioInfo and the pair button then treat the radio as unpaired.
     */
    private void clearRadioSP() {
        SPUtils.setRadioBatteryPercent(this, -1);
        SPUtils.setRadioModelName(this, "");
        SPUtils.setRadioVersionName(this, "");
        SPUtils.setKeyBleDeviceAddress(this, "");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters only when registered, because unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        if(mReceiverFlag) {
            log.i("registerReceiver batteryReceiver.");
            unregisterReceiver(mBatteryReceiver);
            mReceiverFlag = false;
        }
        // Stops the repeating battery loop while the screen is not visible; onResume starts it
        // again.
        mcHandler.removeCallbacks(batteryUpdate);
    }

    /**
     * @function sendUpdateBatteryRequest
     */
    private Runnable batteryUpdate = () -> BluetoothConnectionActivity.this.sendUpdateBatteryRequest();
    /**
     * Requests a read now, then schedules batteryUpdate, which calls this method again 10 seconds
     * later. Removing any pending post first keeps only one post queued, so calls from onResume
     * and the receiver restart the timer instead of starting a second loop.
     */
    private void sendUpdateBatteryRequest() {
        application.readBatteryStatus();
        mcHandler.removeCallbacks(batteryUpdate);
        mcHandler.postDelayed(batteryUpdate, READ_BATTERY_TIMER);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_bleconn_toolbar_back:
                finish();
                break;
            case R.id.tv_unpair:
                // With a stored address, the user must confirm before mUnPairRadioListener
                // unpairs. Otherwise Setup4Activity is opened with a "type" extra naming this
                // screen.
                if(!TextUtils.isEmpty(SPUtils.getKeyBleDeviceAddress(this))){
                    DialogUtils.showAlertDialog(mContext, true, null, getString(R.string.activity_bleconn_want_unpair), getString(R.string.dialog_select_no), null, getString(R.string.dialog_select_yes), mUnPairRadioListener);
                }else{
                    HashMap<String ,String> extras = new HashMap<>();
                    extras.put("type","BluetoothConnectionActivity");
                    openActivity(Setup4Activity.class, extras);
                }
                break;
            case R.id.tv_test:
                application.ctrlIconSolid();
                break;
        }
    }

    DialogInterface.OnClickListener mUnPairRadioListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The cache is cleared before updateRadioInfo so the repaint shows the unpaired
            // values. After that the link is dropped and members are marked offline without a
            // broadcast.
            mUnpairRadioTv.setText(R.string.activity_bleconn_pair);
            clearRadioSP();
            updateRadioInfo();
            application.disconnectBleConnection();
            DialogUtils.dismissDialog();
            DBMemberManager.get(mContext).setMembers2OfflineWithOutBroadcast();
        }
    };

    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            log.i("BatteryReceiver:" + intent.getAction());
            if (intent == null) {
                return;
            }
            // After a connection-status broadcast that finds the link connected, the battery loop
            // restarts and online status is sent. BluetoothGatt.STATE_CONNECTED is 2, the same
            // code updateRadioInfo treats as connected. Battery broadcasts and every other case go
            // straight to the repaint.
            if (intent.getAction().equals("android.moto.talkabout.INTENT_UPDATE_CONNECT_STATUS")) {
                if(application.getConnectStatus() == BluetoothGatt.STATE_CONNECTED) {
                    sendUpdateBatteryRequest();
                    application.notifyOnline();
                }
            }
            updateRadioInfo();
        }
    }
}
