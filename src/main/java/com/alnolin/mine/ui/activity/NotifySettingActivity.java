/*
 * Shows three toggles and ties each one to the preference key at the same index in KEYS. initData
 * checks a toggle when its stored int is 0 or missing. A click writes 0 for checked and 1 for
 * unchecked. The two arrays are matched only by index, so they must keep the same length and
 * order.
 */
package com.alnolin.mine.ui.activity;

import android.view.View;
import android.widget.ToggleButton;

import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.mine.R;
import com.ralrolor.projectframe.base.ProjectContext;

/**
 * Message notification switches. Each is an int pref that the notification code reads, 0 = on
 * (the default): SAVE_NOTIFY (notify at all), UPDATA_SOUND (sound), SAVE_SHAKE (vibrate).
 */
public class NotifySettingActivity extends BaseActivity {
    private static final String[] KEYS = {"SAVE_NOTIFY", "UPDATA_SOUND", "SAVE_SHAKE"};
    /**
     * To add a switch, add its id here at the same position as its key in KEYS.
     */
    private static final int[] TOGGLE_IDS = {R.id.notifyTb, R.id.soundTb, R.id.shakeTb};

    private CommonNavBar navBar;

    @Override
    protected int setContentById() {
        return R.layout.activity_notify_setting;
    }

    @Override
    protected void initView() {
        navBar = viewUtils.getView(R.id.NavBar);
        navBar.setTitle(getString(R.string.SettingActivity_text9));
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setOnNavBarClick(null);
        for (int id : TOGGLE_IDS) {
            viewUtils.setOnClickListener(id, this);
        }
    }

    @Override
    protected void initData() {
        for (int i = 0; i < KEYS.length; i++) {
            viewUtils.setChecked(TOGGLE_IDS[i], ProjectContext.preferences.getInt(KEYS[i], 0) == 0);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TOGGLE_IDS.length; i++) {
            if (v.getId() == TOGGLE_IDS[i]) {
                // The toggle has already flipped when onClick runs, so isChecked gives the new
                // state to store.
                ProjectContext.preferences.putInt(KEYS[i], ((ToggleButton) v).isChecked() ? 0 : 1);
            }
        }
    }
}
