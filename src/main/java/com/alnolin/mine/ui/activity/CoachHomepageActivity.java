/*
 * Shows a coach's homepage for the user id passed in the intent: a header with profile, stats,
 * badges and follow state, above a paged list of that user's articles. initData decides whether
 * the page is the viewer's own by comparing that id with the logged-in user_id. It then sets
 * visibility, starts the list and fires two independent requests, one for the profile and one for
 * badges, each writing into the shared headHolder. onClick later reads the fields the profile
 * response fills (userName, iconUrl, realUserId, expertId, isMyTrainer, followState) for sharing,
 * chatting, binding or unbinding. When the page is opened with an invite flag, handleInvite can
 * also change the relationship state.
 */
package com.alnolin.mine.ui.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.util.CommonUtils;

import app.text.TextBuilder;

import com.alnolin.commonbase.adapter.StatusAdapter;
import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.api.ShareManager;
import com.alnolin.commonbase.app.BaseContext;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.FollowButtom;
import com.alnolin.commonbase.widget.universallist.UniversalListView;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.mine.R;
import com.alnolin.mine.adapter.BadgeAdapter;
import com.tencent.imsdk.TIMConversationType;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;

import java.util.ArrayList;

public class CoachHomepageActivity extends BaseActivity implements UniversalListView.OnULScrollListener {

    private UniversalListView recycleList;
    private RecyclerView badgeRecycler;
    private BadgeAdapter badgeAdapter;
    private CommonViewHolder headHolder;
    private View bgView, barView;
    private FollowButtom followButton;
    /**
     * followState holds "1" or "0" as text and is flipped locally by the follow callback;
     * expertId, not userId, is what the bind and unbind requests send.
     */
    private String followState, userName, iconUrl, realUserId, userId, expertId;
    private int studentCount;
    /**
     * isMine is decided once in initData; isMyTrainer comes from the profile and is updated after
     * unbind or an answered invite.
     */
    private boolean isMine, isMyTrainer;
    /**
     * When true, the contact button just closes this page instead of opening a new chat.
     */
    private boolean fromChat;
    private UniversalListParams listRequest;
    /**
     * A non-empty value means the page was opened with a pending invite, and the same value is
     * sent as the student id when the invite is answered.
     */
    private String inviteFlag;

    @Override
    protected int setContentById() {
        return R.layout.activity_coach_homepage;
    }

    @Override
    protected void setContentViewAfter() {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
    }

    @Override
    protected void initView() {
        recycleList = (UniversalListView) viewUtils.getView(R.id.recycleView);
        recycleList.getListView().setDividerHeight(0);
        bgView = viewUtils.getView(R.id.bgView);
        barView = viewUtils.getView(R.id.barView);
        // Bar height is the dp_50 dimension plus the status bar height, so the title bar covers
        // the area under the translucent status bar.
        RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (getResources().getDimension(R.dimen.dp_50) + CommonUtils.getStatusBarHeight(this)));
        barView.setLayoutParams(linearParams);
        headHolder = CommonViewHolder.inflate(this, R.layout.layout_coach_homepage_head);
        followButton = (FollowButtom) headHolder.getView(R.id.attentionBtn);
        badgeRecycler = (RecyclerView) headHolder.getView(R.id.rv);
        // Badges scroll horizontally inside the header.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        badgeRecycler.setLayoutManager(manager);
        badgeAdapter = new BadgeAdapter(this);
        badgeRecycler.setAdapter(badgeAdapter);
        // The header is added to the inner ListView so it scrolls with the articles and feeds
        // onScrolledDistance.
        recycleList.getListView().addHeaderView(headHolder.getItemView());
        recycleList.setOnULScrollListener(this);
    }

    @Override
    protected void initData() {
        userId = getIntent().getStringExtra("intent_string");
        fromChat = getIntent().getBooleanExtra("intent_boolean", false);
        // isMine stays false unless the logged-in user_id string equals the requested id.
        if (LoginManager.getInstance().getPref("user_id").equals(userId)) {
            isMine = true;
        }
        // Read as a String from the same intent_boolean key; an empty or absent value means there
        // is no invite to answer.
        inviteFlag = getIntent().getStringExtra("intent_boolean");
        viewUtils.setSafeText(R.id.NavBar_Title, isMine ? getString(R.string.HomepageActivity_text1) : "教练主页");
        viewUtils.setSafeText(R.id.myStateTv, isMine ? "我的动态" : "动态");
        // The own page hides the follow and contact controls and shows the publish and group
        // entries; for anyone else's page it's the reverse.
        headHolder.setVisible(R.id.attentionBtn, !isMine);
        headHolder.setVisible(R.id.connectLayout, !isMine);
        headHolder.setVisible(R.id.myPublishTv, isMine);
        headHolder.setVisible(R.id.myGroup, isMine);
        // With an invite flag, the accept/reject button shows and disconnectTv stays hidden until
        // the invite is answered.
        viewUtils.setVisible(R.id.inviceStudent, !TextUtils.isEmpty(inviteFlag));
        headHolder.setVisible(R.id.disconnectTv, TextUtils.isEmpty(inviteFlag));
        listRequest = new UniversalListParams();
        listRequest.setTaskId("HomepageActivity");
        listRequest.setPageEnabled(true);
        listRequest.setPageKey("page");
        listRequest.setDataKeys(new CharSequence[]{"articles"});
        // Article params carry the token and the viewed userId, so the list shows that user's
        // articles.
        listRequest.setParams(ApiClient.getInstance().createUserListParams(LoginManager.getInstance().getToken(),userId, 10));
        listRequest.setUrl("https://api.service.example/service/group/getArticles");
        listRequest.setAutoRefresh(false);
        listRequest.setUseCache(false);
        // isMine must already be set here, because it is passed into StatusAdapter.
        recycleList.setup(listRequest, new StatusAdapter(this, false, isMine, false), true);
        showLoding();
        //教练信息
        ApiClient.getInstance().getUserInfo("Userinfo", LoginManager.getInstance().getToken(),userId, "", true, (objInfo) -> {
            ApiClient.getInstance().handleResult(objInfo,(resultCode)->{
                // Closes the indicator opened before the request, whatever the result.
                closeLoding();
                if (resultCode == ResultCode.SUCCESS) {
                    userName = MapUtils.getString(objInfo.getResultMap(), "name");
                    iconUrl = MapUtils.getString(objInfo.getResultMap(), "icon_url");
                    // realUserId from the response, not the intent id, is what the share link
                    // uses.
                    realUserId = MapUtils.getString(objInfo.getResultMap(), "user_id");
                    expertId = MapUtils.getString(objInfo.getResultMap(), "expert_id");
                    studentCount = NumberUtils.toInt(MapUtils.getString(objInfo.getResultMap(), "student_count"));
                    // 个人信息
                    headHolder.setSafeText(R.id.nameTv, (MapUtils.getString(objInfo.getResultMap(), "name")));//昵称
                    ImageLoader.loadHeadImage(this, (MapUtils.getString(objInfo.getResultMap(), "icon_url")), (ImageView) headHolder.getView(R.id.headIcon));//头像
                    String sex = MapUtils.getString(objInfo.getResultMap(), "sex");
                    if ("0".equals(sex)) {
                        headHolder.setVisible(R.id.sexIv, false);
                    } else {
                        headHolder.setImageResource(R.id.sexIv, TextBuilder.valueEquals(objInfo, "sex", "1") ? R.drawable.icon_sex_male : R.drawable.icon_sex_famale);
                    }
                    headHolder.setSafeText(R.id.specialTv, TextBuilder.newBuilder("专长：").append(MapUtils.getString(objInfo.getResultMap(), "speciality")).toString());
                    TextBuilder.bindText(objInfo, "introduction", headHolder, R.id.introduction);
                    headHolder.setSafeText(R.id.focusTv, studentCount + "");
                    headHolder.setSafeText(R.id.fansTv, TextBuilder.isEmptyValue(objInfo, "advice_count") ? "0" : MapUtils.getString(objInfo.getResultMap(), "advice_count"));
                    headHolder.setSafeText(R.id.statusTv, !TextBuilder.isEmptyValue(objInfo, "train_count") ? MapUtils.getString(objInfo.getResultMap(), "train_count") : "0");
                    // sporttime_count is parsed to an int and formatted by
                    // CommonUtils.formatDuration.
                    headHolder.setSafeText(R.id.trainTimeTv, CommonUtils.formatDuration(NumberUtils.toInt(MapUtils.getString(objInfo.getResultMap(), "sporttime_count"))));
                    TextBuilder.bindText(objInfo, "training_count", headHolder, R.id.trainNumTv);
                    headHolder.setSafeText(R.id.daysTv, MapUtils.getString(objInfo.getResultMap(), "days_count"));
                    // Only the exact string "1" counts as a bound trainer, and it decides the
                    // disconnectTv label.
                    isMyTrainer = "1".equals(MapUtils.getString(objInfo.getResultMap(), "isMyTrainer"));
                    followState = MapUtils.getString(objInfo.getResultMap(), "isfollow");
                    // Any followState other than "1", including null, shows the not-followed
                    // state.
                    if ("1".equals(followState)) {
                        followButton.setFollowState(true);
                    } else {
                        followButton.setFollowState(false);
                    }
                    if (isMyTrainer) {
                        headHolder.setSafeText(R.id.disconnectTv, "解除关系");
                    } else {
                        headHolder.setSafeText(R.id.disconnectTv, "添加教练");
                    }
                } else {
                    ToastUtils.showResult(resultCode);
                    // On failure the page closes.
                    finish();
                }
            });

        });

        // 勋章
        ApiClient.getInstance().getBadges("getBadges", userId, "1", (objInfo) -> {
            ApiClient.getInstance().handleResult(objInfo,(resultCode)->{
                if (resultCode == ResultCode.SUCCESS) {
                    // Badges sit under getbadge.badges, and the badge view is hidden when that
                    // list is empty; a failed call leaves the badge area untouched.
                    ArrayList list = MapUtils.getList(MapUtils.getMap(objInfo.getResultMap(), "getbadge"), "badges");
                    viewUtils.setVisible(R.id.badgeView, list.size() > 0);
                    badgeAdapter.setData(list);
                }
            });

        });
        // 关注
        followButton.setTarget("Follow", userId, () -> {
            if ("1".equals(followState)) {
                followState = "0";
                followButton.setFollowState(false);
            } else {
                followState = "1";
                followButton.setFollowState(true);
            }
        });
    }

    /**
     * Answers the pending invite, with accept set to 1 to accept or -1 to reject, as sent by the
     * dialog in onClick. On success the invite button hides, isMyTrainer becomes true only for 1,
     * and disconnectTv is shown with the matching label. It also posts an ApiResult tagged
     * updata_IM_message on BaseContext.instance. On failure only a toast is shown and the invite
     * button stays.
     */
    public void handleInvite(String studentId, int accept) {
        ApiClient.getInstance().acceptInvite("acceptInvite", studentId, TextBuilder.join(accept, ""), (objInfo) -> {
            ApiClient.getInstance().handleResult(objInfo,(resultCode)->{
                if (resultCode == ResultCode.SUCCESS) {
                    viewUtils.setVisible(R.id.inviceStudent, false);
                    isMyTrainer = 1 == accept;
                    headHolder.setVisible(R.id.disconnectTv, true);
                    headHolder.setSafeText(R.id.disconnectTv, isMyTrainer ? "解除关系" : "添加教练");
                    ApiResult apiResult = new ApiResult();
                    apiResult.setTaskId("updata_IM_message");
                    BaseContext.instance.post(apiResult);
                } else {
                    ToastUtils.showResult(resultCode);
                }
            });

        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.userShare) {
            ShareManager.getInstance().showSharePopup(this, false, TextBuilder.concat(new StringBuilder(), userName, "的个人主页"), "我在示例应用，来看一看我的运动秀吧！", iconUrl, TextBuilder.newBuilder("https://wx.service.example/#/mine/index/").append(realUserId).append("?fuid=").append(LoginManager.getInstance().getPref("user_id")).toString());
        } else if (v.getId() == R.id.contactTv) {
            // When opened from a chat, this just finishes instead of starting another chat screen.
            if (fromChat) {
                finish();
            } else {
                try {
                    // The chat screen is looked up by class name at runtime; if it can't be found,
                    // the exception is printed and nothing opens.
                    Class cls = Class.forName("com.alnolin.tlive.activity.ChatLiveActivity");
                    Intent chatIntent = new Intent(this, cls);
                    chatIntent.putExtra("identify", userId);
                    // Chat extras are userId as identify and the C2C conversation type, plus the
                    // name and face url from the profile.
                    chatIntent.putExtra("type", TIMConversationType.C2C);
                    chatIntent.putExtra("name", userName);
                    chatIntent.putExtra("faceUrl", iconUrl);
                    startActivity(chatIntent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else if (v.getId() == R.id.disconnectTv) {
            // isMyTrainer picks the action: unbind when bound, otherwise send an add request to
            // the trainer.
            if (isMyTrainer) {
                showLoding();
                ApiClient.getInstance().unbindUserTrainer("userUnbindTrainer", expertId, (objInfo) -> {
                    ApiClient.getInstance().handleResult(objInfo,(resultCode)->{
                        closeLoding();
                        if (resultCode == ResultCode.SUCCESS) {
                            isMyTrainer = false;
                            headHolder.setSafeText(R.id.disconnectTv, "添加教练");
                        } else {
                            ToastUtils.showResult(resultCode);
                        }
                    });

                });
            } else {
                showLoding();
                ApiClient.getInstance().inviteTrainerByUser("trainerInviteUser", expertId, (objInfo) -> {
                    ApiClient.getInstance().handleResult(objInfo,(resultCode)->{
                        closeLoding();
                        if (resultCode == ResultCode.SUCCESS) {
                            // isMyTrainer stays false here; the toast says the trainer still has
                            // to accept.
                            ToastUtils.showText(ProjectContext.appContext, "添加完成，等待教练接受");
                        } else {
                            ToastUtils.showResult(resultCode);
                        }
                    });

                });
            }
        } else if (v.getId() == R.id.inviceStudent) {
            // The left button rejects with -1 and the right one accepts with 1; any other dialog
            // result does nothing.
            DialogHelper.getInstance().showMessageDialog(this, TextBuilder.concat(TextBuilder.newBuilder("您是否接受\n"), userName, "教练的邀请"), "拒绝", "接受", (result) -> {
                if (result == DialogHelper.ButtonAction.LEFT) {
                    handleInvite(inviteFlag, -1);
                } else if (result == DialogHelper.ButtonAction.RIGHT) {
                    handleInvite(inviteFlag, 1);
                }
            });
        } else if (v.getId() == R.id.myPublishTv) {
            try {
                // If this class can't be loaded, the exception is swallowed and nothing opens.
                Class cls = Class.forName("com.alnolin.cricle.activity.PublishChangeActivity");
                // Request code 200 makes onActivityResult reload the article list on RESULT_OK.
                startActivityForResult(new Intent(this, cls), 200);
            } catch (Exception e) {
            }

        } else if (v.getId() == R.id.myGroup) {
            try {
                Class cls = Class.forName("com.alnolin.cricle.activity.MyGroupsActivity");
                startActivity(new Intent(this, cls));
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200 && resultCode == RESULT_OK) {
            recycleList.reload();
        }
    }

    @Override
    public void onScrolledDistance(int top) {
        // The 150dp threshold is converted to pixels; above it the title shows and the background
        // is fully opaque.
        int d = CommonUtils.dpToPxStatic(150.0F);
        if (top > d) {
            viewUtils.setVisible(R.id.NavBar_Title, true);
            bgView.setBackgroundColor(getResources().getColor(R.color.colorStateBarBg));
            bgView.setAlpha(1.0f);
        } else if (top <= d) {
            viewUtils.setVisible(R.id.NavBar_Title, false);
            // The alpha is top / d; with d = 300px and top = 150, f is 0.5 and the alpha 0.5.
            float f = (d - top) * 1.0f / d;
            bgView.setAlpha(1.0f - f);
        } else if (top == 0) {
            viewUtils.setVisible(R.id.NavBar_Title, false);
            bgView.setAlpha(0f);
        }
    }

    /**
     * Left empty; only the distance callback of OnULScrollListener is used.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
