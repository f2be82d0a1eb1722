/*
 * Builds the "mine" profile screen: a header showing the saved user name, avatar and counts, a
 * title bar that fades in while scrolling, and many entries that open other screens or web pages.
 * updateUserViews reads everything from LoginManager preferences. onResume refreshes those
 * preferences from the server and then calls updateUserViews again. A notification post with task
 * id "updata_user_info" lets other listeners react once the preferences are updated. A red hint
 * dot for unread IM messages is shown from the IM unread count on resume, or when a
 * "updata_IM_message" result arrives.
 */
package com.alnolin.mine.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.util.CommonUtils;
import app.chat.message.PendencyManager;
import app.text.TextBuilder;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.app.BaseContext;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.ui.activity.BrowserActivity;
import com.alnolin.commonbase.ui.fragment.BaseFragment;
import com.alnolin.commonbase.widget.SlideDistanceScrollView;
import com.alnolin.mine.R;
import com.alnolin.mine.ui.activity.BecomeCoachActivity;
import com.alnolin.mine.ui.activity.CoachCheckActivity;
import com.alnolin.mine.ui.activity.CoachDetailActivity;
import com.alnolin.mine.ui.activity.CoachHomepageActivity;
import com.alnolin.mine.ui.activity.EquipmentActivity;
import com.alnolin.mine.ui.activity.FollowFansActivity;
import com.alnolin.mine.ui.activity.HomepageActivity;
import com.alnolin.mine.ui.activity.MessageActivity;
import com.alnolin.mine.ui.activity.MyActitiyActivity;
import com.alnolin.mine.ui.activity.MyCoachActivity;
import com.alnolin.mine.ui.activity.MyLiveActivity;
import com.alnolin.mine.ui.activity.MyWalletActivity;
import com.alnolin.mine.ui.activity.PlanActivity;
import com.alnolin.mine.ui.activity.RadarActivity;
import com.alnolin.mine.ui.activity.SettingActivity;
import com.alnolin.tlive.im.util.TimUtils;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    public static final String className = MineFragment.class.getName();

    /**
     * The scroll view whose offsets drive the title bar fade; bgView is the faded layer and
     * navigationBar the bar sized in initView.
     */
    private SlideDistanceScrollView scrollView;
    private View bgView, navigationBar;

    @Override
    protected void initData() {
        updateUserViews();
    }


    @Override
    protected void initView() {

        scrollView = (SlideDistanceScrollView) viewHelper.findView(R.id.scrollView);
        bgView = viewHelper.findView(R.id.bgView);
        navigationBar = viewHelper.findView(R.id.navigationBaLayout);

        // The bar height is the dp_50 dimension plus the status bar height, so the bar also covers
        // the area behind the status bar. For example, 150 px plus 72 px gives 222 px.
        int navigationBarHeight = (int) getResources().getDimension(R.dimen.dp_50);
        int stateBarHeight = CommonUtils.getStatusBarHeight(getActivity());
        int height = navigationBarHeight + stateBarHeight;
        // These freshly built params replace whatever size the layout declared, keeping a
        // match-parent width and the computed height.
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        navigationBar.setLayoutParams(layoutParams);

        viewHelper.setOnClickListener(R.id.settting, this);
        viewHelper.setOnClickListener(R.id.headIcon, this);
        viewHelper.setOnClickListener(R.id.focusLayout, this);
        viewHelper.setOnClickListener(R.id.fansLayout, this);
        viewHelper.setOnClickListener(R.id.statusLayout, this);
        viewHelper.setOnClickListener(R.id.mineEqipment, this);
        viewHelper.setOnClickListener(R.id.plan, this);
        viewHelper.setOnClickListener(R.id.coach, this);
        viewHelper.setOnClickListener(R.id.message, this);
        viewHelper.setOnClickListener(R.id.myCoach, this);
        viewHelper.setOnClickListener(R.id.mineWallet, this);
        viewHelper.setOnClickListener(R.id.mineLive, this);
        viewHelper.setOnClickListener(R.id.statusLayout, this);
        viewHelper.setOnClickListener(R.id.mineShop, this);
        viewHelper.setOnClickListener(R.id.mineOrder, this);
        viewHelper.setOnClickListener(R.id.mineAdress, this);
        viewHelper.setOnClickListener(R.id.mineSEO, this);
        viewHelper.setOnClickListener(R.id.mineRepairs, this);
        viewHelper.setOnClickListener(R.id.mineActivity, this);
        viewHelper.setOnClickListener(R.id.mineRadar, this);
        // 滚动时渐变标题栏背景
        scrollView.setOnScrollListener((scrollY, oldScrollY) -> {
            // Let T be dpToPx of the dp_50 dimension. Once the view has scrolled past T, the bar
            // gets its solid colour at full opacity. At or below T, alpha is 1 - (T - scrollY) /
            // T, which reduces to scrollY / T. With T = 300 and scrollY = 150, dis is 150, s is
            // 0.5 and the alpha is 0.5.
            if (scrollY > CommonUtils.dpToPx(getContext(), (int) getResources().getDimension(R.dimen.dp_50))) {
                bgView.setBackgroundColor(getResources().getColor(R.color.colorStateBarBg));
                bgView.setAlpha(1);
            } else if (scrollY <= CommonUtils.dpToPx(getActivity(), (int) getResources().getDimension(R.dimen.dp_50))) {

                float dis = CommonUtils.dpToPx(getActivity(), (int) getResources().getDimension(R.dimen.dp_50)) - scrollY;
                float s = dis * 1.0f / CommonUtils.dpToPx(getActivity(), (int) getResources().getDimension(R.dimen.dp_50));
                float alpha = 1 - s;
                bgView.setAlpha(alpha);
            } else {
                bgView.setAlpha(0);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }


    /*更新个人信息*/
    public void updateUserViews() {
        // Skips the refresh while the host activity is finishing; this assumes the context is an
        // Activity. A null context does not return early here.
        if (getContext() != null && ((Activity) getContext()).isFinishing()) {
            return;
        }

        // The fields shown come only from the locally stored preferences, so this reflects
        // whatever the last successful user-info merge in onResume saved.
        viewHelper.setText(R.id.nameTv, LoginManager.getInstance().getPref("username"));

        ImageLoader.loadHeadImage(getContext(), LoginManager.getInstance().getPref("icon_url"), (ImageView) viewHelper.findView(R.id.headIcon));

        // Empty or missing counts are shown as "0" rather than a blank text; the same fallback
        // applies to fans and articles.
        viewHelper.setText(R.id.focusTv, TextUtils.isEmpty(LoginManager.getInstance().getPref("follows")) ? "0" : LoginManager.getInstance().getPref("follows"));

        viewHelper.setText(R.id.fansTv, TextUtils.isEmpty(LoginManager.getInstance().getPref("fans")) ? "0" : LoginManager.getInstance().getPref("fans"));

        viewHelper.setText(R.id.statusTv, TextUtils.isEmpty(LoginManager.getInstance().getPref("articles")) ? "0" : LoginManager.getInstance().getPref("articles"));

        // Only the stored value "1" gets the coach label; every other value, empty included, shows
        // the certification prompt.
        viewHelper.setText(R.id.myCoach, TextBuilder.isPrefEqual("istrainer", "1") ? "我是教练" : "教练认证");



    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id. Both the avatar and the status area open the user's
        // own homepage: the coach variant when istrainer is "1", otherwise the plain one. In
        // either case the stored user_id goes in as "intent_string".
        int i = v.getId();
         if (i == R.id.headIcon) {
            if (TextBuilder.isPrefEqual("istrainer", "1")) {
                startActivity(new Intent(getActivity(), CoachHomepageActivity.class).putExtra("intent_string", LoginManager.getInstance().getPref("user_id")));
            } else {
                startActivity(new Intent(getActivity(), HomepageActivity.class).putExtra("intent_string", LoginManager.getInstance().getPref("user_id")));
            }

        } else if (i == R.id.settting) {
            viewHelper.openActivity(getActivity(), SettingActivity.class);
        } else if (i == R.id.focusLayout) {
            // FollowFansActivity receives 1 for the follow list and 2 for the fans list through
            // "intent_int".
            startActivity(new Intent(getActivity(), FollowFansActivity.class).putExtra("intent_int", 1));

        } else if (i == R.id.fansLayout) {
            startActivity(new Intent(getActivity(), FollowFansActivity.class).putExtra("intent_int", 2));

        } else if (i == R.id.statusLayout) {
            if (TextBuilder.isPrefEqual("istrainer", "1")) {
                startActivity(new Intent(getActivity(), CoachHomepageActivity.class).putExtra("intent_string", LoginManager.getInstance().getPref("user_id")));
            } else {
                startActivity(new Intent(getActivity(), HomepageActivity.class).putExtra("intent_string", LoginManager.getInstance().getPref("user_id")));
            }

        } else if (i == R.id.mineEqipment) {
            viewHelper.openActivity(getActivity(), EquipmentActivity.class);

        } else if (i == R.id.plan) {

            viewHelper.openActivity(getActivity(), PlanActivity.class);

        } else if (i == R.id.coach) {
            viewHelper.openActivityFromFragment(this, MyCoachActivity.class);

        } else if (i == R.id.message) {
            viewHelper.openActivity(getActivity(), MessageActivity.class);

        } else if (i == R.id.myCoach) {
            // An empty or "0" istrainer leads to the become-coach flow, "2" to the check screen,
            // and "1" to the coach detail page. Any other stored value makes the click do nothing.
            if (TextUtils.isEmpty(LoginManager.getInstance().getPref("istrainer")) || TextBuilder.isPrefEqual("istrainer", "0")) {
                viewHelper.openActivityFromFragment(this, BecomeCoachActivity.class);
            } else if (TextBuilder.isPrefEqual("istrainer", "2")) {
                viewHelper.openActivityFromFragment(this, CoachCheckActivity.class);
            } else if (TextBuilder.isPrefEqual("istrainer", "1")) {
                startActivity(new Intent(getActivity(), CoachDetailActivity.class).putExtra("intent_string", LoginManager.getInstance().getPref("user_id")));
            }
        } else if (i == R.id.mineWallet) {
            viewHelper.openActivity(getActivity(), MyWalletActivity.class);
        } else if (i == R.id.mineLive) {
            viewHelper.openActivity(getActivity(), MyLiveActivity.class);
        } else if (i == R.id.mineOrder) {
            // Web entries open BrowserActivity with a URL in "intent_string". The current login
            // token is appended right after "AppToken=" in the hash route, so an empty token
            // yields a URL ending in "AppToken=".
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("intent_string", TextBuilder.newBuilder("https://wx.coachapp.example/#/shop/order?AppToken=").append(LoginManager.getInstance().getToken()).toString());
            startActivity(intent);
        } else if (i == R.id.mineShop) {
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("intent_string", TextBuilder.newBuilder("https://wx.coachapp.example/#/shop/cart?AppToken=").append(LoginManager.getInstance().getToken()).toString());
            startActivity(intent);
        } else if (i == R.id.mineAdress) {
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("intent_string", TextBuilder.newBuilder("https://wx.coachapp.example/#/mine/address?AppToken=").append(LoginManager.getInstance().getToken()).toString());
            startActivity(intent);
        } else if (i == R.id.mineSEO) {
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("intent_string", TextBuilder.newBuilder("https://wx.coachapp.example/#/partner?AppToken=").append(LoginManager.getInstance().getToken()).toString());
            startActivity(intent);
        }else if (i == R.id.mineActivity) {
            startActivity(new Intent(getActivity(), MyActitiyActivity.class ));
        }else if (i == R.id.mineRepairs) {
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("intent_string", TextBuilder.newBuilder("https://wx.coachapp.example/#/report?AppToken=").append(LoginManager.getInstance().getToken()).toString());
            startActivity(intent);
        }else if (i == R.id.mineRadar) {
            startActivity(new Intent(getActivity(), RadarActivity.class ));
        }
    }


    @Override
    public void onDateReceiver(ApiResult result) {
        // Only results with this task id turn the hint dot on; other results are ignored here, and
        // the dot is turned off again only by onResume.
        if ("updata_IM_message".equals(result.getTaskId())) {
            viewHelper.setVisible(R.id.messgeHintIv, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each time the screen resumes, the user info is requested with the current token. On
        // success, the "user" and "trainer" maps are merged into preferences and the views are
        // refreshed.
        ApiClient.getInstance().getUserInfo("Userinfo", LoginManager.getInstance().getToken(), "", "", true, result ->
                ApiClient.getInstance().checkResult(result, resultCode -> {
                    if (resultCode == ResultCode.SUCCESS) {
                        // The token is read before the merges and written back after them, so a
                        // "token" key inside the user or trainer maps cannot replace the login
                        // token.
                        String token = LoginManager.getInstance().getToken();
                        PendencyManager.getInstance().setIconUrl(MapUtils.getString(result.getResultMap(), "icon_url"));
                        ProjectContext.preferences.putAll(MapUtils.getMap(result.getResultMap(), "user"));
                        ProjectContext.preferences.putAll(MapUtils.getMap(result.getResultMap(), "trainer"));
                        ProjectContext.preferences.putString("token", token);
                        updateUserViews();
                        // Broadcasts a result with task id "updata_user_info" after the
                        // preferences are updated, so any receiver sees the new values.
                        ApiResult userApiResult = new ApiResult();
                        userApiResult.setTaskId("updata_user_info");
                        BaseContext.instance.post(userApiResult);

                    }
                })
        );

        // This check runs right after the request is issued, independent of its callback. The dot
        // is shown only when the IM unread count is above zero and hidden otherwise.
        if (TimUtils.getInstance().getUnreadNum() > 0) {
            viewHelper.setVisible(R.id.messgeHintIv, true);
        } else {
            viewHelper.setVisible(R.id.messgeHintIv, false);
        }
    }
}
