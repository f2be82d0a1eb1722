/*
 * Drives live broadcasting under Robolectric against the test backend and the IM SDK. A coach goes
 * from the live list, through the chooser and the title form, to the publisher screen. A second
 * user joins the IM group and posts room messages, and then the coach ends the live. Other tests
 * check the form's validation, that a notice keeps its picked type, and the error dialog shown
 * when the server refuses to create a room. roomMessage builds the JSON payload the room screen
 * reads, and findLive and findMine query the backend directly, each blocking until its answer
 * arrives.
 */
package com.alnolin.live.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.live.LiveTests;
import com.alnolin.live.R;
import com.alnolin.tlive.push.camera.TCLivePublisherActivity;
import com.cyrenex.app.TestBackend;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.util.MapUtils;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A coach goes live, a viewer joins and chats in the room, the coach ends the live. */
@RunWith(RobolectricTestRunner.class)
public class StartLiveJobTest {

    @Test
    public void goLiveTalkWithAViewerAndEnd() throws Exception {
        // This account is one the backend lets publish; aLiveTheServerRefusesEndsWithItsReason
        // shows the 13800000003 account being refused.
        LiveTests.login("13800000002");
        LiveActivity lives = Robolectric.buildActivity(LiveActivity.class).setup().visible().get();
        View startLive = lives.findViewById(R.id.startLive);
        // The start button becomes visible only after the list screen has loaded, so the test
        // idles until then.
        TestBackend.idleUntil(() -> startLive.getVisibility() == View.VISIBLE);
        startLive.performClick();
        ChangeLiveActivity chooser = Robolectric.buildActivity(ChangeLiveActivity.class,
                shadowOf(lives).getNextStartedActivity()).setup().get();
        // The go-live-now choice starts the title form, which the next line picks up as the
        // started Intent.
        chooser.findViewById(R.id.liveNowLayout).performClick();
        Intent form = shadowOf(chooser).getNextStartedActivity();
        StartLiveActivity start = Robolectric.buildActivity(StartLiveActivity.class, form).setup().get();
        ((EditText) start.findViewById(R.id.titleTv)).setText("晚间燃脂");
        // With a title filled in, submitting starts the publisher screen, which the next lines
        // check by class name.
        start.findViewById(R.id.submitTv).performClick();
        Intent publish = shadowOf(start).getNextStartedActivity();
        assertEquals(TCLivePublisherActivity.class.getName(), publish.getComponent().getClassName());

        TCLivePublisherActivity anchor = Robolectric.buildActivity(TCLivePublisherActivity.class, publish).setup().visible().get();
        View root = anchor.getWindow().getDecorView();
        // tv_living shows once the publisher has created its room. Only after that does the
        // backend's live list carry the room's group id.
        TestBackend.idleUntil(() -> anchor.findViewById(com.alnolin.tlive.R.id.tv_living).getVisibility() == View.VISIBLE);
        // The backend's group_id for the live is the IM group the viewer joins.
        String room = MapUtils.getString(findLive("晚间燃脂"), "group_id");

        // a viewer (user 3) enters the room and says hello
        TIMManager.getInstance().login("3", "sig", null);
        TIMGroupManager.getInstance().applyJoinGroup(room, "", null);
        TIMManager.getInstance().login("2", "sig", null);
        // cmd 1 with empty text is the join message, which the screen shows as a notice line; cmd
        // 0 carries chat text shown after the sender's name.
        LiveTests.sendAs("3", TIMConversationType.Group, room, roomMessage(1, ""));
        LiveTests.sendAs("3", TIMConversationType.Group, room, roomMessage(0, "老师好"));
        // Chat lines join the sender name and the text with two spaces; join notices use 通知 in the
        // sender position.
        LiveTests.waitText(root, "小明  老师好");
        LiveTests.waitText(root, "通知  小明加入直播");

        anchor.findViewById(com.alnolin.tlive.R.id.btn_close).performClick();
        // The right button of the confirm dialog confirms ending the live.
        ShadowDialog.getLatestDialog().findViewById(R.id.MessageDialog_RightBtn).performClick();
        // The summary dialog follows the confirm dialog, so waiting for a dialog that holds
        // tv_members means waiting for the summary.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(com.alnolin.tlive.R.id.tv_members) != null);
        Dialog summary = ShadowDialog.getLatestDialog();
        // The member count is 1: the single viewer who joined.
        assertEquals("1", ((TextView) summary.findViewById(com.alnolin.tlive.R.id.tv_members)).getText().toString());
        // the live is over: no longer on air, kept as a replay
        for (int i = 0; i < 50 && findLive("晚间燃脂") != null; i++) {
            Thread.sleep(20);
        }
        assertNull(findLive("晚间燃脂"));
        // The ended live must now appear among the account's replays.
        assertTrue(findMine(3, "晚间燃脂"));
    }

    @Test
    public void aNoticeNeedsItsTime() throws Exception {
        LiveTests.login("13800000002");
        // Here intent_int is passed as an int 2, which opens the form in notice mode, the status
        // findMine reads as notices.
        StartLiveActivity start = Robolectric.buildActivity(StartLiveActivity.class,
                new Intent().putExtra("intent_int", 2)).setup().get();
        // The first submit, with no title, shows the title-required toast. The second, after a
        // title is set, shows the time-required toast.
        start.findViewById(R.id.submitTv).performClick();
        assertEquals("请输入直播标题", ShadowToast.getTextOfLatestToast());
        ((EditText) start.findViewById(R.id.titleTv)).setText("周末瑜伽");
        start.findViewById(R.id.submitTv).performClick();
        assertEquals("请选择时间", ShadowToast.getTextOfLatestToast());
        // Nothing was started and the form is still open, so validation stopped both submits.
        assertNull(shadowOf(start).getNextStartedActivity());
        assertTrue(!start.isFinishing());
    }

    @Test
    public void aNoticeKeepsItsType() throws Exception {
        LiveTests.login("13800000002");
        StartLiveActivity start = Robolectric.buildActivity(StartLiveActivity.class,
                new Intent().putExtra("intent_int", 2)).setup().visible().get();
        ((EditText) start.findViewById(R.id.titleTv)).setText("力量预告");
        // the type menu fills once the type list has answered; pick the second type ("2")
        ListView[] types = {null};
        // Each try opens the type menu afresh. While the list has fewer than two entries the menu
        // is dismissed, so the next try opens a new popup, and idleUntil repeats until the type
        // list has answered.
        TestBackend.idleUntil(() -> {
            start.findViewById(R.id.typeLL).performClick();
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            types[0] = menu.getContentView().findViewById(R.id.lv_dialog);
            if (types[0].getCount() < 2) {
                menu.dismiss();
            }
            return types[0].getCount() >= 2;
        });
        // Clicks position 1, the second entry, with the id also passed as 1.
        types[0].performItemClick(types[0].getAdapter().getView(1, null, types[0]), 1, 1);
        start.findViewById(R.id.timeLL).performClick();
        // Confirms the time dialog with its preset choice, so the time check that failed in
        // aNoticeNeedsItsTime passes.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmTv).performClick();
        start.findViewById(R.id.submitTv).performClick();
        // The form finishing is the sign that the backend accepted the notice.
        TestBackend.idleUntil(start::isFinishing);
        ApiResult[] answer = {null};
        // Does what findMine(2, …) does, but keeps the matching map so its type field can be read.
        ApiClient.getInstance().sendRequest("check", "https://api.coachapp.example/coachapp/broadcast/myBroadcastList",
                ApiClient.getInstance().createBroadcastParams(2), r -> answer[0] = r);
        TestBackend.idleUntil(() -> answer[0] != null);
        List<Map> notices = MapUtils.getList(answer[0].getResultMap(), "broadcastList");
        Map notice = notices.stream().filter(b -> "力量预告".equals(b.get("title"))).findFirst().orElse(null);
        // dstype_id must be "2", the type picked from the menu's second entry.
        assertEquals("2", MapUtils.getString(notice, "dstype_id"));
    }

    @Test
    public void aLiveTheServerRefusesEndsWithItsReason() throws Exception {
        LiveTests.login("13800000003");
        // Opens the publisher directly with only a room title, as an account the backend will not
        // let publish.
        TCLivePublisherActivity anchor = Robolectric.buildActivity(TCLivePublisherActivity.class,
                new Intent().putExtra("room_title", "我的直播")).setup().get();
        // The error dialog appears only after the server answers, and the content view identifies
        // it as the message dialog.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.MessageDialog_Content) != null);
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("创建直播房间失败,Error:只有教练可以发布直播",
                ((TextView) error.findViewById(R.id.MessageDialog_Content)).getText().toString());
        // Acknowledging the error finishes the publisher screen.
        error.findViewById(R.id.MessageDialog_RightBtn).performClick();
        assertTrue(anchor.isFinishing());
    }

    /**
     * Builds a message with a single custom element whose data is a UTF-8 JSON object with cmd, a
     * fixed user name, an empty avatar and msg. The text is spliced in unescaped, so callers must
     * pass text without quotes or backslashes.
     */
    static TIMMessage roomMessage(int cmd, String text) {
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(("{\"cmd\":" + cmd + ",\"userName\":\"小明\",\"userAvatar\":\"\",\"msg\":\"" + text + "\"}")
                .getBytes(StandardCharsets.UTF_8));
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        return msg;
    }

    /** The live with this title now on air, or null. */
    static Map findLive(String title) throws Exception {
        // The one-element array receives the async callback, and idleUntil blocks until it is
        // filled. The result is the first live with an equal title, or null if none matches.
        ApiResult[] answer = {null};
        ApiClient.getInstance().liveList("check", "", r -> answer[0] = r);
        TestBackend.idleUntil(() -> answer[0] != null);
        List<Map> lives = MapUtils.getList(answer[0].getResultMap(), "broadcastList");
        return lives.stream().filter(b -> title.equals(b.get("title"))).findFirst().orElse(null);
    }

    /** Whether my broadcasts of this status (2 notices, 3 replays) hold the title. */
    static boolean findMine(int status, String title) throws Exception {
        // anyMatch gives false when the list is empty or no title matches.
        ApiResult[] answer = {null};
        ApiClient.getInstance().sendRequest("check", "https://api.coachapp.example/coachapp/broadcast/myBroadcastList",
                ApiClient.getInstance().createBroadcastParams(status), r -> answer[0] = r);
        TestBackend.idleUntil(() -> answer[0] != null);
        List<Map> mine = MapUtils.getList(answer[0].getResultMap(), "broadcastList");
        return mine.stream().anyMatch(b -> title.equals(b.get("title")));
    }
}
