package com.alnolin.train.activity;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alnolin.train.R;
import com.alnolin.train.TrainTests;
import com.alnolin.train.equipment.MovingMarker;
import com.alnolin.train.fragment.RoomRunFragment;
import com.amap.api.maps.MapView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.device.FitnessMachine;

import static com.alnolin.train.activity.DeviceSteps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** Pick a start and an end on the real map, get the walking route and run it on the treadmill. */
@RunWith(RobolectricTestRunner.class)
public class RoomRunJobTest {

    /** Types a keyword in a search field and picks the first place the search offers. */
    static void searchAndPick(EditText field, String keyword) {
        field.setText(keyword);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle(1);
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.lv_dialog);
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle(1);
    }

    /** A finger tap just inside the icon of the marker at the map's centre. */
    static void tapCentre(MapView map) {
        float x = map.getWidth() / 2f + 4;
        float y = map.getHeight() / 2f - 4;
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(1);
    }

    @Test
    public void pickedRouteIsRunAtTheTreadmillSpeed() throws Exception {
        TrainTests.login("13800000001");
        FitnessMachine treadmill = DeviceSteps.install(FitnessMachine.Kind.TREADMILL, "A4:C1:38:00:00:01");
        View root = DeviceSteps.treadmillModes(treadmill);
        ((View) TrainTests.waitText(root, "地图跑").getParent()).performClick();
        ((View) TrainTests.waitText(root, "自选路线").getParent()).performClick();
        idle(1);

        searchAndPick(root.findViewById(R.id.startEt), "天安门");
        TrainTests.waitText(root, "下一步").performClick();
        searchAndPick(root.findViewById(R.id.endEt), "朝阳公园");
        MapView map = root.findViewById(R.id.map1);
        tapCentre(map);     // the map centres on the one place found; its end marker asks for the route
        idle(1);
        String length = ((android.widget.TextView) root.findViewById(R.id.mapDistanceTv)).getText().toString();
        assertNotEquals("0.00", length);

        TrainTests.waitText(root, "开始").performClick();
        idle(1);
        root.findViewById(R.id.speedAdd).performClick();      // the belt starts at 1.0 km/h
        idle(12);
        assertEquals(View.VISIBLE, root.findViewById(R.id.runingLayout).getVisibility());
        Field runner = RoomRunFragment.class.getDeclaredField("routeAnimator");
        runner.setAccessible(true);
        MovingMarker marker = null;
        for (Fragment f : ((FragmentActivity) map.getContext()).getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                marker = child instanceof RoomRunFragment ? (MovingMarker) runner.get(child) : marker;
            }
            marker = f instanceof RoomRunFragment ? (MovingMarker) runner.get(f) : marker;
        }
        assertNotEquals(39.903740, marker.getPosition().latitude, 1e-6);   // the runner has left the start
        assertEquals(0x11, DeviceSteps.last(treadmill)[5]);
    }
}
