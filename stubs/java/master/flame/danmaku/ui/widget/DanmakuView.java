// Stand-in for DanmakuFlameMaster, master.flame.danmaku.ui.widget.DanmakuView: the danmaku view put in
// layouts. A plain View that keeps the life-cycle state of IDanmakuView; it draws nothing.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.IDanmakuView;

public class DanmakuView extends View implements IDanmakuView {
    private boolean prepared;
    private boolean paused;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void start() {
        prepared = true;
        paused = false;
    }

    @Override
    public void pause() {
        if (prepared) {
            paused = true;
        }
    }

    @Override
    public void resume() {
        paused = false;
    }

    @Override
    public void release() {
        prepared = false;
        paused = false;
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(INVISIBLE);
    }

    @Override
    public View getView() {
        return this;
    }
}
