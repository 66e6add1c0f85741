/*
 * Drives the oven protocol through a BluetoothGattConnectionService subclass whose
 * writeCharacteristic records each frame in written and can report failure at one chosen index.
 * Each test calls commands on the communicator from OvenCommunicatorFactory, feeds answer frames
 * back through handleData, and checks the frames sent and what the callbacks put into answers. A
 * frame starts with its transaction id and then a function byte. Requests with data carry a
 * two-byte little-endian length before the payload. Resends and timeouts are driven by advancing
 * Robolectric's main looper.
 */
package at.valvanix.amliebstenimmer.data.source.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import at.valvanix.amliebstenimmer.services.BluetoothGattConnectionService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The oven protocol's rules: frames and payloads both ways, tid matching, resends, errors.
 */
@RunWith(RobolectricTestRunner.class)
public class OvenCommunicatorTest {

    /**
     * Every frame given to the service, in write order. A frame's index here is what failingWrite
     * is compared with.
     */
    private final List<byte[]> written = new ArrayList<>();
    /**
     * Callback results in arrival order: "ok", "failed", "synced", the parsed settings or status
     * object, or a time's timestamp.
     */
    private final List<Object> answers = new ArrayList<>();
    private OvenCommunicator oven;
    /**
     * Index into written whose write reports failure. The default -1 matches no index, so every
     * write succeeds.
     */
    private int failingWrite = -1;

    @Before
    public void setUp() {
        // The service is installed before get, so the communicator writes through this recording
        // subclass.
        OvenCommunicatorFactory.init(new BluetoothGattConnectionService() {
            @Override
            public boolean writeCharacteristic(byte[] data) {
                written.add(data);
                // written.size() - 1 is the index of the frame just added. For example, with
                // failingWrite 1 only the second write returns false.
                return written.size() - 1 != failingWrite;
            }
        });
        oven = OvenCommunicatorFactory.get();
    }

    @Test
    public void requestFramesCarryFunctionTypeAndLittleEndianData() {
        oven.readSettings(settingsCallback());
        // This is the read request with id 1, 0x08 at offset 5 and length bytes 0, 0, so no
        // payload follows.
        assertArrayEquals(bytes(1, 0x18, 0, 0, 0, 0x08, 0, 0, 0, 0), written.get(0));

        // The answer repeats id 1 and has length 8 at offsets 8 and 9. The payload's first three
        // bytes come back as language, volume and brightness.
        oven.handleData(bytes(1, 0x18, 0, 0, 0, 0, 0, 0, 8, 0, 1, 40, 70, 0, 0, 0, 0, 0));
        final OvenSettings settings = (OvenSettings) answers.get(0);
        assertEquals(1, settings.language.getData());
        assertEquals(40, settings.volume.getData());
        assertEquals(70, settings.brightness.getData());

        oven.writeSettings(1, 200, 70, successCallback());
        // Volume 200 goes out as the single byte (byte) 200, unchanged. The ids keep counting:
        // this write is id 2, the next ones 3 and 4.
        assertArrayEquals(bytes(2, 0x19, 0, 0, 0, 0x08, 0, 0, 8, 0, 1, 200, 70, 0, 0, 0, 0, 0), written.get(1));
        oven.handleData(bytes(2, 0x01));

        oven.setTime(0x01020304, successCallback());
        // The timestamp 0x01020304 is sent low byte first as 4, 3, 2, 1, after the length 4.
        // Offset 2 holds 1 here, where the settings write has 0.
        assertArrayEquals(bytes(3, 0x19, 1, 0, 0, 0x8E, 0, 0, 4, 0, 4, 3, 2, 1), written.get(2));
        oven.handleData(bytes(3, 0x01));

        oven.selectNextProgram(successCallback());
        assertArrayEquals(bytes(4, 0x19, 0, 0, 0, 0x85, 0, 0, 0, 0), written.get(3));
        // Each 0x01 answer calls onSuccess once. selectNextProgram is never answered, so only
        // three results arrive.
        assertEquals(List.of(settings, "ok", "ok"), answers);
        // a command without payload
        assertArrayEquals(bytes(5, 0x08), new OvenCommand((byte) 5, (byte) 0x08, null).getCommandAsByteArray());
    }

    @Test
    public void statusPayloadGivesFieldsInStatedOrder() {
        oven.readStatus(statusCallback());
        // This is the 26-byte status payload. The next test shows that 25 bytes give no result.
        final byte[] payload = new byte[26];
        payload[2] = 1;                       // door open
        payload[4] = 1;                       // program active
        payload[20] = (byte) 0xC8;            // oven temperature 200
        payload[22] = 0x10;                   // 3600 s = 0x0E10 left
        payload[23] = 0x0E;
        payload[24] = (byte) 200;             // program index above 127
        payload[25] = 7;                      // cooling progress
        oven.handleData(concat(bytes(1, 0x18, 0, 0, 0, 0, 0, 0, 26, 0), payload));

        final OvenStatus status = (OvenStatus) answers.get(0);
        assertTrue(status.isDoorOpen && status.isProgramActive);
        assertFalse(status.isHeaterActive || status.isBakingDone || status.isProgramPaused);
        assertEquals(200, status.tempOven);
        // The bytes 0x10 and 0x0E read little endian give 0x0E10, which is 3600.
        assertEquals(3600, status.duration);
        // (byte) 200 is stored as -56, so getting 200 back shows the index is read as unsigned.
        assertEquals(200, status.programIndex);
        assertEquals(7, status.progress);
    }

    @Test
    public void shortStatusPayloadCallsNothingAndSendsTheNext() {
        oven.readStatus(statusCallback());
        oven.readTime(timeCallback());
        // The payload is one byte short of the status layout. No callback fires, yet the time
        // request is still the second frame written.
        oven.handleData(concat(bytes(1, 0x18, 0, 0, 0, 0, 0, 0, 25, 0), new byte[25]));

        assertTrue(answers.isEmpty());
        assertEquals(2, written.size());
        // The time answer for id 2 carries 0x10, 0, 0, 0, which reads little endian as timestamp
        // 16.
        oven.handleData(bytes(2, 0x18, 0, 0, 0, 0, 0, 0, 4, 0, 0x10, 0, 0, 0));
        assertEquals(List.of(16), answers);
    }

    @Test
    public void answerIsMatchedByTidAndUnknownTidIsDropped() {
        // sync is answered on id 0. An answer with id 9 matches no pending command and is dropped
        // without any result.
        oven.sync(syncCallback());
        oven.handleData(bytes(9, 0x01));
        assertTrue(answers.isEmpty());

        oven.handleData(bytes(0, 0x08));
        assertEquals(List.of("synced"), answers);
        // After sync the next command takes id 1. selectProgram sends the index 3 as a one-byte
        // payload.
        oven.selectProgram(3, successCallback());
        assertArrayEquals(bytes(1, 0x19, 0, 0, 0, 0x84, 0, 0, 1, 0, 3), written.get(written.size() - 1));
    }

    @Test
    public void errorAnswerFails() {
        oven.startSelectedProgram(successCallback());
        // The answer byte 0x03 for id 1 calls onFailure instead of onSuccess.
        oven.handleData(bytes(1, 0x03));
        assertEquals(List.of("failed"), answers);
    }

    @Test
    public void failedWriteFailsItsCommandAndSendsTheNext() {
        // The second frame written is stopRunningProgram's, so that is the write that fails.
        failingWrite = 1;
        oven.startSelectedProgram(successCallback());
        oven.stopRunningProgram(successCallback());
        oven.selectNextProgram(successCallback());
        oven.handleData(bytes(1, 0x01));

        // The failed write fails its own command without any answer being fed. The third command
        // is still written, and the answer 0x01 for id 1 makes the first command succeed.
        assertEquals(List.of("failed", "ok"), answers);
        assertEquals(3, written.size());
        // Offset 5 of the third frame holds 0x85, the same byte as in selectNextProgram's request
        // in the first test.
        assertEquals((byte) 0x85, written.get(2)[5]);
    }

    @Test
    public void unansweredCommandIsResentThenFails() {
        oven.stopRunningProgram(successCallback());
        // Two seconds of looper time with no answer give two resends, each identical to the first
        // frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(3, written.size());
        assertArrayEquals(written.get(0), written.get(2));
        assertTrue(answers.isEmpty());

        // A further second with no answer makes the command fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(List.of("failed"), answers);
    }

    /**
     * Each callback factory writes its results into answers, so a test can compare one ordered
     * list.
     */
    private OvenCommunicator.OvenSuccessCallback successCallback() {
        return new OvenCommunicator.OvenSuccessCallback() {
            @Override
            public void onSuccess() {
                answers.add("ok");
            }

            @Override
            public void onFailure() {
                answers.add("failed");
            }
        };
    }

    private OvenCommunicator.OvenSyncCallback syncCallback() {
        return new OvenCommunicator.OvenSyncCallback() {
            @Override
            public void onSyncSuccessful() {
                answers.add("synced");
            }

            @Override
            public void onFailure() {
                answers.add("failed");
            }
        };
    }

    private OvenCommunicator.OvenSettingsCallback settingsCallback() {
        return new OvenCommunicator.OvenSettingsCallback() {
            @Override
            public void onSettingsReceived(OvenSettings ovenSettings) {
                answers.add(ovenSettings);
            }

            @Override
            public void onFailure() {
                answers.add("failed");
            }
        };
    }

    private OvenCommunicator.OvenStatusCallback statusCallback() {
        return new OvenCommunicator.OvenStatusCallback() {
            @Override
            public void onOvenStatus(OvenStatus ovenStatus) {
                answers.add(ovenStatus);
            }

            @Override
            public void onFailure() {
                answers.add("failed");
            }
        };
    }

    private OvenCommunicator.OvenTimeCallback timeCallback() {
        return new OvenCommunicator.OvenTimeCallback() {
            @Override
            public void onTimeReceived(OvenDateTime dateTime) {
                answers.add(dateTime.timestamp);
            }

            @Override
            public void onFailure() {
                answers.add("failed");
            }
        };
    }

    /**
     * Casts each int to a byte, keeping the low eight bits. So 200 and 0xC8 both become -56, and
     * frames can be written with unsigned values.
     */
    private static byte[] bytes(int... values) {
        final byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    /**
     * Joins a header a and a payload b into one frame, a first.
     */
    private static byte[] concat(byte[] a, byte[] b) {
        final byte[] both = new byte[a.length + b.length];
        System.arraycopy(a, 0, both, 0, a.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }
}
