/*
 * Shows the radio's weather settings: an alert on/off switch and a channel picked with a ruler or
 * with minus and plus buttons, inside a panel that expands and collapses. The views are filled
 * from SPUtils preferences on resume, and again whenever either of two update broadcasts arrives;
 * the application is then asked to read all status. A saved channel change goes into preferences
 * at once. The command to the radio goes out through TaApplication 500 ms later on a main-thread
 * handler, and a send still pending when the fragment stops is run immediately.
 */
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.application.TaApplication;
import com.alvonor.talkabout.base.BaseFragment;
import com.alvonor.talkabout.custom.RulerView;
import com.alvonor.talkabout.utils.LogUtil;
import com.alvonor.talkabout.utils.SPUtils;

public class WeatherFragment extends BaseFragment implements View.OnClickListener,
        RulerView.OnRulerViewScrollListener {

    private LogUtil log = new LogUtil(WeatherFragment.class.getSimpleName(), LogUtil.LogLevel.V);
    private Activity mContext;
    private ImageView mWeatherDownupIv,mWeatherSwitchIv;
    private RelativeLayout mWeatherRl;
    private RulerView mWeatherRv;
    private TextView mWeatherValueTv;
    private TaApplication mApplication;

    /**
     * Created on the main looper in onCreateView, so the delayed send runs on the UI thread, the
     * same thread as the click and ruler callbacks that schedule and cancel it.
     */
    private Handler mHandler;
    /**
     * Delay in milliseconds for postDelayed; each new saved change inside this window replaces the
     * pending send.
     */
    private int SEND_COMMAND_INTERVAL = 500;
    /**
     * True from a saved channel change until its send has run, so leaving the screen can send it
     * at once.
     */
    private boolean mChannelSendPending = false;
    /**
     * Guards both directions, so repeated onResume calls never register twice and onStop never
     * unregisters a receiver that is not registered, which the platform rejects with an exception.
     */
    private boolean mReceiverFlag = false;
    private BroadcastReceiver mRSettingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            log.i("Received:" + intent.getAction());
            // Both actions are handled the same way: the label, ruler and switch are reloaded from
            // preferences.
            setValue();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rsetting_wather, container, false);
        mContext = getActivity();
        initView(view);
        mReceiverFlag = false;
        mApplication = (TaApplication) mContext.getApplicationContext();
        mHandler = new Handler(mContext.getMainLooper());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must run before any click on the switch, because onClick reads the switch state back
        // from the view tag that setValue sets.
        setValue();
        registerReceiver();
        // Requested after registering, so either update broadcast arriving from now on refreshes
        // the views.
        updateAllStatus();
    }

    @Override
    public void onStop() {
        super.onStop();
        // If the fragment resumes again without stopping, the flag keeps registerReceiver from
        // registering a second time.
        unregisterReceiver();
        // A channel send still pending goes out now instead of being dropped, so a value saved
        // just before leaving reaches the radio.
        mHandler.removeCallbacks(mSetWeatherChannelRunnable);
        if (mChannelSendPending) {
            mSetWeatherChannelRunnable.run();
        }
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

    private void updateAllStatus() {
        mApplication.readAllStatus();
    }

    private void initView(View view) {
        ImageView tvMinus = view.findViewById(R.id.iv_weather_minus);
        ImageView tvPlus = view.findViewById(R.id.iv_weather_plus);
        mWeatherDownupIv =  view.findViewById(R.id.iv_weather_downup);
        mWeatherRl = view.findViewById(R.id.rl_weather_rv);
        mWeatherValueTv = view.findViewById(R.id.tv_weather_value);
        mWeatherRv = view.findViewById(R.id.rv_weather);
        mWeatherDownupIv.setOnClickListener(this);
        tvMinus.setOnClickListener(this);
        tvPlus.setOnClickListener(this);
        mWeatherRv.setScrollingListener(this);
        mWeatherSwitchIv = view.findViewById(R.id.iv_weather_switch);
        mWeatherSwitchIv.setOnClickListener(this);
    }

    private void setValue() {
        boolean weatherOnOff = SPUtils.getRadioWeatherSwitch(mContext);
        int weatherValue = SPUtils.getRadioWeatherChannel(mContext);
        mWeatherValueTv.setText(Integer.toString(weatherValue));
        mWeatherRv.setCurrentValue(weatherValue);
        // The tag holds the switch state as a Boolean; onClick flips it locally, and the next
        // setValue overwrites it with the stored value.
        mWeatherSwitchIv.setTag(weatherOnOff);
        mWeatherSwitchIv.setImageResource(weatherOnOff ? R.mipmap.setting_turnon : R.mipmap.setting_turnoff);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_weather_downup:
                if (mWeatherRl.getVisibility() == View.GONE) {
                    mWeatherDownupIv.setImageResource(R.mipmap.radio_setting_up);
                    mWeatherRl.setVisibility(View.VISIBLE);
                } else {
                    mWeatherDownupIv.setImageResource(R.mipmap.radio_setting_down);
                    mWeatherRl.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_weather_minus:
                setRulerValueMinus(mWeatherRv);
                break;
            case R.id.iv_weather_plus:
                setRulerValuePlus(mWeatherRv);
                break;
            case R.id.iv_weather_switch:
                // Unboxes the Boolean set in setValue; only the icon and tag change here, no
                // preference is written, and the application call takes no argument.
                boolean isTurnOn = (boolean) mWeatherSwitchIv.getTag();
                mWeatherSwitchIv.setImageResource(isTurnOn ? R.mipmap.setting_turnoff : R.mipmap.setting_turnon);
                mWeatherSwitchIv.setTag(!isTurnOn);
                mApplication.setWeatherAlertSwitch();
                break;
        }
    }

    private void setRulerValueMinus(RulerView rv) {
        // The buttons keep the channel between 1 and 11: at 1 a minus press does nothing, and at 5
        // it moves the ruler to 4 and saves 4.
        if (rv.getCurrentValue() > 1) {
            int value = rv.getCurrentValue() - 1;
            rv.setCurrentValue(value);
            setRulerValue(rv, value, true);
        }
    }

    private void setRulerValuePlus(RulerView rv) {
        // At 11 a plus press is ignored; at 10 it moves to 11 and saves it.
        if (rv.getCurrentValue() < 11) {
            int value = rv.getCurrentValue() + 1;
            rv.setCurrentValue(value);
            setRulerValue(rv, value, true);
        }
    }

    @Override
    public void onScrollingStarted(RulerView rulerView) {
    }

    @Override
    public void onChanged(RulerView rulerView, Object oldValue, Object newValue) {
        // While the ruler moves only the label follows; nothing is stored or sent until the scroll
        // finishes.
        setRulerValue(rulerView, rulerView.getCurrentValue(), false);
    }

    @Override
    public void onScrollingFinished(RulerView rulerView) {
        setRulerValue(rulerView, rulerView.getCurrentValue(), true);
    }

    /**
     * Always updates the label. With isSave, it stores the value and schedules one delayed send.
     * Each saved change cancels the pending send, so rapid changes within 500 ms produce a single
     * command.
     */
    private void setRulerValue(RulerView rulerView, int value, boolean isSave) {
        if (rulerView == mWeatherRv) {
            mWeatherValueTv.setText(Integer.toString(value));
            if (isSave) {
                // An unchanged value is neither stored nor sent again; a send still pending for
                // it goes out.
                if (value == SPUtils.getRadioWeatherChannel(mContext)) return;
                // Example: plus pressed at 5 and again 200 ms later stores 6, then 7; the second
                // press cancels the first send, so a single command carrying 7 goes out 500 ms
                // after the last press.
                mHandler.removeCallbacks(mSetWeatherChannelRunnable);
                SPUtils.setRadioWeatherChannel(mContext, value);
                // send the new channel after a short delay so fast changes collapse into one command
                mHandler.postDelayed(mSetWeatherChannelRunnable, SEND_COMMAND_INTERVAL);
                mChannelSendPending = true;
            }
        }

    }
    /**
     * Reads the channel from preferences when it runs, not when it is posted, so it sends the
     * latest stored value. It is posted by setRulerValue and also called directly from onStop, and
     * it clears the pending flag first.
     */
    private Runnable mSetWeatherChannelRunnable = () -> {
        mChannelSendPending = false;
        mApplication.setWeatherChannel(SPUtils.getRadioWeatherChannel(mContext));
    };
}
