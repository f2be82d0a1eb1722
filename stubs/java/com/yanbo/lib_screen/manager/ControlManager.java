// Stand-in for the lib_screen DLNA casting module (com.yanbo.lib_screen.manager.ControlManager): cast commands to
// the current renderer and the app-side cast state (0 transitioning, 1 stopped, 2 paused, 3 playing).
// A command fails with "no renderer" unless DeviceManager holds a current, still-discovered device; then the
// renderer's transport moves and, while the screen-cast callback (event subscription) is on, a ControlEvent
// with the new transport state is posted on the default EventBus. Callbacks and events come on the main thread.
package com.yanbo.lib_screen.manager;

import android.os.Handler;
import android.os.Looper;

import com.yanbo.lib_screen.callback.ControlCallback;
import com.yanbo.lib_screen.entity.AVTransportInfo;
import com.yanbo.lib_screen.entity.RemoteItem;
import com.yanbo.lib_screen.event.ControlEvent;

import org.greenrobot.eventbus.EventBus;

public class ControlManager {
    public static final int ERROR_NO_RENDERER = -1;

    private static final ControlManager instance = new ControlManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int state = 1;
    private String transportState = AVTransportInfo.STOPPED;
    private RemoteItem playingItem;
    private boolean subscribed;

    public static ControlManager getInstance() {
        return instance;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void newPlayCast(final RemoteItem item, ControlCallback callback) {
        if (item == null || item.getUrl() == null) {
            fail(callback, "no media");
            return;
        }
        command(callback, new Runnable() {
            @Override
            public void run() {
                playingItem = item;
                transport(AVTransportInfo.TRANSITIONING);
                transport(AVTransportInfo.PLAYING);
            }
        });
    }

    public void playCast(ControlCallback callback) {
        command(callback, new Runnable() {
            @Override
            public void run() {
                transport(AVTransportInfo.PLAYING);
            }
        });
    }

    public void pauseCast(ControlCallback callback) {
        command(callback, new Runnable() {
            @Override
            public void run() {
                transport(AVTransportInfo.PAUSED_PLAYBACK);
            }
        });
    }

    public void stopCast(ControlCallback callback) {
        command(callback, new Runnable() {
            @Override
            public void run() {
                transport(AVTransportInfo.STOPPED);
            }
        });
    }

    /** Subscribes to the current renderer's transport events; the first event carries its present state. */
    public void initScreenCastCallback() {
        subscribed = true;
        final String now = transportState;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (subscribed) EventBus.getDefault().post(new ControlEvent(new AVTransportInfo(now)));
            }
        });
    }

    public void unInitScreenCastCallback() {
        subscribed = false;
    }

    /** Test hook: the item the renderer plays (or last played), or null. */
    public RemoteItem getPlayingItem() {
        return playingItem;
    }

    private void command(final ControlCallback callback, final Runnable action) {
        if (!DeviceManager.getInstance().hasCurrentRenderer()) {
            fail(callback, "no renderer");
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                action.run();
                if (callback != null) callback.onSuccess();
            }
        });
    }

    private void fail(final ControlCallback callback, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onError(ERROR_NO_RENDERER, msg);
            }
        });
    }

    private void transport(String newState) {
        transportState = newState;
        if (subscribed) {
            EventBus.getDefault().post(new ControlEvent(new AVTransportInfo(newState)));
        }
    }
}
