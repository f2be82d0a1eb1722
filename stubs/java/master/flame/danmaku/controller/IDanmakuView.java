// Stand-in for DanmakuFlameMaster, master.flame.danmaku.controller.IDanmakuView (obfuscated in the
// first commit as master.flame.danmaku.a.h): the danmaku ("bullet comment") view as its controllers see
// it. Only the view's life cycle is here; nothing is rendered (see ui.widget.DanmakuView).
package master.flame.danmaku.controller;

import android.view.View;

public interface IDanmakuView {
    boolean isPrepared();

    boolean isPaused();

    void start();

    void pause();

    void resume();

    void release();

    void show();

    void hide();

    View getView();
}
