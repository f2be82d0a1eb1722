// Stand-in for DanmakuFlameMaster, master.flame.danmaku.ui.widget.DanmakuView: the danmaku view put in
// layouts. A plain View that keeps the life-cycle state of IDanmakuView; it draws nothing.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.IDanmakuView;

public class DanmakuView extends View implements IDanmakuView {
    private boolean prepared;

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
    public void start() {
        prepared = true;
    }

    @Override
    public void release() {
        prepared = false;
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }
}
