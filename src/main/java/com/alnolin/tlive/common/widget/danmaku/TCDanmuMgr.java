package com.alnolin.tlive.common.widget.danmaku;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.IDanmakuView;

/**
 * Feeds room messages to the danmaku view as floating comments "nick: text". Each comment stays on
 * screen for a few seconds; at most a screenful is kept, the oldest dropping out first.
 */
public class TCDanmuMgr {
    private static final long SHOW_MS = 5000;
    private static final int MAX_ON_SCREEN = 30;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<String> onScreen = new ArrayDeque<>();
    private IDanmakuView danmakuView;

    public TCDanmuMgr(Context context) {
        this.context = context;
    }

    public void setDanmakuView(IDanmakuView view) {
        danmakuView = view;
        if (view != null) {
            view.start();
            view.show();
        }
    }

    public void addDanmu(String headPicUrl, String nick, String text) {
        if (danmakuView == null || !danmakuView.isPrepared()) {
            return;
        }
        final String item = (nick == null ? "" : nick) + ": " + (text == null ? "" : text);
        if (onScreen.size() >= MAX_ON_SCREEN) {
            onScreen.pollFirst();
        }
        onScreen.addLast(item);
        handler.postDelayed(() -> onScreen.remove(item), SHOW_MS);
    }

    /**
     * The comments now on screen, oldest first.
     */
    public List<String> getShownDanmu() {
        return new ArrayList<>(onScreen);
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        onScreen.clear();
        if (danmakuView != null) {
            danmakuView.release();
            danmakuView = null;
        }
    }
}
