/*
 * Keeps one shared instance that caches a single object of each screen fragment and swaps them
 * into a container of whichever activity was last passed to get(). Callers fetch a fragment
 * through its lazy getter, then pass it to setFragment, which replaces the container's content
 * only when a different instance is there. The message, location and track attach fragments are
 * recorded as they are shown, so removeAllFragment can take them all out in one transaction. All
 * state is static, so every caller shares one cache, manager and list.
 */
package com.alvonor.talkabout.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.ui.main.chat.AttachLocFragment;
import com.alvonor.talkabout.ui.main.chat.AttachMsgFragment;
import com.alvonor.talkabout.ui.main.chat.AttachOfflineMapFragment;
import com.alvonor.talkabout.ui.main.chat.AttachTrackFragment;
import com.alvonor.talkabout.ui.radiosettings.EasyPairingFragment;
import com.alvonor.talkabout.ui.radiosettings.EmergencyFragment;
import com.alvonor.talkabout.ui.radiosettings.TwoWayFragment;
import com.alvonor.talkabout.ui.radiosettings.WeatherFragment;
import com.alvonor.talkabout.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MyFragmentManager {
    private static LogUtil log = new LogUtil("MyFragmentManager",
            LogUtil.LogLevel.V);
    /**
     * Overwritten on every get() call, so setFragment always works against the activity passed
     * most recently.
     */
    private static Activity mActivity;
    private static MyFragmentManager myFragmentManager;
    /**
     * Assigned in setFragment and reused by removeAllFragment; entries only enter fragmentList
     * after this assignment, so it is set whenever that list is non-empty.
     */
    private static FragmentManager manager;
    private static FragmentTransaction transaction;
    private static Fragment twoWayFragment;//对讲主界面
    private static Fragment weatherFragment;//天气主界面
    private static Fragment easyPairingFragment;//一键配对主界面
    private static Fragment emergencyFragment;//紧急情况主界面
    private static Fragment attachMsgFragment;//会话详情界面中分享消息界面
    private static Fragment attachLocFragment;//会话详情界面中的分享位置界面
    private static Fragment attachMapFragment;//会话详情界面中的分享离线地图界面
    private static Fragment attachTrackFragment;//会话详情界面中的分享轨迹界面
    private static Fragment nowFragment;//正在显示的Fragment

    /**
     * The same instance is added again each time it is newly shown, so it can appear more than
     * once; the offline map fragment is never added.
     */
    private static List<Fragment> fragmentList = new ArrayList<>();//需要清空的Fragment的List

    private MyFragmentManager() {
    }

    public static MyFragmentManager get(Activity activity) {
        mActivity = activity;
        if (myFragmentManager == null) {
            myFragmentManager = new MyFragmentManager();
        }
        return myFragmentManager;
    }

    /**
     * Each getter builds its fragment on the first call and returns that same object afterwards,
     * so the identity checks in setFragment match.
     */
    public Fragment getAttachMsgFragment() {
        if (attachMsgFragment == null) {
            attachMsgFragment = new AttachMsgFragment();
        }
        return attachMsgFragment;
    }

    public Fragment getAttachLocFragment() {
        if (attachLocFragment == null) {
            attachLocFragment = new AttachLocFragment();
        }
        return attachLocFragment;
    }

    public Fragment getAttachTrackFragment() {
        if (attachTrackFragment == null) {
            attachTrackFragment = new AttachTrackFragment();
        }
        return attachTrackFragment;
    }

    public Fragment getAttachMapFragment() {
        if (attachMapFragment == null) {
            attachMapFragment = new AttachOfflineMapFragment();
        }
        return attachMapFragment;
    }

    public Fragment getTwoWayFragment() {
        if (twoWayFragment == null) {
            twoWayFragment = new TwoWayFragment();
        }
        return twoWayFragment;
    }

    public Fragment getWeatherFragment() {
        if (weatherFragment == null) {
            weatherFragment = new WeatherFragment();
        }
        return weatherFragment;
    }

    public Fragment getEmergencyFragment() {
        if (emergencyFragment == null) {
            emergencyFragment = new EmergencyFragment();
        }
        return emergencyFragment;
    }

    public Fragment getEasyPairingFragment() {
        if (easyPairingFragment == null) {
            easyPairingFragment = new EasyPairingFragment();
        }
        return easyPairingFragment;
    }

    /**
     * Only clears the stored reference; setFragment reads the container's current fragment again
     * before comparing, so this does not force a later replace.
     */
    public void removeNowFragment() {
        nowFragment = null;
    }

    /**
     * Example: if the container already holds the cached weather fragment and that same object is
     * passed, nothing is committed; passing the two-way fragment instead triggers a replace.
     */
    public void setFragment(
            @IdRes int containerViewId,
            @NonNull Fragment fragment,
            boolean addToBackStack,
            boolean animator) {
        log.i("------setFragment nowFragment: " + nowFragment + "  fragment: " + fragment);
        manager = mActivity.getFragmentManager();
        // The comparison is by identity, so a new instance of the same class still counts as
        // different and is swapped in.
        if ((nowFragment = manager.findFragmentById(containerViewId)) != fragment) {
            log.i("------setFragment true");
            transaction = manager.beginTransaction();
            // Animations must be set before replace to apply to it; the last two play when the
            // entry is popped from the back stack.
            if (animator) {
                transaction.setCustomAnimations(
                        R.animator.accordion_right_in,
                        R.animator.accordion_left_out,
                        R.animator.accordion_left_in,
                        R.animator.accordion_right_out);
            }
            transaction.replace(containerViewId, fragment);
            if (addToBackStack) {
                transaction.addToBackStack(null);
            }
            // Commits even after the activity has saved its state, in which case the change may be
            // lost on restore instead of throwing.
            transaction.commitAllowingStateLoss();
            nowFragment = fragment;
            // A fragment never fetched through its getter leaves its field null, so nothing can
            // match it here.
            if (nowFragment == attachLocFragment || nowFragment == attachMsgFragment || nowFragment == attachTrackFragment) {
                fragmentList.add(fragment);
            }
        }
    }

    /**
     * Differs from the other overload only by writing type under "type" and msg under "msg" before
     * the replace.
     */
    public void setFragment(
            @IdRes int containerViewId,
            @NonNull Fragment fragment,
            int type,
            String msg,
            boolean addToBackStack,
            boolean animator) {
        log.i("------setFragment nowFragment: " + nowFragment + "  fragment: " + fragment);
        manager = mActivity.getFragmentManager();
        // Arguments are set only when the fragment is about to be shown. The same cached instance
        // may already be attached, in which case this branch is skipped. Once it has arguments
        // they are updated in place: an instance still active in a manager refuses new ones.
        if ((nowFragment = manager.findFragmentById(containerViewId)) != fragment) {
            Bundle bundle = fragment.getArguments();
            if (bundle == null) {
                bundle = new Bundle();
                fragment.setArguments(bundle);
            }
            bundle.putInt("type", type);
            bundle.putString("msg", msg);
            log.i("------setFragment true");
            transaction = manager.beginTransaction();
            if (animator) {
                transaction.setCustomAnimations(
                        R.animator.accordion_right_in,
                        R.animator.accordion_left_out,
                        R.animator.accordion_left_in,
                        R.animator.accordion_right_out);
            }
            transaction.replace(containerViewId, fragment);
            if (addToBackStack) {
                transaction.addToBackStack(null);
            }
            transaction.commitAllowingStateLoss();
            nowFragment = fragment;
            if (nowFragment == attachLocFragment || nowFragment == attachMsgFragment || nowFragment == attachTrackFragment) {
                fragmentList.add(fragment);
            }
        }
    }

    public void removeAllFragment() {
        if (fragmentList != null && fragmentList.size() > 0) {
            transaction = manager.beginTransaction();
            for (Fragment fragment : fragmentList) {
                transaction.remove(fragment);
            }
            try {
                // Unlike setFragment this uses commit, which throws once the activity state is
                // saved; the exception is caught before the clear, so the list is kept and the
                // next call removes the same fragments again.
                transaction.commit();
                fragmentList.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
