/*
 * Robolectric tests of red packs in one seeded group chat, run against TestBackend. They cover
 * opening a received pack and paying one back, the send form's checks and failed payments, amounts
 * split into single fen, and who sees the notice that a pack was taken. Each test logs in by phone
 * through LiveTests and opens the group with the intent from chat(). It finds the send popup
 * through the activity's redWindow field and waits for backend answers with TestBackend.idleUntil.
 */
package app.chat.redpack.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alnolin.commonbase.api.AlipaySteps;
import com.alnolin.live.LiveTests;
import com.alnolin.tlive.activity.ChatLiveActivity;
import com.cyrenex.app.TestBackend;
import com.jw.im.ui.ChatActivity;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.qcloud.presentation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;

import app.chat.message.CustomMessage;
import app.chat.message.RedEndMessage;
import app.im.notify.MessageParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Red packs in a group chat (seed: the coach's pack 1 in group @grp-demo1, 2 shares). */
@RunWith(RobolectricTestRunner.class)
public class RedPackJobTest {
    private static final String GROUP = "@grp-demo1";

    /**
     * Wraps a JSON string, as UTF-8 bytes, in the single custom element of a new IM message. The
     * result serves both as a message sent into the chat and as input to MessageParser.
     */
    private static TIMMessage custom(String json) {
        TIMMessage m = new TIMMessage();
        TIMCustomElem e = new TIMCustomElem();
        e.setData(json.getBytes(StandardCharsets.UTF_8));
        m.addElement(e);
        return m;
    }

    /**
     * Both chat screens get the same identify, type and name extras, so ChatActivity and
     * ChatLiveActivity open the same group conversation.
     */
    private static Intent chat(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("identify", GROUP)
                .putExtra("type", TIMConversationType.Group).putExtra("name", "李教练减脂群");
    }

    @Test
    public void openTheCoachsRedPack() throws Exception {
        LiveTests.login("13800000003");
        // Seeds the group with a pack from user 2: userAction 8, redpack_id 1, and the description
        // that the chat is then waited for.
        LiveTests.sendAs("2", TIMConversationType.Group, GROUP, custom("{\"userAction\":8,\"msg\":\"[红包]\",\"redpack\":"
                + "{\"redpack_id\":\"1\",\"packet_desc\":\"减脂群开张大吉\",\"username\":\"李教练\",\"user_id\":\"2\",\"type\":2}}"));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chat(ChatActivity.class)).setup().visible().get();
        LiveTests.waitText(chat.getWindow().getDecorView(), "减脂群开张大吉");
        // rootLayout is the pack bubble; clicking an unopened one shows the receive dialog with
        // hintTv and openTv.
        chat.findViewById(R.id.rootLayout).performClick();
        Dialog receive = ShadowDialog.getLatestDialog();
        assertEquals("发了一个红包,金额随机", ((TextView) receive.findViewById(R.id.hintTv)).getText().toString());
        receive.findViewById(R.id.openTv).performClick();
        // Waits for a dialog other than the receive one that has moneyTv, which marks the details
        // dialog opened after the backend answers.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != receive
                && ShadowDialog.getLatestDialog().findViewById(R.id.moneyTv) != null);
        Dialog detail = ShadowDialog.getLatestDialog();
        // numTv is filled after the details load, so the test waits until one of the two shares
        // shows as taken.
        TestBackend.idleUntil(() -> ((TextView) detail.findViewById(R.id.numTv)).getText().toString().startsWith("已领取1/2个"));
        float got = Float.parseFloat(((TextView) detail.findViewById(R.id.moneyTv)).getText().toString());
        assertTrue(got > 0 && got < 2);
        // opened: the bubble now opens the details
        detail.dismiss();
        chat.findViewById(R.id.rootLayout).performClick();
        // A dialog without openTv means the opened bubble now skips the receive step.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.openTv) == null);

        // what she got pays for a pack of her own in the group, which the coach opens on his phone
        ChatLiveActivity group = Robolectric.buildActivity(ChatLiveActivity.class, chat(ChatLiveActivity.class)).setup().visible().get();
        group.findViewById(R.id.chat_input_red).performClick();
        // moneyEdit's root view is the popup's whole window, which holds the count, amount and
        // text fields.
        View popup = ((RedPacketPopup) ReflectionHelpers.getField(group, "redWindow")).moneyEdit.getRootView();
        ((EditText) popup.findViewById(R.id.numEt)).setText("1");
        ((EditText) popup.findViewById(R.id.moneyEt)).setText(String.valueOf(got));
        ((EditText) popup.findViewById(R.id.contentEt)).setText("小红回个红包");
        // Sends one share of exactly the amount just received, so the receiver's share is the
        // whole pack.
        popup.findViewById(R.id.sendTv).performClick();
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.gvMoney) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.rewardTv).performClick();
        TestBackend.idleUntil(() -> !popup.isShown());
        // the backend sends it in her name: her own open chat shows it without being reopened
        LiveTests.waitText(group.getWindow().getDecorView(), "小红回个红包");
        // Logs in as the second account, the pack's receiver, and opens the same group in
        // ChatActivity.
        LiveTests.login("13800000002");
        ChatActivity coach = Robolectric.buildActivity(ChatActivity.class, chat(ChatActivity.class)).setup().visible().get();
        View row = LiveTests.waitText(coach.getWindow().getDecorView(), "小红回个红包");
        // waitText returns the text view; climbing its parents up to rootLayout reaches the
        // clickable bubble.
        while (row.getId() != R.id.rootLayout) {
            row = (View) row.getParent();
        }
        row.performClick();
        Dialog theirs = ShadowDialog.getLatestDialog();
        theirs.findViewById(R.id.openTv).performClick();
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != theirs
                && ShadowDialog.getLatestDialog().findViewById(R.id.moneyTv) != null);
        TextView coachGot = ShadowDialog.getLatestDialog().findViewById(R.id.moneyTv);
        // The amount text may be filled after the dialog shows, so the test waits for a positive
        // value.
        TestBackend.idleUntil(() -> Float.parseFloat(coachGot.getText().toString()) > 0);
    }

    @Test
    public void sendingNeedsAnAmountAndMoney() throws Exception {
        LiveTests.login("13800000003");
        ChatLiveActivity chat = Robolectric.buildActivity(ChatLiveActivity.class, chat(ChatLiveActivity.class)).setup().visible().get();
        chat.findViewById(R.id.chat_input_red).performClick();
        RedPacketPopup red = ReflectionHelpers.getField(chat, "redWindow");
        View popup = red.moneyEdit.getRootView();
        // Sending with empty fields is refused with a toast before any pay dialog appears.
        popup.findViewById(R.id.sendTv).performClick();
        assertEquals("红包金额需大于0", ShadowToast.getTextOfLatestToast());
        ((EditText) popup.findViewById(R.id.numEt)).setText("2");
        ((EditText) popup.findViewById(R.id.moneyEt)).setText("1");
        popup.findViewById(R.id.sendTv).performClick();
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.gvMoney) != null);
        Dialog pay = ShadowDialog.getLatestDialog();
        // The pay dialog shows the total as a float string: an entered "1" is shown as "1.0".
        assertEquals("1.0", ((TextView) pay.findViewById(R.id.gvMoney)).getText().toString());
        pay.findViewById(R.id.rewardTv).performClick();
        // Paying from the wallet ends in the balance toast.
        TestBackend.idleUntil(() -> "余额不足".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // paid by Alipay: the backend's order goes to the Alipay app, where it stays unpaid
        AlipaySteps.install(chat);
        popup.findViewById(R.id.sendTv).performClick();
        // The second send opens a new pay dialog, told apart from the first by identity.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != pay && ShadowDialog.getLatestDialog().findViewById(R.id.gvMoney) != null);
        Dialog byAlipay = ShadowDialog.getLatestDialog();
        AlipaySteps.choose(byAlipay);
        // With the Alipay package installed, choose() has already switched this dialog to Alipay
        // before paying.
        byAlipay.findViewById(R.id.rewardTv).performClick();
        TestBackend.idleUntil(() -> ShadowToast.showedToast("支付失败"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // After the failed payment the popup stays shown.
        assertTrue(popup.isShown());
    }

    @Test
    public void noCentIsLostOnTheWayToTheBackend() throws Exception {
        LiveTests.login("13800000003");
        ChatLiveActivity chat = Robolectric.buildActivity(ChatLiveActivity.class, chat(ChatLiveActivity.class)).setup().visible().get();
        chat.findViewById(R.id.chat_input_red).performClick();
        View popup = ((RedPacketPopup) ReflectionHelpers.getField(chat, "redWindow")).moneyEdit.getRootView();
        // lucky: 0.53 in 53 packs is a fen each; the backend takes it and finds her wallet empty
        ((EditText) popup.findViewById(R.id.numEt)).setText("53");
        ((EditText) popup.findViewById(R.id.moneyEt)).setText("0.53");
        popup.findViewById(R.id.sendTv).performClick();
        // The pay dialog appearing means the client accepted 53 shares of 0.01 each.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.gvMoney) != null);
        Dialog lucky = ShadowDialog.getLatestDialog();
        lucky.findViewById(R.id.rewardTv).performClick();
        TestBackend.idleUntil(() -> "余额不足".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // normal: 5 packs of 0.01 each
        ShadowToast.reset();
        // changeTv switches the popup's pack kind before the fields are filled again.
        popup.findViewById(R.id.changeTv).performClick();
        ((EditText) popup.findViewById(R.id.numEt)).setText("5");
        ((EditText) popup.findViewById(R.id.moneyEt)).setText("0.01");
        popup.findViewById(R.id.sendTv).performClick();
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != lucky && ShadowDialog.getLatestDialog().findViewById(R.id.gvMoney) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.rewardTv).performClick();
        TestBackend.idleUntil(() -> "余额不足".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void redPackTakenIsShownOnlyToItsOwner() {
        // userAction 11 says a share of pack 1, owned by user_id 2, was taken.
        String taken = "{\"userAction\":11,\"nickName\":\"小红\",\"redpack\":{\"redpack_id\":\"1\",\"user_id\":\"2\"}}";
        com.alnolin.commonbase.api.LoginManager.getInstance();
        // The same message parses to RedEndMessage only when the stored user_id equals the pack's
        // owner; for user 3 it stays a plain CustomMessage.
        com.ralrolor.projectframe.base.ProjectContext.preferences.putString("user_id", "2");
        assertTrue(MessageParser.parseMessage(custom(taken)) instanceof RedEndMessage);
        com.ralrolor.projectframe.base.ProjectContext.preferences.putString("user_id", "3");
        assertTrue(MessageParser.parseMessage(custom(taken)) instanceof CustomMessage);
    }
}
