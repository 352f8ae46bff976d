package com.alvonor.talkabout;

import android.os.Looper;

import com.alvonor.talkabout.application.TaApplication;
import com.alvonor.talkabout.bluetooth.RadioStandIn;
import com.alvonor.talkabout.utils.NumberUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: time passing, the radio stand-in linked, and the messages the phone sends over it. */
public class AppSteps {

    /**
     * Lets app time and real time pass until the condition holds (at most 50 s of app time):
     * BluetoothManager paces frames by the wall clock and the server calls run on their own threads.
     */
    public static void waitFor(BooleanSupplier condition) {
        // 500 rounds of 100 ms of app time give the 50 s cap. Real time per round is only the 10
        // ms sleep plus the work, so a failure shows up after a few seconds.
        for (int i = 0; i < 500; i++) {
            // Runs the main-looper work that is due, including delayed posts, before the condition
            // is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The short real sleep gives the app's own threads a chance to progress between
                // rounds.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the test as a failure instead of being swallowed and looping
                // on.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not reached");
    }

    /** Links the app to the radio stand-in (made beforehand) and waits until it is connected (status 2). */
    public static void connect(TaApplication app) {
        app.startBleConnection(RadioStandIn.ADDRESS);
        waitFor(() -> app.getConnectStatus() == 2);
    }

    /** Waits for the first message the phone transmits over the radio and returns it. */
    public static byte[] firstMessage(RadioStandIn radio) {
        waitFor(() -> !radio.getMessages().isEmpty());
        return radio.getMessages().get(0);
    }

    /** The 6-byte id at that offset of a message (5: sender, 11: recipient). */
    public static long idAt(byte[] message, int offset) {
        // The copy runs from offset up to but not including offset + 6. Past the end of the
        // message, Arrays.copyOfRange pads with zeros.
        return NumberUtil.byte2long(Arrays.copyOfRange(message, offset, offset + 6));
    }

    /** The text of a text message: what follows kind, message id, sender and recipient. */
    public static String textOf(byte[] message) {
        // 17 = 1 kind byte + 4 message-id bytes + 6 sender bytes + 6 recipient bytes. A message
        // shorter than 17 bytes throws.
        return new String(message, 17, message.length - 17, StandardCharsets.UTF_8);
    }

    /** A message as another phone's radio sends it: type, id, sender, recipient, text. */
    public static byte[] message(int type, int msgId, long fromId, long toId, String text) throws Exception {
        // Same layout textOf and idAt read: byte 0 type, 1-4 id, 5-10 sender, 11-16 recipient,
        // text from 17.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ByteArrayOutputStream.write(int) keeps only the low 8 bits of type.
        out.write(type);
        out.write(NumberUtil.int2Fourbyte(msgId));
        out.write(NumberUtil.long2Sixbyte(fromId));
        out.write(NumberUtil.long2Sixbyte(toId));
        out.write(text.getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }
}
