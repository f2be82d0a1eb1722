/*
 * Opens the run settings screen for a given sport and checks that each tapped switch writes its
 * pref. The beat switch turns on only when its dialog is confirmed, not cancelled. For a sport
 * other than the run, the beat and auto-pause rows are hidden.
 */
package com.alnolin.train.activity;

import android.content.Intent;
import android.view.View;

import com.alnolin.train.R;
import com.ralrolor.projectframe.base.ProjectContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/** The run settings: switches kept as prefs, the beat only on with a confirmed rate, run-only rows. */
@RunWith(RobolectricTestRunner.class)
public class RunSettingActivityTest {

    private static RunSettingActivity open(int sport) {
        // The sport kind travels in the intent_int extra. 0 is the run and 1 hides the run-only
        // rows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RunSettingActivity.class).putExtra("intent_int", sport);
        return Robolectric.buildActivity(RunSettingActivity.class, intent).setup().get();
    }

    @Test
    public void switchesAndTheBeat() {
        RunSettingActivity settings = open(0);
        settings.findViewById(R.id.broadcastIv).performClick();
        // One tap turns the broadcast switch on, which is stored as 1.
        assertEquals(1, ProjectContext.preferences.getInt("SAVE_RUN_SETTING_BROADCAST"));

        settings.findViewById(R.id.beatIv).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.alnolin.commonbase.R.id.cancelTv).performClick();
        // Cancelling the dialog must leave the beat switch off.
        assertEquals(0, ProjectContext.preferences.getInt("SAVE_RUN_SETTING_BEAT"));
        settings.findViewById(R.id.beatIv).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.alnolin.commonbase.R.id.confirmTv).performClick();
        assertEquals(1, ProjectContext.preferences.getInt("SAVE_RUN_SETTING_BEAT"));
        // Confirming without touching the picker stores the rate 120 along with the switch.
        assertEquals(120, ProjectContext.preferences.getInt("SAVE_RUN_SETTING_BEAT_NUM"));

        // walking and riding have no beat and no auto pause
        RunSettingActivity walk = open(1);
        assertEquals(View.GONE, walk.findViewById(R.id.beatLayout).getVisibility());
        assertEquals(View.GONE, walk.findViewById(R.id.pauseLayout).getVisibility());
    }
}
