/*
 * Logs in as a coach with seeded live notices and replays and deletes one notice through its
 * confirm dialog. The test then checks that both the screen and the server's notice list have
 * dropped that notice. On the right tab a replay row is clicked; it must start the video player
 * with the replay's relative path, and the player must stay open once its cover is hidden. row()
 * climbs from a matched text view to the list row that holds it.
 */
package com.alnolin.mine.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.live.LiveTests;
import com.alnolin.mine.R;
import com.alnolin.tlive.play.TCVodPlayerActivity;
import com.cyrenex.app.TestBackend;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.util.MapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A coach's own live notices (cancel one) and replays (play one). */
@RunWith(RobolectricTestRunner.class)
public class MyLiveJobTest {

    @Test
    public void cancelANoticeAndPlayAReplay() throws Exception {
        LiveTests.login("13800000002");
        MyLiveActivity activity = Robolectric.buildActivity(MyLiveActivity.class).setup().visible().get();
        View root = activity.getWindow().getDecorView();

        View notice = row(LiveTests.waitText(root, "明晚瑜伽直播"));
        notice.findViewById(R.id.delIv).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The dialog's right button confirms the deletion.
        confirm.findViewById(R.id.MessageDialog_RightBtn).performClick();
        TestBackend.idleUntil(() -> LiveTests.withText(root, "明晚瑜伽直播").isEmpty());
        // the server no longer lists it among the notices
        ApiResult[] answer = {null};
        ApiClient.getInstance().sendRequest("check", "https://api.coachapp.example/coachapp/broadcast/myBroadcastList",
                ApiClient.getInstance().createBroadcastParams(2), r -> answer[0] = r);
        TestBackend.idleUntil(() -> answer[0] != null);
        List<Map> notices = MapUtils.getList(answer[0].getResultMap(), "broadcastList");
        // No remaining entry in broadcastList may carry the deleted notice's title.
        assertTrue(notices.stream().noneMatch(b -> "明晚瑜伽直播".equals(b.get("title"))));

        // Replays are listed on the right tab.
        activity.findViewById(R.id.CommonTab_Right).performClick();
        row(LiveTests.waitText(root, "核心训练回放")).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(TCVodPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The play_url extra must carry the replay's relative video path.
        assertEquals("static/video/core.mp4", play.getStringExtra("play_url"));
        TCVodPlayerActivity player = Robolectric.buildActivity(TCVodPlayerActivity.class, play).setup().get();
        View cover = player.findViewById(com.alnolin.tlive.R.id.iv_cover);
        // The player hides its cover view, and the test then requires the player not to be
        // finishing.
        TestBackend.idleUntil(() -> cover.getVisibility() == View.GONE);
        assertFalse(player.isFinishing());
    }

    /**
     * Walks up through the parents until it reaches the view with id rootView; the starting view
     * must lie inside such a row.
     */
    private static View row(View v) {
        while (v.getId() != R.id.rootView) {
            v = (View) v.getParent();
        }
        return v;
    }
}
