/*
 * Shows a user's profile page: the signed-in user's own when the target id from the intent matches
 * the stored user_id, otherwise another user's. initView builds a header view with stats, the
 * follow button and a horizontal badge row, and adds it above a UniversalListView of that user's
 * articles. initData relies on the views initView created. It fills the header either from login
 * preferences or from a user-info request, loads badges and wires the follow toggle. userName,
 * iconUrl and userId are shared with onClick for sharing and opening a chat, and
 * onScrolledDistance fades in the bar background as the header scrolls away.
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

import app.text.TextBuilder;
import app.util.CommonUtils;

import com.alnolin.commonbase.adapter.StatusAdapter;
import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.api.ShareManager;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.FollowButtom;
import com.alnolin.commonbase.widget.universallist.UniversalListView;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.mine.R;
import com.alnolin.mine.adapter.BadgeAdapter;
import com.tencent.imsdk.TIMConversationType;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;

import java.util.ArrayList;
import java.util.Map;

/**
 * Of the OnULScrollListener callbacks, only onScrolledDistance does any work; the other two are
 * empty.
 */
public class HomepageActivity extends BaseActivity implements UniversalListView.OnULScrollListener {

    private UniversalListView listView;
    private UniversalListParams listRequest;
    private View bgView,barView;
    private CommonViewHolder headHelper;
    /**
     * isFollowed holds the server's "isfollow" string; "1" means followed, and any other value,
     * including null, is treated as not followed.
     */
    private String targetUserId,isFollowed;
    /**
     * isSelf picks the header data source and which buttons show; fromContact makes the contact
     * button close this page instead of opening a new chat.
     */
    private boolean isSelf,fromContact;
    private FollowButtom followButton;
    /**
     * Set from preferences on the own profile, but for another user only after a successful
     * user-info response, so before that sharing or chatting passes null.
     */
    private String iconUrl,userName,userId;
    private RecyclerView recyclerView;
    private BadgeAdapter adapter;

    @Override
    protected int setContentById() {
        return R.layout.activity_homepage;
    }

    @Override
    protected void setContentViewAfter() {
        WindowManager.LayoutParams window = getWindow().getAttributes();
        // Lets the layout draw under the status bar; initView makes barView tall enough to cover
        // it.
        window.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
    }

    @Override
    protected void initData() {
        targetUserId=getIntent().getStringExtra("intent_string");
        fromContact = getIntent().getBooleanExtra("intent_boolean", false);
        // Compares against the logged-in id; a null target makes equals return false, so that case
        // is handled as another user's page.
        isSelf = LoginManager.getInstance().getPref("user_id").equals(targetUserId);
        viewUtils.setText(R.id.NavBar_Title,isSelf? getString(R.string.HomepageActivity_text1): getString(R.string.HomepageActivity_text2));
        viewUtils.setText(R.id.myStateTv,isSelf?"我的动态":"动态");
        headHelper.setVisible(R.id.attentionBtn,!isSelf);
        headHelper.setVisible(R.id.myPublishTv,isSelf);
        headHelper.setVisible(R.id.myGroup,isSelf);
        listRequest = new UniversalListParams();
        listRequest.setTag(HomepageActivity.class.getSimpleName());
        // Paging uses a "page" parameter and reads items from the "articles" key, though
        // pull-to-refresh and load-more are turned off below; a refetch from this class comes from
        // reload() in onActivityResult.
        listRequest.setPageable(true);
        listRequest.setPageKey("page");
        listRequest.setDataKeys("articles");
        listRequest.setParams(ApiClient.getInstance().createUserListParams(LoginManager.getInstance().getToken(),targetUserId, 10));
        listRequest.setUrl("https://api.sportapp.example/sportapp/group/getArticles");
        listRequest.setRefreshable(false);
        listRequest.setLoadMoreEnabled(false);
        listView.setup(listRequest, new StatusAdapter(this,false,isSelf,false),true);
        if(isSelf){
            iconUrl=LoginManager.getInstance().getPref("icon_url");
            userName=LoginManager.getInstance().getPref("username");
            userId=LoginManager.getInstance().getPref("user_id");
            headHelper.setText(R.id.nameTv,LoginManager.getInstance().getPref("username"));
            ImageLoader.loadHeadImage(this,LoginManager.getInstance().getPref("icon_url"),(ImageView)headHelper.getView(R.id.headIcon));
            // Empty or missing counters show as "0"; for example an empty "follows" preference
            // renders 0 rather than a blank.
            headHelper.setText(R.id.focusTv,TextUtils.isEmpty(LoginManager.getInstance().getPref("follows"))?"0":LoginManager.getInstance().getPref("follows"));
            headHelper.setText(R.id.fansTv,TextUtils.isEmpty(LoginManager.getInstance().getPref("fans"))?"0":LoginManager.getInstance().getPref("fans"));
            headHelper.setText(R.id.statusTv,TextUtils.isEmpty(LoginManager.getInstance().getPref("articles"))?"0":LoginManager.getInstance().getPref("articles"));
            ImageLoader.loadDefaultImage(this,LoginManager.getInstance().getPref("level_pic"),(ImageView)headHelper.getView(R.id.vipIv));
            TextBuilder.bindPref("leval_name",headHelper,R.id.vipTv);
            // The stored sport time is parsed to an int before formatting, so its unit is whatever
            // CommonUtils.formatDuration expects.
            headHelper.setText(R.id.trainTimeTv,CommonUtils.formatDuration(NumberUtils.parseInt(LoginManager.getInstance().getPref("sporttime_count"))));
            TextBuilder.bindPref("training_count",headHelper,R.id.trainNumTv);
            TextBuilder.bindPref("days_count",headHelper,R.id.daysTv);
            // The contact button is hidden on the own profile.
            headHelper.setVisible(R.id.contactTv,false);
            // "0" hides the sex icon, "1" shows the male icon, and any other value shows the
            // female one; initView had made the icon visible first.
            if("0".equals(LoginManager.getInstance().getPref("sex"))){
                headHelper.setVisible(R.id.sexIv,false);
            }else {
                headHelper.setImageResource(R.id.sexIv,TextBuilder.isPrefEqual("sex","1")?R.drawable.icon_sex_male:R.drawable.icon_sex_famale);
            }
        }else {
            // The loading indicator is closed in the callback before the result code is checked,
            // so it also goes away on failure.
            showLoding();
            ApiClient.getInstance().getUserInfo("Userinfo",LoginManager.getInstance().getToken(),targetUserId,"",true, result -> ApiClient.getInstance().handleResult(result, resultCode -> {
                closeLoding();
                if (resultCode == ResultCode.SUCCESS) {
                    userName=MapUtils.getString(result.getResultMap(),"username");
                    iconUrl=MapUtils.getString(result.getResultMap(),"icon_url");
                    userId=MapUtils.getString(result.getResultMap(),"user_id");
                    headHelper.setText(R.id.nameTv,MapUtils.getString(result.getResultMap(),"username"));
                    ImageLoader.loadHeadImage(this,MapUtils.getString(result.getResultMap(),"icon_url"),(ImageView)headHelper.getView(R.id.headIcon));
                    headHelper.setText(R.id.focusTv,TextBuilder.isEmptyValue(result,"follows")?"0":MapUtils.getString(result.getResultMap(),"follows"));
                    headHelper.setText(R.id.fansTv,TextBuilder.isEmptyValue(result,"fans")?"0":MapUtils.getString(result.getResultMap(),"fans"));
                    headHelper.setText(R.id.statusTv,TextBuilder.isEmptyValue(result,"articles")?"0":MapUtils.getString(result.getResultMap(),"articles"));
                    ImageLoader.loadDefaultImage(this,MapUtils.getString(result.getResultMap(),"level_pic"),(ImageView)headHelper.getView(R.id.vipIv));
                    TextBuilder.setTextFromField(result,"leval_name",headHelper,R.id.vipTv);
                    headHelper.setText(R.id.trainTimeTv,CommonUtils.formatDuration(NumberUtils.parseInt(MapUtils.getString(result.getResultMap(),"sporttime_count"))));
                    TextBuilder.setTextFromField(result,"training_count",headHelper,R.id.trainNumTv);
                    headHelper.setText(R.id.daysTv,MapUtils.getString(result.getResultMap(),"days_count"));
                    // Kept so the follow callback set below can flip it.
                    isFollowed=MapUtils.getString(result.getResultMap(),"isfollow");
                    if(TextBuilder.valueEquals(result,"sex","0")){
                        headHelper.setVisible(R.id.sexIv,false);
                    }else {
                        headHelper.setImageResource(R.id.sexIv,TextBuilder.valueEquals(result,"sex","1")?R.drawable.icon_sex_male:R.drawable.icon_sex_famale);
                    }
                    if("1".equals(isFollowed)){
                        followButton.setFollowState(true);
                    }else{
                        followButton.setFollowState(false);
                    }

                } else {
                    // On failure the error is shown and the page closes, since no header data was
                    // filled.
                    ToastUtils.showResultError(resultCode);
                    finish();
                }
            }));
        }
        // Badges are fetched for the target user on both the own and the other profile; on a
        // failed result nothing is changed.
        ApiClient.getInstance().getBadges("getBadges",targetUserId,"1",result -> ApiClient.getInstance().handleResult(result,resultCode -> {
            if(resultCode== ResultCode.SUCCESS){
                Map<String,Object> map=MapUtils.getMap(result.getResultMap(),"getbadge");
                ArrayList<Map<String,Object>> data=MapUtils.getList(map,"badges");
                // The badge area is shown only when the "badges" list under "getbadge" has at
                // least one entry.
                viewUtils.setVisible(R.id.badgeView,data.size()>0);
                adapter.addItems(data);
            }
        }));
        // The callback only mirrors the follow state locally: it flips isFollowed between "1" and
        // "0" and updates the button, so a second call toggles back.
        followButton.setTarget("Follow", targetUserId, () -> {
            if("1".equals(isFollowed)){
                isFollowed="0";
                followButton.setFollowState(false);
            }else{
                isFollowed="1";
                followButton.setFollowState(true);
            }
        });
    }

    @Override
    protected void initView() {
        listView=(UniversalListView)viewUtils.getView(R.id.recycleView);
        bgView=viewUtils.getView(R.id.bgView);
        barView=viewUtils.getView(R.id.barView);

        // Bar height is the dp_50 dimension plus the status bar height, e.g. 150px + 72px = 222px
        // where dp_50 resolves to 150px and the status bar is 72px, so the bar also covers the
        // translucent status bar set in setContentViewAfter.
        RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (getResources ().getDimension (R.dimen.dp_50) + CommonUtils.getStatusBarHeight(this)));
        barView.setLayoutParams(para);

        // The header is inflated on its own and later added as a list header, so header lookups go
        // through headHelper, not viewUtils.
        headHelper = CommonViewHolder.inflate(this, R.layout.layout_homepage_head);
        headHelper.setVisible(R.id.sexIv,true);

        followButton = (FollowButtom) headHelper.getView(R.id.attentionBtn);
        recyclerView=(RecyclerView)headHelper.getView(R.id.rv);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // Badges scroll sideways in a single row.
        manager.setOrientation(LinearLayoutManager.HORIZONTAL); //设置RecyclerView 布局
        recyclerView.setLayoutManager(manager);
        adapter=new BadgeAdapter(this);
        recyclerView.setAdapter(adapter);



        // Added here, before listView.setup in initData attaches the adapter; older ListView
        // versions reject headers added after setAdapter.
        listView.getListView().addHeaderView(headHelper.getItemView());
        listView.setOnULScrollListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 200 is the one used when opening the publish screen, so a successful
        // publish reloads the article list.
        if(requestCode==200&&resultCode==RESULT_OK){
            listView.reload();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.back){
            finish();
        }else if(v.getId()==R.id.userShare){
            // The share title is the user name plus a suffix. The link is the mobile profile
            // address plus userId, then a fuid query parameter with the viewer's own id; for
            // userId "42" and viewer "7" it ends in "42?fuid=7".
            ShareManager.getInstance().showSharePopup(this,false,TextBuilder.concat(new StringBuilder(),userName,"的个人主页"),
                    "我在运动星球，来看一看我的运动秀吧！",
                    iconUrl,
                    TextBuilder.newBuilder("https://wx.sportapp.example/#/mine/index/").append(userId).append("?fuid=").append(LoginManager.getInstance().getPref("user_id")).toString());
        }else if(v.getId()==R.id.contactTv){

            // When fromContact is set, finishing returns to the previous screen instead of
            // stacking a new chat on top.
            if(fromContact){
                finish();
            }else {
                try {
                    // The chat screen is resolved by class name at runtime, so this code holds no
                    // compile-time reference to it; if the class is absent the exception is only
                    // logged.
                    Class clazz= Class.forName("com.alnolin.tlive.activity.ChatLiveActivity");
                    Intent intent = new Intent(this, clazz);
                    intent.putExtra("identify", targetUserId);
                    // C2C marks a one-to-one conversation with the target user.
                    intent.putExtra("type", TIMConversationType.C2C);
                    intent.putExtra("name", userName);
                    intent.putExtra("faceUrl",iconUrl);
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }else if(v.getId()==R.id.myPublishTv){
            try {
                Class clazz= Class.forName("com.alnolin.cricle.activity.PublishChangeActivity");
                Intent intent = new Intent(this, clazz);
                // Started for result with code 200 so onActivityResult can reload the list after
                // publishing.
                startActivityForResult(intent,200);

            } catch (Exception e) {
            }

        }else if(v.getId()==R.id.myGroup){
            try {
                // Resolved by name like the other screens; any exception is swallowed and nothing
                // opens.
                Class clazz= Class.forName("com.alnolin.cricle.activity.MyGroupsActivity");
                Intent intent = new Intent(this, clazz);
                startActivity(intent);

            } catch (Exception e) {
            }
        }

    }

    @Override
    public void onScrolledDistance(int dy) {
        // offset is the header height in pixels and dy the scrolled distance; once dy passes it,
        // the title appears and the background is fully opaque.
        int offset = headHelper.getView(R.id.headLayout).getHeight();
        if (dy > offset) {
            viewUtils.setVisible(R.id.NavBar_Title,true);
            bgView.setBackgroundColor(getResources().getColor(R.color.colorStateBarBg));
            bgView.setAlpha(1f);
        } else if (dy <= offset) {
            viewUtils.setVisible(R.id.NavBar_Title,false);
            // Alpha works out to dy/offset: with offset 400 and dy 100 it is 1 - 300/400 = 0.25,
            // and at dy 0 it is 0. This branch changes only alpha, not the background color.
            bgView.setAlpha(1.0f-(offset-dy)*1.0f/offset);
        } else if (dy == 0) {
            viewUtils.setVisible(R.id.NavBar_Title, false);
            bgView.setAlpha(0f);
        }
    }

    /**
     * Required by the listener interface; no work here.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

}
