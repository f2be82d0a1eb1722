/*
 * Reads the wallet's credits before anything is bought, then walks the pet screens, building each
 * next activity from the intent its predecessor started. With no pet yet, the home finishes and
 * hands over to the chooser. Picking the pet one step to the right leads back to a home whose
 * strength and credit fields are polled until they show the pet's figures and the balance less 80.
 * A bone is then bought in the shop and fed from the bag. The bag's OK result is passed back to
 * the home by hand, and strength moves from 50/50 to 60/50.
 */
package com.alnolin.train.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.train.R;
import com.alnolin.train.TrainTests;
import com.cyrenex.app.ui.MainActivity;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.util.MapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Adopt a pet, buy it food in the shop and feed it from the backpack. */
@RunWith(RobolectricTestRunner.class)
public class PetJobTest {

    @Test
    public void adoptBuyFoodAndFeed() throws Exception {
        MainActivity main = TrainTests.openExerciseTab("13800000001");
        // Holds the ApiResult from the callback; until waits for it to become non-null before the
        // credits are parsed.
        ApiResult[] wallet = {null};
        ApiClient.getInstance().getWalletInfo("walletInfo", r -> wallet[0] = r);
        TrainTests.until(() -> wallet[0] != null);
        // The balance before adoption is the baseline for the check below: for example, 500 here
        // means the home must show 420 once the 80-credit cat is taken.
        int before = Integer.parseInt(MapUtils.getString(wallet[0].getResultMap(), "credits"));
        View root = main.getWindow().getDecorView();
        TrainTests.waitText(root, "数据").performClick();
        TrainTests.waitText(root, "宠物").performClick();
        // no pet yet: the home hands over to the pet chooser
        PetHomeActivity empty = Robolectric.buildActivity(PetHomeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The empty home's started intent is read only once the home is finishing, so the
        // hand-over to the chooser has already happened.
        TrainTests.until(empty::isFinishing);
        PetChangeActivity chooser = Robolectric.buildActivity(PetChangeActivity.class, shadowOf(empty).getNextStartedActivity()).setup().get();
        // A tag on the image view is the sign the pet list has arrived; the clicks that follow
        // wait on it.
        TrainTests.until(() -> chooser.findViewById(R.id.gifIv).getTag() != null);   // the list came: Glide loads the first pet
        chooser.findViewById(R.id.rightIv).performClick();   // the cat: 80 credits, strength 50
        chooser.findViewById(R.id.gifIv).performClick();
        TrainTests.until(chooser::isFinishing);

        PetHomeActivity home = Robolectric.buildActivity(PetHomeActivity.class, shadowOf(chooser).getNextStartedActivity()).setup().visible().get();
        TextView power = home.findViewById(R.id.powerTv);
        TrainTests.until(() -> "50/50".contentEquals(power.getText()));
        TextView credits = home.findViewById(R.id.goldTv);
        TrainTests.until(() -> String.valueOf(before - 80).contentEquals(credits.getText()));

        home.findViewById(R.id.shopIv).performClick();
        PetShopActivity shop = Robolectric.buildActivity(PetShopActivity.class, shadowOf(home).getNextStartedActivity()).setup().visible().get();
        View bone = (View) TrainTests.waitText(shop.getWindow().getDecorView(), "+10").getParent().getParent();
        bone.findViewById(R.id.shopIv).performClick();
        // The buy tap opens an amount dialog, and the purchase is made only when that dialog is
        // confirmed unchanged.
        Dialog amount = ShadowDialog.getLatestDialog();
        amount.findViewById(R.id.shopCommitIv).performClick();
        TrainTests.until(() -> "购买成功".equals(ShadowToast.getTextOfLatestToast()));

        home.findViewById(R.id.bagIv).performClick();
        // The bag is started for a result, so its intent comes from
        // getNextStartedActivityForResult and is kept to hand back to receiveResult below.
        Intent bagIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        PetBagActivity bag = Robolectric.buildActivity(PetBagActivity.class, bagIntent).setup().visible().get();
        ((View) TrainTests.waitText(bag.getWindow().getDecorView(), "骨头").getParent()).performClick();
        TrainTests.until(() -> "喂食成功".equals(ShadowToast.getTextOfLatestToast()));
        bag.findViewById(R.id.backIv).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(bag).getResultCode());
        // Each activity here is built on its own, so the bag's result is delivered to the home by
        // hand; the strength refresh waited on next depends on it.
        shadowOf(home).receiveResult(bagIntent, Activity.RESULT_OK, null);
        // The bone with the "+10" label lifts strength from 50 to 60, past the 50 shown as the
        // maximum.
        TrainTests.until(() -> "60/50".contentEquals(power.getText()));
    }
}
