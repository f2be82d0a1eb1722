/*
 * Lets the user toggle the weekdays an alarm repeats on and hands the chosen mask back to the
 * caller. initData strips the incoming mask down to its seven weekday bits and paints the day
 * icons. Each tap on a day row flips one bit in period and repaints them. The nav bar's right text
 * returns period only when it is non-zero.
 */
package com.alnolin.train.activity;

import android.content.Intent;
import android.view.View;

import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.train.R;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.util.ToastUtils;

/**
 * Picks the weekdays an alarm repeats on. In: intent_int, the current bitmask (bit0 Monday ...
 * bit6 Sunday); out: RESULT_OK with the chosen bitmask under intent_int.
 */
public class WearFitClockCustomActivity extends WearFitBaseActivity {
    /**
     * Index i of this array and index i of DAY_ICONS both stand for bit i of period, so the two
     * arrays must stay in the same order.
     */
    private static final int[] DAY_LAYOUTS = {R.id.mondayLayout, R.id.tuesdayLayout, R.id.wednesdayLayout,
            R.id.thursdayLayout, R.id.fridayLayout, R.id.saturdayLayout, R.id.sundayLayout};
    private static final int[] DAY_ICONS = {R.id.mondayIv, R.id.tuesdayIv, R.id.wednesdayIv,
            R.id.thursdayIv, R.id.fridayIv, R.id.saturdayIv, R.id.sundayIv};

    /**
     * Weekday mask being edited; only bits 0..6 can be set, because initData masks with 0x7f and
     * onClick only flips 1 << i for i below 7.
     */
    private int period;

    @Override
    protected int setContentById() {
        return R.layout.activity_wear_fit_clock_custom;
    }

    @Override
    protected void initView() {
        CommonNavBar navBar = (CommonNavBar) viewUtils.getView(R.id.Common_NavBar);
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setWhiteBarWithTexts("确定", "自定义");
        navBar.setOnNavBarClick(button -> {
            if (button == CommonNavBar.NavBarButton.RIGHT_TEXT) {
                // An empty mask is refused, so a result always names at least one day; the left
                // button finishes without setting any result.
                if (period == 0) {
                    ToastUtils.show(ProjectContext.appContext, "请至少选择一天");
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra("intent_int", period));
                finish();
            } else if (button == CommonNavBar.NavBarButton.LEFT_FIRST) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // Only the seven weekday bits count; the one-time flag 0x80 is not a weekday.
        period = getIntent().getIntExtra("intent_int", 0) & 0x7f;
        showDays();
    }

    private void showDays() {
        for (int i = 0; i < DAY_ICONS.length; i++) {
            // Example: period 0x05 shows Monday (bit0) and Wednesday (bit2) as checked and the
            // other five days unchecked.
            viewUtils.setImageResource(DAY_ICONS[i], (period & (1 << i)) != 0 ? R.drawable.icon_add_group_verify_y : R.drawable.icon_add_group_verify_n);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < DAY_LAYOUTS.length; i++) {
            if (v.getId() == DAY_LAYOUTS[i]) {
                // XOR toggles only this day's bit: tapping Tuesday on 0x05 gives 0x07, and tapping
                // it again gives 0x05.
                period ^= 1 << i;
                showDays();
                return;
            }
        }
    }

    @Override
    public void onDataAvailable(byte[] data) {
    }

    @Override
    public void onTaskEvent(ApiResult result) {
    }
}
