/*
 * Stand-in for the baking oven: a Bluetooth LE device named "Backs ..." on Robolectric's Bluetooth
 * shadows. It can be discovered (while the phone's adapter discovers) and bonded, and its GATT peer
 * answers the frames written to the command characteristic by notifying the response
 * characteristic: [tid, command, payload], tid echoed, multi-byte values little-endian. It keeps
 * its own state: the program memory (the app's programs file), the selected program, a running
 * program counting down on the device clock, the door, the settings and its clock.
 */
package at.valvanix.amliebstenimmer.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import at.valvanix.amliebstenimmer.data.source.bluetooth.OvenAttributes;
import at.valvanix.amliebstenimmer.data.source.local.ReschLocalDataSource;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class OvenStub {

    public static final String ADDRESS = "00:1A:7D:DA:71:13";
    public static final String NAME = "Backs 0815";

    private static final int CMD_OK = 0x01, CMD_ERROR = 0x03, CMD_SYNC = 0x08, CMD_READ_FUNC = 0x18, CMD_WRITE_FUNC = 0x19;
    private static final int DEVICE = 0, SYSTEM = 1;
    private static final int CONFIG = 0x08, STATUS = 0x14, SELECT = 0x84, NEXT = 0x85, PREVIOUS = 0x86,
            START = 0x87, STOP = 0x89, DATE_TIME = 0x8E;
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final BluetoothAdapter adapter;
    public final BluetoothDevice device;
    private final Handler radio = new Handler(Looper.getMainLooper());
    private final BluetoothGattCharacteristic response;
    private final BluetoothGattService service;

    /** program index to duration in seconds, from the programs file */
    private final TreeMap<Integer, Integer> programs = new TreeMap<>();

    public boolean inRange = true;
    public int selectedProgram;
    public boolean running;
    public boolean doorOpen;
    /** seconds left of the running program, as of {@link #countedAt} */
    private int remaining;
    private long countedAt;
    public boolean done;
    public int language = 0, volume = 50, brightness = 80;
    /** the oven clock in seconds since 2000-01-01, as of {@link #clockSetAt} */
    private int clock;
    private long clockSetAt;

    private boolean announced;
    private BluetoothGatt gatt;

    public OvenStub(Context context, boolean bonded) {
        this.context = context.getApplicationContext();
        adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setCreatedBond(true);
        shadowOf(device).setBondState(bonded ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
        shadowOf(adapter).setBondedDevices(bonded ? new HashSet<>(Set.of(device)) : new HashSet<>());
        new ReschLocalDataSource().loadProgramms(list -> list.result().forEach(p -> programs.put(p.programIndex(), p.duration())));
        selectedProgram = programs.firstKey();

        service = new BluetoothGattService(UUID.fromString(OvenAttributes.SERVICE_COMMUNICATION),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(OvenAttributes.CHAR_CMD_RECEIVE),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        response = new BluetoothGattCharacteristic(UUID.fromString(OvenAttributes.CHAR_CMD_RESPONSE),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        response.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(response);

        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
        radio.post(this::listen);
    }

    /** seconds left of the running program */
    public int remaining() {
        if (running && !doorOpen) {
            final int elapsed = (int) ((SystemClock.uptimeMillis() - countedAt) / 1000);
            remaining = Math.max(0, remaining - elapsed);
            countedAt += elapsed * 1000L;
            if (remaining == 0) {
                running = false;
                done = true;
            }
        }
        return remaining;
    }

    public int clock() {
        return clock + (int) ((SystemClock.uptimeMillis() - clockSetAt) / 1000);
    }

    public void openDoor() {
        remaining();
        doorOpen = true;
    }

    public void closeDoor() {
        doorOpen = false;
        countedAt = SystemClock.uptimeMillis();
    }

    /** The oven leaves the phone's range (or is switched off): the link drops and nothing answers. */
    public void dropOut() {
        inRange = false;
        if (gatt != null) {
            shadowOf(gatt).notifyDisconnection(ADDRESS);
        }
    }

    /** The radio: the oven answers a discovery it hears, and tells the phone when pairing completed. */
    private void listen() {
        if (adapter.isDiscovering() && !announced && inRange) {
            announced = true;
            context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
            context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_NAME, NAME));
        } else if (!adapter.isDiscovering()) {
            announced = false;
        }
        if (device.getBondState() == BluetoothDevice.BOND_BONDED && !adapter.getBondedDevices().contains(device)) {
            final Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
            bonded.add(device);
            shadowOf(adapter).setBondedDevices(bonded);
            bondChanged(BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_NONE);
            bondChanged(BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_BONDING);
        }
        radio.postDelayed(this::listen, 500);
    }

    private void bondChanged(int state, int previous) {
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous));
    }

    private void onNewGattConnection(BluetoothGatt newGatt) {
        if (!inRange) {
            return;
        }
        gatt = newGatt;
        final ShadowBluetoothGatt shadow = shadowOf(newGatt);
        final BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic written, int status) {
                app.onCharacteristicWrite(g, written, status);
                final byte[] answer = answer(written.getValue());
                radio.post(() -> {
                    if (inRange) {
                        response.setValue(answer);
                        app.onCharacteristicChanged(g, response, answer);
                    }
                });
            }
        });
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(response);
        radio.post(() -> shadow.notifyConnection(ADDRESS));
    }

    /** Computes the answer frame to a request frame. */
    byte[] answer(byte[] frame) {
        final byte tid = frame[0];
        switch (frame[1]) {
            case CMD_SYNC:
                return new byte[]{tid, CMD_SYNC};
            case CMD_READ_FUNC: {
                final byte[] data = read(u16(frame, 2), frame[5] & 0xFF);
                if (data == null) {
                    return new byte[]{tid, CMD_ERROR};
                }
                final byte[] answer = new byte[10 + data.length];
                answer[0] = tid;
                answer[1] = CMD_READ_FUNC;
                put32(answer, 2, clock());
                put16(answer, 8, data.length);
                System.arraycopy(data, 0, answer, 10, data.length);
                return answer;
            }
            case CMD_WRITE_FUNC:
                final byte[] data = Arrays.copyOfRange(frame, 10, frame.length);
                return new byte[]{tid, write(u16(frame, 2), frame[5] & 0xFF, data) ? (byte) CMD_OK : CMD_ERROR};
            default:
                return new byte[]{tid, CMD_ERROR};
        }
    }

    private byte[] read(int function, int dataType) {
        if (function == DEVICE && dataType == STATUS) {
            final int left = remaining();
            final byte[] status = new byte[26];
            final int[] fields = {
                    running && !doorOpen ? 1 : 0, // heater active
                    doorOpen ? 1 : 0, // door open
                    running ? 1 : 0, // program active
                    0, 0, // cooling down, cooling down done
                    0, // program paused
                    0, // temperature reached
                    done ? 1 : 0, // baking done
                    !running && !doorOpen ? 1 : 0, // baking possible
                    0, // post-baking
                    running && !doorOpen ? 200 : 25, // oven temperature
                    left};
            for (int i = 0; i < fields.length; i++) {
                put16(status, 2 * i, fields[i]);
            }
            status[24] = (byte) selectedProgram;
            return status;
        }
        if (function == DEVICE && dataType == CONFIG) {
            return new byte[]{(byte) language, (byte) volume, (byte) brightness, 0, 0, 0, 0, 0};
        }
        if (function == SYSTEM && dataType == DATE_TIME) {
            final byte[] time = new byte[4];
            put32(time, 0, clock());
            return time;
        }
        return null;
    }

    private boolean write(int function, int dataType, byte[] data) {
        if (function == SYSTEM && dataType == DATE_TIME && data.length == 4) {
            clock = (data[0] & 0xFF) | (data[1] & 0xFF) << 8 | (data[2] & 0xFF) << 16 | (data[3] & 0xFF) << 24;
            clockSetAt = SystemClock.uptimeMillis();
            return true;
        }
        if (function != DEVICE) {
            return false;
        }
        remaining();
        switch (dataType) {
            case CONFIG:
                if (data.length < 3) {
                    return false;
                }
                language = data[0] & 0xFF;
                volume = data[1] & 0xFF;
                brightness = data[2] & 0xFF;
                return true;
            case SELECT:
                if (running || data.length < 1 || !programs.containsKey(data[0] & 0xFF)) {
                    return false;
                }
                selectedProgram = data[0] & 0xFF;
                done = false;
                return true;
            case NEXT:
            case PREVIOUS:
                if (running) {
                    return false;
                }
                final Integer other = dataType == NEXT ? programs.higherKey(selectedProgram) : programs.lowerKey(selectedProgram);
                selectedProgram = other != null ? other : dataType == NEXT ? programs.firstKey() : programs.lastKey();
                return true;
            case START:
                if (running || doorOpen) {
                    return false;
                }
                running = true;
                done = false;
                remaining = programs.get(selectedProgram);
                countedAt = SystemClock.uptimeMillis();
                return true;
            case STOP:
                running = false;
                done = false;
                remaining = 0;
                return true;
            default:
                return false;
        }
    }

    private static int u16(byte[] bytes, int at) {
        return (bytes[at] & 0xFF) | (bytes[at + 1] & 0xFF) << 8;
    }

    private static void put16(byte[] bytes, int at, int value) {
        bytes[at] = (byte) value;
        bytes[at + 1] = (byte) (value >> 8);
    }

    private static void put32(byte[] bytes, int at, int value) {
        put16(bytes, at, value);
        put16(bytes, at + 2, value >> 16);
    }
}
