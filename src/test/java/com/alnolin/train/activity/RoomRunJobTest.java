package com.alnolin.train.activity;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alnolin.train.R;
import com.alnolin.train.TrainTests;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.device.FitnessMachine;

import static com.alnolin.train.activity.DeviceSteps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 26: pick a start and an end on the real map, get the walking route and run it on the treadmill. */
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

    /** A finger tap on the map just inside the marker's icon. */
    static void tap(MapView map, Marker marker) {
        Point p = map.getMap().getProjection().toScreenLocation(marker.getPosition());
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x + 4, p.y - 4, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x + 4, p.y - 4, 0));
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
        List<Marker> markers = map.getMap().getMapScreenMarkers();
        tap(map, markers.get(markers.size() - 1));     // the end marker asks for the route
        idle(1);
        String length = ((android.widget.TextView) root.findViewById(R.id.mapDistanceTv)).getText().toString();
        assertNotEquals("0.00", length);

        TrainTests.waitText(root, "开始").performClick();
        idle(1);
        root.findViewById(R.id.speedAdd).performClick();      // the belt starts at 1.0 km/h
        idle(12);
        markers = map.getMap().getMapScreenMarkers();
        Marker runner = markers.get(markers.size() - 1);
        assertNotEquals(39.903740, runner.getPosition().latitude, 1e-6);
        assertEquals(0x11, DeviceSteps.last(treadmill)[5]);
    }
}
