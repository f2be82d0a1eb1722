/*
 * Shows one finished workout from the map passed as intent_bean, along with the signed-in user's
 * name and avatar, and lets the user share it. initData fills every view once, choosing the second
 * stats row by which keys the map holds. onClick reads the same map to build the share message.
 */
package com.alnolin.train.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.util.CommonUtils;

import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.api.ShareManager;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.train.R;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;

import java.util.HashMap;

public class SprotsDetailActivity extends BaseActivity {
    private HashMap<String, Object> detailMap;

    @Override
    protected int setContentById() {
        return R.layout.activity_sprots_detail;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        // The map comes from the launching screen; initData and onClick both read it, so the extra
        // must be present.
        detailMap = (HashMap<String, Object>) getIntent().getSerializableExtra(
                "intent_bean");
        viewUtils.setText(R.id.calorieTv,
                MapUtils.getString(detailMap, "calorie") + "kcal");
        // duration_time is parsed as an int before it is formatted.
        viewUtils.setText(R.id.totalTimeTv,
                CommonUtils.formatDurationFull(NumberUtils.parseInt(MapUtils.getString(
                        detailMap, "duration_time"))));
        ImageLoader.loadDefaultImage(this,
                MapUtils.getString(detailMap, "equ_pic"),
                (ImageView) viewUtils.findView(R.id.topIv));
        ImageLoader.loadHeadImage(this, LoginManager
                .getInstance().getPref("icon_url"), (ImageView) viewUtils
                .findView(R.id.headIcon));
        viewUtils.setText(R.id.equNameTv,
                MapUtils.getString(detailMap, "equ_name"));
        viewUtils.setText(R.id.nameTv,
                LoginManager.getInstance().getPref("username"));
        viewUtils.setText(R.id.timeTv,
                MapUtils.getString(detailMap, "record_time"));
        String score = MapUtils.getString(detailMap, "score");
        // The score row is hidden when the map has no score.
        if (TextUtils.isEmpty(score)) {
            viewUtils.setVisible(R.id.tv_score, false);
        } else {
            viewUtils.setVisible(R.id.tv_score, true);
            viewUtils.setText(R.id.tv_score, "评分：" + score);
        }
        // A record with distance and average speed shows those two stats; one with average weight
        // and a count shows the lifting stats; one with neither hides both stat rows.
        if (!TextUtils.isEmpty(MapUtils.getString(detailMap,
                "distance"))
                && !TextUtils.isEmpty(MapUtils.getString(detailMap,
                "avg_speed"))) {
            // Distance is divided by 1000 for km, e.g. 2500 gives 2.5 before formatNumber.
            viewUtils.setText(
                    R.id.distanceTv,
                    NumberUtils.formatNumber((float) NumberUtils
                            .parseNumber(MapUtils.getString(detailMap,
                                    "distance")) / 1000)
                            + "km");

            // Average speed is stored in tenths, so 123 shows as 12.3 km/h.
            viewUtils.setText(
                    R.id.speedTv,
                    (float) NumberUtils.parseInt(MapUtils.getString(
                            detailMap, "avg_speed")) / 10
                            + "km/h");
            viewUtils.setImageResource(R.id.distanceIv,
                    R.drawable.icon_home_distance);
            viewUtils.setText(R.id.distanceNameTv, "距离");
            viewUtils.setText(R.id.speedNameTv, "平均速度");
            viewUtils.setImageResource(R.id.speedIv,
                    R.drawable.icon_home_speed);
        } else if (!TextUtils.isEmpty(MapUtils.getString(
                detailMap, "avg_weight"))
                && !TextUtils.isEmpty(MapUtils.getString(detailMap,
                "numbers"))) {

            // Both operands are ints, so the weight is cut to whole kg, e.g. 2500 shows as 2kg.
            viewUtils.setText(
                    R.id.distanceTv,
                    NumberUtils.parseInt(MapUtils.getString(detailMap,
                            "avg_weight"))
                            / 1000 + "kg");
            viewUtils.setText(
                    R.id.speedTv,
                    MapUtils.getString(detailMap,
                            "numbers") + "次");
            viewUtils.setImageResource(R.id.distanceIv,
                    R.drawable.icon_home_weight);
            viewUtils.setImageResource(R.id.speedIv,
                    R.drawable.icon_home_num);
            viewUtils.setText(R.id.distanceNameTv, "平均重量");
            viewUtils.setText(R.id.speedNameTv, "推举次数");
        } else {
            viewUtils.setVisible(R.id.distanceLayout, false);
            viewUtils.setVisible(R.id.speedLayout, false);
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.NavBar_LeftFirst){
            finish();
        }else if(view.getId() == R.id.NavBar_RightFirst){
            // The share text names the equipment and uses its picture, and the link points to the
            // record by sport_id with the user's id as fuid.
            ShareManager.getInstance().showSharePopup(this, false, "运动伙伴", "我使用" + MapUtils.getString(detailMap, "equ_name") + "完成了一次运动，运动数据在这里", MapUtils.getString(detailMap,
                    "equ_pic"), "https://wx.sportapp.example/#/home/sportDetail/" + MapUtils.getString(detailMap,
                    "sport_id") + "?fuid=" + LoginManager.getInstance().getPref("user_id"));
        }
    }
}
