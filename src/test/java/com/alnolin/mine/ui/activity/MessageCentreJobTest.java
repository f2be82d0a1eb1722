/*
 * Drives the message flows end to end under Robolectric, with each test starting from
 * LiveTests.login and using TestBackend.idleUntil to run queued work until a condition holds. The
 * first test sends a chat message while an ordinary app screen is in front and checks the
 * notification it posts. It then opens the message centre and checks that the notification is
 * cleared, the conversation is listed and a chat can be started from it. The second test feeds a
 * custom message naming a treadmill's address to a running workout and expects the workout to
 * close without any notification.
 */
package com.alnolin.mine.ui.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.alnolin.live.LiveTests;
import com.alnolin.train.activity.DeviceSteps;
import com.alnolin.train.activity.RunActivity;
import com.cyrenex.app.TestBackend;
import com.ralrolor.projectframe.base.ProjectActivity;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import app.im.notify.NotificationHelper;
import stubs.device.FitnessMachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Message notifications, the message centre's conversations and notices. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreJobTest {

    /**
     * Uses the Robolectric application's notification manager, so shadowOf on it sees every
     * notification the app has posted.
     */
    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A plain app screen in front. */
    public static class Probe extends ProjectActivity {
        @Override
        protected int setContentById() {
            return com.alnolin.mine.R.layout.fragment_message;
        }
    }

    @Test
    public void notifiedThenReadInMessageCentre() throws Exception {
        LiveTests.login("13800000001");
        NotificationHelper.getInstance().clearNotifications();
        // A Probe screen is put in front so that a plain app activity, not the message centre, is
        // showing when the message arrives.
        Robolectric.buildActivity(Probe.class).setup();
        LiveTests.sendAs("3", TIMConversationType.C2C, "1", LiveTests.textMessage("晚上一起跑步？"));
        // Waits for exactly one notification; the lookup below then expects it under id 1, with a
        // ticker made of the sender's nickname, a colon and the message text.
        TestBackend.idleUntil(() -> shadowOf(notifications()).size() == 1);
        Notification n = shadowOf(notifications()).getNotification(1);
        assertEquals("小红:晚上一起跑步？", n.tickerText.toString());

        MessageActivity centre = Robolectric.buildActivity(MessageActivity.class).setup().visible().get();
        View root = centre.getWindow().getDecorView();
        // Opening the message centre must remove the pending notification.
        assertEquals(0, shadowOf(notifications()).size());
        LiveTests.waitText(root, "小红");
        LiveTests.waitText(root, "晚上一起跑步？");
        ListView list = centre.findViewById(com.tencent.qcloud.presentation.R.id.list);
        // Clicking the first conversation row starts the chat, whose identify extra must be the
        // sender's id "3".
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent chat = shadowOf(centre).getNextStartedActivity();
        assertEquals("3", chat.getStringExtra("identify"));
        // the notices tab lists the system messages
        centre.findViewById(com.alnolin.mine.R.id.CommonTab_centre).performClick();
        LiveTests.waitText(root, "欢迎使用");
    }

    @Test
    public void disconnectFromSystemUserEndsWorkoutWithoutNotification() throws Exception {
        LiveTests.login("13800000001");
        // Only makes sure the notification helper exists, so a notification it posted would show
        // up in the count checked at the end.
        NotificationHelper.getInstance();
        FitnessMachine treadmill = DeviceSteps.install(FitnessMachine.Kind.TREADMILL, "A4:C1:38:00:00:01");
        RunActivity workout = Robolectric.buildActivity(RunActivity.class,
                DeviceSteps.machineIntent(RunActivity.class, treadmill, "btMBH1")).setup().visible().get();
        // Three seconds of main-looper time let the workout screen finish starting up with the
        // treadmill before the message arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TIMMessage msg = new TIMMessage();
        TIMCustomElem elem = new TIMCustomElem();
        // The payload is "disconnect:" followed by the treadmill's address without colons, so
        // "A4:C1:38:00:00:01" becomes "A4C138000001".
        elem.setData("disconnect:A4C138000001".getBytes(StandardCharsets.UTF_8));
        msg.addElement(elem);
        // The custom message comes from user "0" in a one-to-one conversation with user "1"; the
        // test expects it to close the workout rather than raise a notification.
        LiveTests.sendAs("0", TIMConversationType.C2C, "1", msg);
        TestBackend.idleUntil(workout::isFinishing);
        assertTrue(shadowOf(notifications()).size() == 0);
    }
}
