/*
 * Robolectric tests of a viewer watching a live room against TestBackend and the IM layer that
 * LiveTests drives. coachGoesLive logs in as user 2, creates a room through LiveRoom, then logs in
 * as user 3 and returns the room id. openFromLiveTab finds the live by its title on LiveActivity
 * and starts TCLivePlayerActivity with the intent that the row's click produced. roomMessage
 * builds custom IM messages whose JSON cmd field picks the event, and LiveTests.sendAs delivers
 * them into the room as the coach: cmd 0 shows chat, cmd 5 ends the live, and a tip produces a cmd
 * 9 message.
 */
package com.alnolin.tlive.play;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnolin.commonbase.api.AlipaySteps;
import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.live.LiveTests;
import com.alnolin.live.activity.LiveActivity;
import com.alnolin.tlive.R;
import com.alnolin.tlive.liveroom.LiveRoom;
import com.cyrenex.app.TestBackend;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.message.TIMConversationExt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A viewer finds a live, watches and chats until the coach ends it; tipping the coach. */
@RunWith(RobolectricTestRunner.class)
public class WatchLiveJobTest {

    @Test
    public void watchALiveUntilTheCoachEndsIt() throws Exception {
        // After this call user 3 is logged in as the viewer.
        String room = coachGoesLive("午间拉伸");
        TCLivePlayerActivity player = openFromLiveTab("午间拉伸");
        View root = player.getWindow().getDecorView();
        // The cover image is hidden once the player is showing the stream; chat is only checked
        // after that.
        TestBackend.idleUntil(() -> player.findViewById(R.id.iv_cover).getVisibility() == View.GONE);

        // A cmd 0 message from the coach shows as the sender name, two spaces, then the text.
        LiveTests.sendAs("2", TIMConversationType.Group, room, roomMessage(0, "欢迎大家"));
        LiveTests.waitText(root, "李教练  欢迎大家");
        player.findViewById(R.id.btn_message_input).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_input_message)).setText("老师好");
        // The viewer's own message shows with the "我:" (me) prefix.
        input.findViewById(R.id.confrim_btn).performClick();
        LiveTests.waitText(root, "我:  老师好");

        // A cmd 5 message ends the live, and the player shows a message dialog reading "直播已结束"
        // (live has ended).
        LiveTests.sendAs("2", TIMConversationType.Group, room, roomMessage(5, ""));
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.MessageDialog_Content) != null);
        Dialog ended = ShadowDialog.getLatestDialog();
        assertEquals("直播已结束", ((TextView) ended.findViewById(R.id.MessageDialog_Content)).getText().toString());
        ended.findViewById(R.id.MessageDialog_RightBtn).performClick();
        // Confirming that dialog finishes the player screen.
        assertTrue(player.isFinishing());
    }

    @Test
    public void tipTheCoachOnlyFromABalanceThatCoversIt() throws Exception {
        String room = coachGoesLive("傍晚核心");
        // The viewer is switched to user 1 before the player opens.
        LiveTests.login("13800000001");
        TCLivePlayerActivity player = openFromLiveTab("傍晚核心");
        player.findViewById(R.id.btn_reward).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // rewald3 is one of the fixed amounts; tapping it opens a pay dialog naming the coach.
        popup.getContentView().findViewById(R.id.rewald3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog pay = ShadowDialog.getLatestDialog();
        assertEquals("给李教练打赏", ((TextView) pay.findViewById(R.id.gvName)).getText().toString());
        pay.findViewById(R.id.rewardTv).performClick();
        // The balance does not cover the tip, so it is refused with "余额不足" and the reward popup
        // stays open.
        TestBackend.idleUntil(() -> "余额不足".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(popup.isShowing());

        // paid by Alipay: the backend's order goes to the Alipay app, where it stays unpaid
        AlipaySteps.install(player);
        // The same fixed amount is tried again, with Alipay chosen in the pay dialog.
        popup.getContentView().findViewById(R.id.rewald3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog byAlipay = ShadowDialog.getLatestDialog();
        AlipaySteps.choose(byAlipay);
        byAlipay.findViewById(R.id.rewardTv).performClick();
        // No paid status is set, so the Alipay payment fails and the popup stays open.
        TestBackend.idleUntil(() -> ShadowToast.showedToast("支付失败"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(popup.isShowing());

        // a share of the coach's red pack pays a small tip of the viewer's own amount
        boolean[] grabbed = {false};
        // Grabbing a share of the red pack puts money in the viewer's balance, enough for a 0.01
        // tip.
        ApiClient.getInstance().grabRedpack("grabRedpack", "1", r -> grabbed[0] = true);
        TestBackend.idleUntil(() -> grabbed[0]);
        popup.getContentView().findViewById(R.id.rewaldOther).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog amount = ShadowDialog.getLatestDialog();
        ((EditText) amount.findViewById(R.id.money)).setText("0.01");
        // The first rewardTv accepts the custom amount; a second dialog's rewardTv then confirms
        // it, and the popup closes on success.
        amount.findViewById(R.id.rewardTv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.rewardTv).performClick();
        TestBackend.idleUntil(() -> !popup.isShowing());
        // the coach's live group hears of it (cmd 9)
        LiveTests.login("13800000002");
        TIMMessage tip = new TIMConversationExt(TIMManager.getInstance().getConversation(TIMConversationType.Group, room)).getLastMsgs(1).get(0);
        assertTrue(new String(((TIMCustomElem) tip.getElement(0)).getData(), StandardCharsets.UTF_8).contains("\"cmd\":9"));
    }

    /** The coach (user 2) goes live through a LiveRoom of its own; then user 3 logs in. Answers the room id. */
    static String coachGoesLive(String title) throws Exception {
        // User 2 acts as the coach.
        LiveTests.login("13800000002");
        String[] room = {null};
        // Every room field except the title is empty; onError throws so a failed creation ends the
        // test with the backend's error text.
        new LiveRoom(ProjectContext.appContext).createRoom("", title, "", "", false, "", new LiveRoom.CreateRoomCallback() {
            @Override
            public void onSuccess(String roomId, ApiResult result) {
                room[0] = roomId;
            }

            @Override
            public void onError(int errorCode, String errorInfo) {
                throw new AssertionError(errorInfo);
            }
        });
        // The callback fills room[0]; the test idles until it has.
        TestBackend.idleUntil(() -> room[0] != null);
        LiveTests.login("13800000003");
        return room[0];
    }

    /** Live tab (LiveActivity) -> the live's row -> the player screen. */
    static TCLivePlayerActivity openFromLiveTab(String title) throws Exception {
        LiveActivity lives = Robolectric.buildActivity(LiveActivity.class).setup().visible().get();
        // The title text sits inside the row, so the loop climbs parents until the view whose id
        // is rootView, which handles the click.
        View row = LiveTests.waitText(lives.getWindow().getDecorView(), title);
        while (row.getId() != R.id.rootView) {
            row = (View) row.getParent();
        }
        row.performClick();
        // getNextStartedActivity takes the intent from the started list, so the player is built
        // from exactly what the row's click produced.
        Intent watch = shadowOf(lives).getNextStartedActivity();
        assertEquals(TCLivePlayerActivity.class.getName(), watch.getComponent().getClassName());
        return Robolectric.buildActivity(TCLivePlayerActivity.class, watch).setup().visible().get();
    }

    static TIMMessage roomMessage(int cmd, String text) {
        // The payload is JSON with cmd, the coach's name 李教练, an empty avatar and msg, encoded as
        // UTF-8 and sent as the message's only element.
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(("{\"cmd\":" + cmd + ",\"userName\":\"李教练\",\"userAvatar\":\"\",\"msg\":\"" + text + "\"}")
                .getBytes(StandardCharsets.UTF_8));
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        return msg;
    }
}
