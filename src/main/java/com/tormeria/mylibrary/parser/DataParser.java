package com.tormeria.mylibrary.parser;

import com.tormeria.mylibrary.bean.HeartRateBean;
import com.tormeria.mylibrary.bean.SleepData;
import com.tormeria.mylibrary.bean.StepData;
import com.tormeria.mylibrary.model.BloodOxygenInfo;
import com.tormeria.mylibrary.model.BloodPressureInfo;

import java.util.Calendar;
import java.util.List;

/**
 * Turns one band frame into its bean. Every frame, both ways, is laid out as
 * [0] 0xAB, [1] 0x00, [2] number of bytes after [2], [3] 0xFF, [4] command, [5] key, [6..] payload.
 * Multi-byte numbers are big-endian; a time is 5 bytes: year - 2000, month, day, hour, minute.
 * Band to app:
 * 0x84 live heart rate: time [6..10], rate [11] (0xFF = no reading);
 * 0x51/0x11 one stored heart rate: time [6..10], rate [11];
 * 0x51/0x08 day totals: steps [6..8];
 * 0x52 one sleep segment: start [6..10], type [11] (1 sleep, 2 deep), minutes [12..13];
 * 0x31/0x11, 0x31/0x12 blood oxygen (one-shot, realtime): percent [6];
 * 0x31/0x21, 0x31/0x22 blood pressure (one-shot, realtime): high [6], low [7];
 * 0x91 status: battery [7] ([5], [6] are 0); 0x92 ready, 0x7D find phone (no payload).
 * Measurements carry no time, so they are stamped when parsed.
 */
public class DataParser {
    private static DataParser instance;

    private DataParser() {
    }

    public static synchronized DataParser getInstance() {
        if (instance == null) {
            instance = new DataParser();
        }
        return instance;
    }

    /**
     * The bean for the frame's [4]/[5], or null for a frame that carries no reading.
     */
    public Object parse(List<Integer> data) {
        int cmd = data.get(4);
        int key = data.get(5);
        if (cmd == 0x84 || (cmd == 0x51 && key == 0x11)) {
            return new HeartRateBean(data.get(11), readTime(data, 6));
        } else if (cmd == 0x51 && key == 0x08) {
            return new StepData((data.get(6) << 16) | (data.get(7) << 8) | data.get(8));
        } else if (cmd == 0x52) {
            return new SleepData(readTime(data, 6), data.get(11), (data.get(12) << 8) | data.get(13));
        } else if (cmd == 0x31 && (key == 0x11 || key == 0x12)) {
            return new BloodOxygenInfo(data.get(6), System.currentTimeMillis());
        } else if (cmd == 0x31 && (key == 0x21 || key == 0x22)) {
            return new BloodPressureInfo(data.get(6), data.get(7), System.currentTimeMillis());
        }
        return null;
    }

    private static long readTime(List<Integer> data, int at) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2000 + data.get(at), data.get(at + 1) - 1, data.get(at + 2), data.get(at + 3), data.get(at + 4));
        return calendar.getTimeInMillis();
    }
}
