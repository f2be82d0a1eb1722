// Stands in for the wristband: plays the band's side of the BLE link through Robolectric's
// Bluetooth shadows - it advertises, serves its GATT service, answers the app's commands and
// notifies frames in the layout of com.tormeria.mylibrary.parser.DataParser.
package stubs.band;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import stubs.device.GattRelay;

/**
 * Acts as a band on the phone's Bluetooth shadows. advertise lists it for LE scans and routes the
 * app's GATT connection to accept, which builds a service with a write and a notify characteristic
 * and hands it to GattRelay. Bytes the app writes are gathered by receive into whole frames,
 * logged in commands and answered by answer from the public fields and the stored heart and sleep
 * records. Every answer, and the live heart rate and find-phone pushes, goes through notifyApp and
 * is posted to the main looper, so the phone must have connected and the test must idle that
 * looper.
 */
public class Wristband {
    /**
     * The service the band exposes: WRITE takes the app's commands and NOTIFY carries the band's
     * frames.
     */
    private static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * The standard client characteristic configuration descriptor, which the app writes to switch
     * on NOTIFY's notifications.
     */
    private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Values the band reports; tests set them before the matching command or push, e.g. steps =
     * 4321 before a feed reload.
     */
    public int battery = 80, heartRate = 72, steps, bloodOxygen = 98, pressureHigh = 120, pressureLow = 80;
    private final String address, name;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds written pieces until a whole frame has arrived.
     */
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private final List<int[]> commands = new ArrayList<>();
    /**
     * Heart records are {time, rate} and sleep segments {start, type, minutes}, times in epoch
     * milliseconds.
     */
    private final List<long[]> heartRecords = new ArrayList<>(), sleepSegments = new ArrayList<>();
    /**
     * Both are set by accept when the phone connects; the sends that notifyApp posts use them.
     */
    private GattRelay link;
    private BluetoothGattCharacteristic notify;

    public Wristband(String address, String name) {
        this.address = address;
        this.name = name;
    }

    /** Starts advertising its name; the phone's LE scans find it from now on. */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        byte[] text = name.getBytes(StandardCharsets.UTF_8);
        // Advertising data as BLE AD structures: a flags record (length 2, type 0x01, value 0x06),
        // then the complete local name (type 0x09). For "JWHB-B1" that is 5 + 7 = 12 bytes.
        byte[] adv = new byte[3 + 2 + text.length];
        adv[0] = 2; adv[1] = 0x01; adv[2] = 0x06;
        adv[3] = (byte) (text.length + 1); adv[4] = 0x09;
        System.arraycopy(text, 0, adv, 5, text.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(adv), -55, SystemClock.elapsedRealtimeNanos());
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(result);
    }

    public void addHeartRecord(long time, int rate) {
        heartRecords.add(new long[]{time, rate});
    }

    public void addSleepSegment(long start, int type, int minutes) {
        sleepSegments.add(new long[]{start, type, minutes});
    }

    /** The commands the band has received, as unsigned bytes. */
    public List<int[]> getCommands() {
        return commands;
    }

    public void sendLiveHeartRate() {
        notifyApp(0x84, 0, concat(time(System.currentTimeMillis()), heartRate));
    }

    public void findPhone() {
        notifyApp(0x7D, 0);
    }

    private void accept(BluetoothGatt connection) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        link = GattRelay.accept(connection, service, new GattRelay.Device() {
            @Override
            public void written(BluetoothGattCharacteristic c, byte[] value) {
                receive(value);
            }

            @Override
            public void listening(BluetoothGattCharacteristic c, boolean on) {
            }
        });
    }

    private void receive(byte[] piece) {
        incoming.write(piece, 0, piece.length);
        byte[] all = incoming.toByteArray();
        // A frame is complete once it holds 3 header bytes plus the count in byte 2; e.g. byte 2 =
        // 9 needs 12 bytes, and shorter input waits in incoming.
        if (all.length < 3 || all.length < 3 + (all[2] & 0xFF)) return;
        incoming.reset();
        int[] frame = new int[all.length];
        for (int i = 0; i < all.length; i++) frame[i] = all[i] & 0xFF;
        commands.add(frame);
        answer(frame);
    }

    private void answer(int[] f) {
        // Byte 4 picks the command and byte 5 its key; the history commands carry their start time
        // in bytes 6 to 10, laid out as time writes it.
        int cmd = f[4], key = f[5];
        if (cmd == 0x91) {
            notifyApp(0x91, 0, 0, battery);
            notifyApp(0x92, 0);
        } else if (cmd == 0x51 && key == 0x11) {
            // Only heart records strictly later than the asked time are sent, one frame each, and
            // the step total follows them.
            long from = millis(f, 6);
            for (long[] r : heartRecords) {
                if (r[0] > from) notifyApp(0x51, 0x11, concat(time(r[0]), (int) r[1]));
            }
            // Steps go as three bytes, high first, each cut to its low 8 bits in notifyApp: 4321
            // gives 0x00 0x10 0xE1.
            notifyApp(0x51, 0x08, steps >> 16, steps >> 8, steps);
        } else if (cmd == 0x51 && key == 0x08) {
            notifyApp(0x51, 0x08, steps >> 16, steps >> 8, steps);
        } else if (cmd == 0x52) {
            long from = millis(f, 6);
            for (long[] s : sleepSegments) {
                if (s[0] > from) notifyApp(0x52, 0, concat(time(s[0]), (int) s[1], (int) (s[2] >> 8), (int) s[2]));
            }
        } else if (cmd == 0x31 && f[6] == 1) {
            if (key == 0x11 || key == 0x12) notifyApp(0x31, key, bloodOxygen);
            else if (key == 0x21 || key == 0x22) notifyApp(0x31, key, pressureHigh, pressureLow);
        }
    }

    private void notifyApp(int cmd, int key, int... payload) {
        // Layout: 0xAB, a byte left 0, the count of bytes after the first three, 0xFF, cmd, key,
        // payload; the live heart rate's 6 payload values make 12 bytes with byte 2 = 9.
        byte[] frame = new byte[6 + payload.length];
        frame[0] = (byte) 0xAB;
        frame[2] = (byte) (frame.length - 3);
        frame[3] = (byte) 0xFF;
        frame[4] = (byte) cmd;
        frame[5] = (byte) key;
        for (int i = 0; i < payload.length; i++) frame[6 + i] = (byte) payload[i];
        // The app sees the frame only once the test idles the main looper.
        handler.post(() -> link.send(notify, frame));
    }

    private static int[] time(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        // Year minus 2000 and a 1-based month; millis reverses this with seconds and milliseconds
        // cleared, both in the default time zone.
        return new int[]{c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
    }

    private static long millis(int[] f, int at) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2000 + f[at], f[at + 1] - 1, f[at + 2], f[at + 3], f[at + 4]);
        return c.getTimeInMillis();
    }

    private static int[] concat(int[] head, int... tail) {
        int[] all = new int[head.length + tail.length];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(tail, 0, all, head.length, tail.length);
        return all;
    }
}
