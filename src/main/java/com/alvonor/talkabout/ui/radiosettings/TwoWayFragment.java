package com.alvonor.talkabout.ui.radiosettings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.application.TaApplication;
import com.alvonor.talkabout.base.BaseFragment;
import com.alvonor.talkabout.utils.LogUtil;
import com.alvonor.talkabout.utils.SPUtils;

/**
 * Screen for the two-way settings: main channel and code, call tone, VOX, dual-watch channel and
 * code, and the vibration, key tone and confirm tone switches. Like WeatherFragment, a value is
 * saved to SPUtils first and sent through TaApplication 500 ms after the last change.
 */
public class TwoWayFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The ranges the +/- buttons keep to. Channels start at 1 (SPUtils' default) and the radio
     * lists 32 (0xCC); codes, call tone and VOX start at 0 (SPUtils' defaults; code 0 is off).
     * Nothing gives their maxima, so they keep to what their one-byte field carries and the
     * communicator reads back (signed bytes).
     */
    private static final int MIN_CHANNEL = 1, MAX_CHANNEL = 32;
    private static final int MIN_CODE = 0, MAX_CODE = Byte.MAX_VALUE;
    private static final int MIN_CALL_TONE = 0, MAX_CALL_TONE = Byte.MAX_VALUE;
    private static final int MIN_VOX = 0, MAX_VOX = Byte.MAX_VALUE;

    private LogUtil log = new LogUtil(TwoWayFragment.class.getSimpleName(), LogUtil.LogLevel.V);
    private Activity mContext;
    private TextView mMainChannelTv, mMainCodeTv, mCallToneTv, mVoxTv, mDwChannelTv, mDwCodeTv;
    private TextView mVibrationTv, mKeypadTv, mConfirmToneTv;
    private TaApplication mApplication;

    private Handler mHandler;
    /**
     * Delay in ms before a changed value is sent. Each further click on the same setting restarts
     * it.
     */
    private int SEND_COMMAND_INTERVAL = 500;
    /**
     * Keeps register and unregister paired. Unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private boolean mReceiverFlag = false;
    private BroadcastReceiver mRSettingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            log.i("Received:" + intent.getAction());
            // Either broadcast just redraws from SPUtils. The intent's extras are not read.
            setValue();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rsetting_twoway, container, false);
        mContext = getActivity();
        initView(view);
        // A new view starts with nothing registered.
        mReceiverFlag = false;
        mApplication = (TaApplication) mContext.getApplicationContext();
        // Sends are posted to the main looper, so they run on the UI thread.
        mHandler = new Handler(mContext.getMainLooper());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the stored values at once, before the radio answers.
        setValue();
        // Registered before readAllStatus, so the status broadcast it leads to is not missed.
        registerReceiver();
        mApplication.readAllStatus();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Registered in onResume but removed in onStop. The flag stops a second registration after
        // a pause without a stop.
        unregisterReceiver();
        // As in WeatherFragment, a value saved but not yet sent is dropped with its send.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void registerReceiver() {
        if (!mReceiverFlag) {
            mReceiverFlag = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.moto.talkabout.INTENT_BLE_SETTING_UPDATE");
            intentFilter.addAction("android.moto.talkabout.INTENT_UPDATE_ALL_STATUS");
            mContext.registerReceiver(mRSettingReceiver, intentFilter);
        }
    }

    private void unregisterReceiver() {
        if (mReceiverFlag) {
            mReceiverFlag = false;
            mContext.unregisterReceiver(mRSettingReceiver);
        }
    }

    private void initView(View view) {
        mMainChannelTv = view.findViewById(R.id.tv_main_channel);
        mMainCodeTv = view.findViewById(R.id.tv_main_code);
        mCallToneTv = view.findViewById(R.id.tv_call_tone);
        mVoxTv = view.findViewById(R.id.tv_vox);
        mDwChannelTv = view.findViewById(R.id.tv_dw_channel);
        mDwCodeTv = view.findViewById(R.id.tv_dw_code);
        mVibrationTv = view.findViewById(R.id.tv_vibration_switch);
        mKeypadTv = view.findViewById(R.id.tv_keypad_switch);
        mConfirmToneTv = view.findViewById(R.id.tv_confirm_tone_switch);
        // Every id here must exist in the layout, or setOnClickListener is called on null.
        int[] clickIds = {R.id.tv_main_channel_minus, R.id.tv_main_channel_plus,
                R.id.tv_main_code_minus, R.id.tv_main_code_plus,
                R.id.tv_call_tone_minus, R.id.tv_call_tone_plus,
                R.id.tv_vox_minus, R.id.tv_vox_plus,
                R.id.tv_dw_channel_minus, R.id.tv_dw_channel_plus,
                R.id.tv_dw_code_minus, R.id.tv_dw_code_plus,
                R.id.tv_vibration_switch, R.id.tv_keypad_switch, R.id.tv_confirm_tone_switch};
        for (int id : clickIds) {
            view.findViewById(id).setOnClickListener(this);
        }
    }

    private void setValue() {
        // Each string resource takes the stored value as its format argument.
        mMainChannelTv.setText(getString(R.string.rsetting_channel, SPUtils.getRadioMainChannel(mContext)));
        mMainCodeTv.setText(getString(R.string.rsetting_code, SPUtils.getRadioMainCode(mContext)));
        mCallToneTv.setText(getString(R.string.rsetting_call_tone, SPUtils.getRadioTone(mContext)));
        mVoxTv.setText(getString(R.string.rsetting_vox, SPUtils.getRadioVox(mContext)));
        mDwChannelTv.setText(getString(R.string.rsetting_dw_channel, SPUtils.getRadioDaulWatchChannel(mContext)));
        mDwCodeTv.setText(getString(R.string.rsetting_dw_code, SPUtils.getRadioDualWatchCode(mContext)));
        setSwitch(mVibrationTv, SPUtils.getRadioVabrate(mContext));
        setSwitch(mKeypadTv, SPUtils.getRadioKeypadTone(mContext));
        setSwitch(mConfirmToneTv, SPUtils.getRadioFinishTone(mContext));
    }

    private void setSwitch(TextView tv, boolean isTurnOn) {
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                isTurnOn ? R.mipmap.setting_turnon : R.mipmap.setting_turnoff, 0);
    }

    @Override
    public void onClick(View v) {
        int value;
        switch (v.getId()) {
            case R.id.tv_main_channel_minus:
            case R.id.tv_main_channel_plus:
                // The new value comes from SPUtils, not from the text shown. For example, channel
                // 32 plus 1 gives 33, which is out of range, so nothing is saved or sent.
                value = SPUtils.getRadioMainChannel(mContext) + (v.getId() == R.id.tv_main_channel_plus ? 1 : -1);
                // At either end of the range a click does nothing, as on WeatherFragment's
                // buttons.
                if (value < MIN_CHANNEL || value > MAX_CHANNEL) break;
                SPUtils.setRadioMainChannel(mContext, value);
                send(mSetMainChannelRunnable);
                break;
            case R.id.tv_main_code_minus:
            case R.id.tv_main_code_plus:
                // For example, code 127 plus 1 gives 128 and code 0 minus 1 gives -1. Both are
                // ignored.
                value = SPUtils.getRadioMainCode(mContext) + (v.getId() == R.id.tv_main_code_plus ? 1 : -1);
                if (value < MIN_CODE || value > MAX_CODE) break;
                SPUtils.setRadioMainCode(mContext, value);
                send(mSetMainCodeRunnable);
                break;
            case R.id.tv_call_tone_minus:
            case R.id.tv_call_tone_plus:
                value = SPUtils.getRadioTone(mContext) + (v.getId() == R.id.tv_call_tone_plus ? 1 : -1);
                if (value < MIN_CALL_TONE || value > MAX_CALL_TONE) break;
                SPUtils.setRadioTone(mContext, value);
                send(mSetCallToneRunnable);
                break;
            case R.id.tv_vox_minus:
            case R.id.tv_vox_plus:
                value = SPUtils.getRadioVox(mContext) + (v.getId() == R.id.tv_vox_plus ? 1 : -1);
                if (value < MIN_VOX || value > MAX_VOX) break;
                SPUtils.setRadioVox(mContext, value);
                send(mSetVoxRunnable);
                break;
            case R.id.tv_dw_channel_minus:
            case R.id.tv_dw_channel_plus:
                // The dual-watch channel keeps to the same 1 to 32 range as the main channel.
                value = SPUtils.getRadioDaulWatchChannel(mContext) + (v.getId() == R.id.tv_dw_channel_plus ? 1 : -1);
                if (value < MIN_CHANNEL || value > MAX_CHANNEL) break;
                SPUtils.setRadioDaulWatchChannel(mContext, value);
                send(mSetDwChannelRunnable);
                break;
            case R.id.tv_dw_code_minus:
            case R.id.tv_dw_code_plus:
                value = SPUtils.getRadioDualWatchCode(mContext) + (v.getId() == R.id.tv_dw_code_plus ? 1 : -1);
                // The dual-watch code keeps to the main code's 0 to 127 range.
                if (value < MIN_CODE || value > MAX_CODE) break;
                SPUtils.setRadioDualWatchCode(mContext, value);
                send(mSetDwCodeRunnable);
                break;
            // The switches flip their own SPUtils flag and send the new value, so the screen only
            // redraws; saving here as well would flip the flag back.
            case R.id.tv_vibration_switch:
                mApplication.setVibrationSwitch();
                setValue();
                break;
            case R.id.tv_keypad_switch:
                TaApplication.setKeypadSwitch();
                setValue();
                break;
            case R.id.tv_confirm_tone_switch:
                mApplication.setConfirmToneSwitch();
                setValue();
                break;
        }
    }

    /**
     * Shows the value just saved and sends it 500 ms after the last change of that setting.
     */
    private void send(Runnable send) {
        // Redraws every setting, not only the one that changed.
        setValue();
        // Each setting has its own Runnable, so only the same setting's pending send is dropped.
        // For example, three clicks 200 ms apart send once, 500 ms after the third click.
        mHandler.removeCallbacks(send);
        mHandler.postDelayed(send, SEND_COMMAND_INTERVAL);
    }

    /**
     * Each send reads SPUtils when it runs, so the last saved value goes out.
     */
    private Runnable mSetMainChannelRunnable = () -> mApplication.setMainChanel(SPUtils.getRadioMainChannel(mContext));
    private Runnable mSetMainCodeRunnable = () -> mApplication.setMainCode(SPUtils.getRadioMainCode(mContext));
    private Runnable mSetCallToneRunnable = () -> mApplication.setCallTone(SPUtils.getRadioTone(mContext));
    private Runnable mSetVoxRunnable = () -> TaApplication.setVox(SPUtils.getRadioVox(mContext));
    private Runnable mSetDwChannelRunnable = () -> TaApplication.setDualWatchChannel(SPUtils.getRadioDaulWatchChannel(mContext));
    private Runnable mSetDwCodeRunnable = () -> TaApplication.setDualWatchCode(SPUtils.getRadioDualWatchCode(mContext));
}
