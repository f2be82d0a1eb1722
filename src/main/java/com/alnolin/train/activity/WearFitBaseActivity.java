package com.alnolin.train.activity;

import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.ralrolor.projectframe.base.model.ApiResult;

/**
 * Base of the band screens. Band packets broadcast by BleManager (task ACTION_DATA_AVAILABLE, the
 * raw bytes under "dataAvailable") go to onDataAvailable, unless the screen has its own
 * onDateReceiver, which hands them on itself; every other app event goes to onTaskEvent.
 */
public abstract class WearFitBaseActivity extends BaseActivity {
    public static final String ACTION_DATA_AVAILABLE = "com.tormeria.ourtoken.bluetooth.le.ACTION_DATA_AVAILABLE";

    /**
     * One packet from the band.
     */
    public abstract void onDataAvailable(byte[] data);

    /**
     * Any other app event (connect, disconnect, server replies posted as events).
     */
    public void onTaskEvent(ApiResult result) {
    }

    @Override
    public void onDateReceiver(ApiResult result) {
        super.onDateReceiver(result);
        if (ACTION_DATA_AVAILABLE.equals(result.getTaskId())) {
            if (handsPacketsOnItself()) {
                return;
            }
            Object data = result.getResultMap() == null ? null : result.getResultMap().get("dataAvailable");
            if (data instanceof byte[]) {
                onDataAvailable((byte[]) data);
            }
        } else {
            onTaskEvent(result);
        }
    }

    private boolean handsPacketsOnItself() {
        try {
            return getClass().getMethod("onDateReceiver", ApiResult.class).getDeclaringClass() != WearFitBaseActivity.class;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }
}
