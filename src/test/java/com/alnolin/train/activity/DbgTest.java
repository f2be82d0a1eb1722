package com.alnolin.train.activity;

import android.os.Looper;
import android.view.View;
import com.alnolin.train.TrainTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import java.time.Duration;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DbgTest {
    @Test
    public void dbg() throws Exception {
        TrainTests.login("13800000001");
        RecentlyRunListActivity screen = Robolectric.buildActivity(RecentlyRunListActivity.class).setup().visible().get();
        for (int i = 0; i < 50; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20); }
        View ptr = screen.findViewById(com.alnolin.commonbase.R.id.Common_LV);
        android.support.v7.widget.RecyclerView rv = ((com.alnolin.commonbase.widget.universallist.view.UniversalRVWithPullToRefresh) ptr).getRecyclerView();
        System.out.println("PTR h=" + ptr.getHeight() + " RV count=" + rv.getAdapter().getItemCount() + " h=" + rv.getHeight() + " mh=" + rv.getMeasuredHeight() + " req=" + rv.isLayoutRequested() + " lp=" + rv.getLayoutParams().height + " children=" + rv.getChildCount()+ " lm=" + rv.getLayoutManager());
        View decor = screen.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        View nav = screen.findViewById(com.alnolin.commonbase.R.id.Common_NavBar); View rootL=(View)ptr.getParent(); System.out.println("NAV h=" + nav.getHeight() + " mh=" + nav.getMeasuredHeight() + " ROOT h=" + rootL.getHeight() + " ptr mh=" + ptr.getMeasuredHeight() + " ptrlp=" + ptr.getLayoutParams().height + " ptr vis=" + ptr.getVisibility() + " navlp=" + nav.getLayoutParams());
        System.out.println("AFTER PTR h=" + ptr.getHeight() + " RV h=" + rv.getHeight() + " children=" + rv.getChildCount());
    }
}
