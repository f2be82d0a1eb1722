/*
 * Shows a challenge's header: progress, prize pool, schedule, attendee count, description and a
 * countdown. Each constructor stores the context and inflates the layout, then setData fills
 * everything from one challenge map. A challenge with status "2" that the user attends shows
 * today's calorie progress. Otherwise the generic layout is shown. Status "1" starts a delayed
 * countdown to registration close.
 */
package com.alnolin.train.widget;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.widget.CountDownTextView;
import com.alnolin.commonbase.widget.InstrumentView;
import com.alnolin.train.R;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;

import java.util.HashMap;

public class ChallengeDetailHeartView extends RelativeLayout {
   private CountDownTextView countDownView;
   private CommonViewHolder holder;
   private InstrumentView instrumentView;
   private Context context;

   /**
    * The layout is inflated with this view as its parent. The countdown and instrument fields stay
    * null until this runs, so each constructor calls it before setData can be used.
    */
   private void initViews() {
      holder = CommonViewHolder.inflateWithParent(context, R.layout.layout_challenge_detail_head, this);
      countDownView = (CountDownTextView) holder.getView(R.id.countdown_tv);
      instrumentView = (InstrumentView) holder.getView(R.id.instrumentView);
   }

   public ChallengeDetailHeartView(Context context) {
      super(context);
      this.context = context;
      initViews();
   }

   public ChallengeDetailHeartView(Context context, AttributeSet attributeSet) {
      super(context, attributeSet);
      this.context = context;
      initViews();
   }

   public ChallengeDetailHeartView(Context context, AttributeSet attributeSet, int defStyle) {
      super(context, attributeSet, defStyle);
      this.context = context;
      initViews();
   }


   /**
    * All values are read as strings from the map. Missing keys fall through to the "not in
    * progress" and point-pool branches because the equals checks fail.
    */
   public void setData(HashMap<String, Object> data) {
      // 状态：1 报名中，2 挑战中
      String status = MapUtils.getString(data, "status");
      // isattend 是否参与(1 是)
      String attend = MapUtils.getString(data,"isattend");
      // The in-progress layout needs both status "2" and attendance "1". An onlooker of a running
      // challenge still sees otherLayout.
      if (("2").equals(status) && ("1").equals(attend)) { // 进行中
         instrumentView.setMaxProgress(NumberUtils.toFloat(MapUtils.getString(data, "target_calorie")));
         holder.setVisible(R.id.otherLayout,false);
         holder.setVisible(R.id.ingLayout,true);
         holder.setText(R.id.myKcalTv, LoginManager.getInstance().getPref("today_calorie"));
         holder.setText(R.id.dayTv, ("第" + ((Object) MapUtils.getString(data, "days_sort"))) + "天");
         // Today's calories come from stored preferences rather than the map, and are drawn
         // against target_calorie as the instrument maximum.
         instrumentView.setProgress(NumberUtils.toInt(LoginManager.getInstance().getPref("today_calorie")));
         holder.setText(R.id.targetTv, "日目标:" + ((Object) MapUtils.getString(data, "target_calorie")));
         // Only challenge_fail exactly "0" shows startLayout. Any other value, including absent,
         // shows noStartTv.
         if (("0").equals(MapUtils.getString(data, "challenge_fail"))) {
            holder.setVisible(R.id.startLayout,true);
            holder.setVisible(R.id.noStartTv,false);
         } else {
            holder.setVisible(R.id.startLayout,false);
            holder.setVisible(R.id.noStartTv,true);
         }
      } else { // 未开始/结束
         holder.setVisible(R.id.otherLayout,true);
         holder.setVisible(R.id.ingLayout,false);
      }

      holder.setVisible(R.id.perpeoTv, true);
      // 奖池：1 奖金，其他为积分
      if (("1").equals(MapUtils.getString(data, "challenge_type"))) {

         holder.setText(R.id.typeName, "当前奖金池");
         holder.setText(R.id.typeNum, NumberUtils.formatFloat(Float.valueOf(((float) NumberUtils.toInt(MapUtils.getString(data, "total_amount"))) / 100.0f)));
         holder.setText(R.id.momeyTv, "挑战契约金：" + ((Object) NumberUtils.formatFloat(Float.valueOf(((float) NumberUtils.toInt(MapUtils.getString(data, "challenge_amount"))) / 100.0f))) + "元");

      } else {
         holder.setText(R.id.typeName, "当前积分池");
         holder.setText(R.id.typeNum, MapUtils.getString(data, "total_credit"));
         holder.setText(R.id.momeyTv, "挑战契约积分：" + ((Object) MapUtils.getString(data, "challenge_credit")) + "积分");

      }
      holder.setText(R.id.timeTv, "挑战时间：" + ((Object) MapUtils.getString(data, "begin_time")) + " 至 " + ((Object) MapUtils.getString(data, "end_time")));
      holder.setText(R.id.numTv, "参与人数：" + ((Object) MapUtils.getString(data, "total_attender")));
      holder.setText(R.id.descriptionTv, Html.fromHtml(MapUtils.getString(data, "description")));
      // The countdown branch reads status again independently of attendance, so status "2" shows
      // the running text even for non-attendees.
      if (("1").equals(MapUtils.getString(data, "status"))) { // 开始计时
         holder.setVisible(R.id.downTv,true);
         countDownView.setCountDownText("");
         countDownView.countMode = 0;
         countDownView.setKeepOnDetach(false);
         countDownView.setShowFormatTime(true);
         countDownView.setShowDays(true);
         // Each tick converts the formatted time into a styled span using the view's time indexes.
         countDownView.setOnTickListener((millis, formatTime, timerTextView) -> {
            Log.i("Debug-I", "showTime:" + formatTime);
            timerTextView.setText(NumberUtils.toTimeSpan("" + formatTime, timerTextView.getTimeIndexes(), true));
         });
         countDownView.setOnFinishListener(() -> countDownView.setText("报名已结束"));
         // The countdown starts from begin_remain_time after a 500 ms delay on a Handler created
         // on the calling thread. A value that does not parse is passed to NumberUtils.toInt,
         // which decides the result.
         new Handler().postDelayed(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
               countDownView.startCountDown(NumberUtils.toInt(MapUtils.getString(data, "begin_remain_time")));
            }
         }, 500);
      } else if (("2").equals(MapUtils.getString(data,"status"))) {
         holder.setVisible(R.id.downTv,false);
         countDownView.setText("挑战进行中");
      } else {
         holder.setVisible(R.id.downTv,false);
         countDownView.setText("挑战已结束");
      }
   }

}
