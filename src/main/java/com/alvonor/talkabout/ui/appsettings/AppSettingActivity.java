/*
 * Settings screen for the auto location update interval, measurement units, language and the shout
 * toggle, with links to the delete account screen and the system app details page. initView binds
 * the views and shows or hides the location section according to CompileOption. It then reads each
 * saved value from SPUtils and paints it through the show methods. Every tap reaches one onClick
 * that dispatches on view id: arrow icons expand or collapse their option rows, and option rows
 * call a set method that repaints the radio icons and then saves the value. Picking a language
 * that differs from the saved one saves it and restarts the app.
 */
package com.alvonor.talkabout.ui.appsettings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.application.CompileOption;
import com.alvonor.talkabout.application.TaApplication;
import com.alvonor.talkabout.base.BaseActivity;
import com.alvonor.talkabout.ui.AppManager;
import com.alvonor.talkabout.utils.SPUtils;

public class AppSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The activity itself, used as the context for every SPUtils read and write on this screen.
     */
    private Activity mContext = AppSettingActivity.this;



    /**
     * Arrow icon that expands or collapses the auto location options; it shows setup6_fold while
     * they are open and setup6_unfold while they are closed.
     */
    private ImageView mLocSwitchIv;
    private ImageView mShoutSwitchIv;
    private ImageView mLanguageSwitchIv;
    private ImageView mUnitsSwitchIv;
    /**
     * Hint text naming the chosen unit system; it is always set together with the two unit radio
     * icons.
     */
    private TextView mHintUnitsTv;
    private TextView mHintLanguageTv;
    private RelativeLayout mEnglishRl;
    private RelativeLayout mFrenchRl;
    private ImageView mLanguageEnglishIv;
    private ImageView mLanguageFrenchIv;
    private RelativeLayout mImperialRl;
    private RelativeLayout mMetricRl;
    private ImageView mUnitsImperialIv;
    private ImageView mUnitMetricIv;
    /**
     * Container of the four auto location rows; its visibility is set by the compile option and is
     * also the expanded state that the arrow icon reads and flips.
     */
    private RelativeLayout mLocSwitchRl;
    /**
     * The app's Application object; onClick uses it to remove and restart the auto location update
     * callback.
     */
    private TaApplication mTaApplication;

    /**
     * Radio icons for the four intervals, matching codes 0 off, 1 one minute, 2 three minutes and
     * 3 five minutes; after a valid code exactly one is drawn on.
     */
    private ImageView mAutoLocOffIv;
    private ImageView mAutoLocOneIv;
    private ImageView mAutoLocThreeIv;
    private ImageView mAutoLocFiveIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_setting);
        // This cast throws ClassCastException unless the running Application is a TaApplication.
        mTaApplication = (TaApplication) getApplication();
        initView();
    }

    private void initView() {

        ImageView ivBack = findViewById(R.id.iv_back);
        RelativeLayout rlDeleteAccount = findViewById(R.id.rl_delete_account);
        RelativeLayout rlPermissions = findViewById(R.id.rl_permissions);
        AppCompatTextView titleTv = findViewById(R.id.tv_name);
        // Same 12 to 18 sp autosize range as the about screens, so a long title still fits the
        // header.
        titleTv.setAutoSizeTextTypeUniformWithConfiguration(12, 18, 1, TypedValue.COMPLEX_UNIT_SP);
        mLocSwitchIv = findViewById(R.id.iv_loc_switch);
        mLocSwitchRl = findViewById(R.id.rl_loc_switch);
        mLanguageSwitchIv = findViewById(R.id.iv_language_switch);
        mShoutSwitchIv = findViewById(R.id.iv_shout_switch);
        mShoutSwitchIv.setOnClickListener(this);

        mEnglishRl = findViewById(R.id.rl_english);
        mFrenchRl = findViewById(R.id.rl_french);
        mHintLanguageTv = findViewById(R.id.tv_hint_language);
        mLanguageEnglishIv = findViewById(R.id.iv_language_english);
        mLanguageFrenchIv = findViewById(R.id.iv_language_french);

        mEnglishRl.setOnClickListener(this);
        mFrenchRl.setOnClickListener(this);

        mUnitsSwitchIv = findViewById(R.id.iv_units_switch);
        mImperialRl = findViewById(R.id.rl_imperial);
        mMetricRl = findViewById(R.id.rl_metric);
        mUnitsImperialIv = findViewById(R.id.iv_units_imperial);
        mUnitMetricIv = findViewById(R.id.iv_unit_metric);
        mHintUnitsTv = findViewById(R.id.tv_hint_units);

        mImperialRl.setOnClickListener(this);
        mMetricRl.setOnClickListener(this);
        // Header row of the auto location section, used only by the visibility switch below.
        RelativeLayout mHeadLocRl = findViewById(R.id.rl_head_location);

        RelativeLayout mOffRl = findViewById(R.id.rl_off);
        RelativeLayout mOneMinRl = findViewById(R.id.rl_onemin);
        RelativeLayout mThreeMinRl = findViewById(R.id.rl_threemin);
        RelativeLayout mFiveminRl = findViewById(R.id.rl_fivemin);

        TextView tv_head_location = findViewById(R.id.tv_head_location);

        mAutoLocOffIv = findViewById(R.id.iv_auto_loc_off);
        mAutoLocOneIv = findViewById(R.id.iv_auto_loc_one);
        mAutoLocThreeIv = findViewById(R.id.iv_auto_loc_three);
        mAutoLocFiveIv = findViewById(R.id.iv_auto_loc_five);

        mOffRl.setOnClickListener(this);
        mOneMinRl.setOnClickListener(this);
        mThreeMinRl.setOnClickListener(this);
        mFiveminRl.setOnClickListener(this);

        //自动更新位置设置是否显示由编译选项决定
        if (CompileOption.isSwitchAppSettingsAutoUpdateShow()) {
            mHeadLocRl.setVisibility(View.VISIBLE);
            tv_head_location.setVisibility(View.VISIBLE);
            mLocSwitchRl.setVisibility(View.VISIBLE);
        } else {
            // When the option is off, the header, its label and the option rows are all gone, so
            // the interval can't be changed here and keeps whatever value was saved.
            mHeadLocRl.setVisibility(View.GONE);
            tv_head_location.setVisibility(View.GONE);
            mLocSwitchRl.setVisibility(View.GONE);
        }

        ivBack.setOnClickListener(this);
        rlDeleteAccount.setOnClickListener(this);
        mLocSwitchIv.setOnClickListener(this);
        rlPermissions.setOnClickListener(this);
        mLanguageSwitchIv.setOnClickListener(this);
        mUnitsSwitchIv.setOnClickListener(this);


        // Saved values are painted before any tap, so the radios match storage when the screen
        // opens; the show methods change only views and write nothing.
        int updateInterval = SPUtils.getKeyLocationUpdateInterval(mContext);
        showAutoLocationStatus(updateInterval);
        int unitSwitch = SPUtils.getKeyAppIsUnitesImprial(mContext);
        showUnitSwitch(unitSwitch);
        int languageSwitch = SPUtils.getKeyAppIsLanguage(mContext);
        showLanguageSwitch(languageSwitch);

        // Paints the saved shout flag unchanged, unlike a tap, which flips it.
        displayShoutState();
    }


    /**
     * Draws one radio on and the other three off for interval codes 0 to 3; any other code matches
     * no case and leaves the icons as the layout drew them.
     */
    private void showAutoLocationStatus(int updateInterval) {
        switch (updateInterval) {
            case 0://off
                mAutoLocOffIv.setImageResource(R.mipmap.radio_button_on_full);
                mAutoLocOneIv.setImageResource(R.mipmap.radio_button_off_full);
                mAutoLocThreeIv.setImageResource(R.mipmap.radio_button_off_full);
                mAutoLocFiveIv.setImageResource(R.mipmap.radio_button_off_full);
                break;
            case 1://one min
                mAutoLocOffIv.setImageResource(R.mipmap.radio_button_off_full);
                mAutoLocOneIv.setImageResource(R.mipmap.radio_button_on_full);
                mAutoLocThreeIv.setImageResource(R.mipmap.radio_button_off_full);
                mAutoLocFiveIv.setImageResource(R.mipmap.radio_button_off_full);
                break;
            case 2://three min
                mAutoLocOffIv.setImageResource(R.mipmap.radio_button_off_full);
                mAutoLocOneIv.setImageResource(R.mipmap.radio_button_off_full);
                mAutoLocThreeIv.setImageResource(R.mipmap.radio_button_on_full);
                mAutoLocFiveIv.setImageResource(R.mipmap.radio_button_off_full);
                break;
            case 3://five min
                mAutoLocOffIv.setImageResource(R.mipmap.radio_button_off_full);
                mAutoLocOneIv.setImageResource(R.mipmap.radio_button_off_full);
                mAutoLocThreeIv.setImageResource(R.mipmap.radio_button_off_full);
                mAutoLocFiveIv.setImageResource(R.mipmap.radio_button_on_full);
                break;
        }
    }

    /**
     * Code 0 is imperial and 1 metric; besides the radios it also sets the hint text, and any
     * other code changes nothing.
     */
    private void showUnitSwitch(int unitSwitch) {
        switch (unitSwitch) {
            case 0://imperial
                mUnitsImperialIv.setImageResource(R.mipmap.radio_button_on_full);
                mUnitMetricIv.setImageResource(R.mipmap.radio_button_off_full);
                mHintUnitsTv.setText(R.string.activity_asetting_units_imperial);
                break;
            case 1://metric
                mUnitsImperialIv.setImageResource(R.mipmap.radio_button_off_full);
                mUnitMetricIv.setImageResource(R.mipmap.radio_button_on_full);
                mHintUnitsTv.setText(R.string.activity_asetting_units_metric);
                break;
        }
    }

    /**
     * Code 0 is English and 1 French, the same value that selects the French HTML pages on the
     * about screens; any other code changes nothing.
     */
    private void showLanguageSwitch(int languageSwitch) {
        switch (languageSwitch) {
            case 0://english
                mLanguageEnglishIv.setImageResource(R.mipmap.radio_button_on_full);
                mLanguageFrenchIv.setImageResource(R.mipmap.radio_button_off_full);
                mHintLanguageTv.setText(R.string.activity_asetting_languages_english);
                break;
            case 1://french
                mLanguageEnglishIv.setImageResource(R.mipmap.radio_button_off_full);
                mLanguageFrenchIv.setImageResource(R.mipmap.radio_button_on_full);
                mHintLanguageTv.setText(R.string.activity_asetting_languages_french);
                break;
        }
    }

    /**
     * Repaints first, then saves; onClick resets the location callback only after this returns, so
     * the new interval is already stored when autoUpdateLocation runs.
     */
    private void setAutoLocationStatus(int updateInterval) {
        showAutoLocationStatus(updateInterval);
        SPUtils.setKeyLocationUpdateInterval(mContext, updateInterval);
    }

    /**
     * Repaints and saves the unit code; nothing else is triggered here.
     */
    private void setUnitSwitch(int unitSwitch) {
        showUnitSwitch(unitSwitch);
        SPUtils.setKeyAppIsUnitesImprial(mContext, unitSwitch);
    }

    /**
     * The radios are repainted on every tap, but the value is saved and the app restarted only
     * when the tap changes the saved language. For example, with 0 saved, a tap on French (1)
     * saves 1 and restarts; a second tap on French only repaints. If the saved value is neither 0
     * nor 1, neither branch matches and nothing is saved.
     */
    private void setLanguageSwitch(int languageSwitch) {
        showLanguageSwitch(languageSwitch);
        if ((languageSwitch == 0 && SPUtils.getKeyAppIsLanguage(mContext) == 1) ||
                (languageSwitch == 1 && SPUtils.getKeyAppIsLanguage(mContext) == 0)) {
            // Saved before the restart call, so the language is already stored when the restart
            // begins.
            SPUtils.setKeyAppIsLanguage(mContext, languageSwitch);
            // 语言改变后重启应用
            AppManager.getAppManager().restartApplication2(AppSettingActivity.this);
        }
    }

    /**
     * Only paints the shout icon as turned on or off; storage is untouched.
     */
    private void showShoutState(boolean isEnable) {
        if (isEnable)
            mShoutSwitchIv.setImageResource(R.mipmap.setting_turnon);
        else
            mShoutSwitchIv.setImageResource(R.mipmap.setting_turnoff);
    }

    /**
     * Flips the saved shout flag: it reads the flag, paints the inverse and saves the inverse.
     * With true saved, the turnoff icon is drawn and false is saved.
     */
    private void resetShoutState() {
        boolean isEnable = SPUtils.getKeyAppEnableShout(mContext);
        showShoutState(!isEnable);
        SPUtils.setKeyAppEnableShout(mContext, !isEnable);
    }

    private void displayShoutState() {
        boolean isEnable = SPUtils.getKeyAppEnableShout(mContext);
        showShoutState(isEnable);
    }


    @Override
    public void onClick(View v) {
        // Only views given this listener in initView can arrive here; an id with no matching case
        // does nothing.
        switch (v.getId()) {
            case R.id.iv_back:
                AppSettingActivity.this.finish();
                break;
            case R.id.rl_delete_account:
                openActivity(DeleteAccountActivity.class);
                break;
            case R.id.iv_loc_switch:
                // The container's visibility is the expanded state; each tap flips it and swaps
                // the arrow icon to match.
                if (mLocSwitchRl.getVisibility() == View.GONE) {
                    mLocSwitchIv.setImageResource(R.mipmap.setup6_fold);
                    mLocSwitchRl.setVisibility(View.VISIBLE);
                } else {
                    mLocSwitchIv.setImageResource(R.mipmap.setup6_unfold);
                    mLocSwitchRl.setVisibility(View.GONE);
                }
                break;

            case R.id.iv_shout_switch:
                resetShoutState();
                break;

            case R.id.iv_language_switch:
                // The English row's visibility stands for both language rows, which this code
                // always shows or hides together.
                if (mEnglishRl.getVisibility() == View.GONE) {
                    mLanguageSwitchIv.setImageResource(R.mipmap.setup6_fold);
                    mEnglishRl.setVisibility(View.VISIBLE);
                    mFrenchRl.setVisibility(View.VISIBLE);
                } else {
                    mLanguageSwitchIv.setImageResource(R.mipmap.setup6_unfold);
                    mEnglishRl.setVisibility(View.GONE);
                    mFrenchRl.setVisibility(View.GONE);
                }
                break;
            case R.id.rl_english:
                setLanguageSwitch(0);
                break;
            case R.id.rl_french:
                setLanguageSwitch(1);
                break;

            case R.id.iv_units_switch:
                if (mImperialRl.getVisibility() == View.GONE) {
                    mUnitsSwitchIv.setImageResource(R.mipmap.setup6_fold);
                    mImperialRl.setVisibility(View.VISIBLE);
                    mMetricRl.setVisibility(View.VISIBLE);
                } else {
                    mUnitsSwitchIv.setImageResource(R.mipmap.setup6_unfold);
                    mImperialRl.setVisibility(View.GONE);
                    mMetricRl.setVisibility(View.GONE);
                }
                break;
            case R.id.rl_imperial:
                setUnitSwitch(0);
                break;
            case R.id.rl_metric:
                setUnitSwitch(1);
                break;

            // Off only removes the location callback and schedules nothing new.
            case R.id.rl_off:
                setAutoLocationStatus(0);
                mTaApplication.removeAutoUpdateLocationCallback();
                break;
            case R.id.rl_onemin:
                // Each interval is saved first, then the old callback is removed and
                // autoUpdateLocation is called, in that order, for all three timed choices.
                setAutoLocationStatus(1);
                mTaApplication.removeAutoUpdateLocationCallback();
                mTaApplication.autoUpdateLocation();
                break;
            case R.id.rl_threemin:
                setAutoLocationStatus(2);
                mTaApplication.removeAutoUpdateLocationCallback();
                mTaApplication.autoUpdateLocation();
                break;
            case R.id.rl_fivemin:
                setAutoLocationStatus(3);
                mTaApplication.removeAutoUpdateLocationCallback();
                mTaApplication.autoUpdateLocation();
                break;
            case R.id.rl_permissions:
                // A package: URI with this app's package name opens the system App info page for
                // this app, where its permissions can be changed.
                Uri packageUri = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
                startActivity(intent);
                break;
        }
    }

}
