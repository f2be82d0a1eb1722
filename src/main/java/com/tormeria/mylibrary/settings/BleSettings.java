package com.tormeria.mylibrary.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.tormeria.mylibrary.service.BluetoothService;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Map;

/**
 * Builds the commands for the band (frame layout in parser.DataParser) and writes them through
 * BluetoothService. Command codes in [4]:
 * 0x91 hello (band answers 0x91 status and 0x92 ready); 0x93 set clock: time [6..10], second [11];
 * 0x94 app mode [6] (1 linked, 0 leaving); 0x95 clear stored data;
 * 0x51/0x11 send heart rate records after time [6..10] and day totals after [11..15];
 * 0x51/0x08 send day totals; 0x52 send sleep segments after time [6..10];
 * 0x31/key measurement [6] on/off, key 0x11/0x12 oxygen one-shot/realtime, 0x21/0x22 pressure;
 * 0x72/type push text: [6] kind, [7..] UTF-8 text;
 * 0x96 switch: key 1 raise-to-light, key 2 lost reminder, [6] on/off;
 * 0x97/inode alarm: [6] on, [7] hour, [8] minute, [9] weekdays (bit0 Monday .. bit6 Sunday, 0x80 once);
 * 0x98 sedentary reminder: [6] on, [7..10] start and end hour, minute, [11] minutes;
 * 0x99 do not disturb: [6] on, [7..10] start and end hour, minute.
 * The last switch, alarm, sedentary and do-not-disturb commands are kept and sent again by
 * syncSettings() after every connect.
 */
public class BleSettings {
    private static final int MAX_TEXT = 60;
    private static BleSettings instance;
    private final SharedPreferences saved;
    private BluetoothService service;

    private BleSettings(Context context) {
        saved = context.getSharedPreferences("band_settings", Context.MODE_PRIVATE);
    }

    public static synchronized BleSettings getInstance(Context context) {
        if (instance == null) {
            instance = new BleSettings(context.getApplicationContext());
        }
        return instance;
    }

    public void setService(BluetoothService service) {
        this.service = service;
    }

    /**
     * Greets the band once its notifications are on.
     */
    public void init() {
        write(frame(0x91, 0));
    }

    public void apply(int mode) {
        write(frame(0x94, 0, mode));
    }

    public void send(int type, int kind, String value) {
        String text = value == null ? "" : value;
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        while (bytes.length > MAX_TEXT) {
            text = text.substring(0, text.length() - 1);
            bytes = text.getBytes(StandardCharsets.UTF_8);
        }
        int[] payload = new int[bytes.length + 1];
        payload[0] = kind;
        for (int i = 0; i < bytes.length; i++) payload[i + 1] = bytes[i] & 0xFF;
        write(frame(0x72, type, payload));
    }

    public void syncTime() {
        Calendar now = Calendar.getInstance();
        int[] time = time(now.getTimeInMillis());
        write(frame(0x93, 0, time[0], time[1], time[2], time[3], time[4], now.get(Calendar.SECOND)));
    }

    public void syncSettings() {
        for (Map.Entry<String, ?> entry : saved.getAll().entrySet()) {
            write(Base64.decode((String) entry.getValue(), Base64.NO_WRAP));
        }
    }

    /**
     * Asks for the heart rate records after heartFrom, then the day totals after sportFrom.
     */
    public void syncHeartRate(long heartFrom, long sportFrom) {
        int[] a = time(heartFrom);
        int[] b = time(sportFrom);
        write(frame(0x51, 0x11, a[0], a[1], a[2], a[3], a[4], b[0], b[1], b[2], b[3], b[4]));
    }

    public void syncData() {
        write(frame(0x51, 0x08));
    }

    public void syncSleepData(long from) {
        int[] a = time(from);
        write(frame(0x52, 0, a[0], a[1], a[2], a[3], a[4]));
    }

    public void clearData() {
        write(frame(0x95, 0));
    }

    public void setBrightScreen(int on) {
        keep("switch1", frame(0x96, 1, on));
    }

    public void setLostRemind(int on) {
        keep("switch2", frame(0x96, 2, on));
    }

    public void setAlarmClock(int inode, int isOpen, int hour, int minute, int period) {
        keep("alarm" + inode, frame(0x97, inode, isOpen, hour, minute, period));
    }

    public void setSitLongRemind(int on, int startHour, int startMinute, int endHour, int endMinute, int minutes) {
        keep("sedentary", frame(0x98, 0, on, startHour, startMinute, endHour, endMinute, minutes));
    }

    public void setDoNotDisturb(int on, int startHour, int startMinute, int endHour, int endMinute) {
        keep("disturb", frame(0x99, 0, on, startHour, startMinute, endHour, endMinute));
    }

    /**
     * Starts (1) or stops (0) a measurement: 0x11/0x12 blood oxygen one-shot/realtime, 0x21/0x22
     * blood pressure one-shot/realtime.
     */
    public void sendCommand(int code, int onOff) {
        write(frame(0x31, code, onOff));
    }

    private void keep(String name, byte[] frame) {
        saved.edit().putString(name, Base64.encodeToString(frame, Base64.NO_WRAP)).apply();
        write(frame);
    }

    private void write(byte[] frame) {
        if (service != null) service.write(frame);
    }

    private static byte[] frame(int cmd, int key, int... payload) {
        byte[] frame = new byte[6 + payload.length];
        frame[0] = (byte) 0xAB;
        frame[1] = 0x00;
        frame[2] = (byte) (frame.length - 3);
        frame[3] = (byte) 0xFF;
        frame[4] = (byte) cmd;
        frame[5] = (byte) key;
        for (int i = 0; i < payload.length; i++) frame[6 + i] = (byte) payload[i];
        return frame;
    }

    private static int[] time(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return new int[]{c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
    }
}
