/*
 * Drives the social screens as seeded users. One test follows a user from her homepage, then finds
 * that link in the follower's follow list and in her fan list. Another opens a one-to-one chat
 * from a coach's homepage, and the last loads the radar list of partner updates. open builds the
 * intent these screens read, with the user id in intent_string and a mode number in intent_int.
 */
package com.alnolin.mine.ui.activity;

import android.content.Intent;
import android.view.View;

import com.alnolin.live.LiveTests;
import com.alnolin.mine.R;
import com.cyrenex.app.TestBackend;
import com.tencent.imsdk.TIMConversationType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Homepages, following, follow and fan lists; the radar of partner updates. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobTest {

    private static Intent open(Class<?> screen, String user, int type) {
        // The target user id goes into intent_string and the mode into intent_int, where 1 and 2
        // choose the follow and fan lists below.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("intent_string", user).putExtra("intent_int", type);
    }

    @Test
    public void followSomeoneFromHerHomepage() throws Exception {
        LiveTests.login("13800000001");
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class, open(HomepageActivity.class, "3", 0)).setup().visible().get();
        View root = home.getWindow().getDecorView();
        LiveTests.waitText(root, "小红");
        // The follow action is the noAttentionTv view inside the attention button; any toast ends
        // the wait.
        home.findViewById(R.id.attentionBtn).findViewById(com.alnolin.commonbase.R.id.noAttentionTv).performClick();
        TestBackend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        // she is in my follow list, and I am among her fans
        FollowFansActivity follows = Robolectric.buildActivity(FollowFansActivity.class, open(FollowFansActivity.class, "1", 1)).setup().visible().get();
        LiveTests.waitText(follows.getWindow().getDecorView(), "小红");
        FollowFansActivity fans = Robolectric.buildActivity(FollowFansActivity.class, open(FollowFansActivity.class, "3", 2)).setup().visible().get();
        LiveTests.waitText(fans.getWindow().getDecorView(), "跑者小明");
    }

    @Test
    public void chatWithACoachFromHisHomepage() throws Exception {
        LiveTests.login("13800000003");
        CoachHomepageActivity coach = Robolectric.buildActivity(CoachHomepageActivity.class, open(CoachHomepageActivity.class, "2", 0)).setup().visible().get();
        LiveTests.waitText(coach.getWindow().getDecorView(), "李强");
        // The test also waits for the relationship label to load before pressing contact.
        LiveTests.waitText(coach.getWindow().getDecorView(), "解除关系");
        coach.findViewById(R.id.contactTv).performClick();
        Intent chat = shadowOf(coach).getNextStartedActivity();
        assertEquals("2", chat.getStringExtra("identify"));
        // The chat intent must name the coach's id "2" and a one-to-one conversation type.
        assertEquals(TIMConversationType.C2C, chat.getSerializableExtra("type"));
    }

    @Test
    public void radarListsPartnerUpdates() throws Exception {
        LiveTests.login("13800000001");
        RadarActivity radar = Robolectric.buildActivity(RadarActivity.class).setup().visible().get();
        // The list must show a seeded update containing the partner-promotion text.
        LiveTests.waitText(radar.getWindow().getDecorView(), "成为了推广合伙人");
    }
}
