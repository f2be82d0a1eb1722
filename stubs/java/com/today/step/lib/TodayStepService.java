// Stand-in for the TodayStepCounter library (com.today.step.lib.TodayStepService): counts today's steps from
// the hardware step counter (Sensor.TYPE_STEP_COUNTER, steps since boot) and serves the count through
// ISportStepInterface. Today's baseline is kept in preferences, so the count survives service restarts and
// reboots within the day and starts again from 0 on a new day. Without a step counter the count stays as stored.
package com.today.step.lib;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TodayStepService extends Service implements SensorEventListener {
    private static final String PREFS = "today_step_service";
    private static final String KEY_DATE = "date";
    private static final String KEY_OFFSET = "offset";
    private static final String KEY_LAST_COUNTER = "last_counter";
    private static final String KEY_TODAY_STEPS = "today_steps";

    private SensorManager sensorManager;
    private SharedPreferences prefs;

    private final ISportStepInterface.Stub binder = new ISportStepInterface.Stub() {
        @Override
        public int getCurrentTimeSportStep() {
            return currentSteps();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor counter = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (counter != null) {
            sensorManager.registerListener(this, counter, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor == null || event.sensor.getType() != Sensor.TYPE_STEP_COUNTER) {
            return;
        }
        onCounter((int) event.values[0]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private synchronized void onCounter(int counter) {
        String today = today();
        int offset = prefs.getInt(KEY_OFFSET, 0);
        int todaySteps = prefs.getInt(KEY_TODAY_STEPS, 0);
        if (!today.equals(prefs.getString(KEY_DATE, null))) {
            // first reading of a new day: steps counted from here
            offset = counter;
            todaySteps = 0;
        } else if (counter < prefs.getInt(KEY_LAST_COUNTER, 0)) {
            // the counter restarted (reboot): keep today's steps so far
            offset = counter - todaySteps;
        }
        todaySteps = counter - offset;
        prefs.edit()
                .putString(KEY_DATE, today)
                .putInt(KEY_OFFSET, offset)
                .putInt(KEY_LAST_COUNTER, counter)
                .putInt(KEY_TODAY_STEPS, todaySteps)
                .apply();
    }

    private synchronized int currentSteps() {
        return today().equals(prefs.getString(KEY_DATE, null)) ? prefs.getInt(KEY_TODAY_STEPS, 0) : 0;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
