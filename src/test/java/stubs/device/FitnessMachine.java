// Stands in for the fitness machines the app links to over Bluetooth LE: plays the device side through
// Robolectric's Bluetooth shadows (GattRelay). A machine sits at the address its QR code carries and
// advertises the name the app looks for, serves its GATT service, acts on the commands the app writes
// and sends its frames once a second:
// - the treadmill and the spinning bike: the fitness machine service's Treadmill Data / Indoor Bike Data;
// - the ring treadmill (serial module): 0xAA status frames, byte 5 0x11 while the belt runs;
// - the JSON treadmill (serial module): length-prefixed JSON texts, and {"sportsEnd":1} when the belt stops;
// - the lap-counting treadmill (serial module): 0xAA frames with the laps run since the last frame in byte 5;
// - the strength station (serial module FFF0): 16-byte 0xAA frames of weight, reps, time and energy;
// - the rowing boat "ZTsmartBoat" (serial module): the 0x0B frame and the older 0x0A frame;
// - the flag-frame rower (serial module): Indoor-Bike-Data-style flag frames, and a 0xAA stop frame
//   when a session ends.
package stubs.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class FitnessMachine implements GattRelay.Device {
    /** The machine kinds, with the model part of their names and codes ("MBH1", ...). */
    public enum Kind {
        TREADMILL("MBH1"), RING_TREADMILL("CIR1"), JSON_TREADMILL("MBH1"), LAP_TREADMILL("MBH2"),
        BIKE("BIK2"), ROWER("boat"), FLAG_ROWER("ROW2"), STRENGTH("POW1");

        final String model;

        Kind(String model) {
            this.model = model;
        }
    }

    private static final int TREADMILL_DATA = 0x2ACD, BIKE_DATA = 0x2AD2, CONTROL_POINT = 0x2AD9;
    private static final UUID CLIENT_CONFIG = uuid(0x2902);
    private static final String SCAN_URL = "http://api.fitapp.example/fitapp/equ/";

    public final Kind kind;
    public final String name;
    public final BluetoothDevice device;
    private final List<byte[]> commands = new ArrayList<>();
    private final ByteArrayOutputStream text = new ByteArrayOutputStream();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private GattRelay link;
    private BluetoothGattCharacteristic data;
    private boolean notifying;
    private boolean moved;
    private int speed;        // 0.01 km/h
    private int level;        // incline (treadmill) or resistance (bike) as the control frame gives it
    private int lapsPerSecond;
    private int weight;       // 0.1 kg on the strength station
    private int seconds;
    private int strokes;      // strokes (rower) or reps (strength station)
    private int laps;
    private double metres;
    private double kcal;

    /**
     * Switches the phone's Bluetooth on and puts the machine in range of LE scans, at mac. It advertises
     * what its QR code reads: "JW" + module + model + the address (the JSON treadmill's module is 02, the
     * others' 01); the boat its fixed name.
     */
    public static FitnessMachine install(Kind kind, String mac) {
        String hex = mac.replace(":", "");
        return install(kind, mac, kind == Kind.ROWER ? "ZTsmartBoat" : (kind == Kind.JSON_TREADMILL ? "JW02" : "JW01") + kind.model + hex);
    }

    /** The machine advertising the name the app's auto-detect looks for: "JMBH" + flag 01 + model + address. */
    public static FitnessMachine installDetectable(Kind kind, String mac) {
        return install(kind, mac, "JMBH01" + kind.model + mac.replace(":", ""));
    }

    private static FitnessMachine install(Kind kind, String mac, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ((ShadowBluetoothAdapter) Shadow.extract(adapter)).setEnabled(true);
        FitnessMachine machine = new FitnessMachine(kind, adapter.getRemoteDevice(mac), name);
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        scanner.addScanResult(new ScanResult(machine.device, null, -60, SystemClock.elapsedRealtimeNanos()));
        return machine;
    }

    private FitnessMachine(Kind kind, BluetoothDevice device, String name) {
        this.kind = kind;
        this.device = device;
        this.name = name;
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(name);
        shadow.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadow.setGattConnectionInterceptor(this::accept);
    }

    /**
     * The text of the machine's QR code: the scan address with its name (and device id 09 on module 01);
     * the boat carries the plain equipment address, after which the phone lists the machines in range.
     */
    public String code() {
        if (kind == Kind.ROWER) return SCAN_URL + "qrscan/MBH";
        return SCAN_URL + "jwscan/" + name + (name.startsWith("JW01") ? "09" : "");
    }

    /** Answers the legacy LE scans running now (BluetoothAdapter.startLeScan). */
    public void advertise() {
        ShadowBluetoothAdapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        for (BluetoothAdapter.LeScanCallback cb : adapter.getLeScanCallbacks()) cb.onLeScan(device, -60, new byte[0]);
    }

    /** Someone rides the bike or rows at this speed, in 0.01 km/h (0: stops), until a control frame sets another. */
    public void pedal(int speed) {
        this.speed = speed;
    }

    /** Someone runs this many laps each second on the lap-counting treadmill (0: standing still). */
    public void run(int lapsPerSecond) {
        this.lapsPerSecond = lapsPerSecond;
    }

    /** Someone lifts this weight, in 0.1 kg, once every two seconds on the strength station (0: rests). */
    public void lift(int weight) {
        this.weight = weight;
    }

    /** Everything the app has written, oldest first. */
    public List<byte[]> commands() {
        return commands;
    }

    private void accept(BluetoothGatt g) {
        notifying = false;
        BluetoothGattService service;
        if (kind == Kind.TREADMILL || kind == Kind.BIKE) {
            service = new BluetoothGattService(uuid(0x1826), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            data = new BluetoothGattCharacteristic(uuid(kind == Kind.TREADMILL ? TREADMILL_DATA : BIKE_DATA),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            service.addCharacteristic(new BluetoothGattCharacteristic(uuid(CONTROL_POINT), BluetoothGattCharacteristic.PROPERTY_WRITE
                    | BluetoothGattCharacteristic.PROPERTY_INDICATE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        } else if (kind == Kind.STRENGTH) {
            service = new BluetoothGattService(uuid(0xFFF0), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            data = new BluetoothGattCharacteristic(uuid(0xFFF1), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            service.addCharacteristic(new BluetoothGattCharacteristic(uuid(0xFFF2),
                    BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        } else {
            service = new BluetoothGattService(uuid(0xFFE0), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            data = new BluetoothGattCharacteristic(uuid(0xFFE1), BluetoothGattCharacteristic.PROPERTY_NOTIFY
                    | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        }
        data.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(data);
        link = GattRelay.accept(g, service, this);
    }

    @Override
    public void listening(BluetoothGattCharacteristic c, boolean on) {
        if (c != data) return;
        if (on && !notifying) handler.postDelayed(tick, 1000);
        notifying = on;
    }

    @Override
    public void written(BluetoothGattCharacteristic c, byte[] b) {
        commands.add(b);
        if (kind == Kind.JSON_TREADMILL) {
            text(b);
        } else if (b.length == 12 && b[0] == (byte) 0xAA && b[1] == (byte) 0xAA && b[11] == 0x55) {
            // AA AA 01 tL tH op speed(0.1 km/h) level A6 00 00 55; op 0x11 runs, anything else stops.
            if (kind == Kind.FLAG_ROWER) {
                if (b[5] == 0x11) restart();    // the reset: a new session
            } else {
                speed = b[5] == 0x11 ? (b[6] & 0xFF) * 10 : 0;
                level = b[7] & 0xFF;
            }
        } else if ((kind == Kind.ROWER && b.length == 19 && b[0] == 0x0B && b[18] == 0x7F)
                || (kind == Kind.STRENGTH && b.length == 10 && b[0] == (byte) 0xAA && b[3] == 0x11)) {
            restart();
        }
    }

    /** The JSON treadmill's commands: a decimal length, then that many bytes of JSON, in 20-byte pieces. */
    private void text(byte[] piece) {
        text.write(piece, 0, piece.length);
        String all = new String(text.toByteArray(), StandardCharsets.UTF_8);
        int brace = all.indexOf('{');
        if (brace < 0 || text.size() < brace + Integer.parseInt(all.substring(0, brace))) return;
        text.reset();
        try {
            JSONObject command = new JSONObject(all.substring(brace));
            if (command.has("setSpeedDI")) speed = Math.max(0, speed + (command.getInt("setSpeedDI") == 1 ? 100 : -100));
            if (command.has("setInclineDI")) level = Math.max(0, level + (command.getInt("setInclineDI") == 1 ? 1 : -1));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    private void restart() {
        seconds = 0;
        strokes = 0;
        laps = 0;
        metres = 0;
        kcal = 0;
        moved = false;
    }

    private void tick() {
        if (!notifying || !link.connected()) {
            notifying = false;
            return;
        }
        boolean moving = kind == Kind.STRENGTH ? weight > 0 : kind == Kind.LAP_TREADMILL ? lapsPerSecond > 0 : speed > 0;
        boolean ended = moved && !moving;
        if (moving) {
            double step = speed / 360.0;
            seconds++;
            metres += step;
            kcal += kind == Kind.STRENGTH ? weight * 0.002 : step * (kind == Kind.BIKE ? 0.02 + 0.002 * level : 0.065);
            if ((kind == Kind.ROWER || kind == Kind.STRENGTH) && seconds % 2 == 0) strokes++;
            laps = lapsPerSecond;
            moved = true;
        }
        if (ended && (kind == Kind.JSON_TREADMILL || kind == Kind.FLAG_ROWER)) moved = false;
        for (byte[] frame : frames(ended)) link.send(data, frame);
        handler.postDelayed(tick, 1000);
    }

    private List<byte[]> frames(boolean ended) {
        List<byte[]> out = new ArrayList<>();
        switch (kind) {
            case ROWER:
                out.add(boatFrame());
                out.add(olderBoatFrame());
                break;
            case RING_TREADMILL:
                out.add(serialFrame(speed > 0 ? 0x11 : 0x00, speed / 10, level));
                break;
            case FLAG_ROWER:
                out.add(ended ? serialFrame(0x00, 0, 0) : fitnessMachineFrame(false));
                break;
            case LAP_TREADMILL:
                out.add(new byte[]{(byte) 0xAA, (byte) 0xAA, 0x01, 0x00, (byte) 0x80, (byte) laps, 0, 0, (byte) 0xA6, 0x00, 0x55});
                laps = 0;
                break;
            case STRENGTH:
                out.add(ByteBuffer.allocate(16).put((byte) 0xAA).put((byte) 0xAA).put((byte) 1).put((byte) 0)
                        .putShort((short) weight).putShort((short) weight).putShort((short) seconds)
                        .putShort((short) strokes).putShort((short) kcal).putShort((short) 0).array());
                break;
            case JSON_TREADMILL:
                String json = ended ? "{\"sportsEnd\":1}" : String.format("{\"s\":%d,\"d\":%d,\"t\":%d,\"c\":%d,\"g\":%d,\"h\":0}",
                        speed / 10, (int) metres, seconds, (int) kcal, level * 10);
                byte[] all = (json.length() + json).getBytes(StandardCharsets.UTF_8);
                for (int i = 0; i < all.length; i += 20) out.add(Arrays.copyOfRange(all, i, Math.min(all.length, i + 20)));
                break;
            default:
                out.add(fitnessMachineFrame(kind == Kind.TREADMILL));
        }
        return out;
    }

    /** AA AA 01 00 00 op speed(0.1 km/h) incline, time s, distance 10 m, energy kcal (big-endian), A6 55. */
    private byte[] serialFrame(int op, int speed, int incline) {
        return ByteBuffer.allocate(16).put((byte) 0xAA).put((byte) 0xAA).put((byte) 1).putShort((short) 0)
                .put((byte) op).put((byte) speed).put((byte) incline).putShort((short) seconds)
                .putShort((short) (metres / 10)).putShort((short) kcal).put((byte) 0xA6).put((byte) 0x55).array();
    }

    /** 0x0B, heart rate, 0, time s (little-endian), strokes, speed m/h, 0, distance m, energy kcal. */
    private byte[] boatFrame() {
        ByteBuffer b = ByteBuffer.allocate(19);
        b.put((byte) 0x0B).put((byte) 0).put((byte) 0);
        b.put((byte) seconds).put((byte) (seconds >> 8));    // the one little-endian field
        b.putShort((short) strokes).putShort((short) (speed * 10)).putShort((short) 0);
        b.putInt((int) metres).putInt((int) kcal);
        return b.array();
    }

    /**
     * 0x0A, heart rate and its tenths, time s (little-endian), then the speed (in km/h times 60 / 22.4)
     * and the distance in km, each as four decimal digits "dd.dd", one a byte, then energy kcal.
     */
    private byte[] olderBoatFrame() {
        ByteBuffer b = ByteBuffer.allocate(19);
        b.put((byte) 0x0A).put((byte) 0).put((byte) 0).order(ByteOrder.LITTLE_ENDIAN).putInt(seconds);
        b.put(digits(speed / 100.0 * 60 / 22.4)).put(digits(metres / 1000));
        b.order(ByteOrder.BIG_ENDIAN).putInt((int) kcal);
        return b.array();
    }

    private static byte[] digits(double value) {
        String s = String.format("%05.2f", Math.min(value, 99.99)).replace(".", "");
        byte[] d = new byte[4];
        for (int i = 0; i < 4; i++) d[i] = (byte) (s.charAt(i) - '0');
        return d;
    }

    private byte[] fitnessMachineFrame(boolean treadmill) {
        ByteBuffer b = ByteBuffer.allocate(treadmill ? 18 : 17).order(ByteOrder.LITTLE_ENDIAN);
        // Treadmill: speed, distance, inclination + ramp, energy, elapsed (flags 2, 3, 7, 10).
        // Bike and flag rower: speed, distance, resistance, energy, heart rate, elapsed (flags 4, 5, 8, 9, 11).
        b.putShort((short) (treadmill ? 0x048C : 0x0B30)).putShort((short) speed);
        b.putShort((short) metres).put((byte) ((int) metres >> 16));
        b.putShort((short) (treadmill ? level * 10 : level));    // inclination 0.1 % / resistance level
        if (treadmill) b.putShort((short) (level * 10));    // ramp angle 0.1 degree
        b.putShort((short) kcal).putShort((short) 0xFFFF).put((byte) 0xFF);    // per hour / minute: not known
        if (!treadmill) b.put((byte) 0);    // no heart-rate strap
        b.putShort((short) seconds);
        return b.array();
    }

    private static UUID uuid(int shortUuid) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", shortUuid));
    }
}
