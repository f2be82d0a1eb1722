// Stand-in for DanmakuFlameMaster, master.flame.danmaku.controller.IDanmakuView (obfuscated in the
// first commit as master.flame.danmaku.a.h): the danmaku ("bullet comment") view as its controllers see
// it. Only the view's life cycle is here; nothing is rendered (see ui.widget.DanmakuView).
package master.flame.danmaku.controller;

public interface IDanmakuView {
    boolean isPrepared();

    void start();

    void release();

    void show();
}
