package com.alnolin.train.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.util.ValuePickerDialog;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.train.R;

import java.util.ArrayList;

/**
 * 运动目标设置. Picks the goal of an outdoor run, walk or ride: free (0), a distance in km (1), a
 * time in minutes (2) or calories (3), then starts the countdown with "intent_int" = sport type,
 * "intent_bean" = goal type and "intent_string" = goal value, as RuningFragment reads them.
 */
public class ChangTargetActivity extends BaseActivity {

    private int sportType;//运动类型 0 跑步 1 步行 2 骑行
    private int targetType;//目标类型 0 自由 1 公里 2 时间 3 消耗
    private final String[] targetValues = {"", "5", "30", "300"};//每种目标的当前值

    @Override
    protected int setContentById() {
        return R.layout.activity_chang_target;
    }

    @Override
    protected void initView() {
        CommonNavBar navBar = (CommonNavBar) viewUtils.getView(com.alnolin.commonbase.R.id.Common_NavBar);
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setTitle("运动目标");

        RadioGroup targetGroup = (RadioGroup) viewUtils.getView(R.id.targetRg);
        targetGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.distanceRb) {
                targetType = 1;
            } else if (checkedId == R.id.timeRb) {
                targetType = 2;
            } else if (checkedId == R.id.calorieRb) {
                targetType = 3;
            } else {
                targetType = 0;
            }
            showTarget();
        });
        viewUtils.setOnClickListener(R.id.valueLayout, this);
        viewUtils.setOnClickListener(R.id.startTv, this);
    }

    @Override
    protected void initData() {
        sportType = getIntent().getIntExtra("intent_int", 0);
        viewUtils.setChecked(R.id.freeRb, true);
        showTarget();
    }

    /**
     * The value row is hidden for a free run; otherwise it shows the value and its unit.
     */
    private void showTarget() {
        viewUtils.setVisible(R.id.valueLayout, targetType != 0);
        viewUtils.setText(R.id.valueTv, targetValues[targetType]);
        viewUtils.setText(R.id.unitTv, unitOf(targetType));
    }

    private String unitOf(int type) {
        return type == 1 ? "公里" : type == 2 ? "分钟" : type == 3 ? "千卡" : "";
    }

    /**
     * Choices per goal: 1 to 42 km, 10 to 180 minutes by 10, 50 to 1000 kcal by 50.
     */
    private ArrayList<String> choicesOf(int type) {
        ArrayList<String> list = new ArrayList<>();
        if (type == 1) {
            for (int i = 1; i <= 42; i++) {
                list.add(i + "");
            }
        } else if (type == 2) {
            for (int i = 10; i <= 180; i += 10) {
                list.add(i + "");
            }
        } else if (type == 3) {
            for (int i = 50; i <= 1000; i += 50) {
                list.add(i + "");
            }
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.valueLayout) {
            final int type = targetType;
            new ValuePickerDialog(this, targetValues[type], choicesOf(type), "设置目标", unitOf(type), null, new ValuePickerDialog.OnValueSelectListener() {
                @Override
                public void onValueChanged(String value) {
                }

                @Override
                public void onValueConfirmed(String value) {
                    targetValues[type] = value;
                    showTarget();
                }

                @Override
                public void onDismiss() {
                }
            }).show();
        } else if (v.getId() == R.id.startTv) {
            Intent intent = new Intent(this, StartRunDownActivity.class);
            intent.putExtra("intent_int", sportType);
            intent.putExtra("intent_bean", targetType);
            intent.putExtra("intent_string", targetValues[targetType]);
            startActivity(intent);
            finish();
        }
    }
}
