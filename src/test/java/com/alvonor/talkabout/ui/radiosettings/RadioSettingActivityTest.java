package com.alvonor.talkabout.ui.radiosettings;

import static com.alvonor.talkabout.AppSteps.connect;
import static com.alvonor.talkabout.AppSteps.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.application.TaApplication;
import com.alvonor.talkabout.bluetooth.RadioStandIn;
import com.alvonor.talkabout.ui.bluetoothConnection.BluetoothConnectionActivity;
import com.alvonor.talkabout.utils.InternalIntent;
import com.alvonor.talkabout.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The radio settings screen as a user reaches it, with the radio stand-in linked. */
@RunWith(RobolectricTestRunner.class)
public class RadioSettingActivityTest {
    private TaApplication mApp;
    private RadioStandIn mRadio;
    private ActivityController<RadioSettingActivity> mController;
    private RadioSettingActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mApp = (TaApplication) RuntimeEnvironment.getApplication();
        mRadio = new RadioStandIn(mApp);
    }

    @After
    public void tearDown() {
        // MyFragmentManager keeps its fragments across activities: let them go with this one.
        mController.pause().stop().destroy();
    }

    /** Links the radio, opens the screen and waits for the two-way page's read of every setting. */
    private void connectAndOpen() throws Exception {
        connect(mApp);
        open();
        // Opening the two-way page issues exactly one read of every setting.
        waitFor(() -> statusReads() == 1);
    }

    private void open() {
        mController = Robolectric.buildActivity(RadioSettingActivity.class).setup();
        mActivity = mController.get();
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a page and waits for the read of every setting it asks for, which it shows. */
    private void openPage(int id) throws Exception {
        // Taken before the click, so the wait sees a new read rather than one already counted.
        int reads = statusReads();
        click(id);
        waitFor(() -> statusReads() > reads);
    }

    private int statusReads() {
        // Counts every such broadcast the app has sent since the test began, so the value only
        // grows.
        return (int) shadowOf(mApp).getBroadcastIntents().stream()
                .filter(i -> InternalIntent.INTENT_UPDATE_ALL_STATUS.equals(i.getAction())).count();
    }

    /** The payload of the last frame with this command id the radio got, or null. */
    private byte[] lastPayload(int cmd) {
        List<byte[]> writes = mRadio.getWrites();
        for (int i = writes.size() - 1; i >= 0; i--) {
            byte[] w = writes.get(i);
            // A frame starts with 0x7E and carries its command id at byte 2. The length check
            // keeps those indexes and a final byte in range.
            if (w.length >= 4 && w[0] == 0x7E && (w[2] & 0xFF) == cmd) {
                // The payload runs from byte 3 up to, but not including, the last byte. A 7-byte
                // 0xA1 frame yields bytes 3-5, e.g. {6, 4, 4}.
                return Arrays.copyOfRange(w, 3, w.length - 1);
            }
        }
        return null;
    }

    @Test
    public void mainChannelAndCodeAreStoredThenSent() throws Exception {
        // The radio holds channel 5, code 3.
        connectAndOpen();
        click(R.id.tv_main_channel_plus);
        click(R.id.tv_main_code_plus);
        // Stored at once on the tap, before anything reaches the radio.
        assertEquals(6, SPUtils.getRadioMainChannel(mApp));
        assertEquals(4, SPUtils.getRadioMainCode(mApp));
        assertEquals(mActivity.getString(R.string.rsetting_channel, 6),
                ((TextView) mActivity.findViewById(R.id.tv_main_channel)).getText().toString());
        assertNull("sends wait 500 ms", lastPayload(0xA1));
        // channel, transmit code, receive code
        waitFor(() -> lastPayload(0xA1) != null);
        // 6 is channel 5 plus one. Both codes are 4 because the one code, 3 plus one, is sent for
        // transmit and receive.
        assertArrayEquals(new byte[]{6, 4, 4}, lastPayload(0xA1));
    }

    @Test
    public void toggleFlipsItsFlagOnceAndTheRadioGetsTheInvertedByte() throws Exception {
        // The radio's vibration is on (0), so the stored flag is true.
        connectAndOpen();
        assertEquals(true, SPUtils.getRadioVabrate(mApp));
        click(R.id.tv_vibration_switch);
        assertEquals(false, SPUtils.getRadioVabrate(mApp));
        waitFor(() -> lastPayload(0xA3) != null);
        // The stored flag is false, and the radio gets 1, the opposite of its "on" value 0.
        assertArrayEquals("on the wire 0 is on", new byte[]{1}, lastPayload(0xA3));
    }

    private void drag(View v, float dx) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of dx/10 each, 50 ms apart. dx 2000 moves 200 px per step.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 200 + dx * i / 10, 10, 0));
        }
        // Held still before lifting, so the release is no fling.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_MOVE, 200 + dx, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 200 + dx, 10, 0));
        // Lets the ruler settle and runs any delayed send before the test reads state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void weatherPageSetsWeatherModeAndADragStaysWithinOneToElevenAndIsSent() throws Exception {
        connectAndOpen();
        openPage(R.id.tv_weather);
        // mode, scan type: 1 is weather
        assertArrayEquals(new byte[]{1, 0}, lastPayload(0xA9));
        click(R.id.iv_weather_downup);
        View ruler = mActivity.findViewById(R.id.rv_weather);
        // Far past the end in each direction, so the value must stop at the range limit: 1 for a
        // rightward drag, 11 for a leftward one.
        drag(ruler, 2000);
        assertEquals(1, SPUtils.getRadioWeatherChannel(mApp));
        drag(ruler, -2000);
        assertEquals(11, SPUtils.getRadioWeatherChannel(mApp));
        assertEquals("11", ((TextView) mActivity.findViewById(R.id.tv_weather_value)).getText().toString());
        // Earlier drags may have sent other values, so the wait is for a frame carrying 11.
        waitFor(() -> lastPayload(0xA7) != null && lastPayload(0xA7)[0] == 11);
    }

    @Test
    public void weatherSendPendingFromATapSurvivesADragBackToTheSameValue() throws Exception {
        // The radio's weather channel is 4: the tap saves 5 and the drag goes to 4 and back.
        connectAndOpen();
        openPage(R.id.tv_weather);
        click(R.id.iv_weather_downup);
        click(R.id.iv_weather_plus);
        assertEquals(5, SPUtils.getRadioWeatherChannel(mApp));
        View ruler = mActivity.findViewById(R.id.rv_weather);
        // One ruler notch is 20 dp. At density 1.0 that is 20 px, and it moves the value by one,
        // as the "4" below shows.
        float step = mActivity.getResources().getDisplayMetrics().density * 20;
        long t = SystemClock.uptimeMillis();
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200 + step, 10, 0));
        assertEquals("4", ((TextView) mActivity.findViewById(R.id.tv_weather_value)).getText().toString());
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 200, 10, 0));
        // No movement between 100 and 300 ms, so the lift is no fling and the value stays back at
        // 5.
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, 200, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 200, 10, 0));
        waitFor(() -> lastPayload(0xA7) != null);
        // The drag ended on the value already pending, and the pending send of 5 must not be
        // dropped.
        assertArrayEquals("the tapped value is still sent", new byte[]{5}, lastPayload(0xA7));
    }

    @Test
    public void weatherChannelTappedJustBeforeLeavingThePageIsStillSent() throws Exception {
        // The radio's weather channel is 4: the tap saves 5 and the user moves on at once.
        connectAndOpen();
        openPage(R.id.tv_weather);
        click(R.id.iv_weather_downup);
        click(R.id.iv_weather_plus);
        // Leaves the page before the delayed send fires. The send must still go out.
        click(R.id.tv_easy_pairing);
        waitFor(() -> lastPayload(0xA7) != null);
        assertArrayEquals(new byte[]{5}, lastPayload(0xA7));
    }

    @Test
    public void cloneMasterSendsTheStoredChannelAndCodeAndLeavingStopsIt() throws Exception {
        connectAndOpen();
        click(R.id.tv_main_channel_plus);
        // Lets the delayed channel send finish before the page changes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        click(R.id.tv_easy_pairing);
        click(R.id.tv_clone_master);
        waitFor(() -> lastPayload(0xB3) != null);
        // Channel 6 after the tap, and code 3 unchanged.
        assertArrayEquals(new byte[]{6, 3}, lastPayload(0xB3));
        // No stop command while clone master is still showing.
        assertNull(lastPayload(0xB4));
        // Back to two-way: clone mode ends and the radio goes to two-way mode (0).
        click(R.id.tv_twoway);
        waitFor(() -> lastPayload(0xB4) != null && lastPayload(0xA9) != null);
        assertArrayEquals(new byte[]{0, 0}, lastPayload(0xA9));
    }

    @Test
    public void emergencyMessageSurvivesARestart() {
        // Opened without linking the radio. The message is kept by the app alone.
        open();
        click(R.id.tv_emergency);
        ((EditText) mActivity.findViewById(R.id.et_emergency_message)).setText("Lost near the lake");
        // The message must outlast a full destroy, not only a pause.
        mController.pause().stop().destroy();
        open();
        click(R.id.tv_emergency);
        assertEquals("Lost near the lake",
                ((EditText) mActivity.findViewById(R.id.et_emergency_message)).getText().toString());
    }

    @Test
    public void radioInformationOpensTheReadOnlyConnectionScreen() {
        open();
        click(R.id.tv_radio_info);
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        // The started intent is not run by itself, so it is built into an activity here to inspect
        // its views.
        BluetoothConnectionActivity info = Robolectric.buildActivity(BluetoothConnectionActivity.class, intent).setup().get();
        assertEquals(mApp.getString(R.string.title_radio_information),
                ((TextView) info.findViewById(R.id.tv_name)).getText().toString());
        // Unpair and test are hidden, leaving the screen read-only.
        assertEquals(View.GONE, info.findViewById(R.id.tv_unpair).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.tv_test).getVisibility());
    }
}
