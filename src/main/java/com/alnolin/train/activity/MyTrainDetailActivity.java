/*
 * Shows the detail page of one training plan. initView reads the intent's parameter map and invite
 * flag, wires the scroll listener and both list adapters, then initData fetches the plan by its
 * utrain_id and fills the adapters, header texts and banner image. After the data lands, both list
 * views are resized to the full height of their rows so the outer scroll view carries all
 * scrolling. Clicks toggle the daily plan list, answer an invitation through joinTrain, or cancel
 * the plan and return RESULT_OK, while onScroll fades in the top bar background over the first 230
 * dp. initData depends on initView having run first, because it reads trainParams and the adapters
 * created there.
 */
package com.alnolin.train.activity;

import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.text.TextBuilder;
import app.util.CommonUtils;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.app.BaseContext;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.NoScrollListView;
import com.alnolin.commonbase.widget.SlideDistanceScrollView;
import com.alnolin.train.R;
import com.alnolin.train.adapter.FriendsTrainAdapter;
import com.alnolin.train.adapter.TrainDetailAdapter;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import java.util.HashMap;

public class MyTrainDetailActivity extends BaseActivity implements SlideDistanceScrollView.OnScrollListener{

    private SlideDistanceScrollView scrollView;
    private View bgView,barView;
    private ListView friendListView;
    private NoScrollListView taskListView;
    private FriendsTrainAdapter peopleAdapter;
    private TrainDetailAdapter panelAdapter;
    /**
     * Map passed as the "intent_bean" extra; supplies utrain_id for loading, plus username and
     * tinvite_id for the invite flow.
     */
    private HashMap<String,Object> trainParams;
    private String trainId;
    /**
     * True when opened from an invitation: the join label changes, closePlan is hidden, and the
     * task adapter is built with false as its second argument.
     */
    private boolean fromInvite;
    private boolean detailExpanded;//详情和周计划是否展开

    @Override
    protected int setContentById() {
        return R.layout.activity_train_detail;
    }

    @Override
    protected void setContentViewAfter() {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // ORs the translucent-status flag into the window attributes so content can sit under the
        // status bar, which is why initView adds the status bar height to barView.
        attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
    }

    @Override
    protected void initData() {
        // Kept in a field because the closePlan cancel request sends the same id.
        trainId = MapUtils.getString(trainParams, "utrain_id");
        showLoding();
        // The callback passes through handleResult, which yields a ResultCode; the loading dialog
        // is closed on success and failure alike.
        ApiClient.getInstance().getUTrainDetail("getTrainDetailList",trainId,apiResult->{
            ApiClient.getInstance().handleResult(apiResult,resultCode->{
                closeLoding();
                if(resultCode==ResultCode.SUCCESS){
                    // Debug log only; equtype_id is not used anywhere else here.
                    Log.d("Debug-D", TextBuilder.start("equtype_id  ").append(MapUtils.getString(apiResult.getResultMap(),"equtype_id")).toString());
                    // The response's panelNum value goes to the panel adapter through setUserId.
                    panelAdapter.setUserId(MapUtils.getString(apiResult.getResultMap(),"panelNum"));
                    panelAdapter.addAll(MapUtils.getList(apiResult.getResultMap(),"daysports"));
                    peopleAdapter.addAll(MapUtils.getList(apiResult.getResultMap(),"peopleList"));
                    // Must come after the addAll calls, since setListViewHeight measures the rows
                    // the adapters hold at that moment.
                    setListViewHeight(friendListView);
                    setListViewHeight(taskListView);
                    // Resets the scroll position once the lists have grown, so the page opens at
                    // its top.
                    scrollView.scrollTo(0,0);
                    // train_desc holds HTML markup, rendered into styled text by Html.fromHtml.
                    viewUtils.setText(R.id.explain,Html.fromHtml(MapUtils.getString(apiResult.getResultMap(),"train_desc")));
                    ImageLoader.loadDefaultImage(this,MapUtils.getString(apiResult.getResultMap(),"banner_pic"),(ImageView)viewUtils.getView(R.id.typeBg));
                    // Each call copies one response field into the given view through TextBuilder.
                    TextBuilder.setTextFromField(apiResult,"train_name",viewUtils,R.id.typeName);
                    TextBuilder.setTextFromField(apiResult,"train_days",viewUtils,R.id.dayTv);
                    TextBuilder.setTextFromField(apiResult,"grade",viewUtils,R.id.levelTv);
                    TextBuilder.setTextFromField(apiResult,"train_calorie",viewUtils,R.id.caTv);
                    TextBuilder.setTextFromField(apiResult,"equ_name",viewUtils,R.id.equTv);
                    TextBuilder.setTextFromField(apiResult,"start_time",viewUtils,R.id.startTime);

                }else{
                    ToastUtils.showResultError(resultCode);
                }
            });
        });

        // Runs right after the request is started, not when it returns, so the invite label and
        // hidden close button appear before the data does.
        if(fromInvite){
            viewUtils.setText(R.id.joinTv,getString(R.string.MyTrainDetailActivity_text1));
            viewUtils.setVisible(R.id.closePlan,false);
        }
    }

    @Override
    protected void initView() {
        trainParams = (HashMap<String,Object>)getIntent().getSerializableExtra("intent_bean");
        fromInvite = getIntent().getBooleanExtra("intent_boolean",false);
        bgView = viewUtils.getView(R.id.bgView);
        barView = viewUtils.getView(R.id.barView);
        // Bar height is the dp_50 dimension plus the status bar; for example 150 px plus a 72 px
        // status bar gives a 222 px bar.
        int height = (int)getResources().getDimension(R.dimen.dp_50)+CommonUtils.getStatusBarHeight(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,height);
        barView.setLayoutParams(params);
        scrollView = (SlideDistanceScrollView)viewUtils.getView(R.id.scrollView);
        scrollView.setOnScrollListener(this);
        friendListView = (ListView)viewUtils.getView(R.id.frindeListView);
        peopleAdapter = new FriendsTrainAdapter(this);
        friendListView.setAdapter(peopleAdapter);
        taskListView = (NoScrollListView)viewUtils.getView(R.id.listViwe);
        // Passes true for the user's own plan and false for an invitation.
        panelAdapter = new TrainDetailAdapter(this,!fromInvite);
        taskListView.setAdapter(panelAdapter);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.back){
            finish();
        }else if(v.getId()==R.id.detailLayout){
            //详情和周计划
            taskListView.setVisibility(detailExpanded?View.GONE:View.VISIBLE);
            // Visibility and arrow icon are both chosen from the old flag before it flips, so a
            // click with the flag false shows the list with icon_train_detail_v and the next click
            // hides it again.
            viewUtils.setImageResource(R.id.detailIv,detailExpanded?R.drawable.icon_train_detail_gone:R.drawable.icon_train_detail_v);
            detailExpanded = !detailExpanded;

        }else if(v.getId()==R.id.joinTv){
            //加入
            if(fromInvite){
                // The prompt formats the inviter's username into MyTrainDetailActivity_text3; the
                // right button accepts with "1", the left ignores with "-1", and any other result
                // does nothing.
                DialogHelper.getInstance().showInviteDialog(this,String.format(getString(R.string.MyTrainDetailActivity_text3),MapUtils.getString(trainParams,"username")),"忽略","接受",result->{
                    if(result== DialogHelper.ButtonAction.RIGHT){
                        //接受
                        joinTrain("1");
                    }else if(result== DialogHelper.ButtonAction.LEFT){
                        //忽略
                        joinTrain("-1");
                    }
                });
            }
        }else if(v.getId()==R.id.closePlan){
            //放弃计划
            DialogHelper.getInstance().showMessageDialog(this, "是否要放弃本次训练计划？",getString(R.string.Cancel),getString(R.string.Confirm),result->{
                // Only the confirm (right) button sends cancelTrain; on success RESULT_OK is
                // returned to the caller before the screen closes.
                if(result== DialogHelper.ButtonAction.RIGHT){
                    showLoding();
                    ApiClient.getInstance().cancelTrain("cancelTrain",trainId,apiResult->{
                        ApiClient.getInstance().handleResult(apiResult,resultCode->{
                            closeLoding();
                            if(resultCode==ResultCode.SUCCESS){
                                setResult(RESULT_OK);
                                finish();
                            }else{
                                ToastUtils.showResultError(resultCode);
                            }
                        });
                    });

                }
            });

        }
    }

    /**
     * Answers the invitation named by tinvite_id with action "1" (accept) or "-1" (ignore). On
     * success it posts an ApiResult tagged "updata_login_out" through BaseContext.instance;
     * accepting keeps the screen open and relabels joinTv, ignoring closes it.
     */
    public void joinTrain(String action){
        showLoding();
        ApiClient.getInstance().joinInvite("joinInvite",MapUtils.getString(trainParams,"tinvite_id"),action,apiResult->{
            ApiClient.getInstance().handleResult(apiResult,resultCode->{
                closeLoding();
                if(resultCode==ResultCode.SUCCESS){
                    ApiResult apiResult2 = new ApiResult();
                    apiResult2.setTaskId("updata_login_out");
                    BaseContext.instance.post(apiResult2);
                    if("1".equals(action)){
                        //接受
                        String petName = MapUtils.getString(trainParams,"username");
                        String hint = String.format(getString(R.string.MyTrainDetailActivity_text2),petName);
                        ToastUtils.showToast(ProjectContext.appContext,hint);
                        viewUtils.setText(R.id.joinTv,getString(R.string.MyTrainDetailActivity_text4));
                    }else{
                        finish();
                    }

                }else{
                    ToastUtils.showResultError(resultCode);
                }
            });
        });
    }

    @Override
    public void onScroll(int scrollY , int oldScrollY) {

        // Fade distance of 230 dp in pixels, for example 690 px at a density of 3.
        int triggingDistance = CommonUtils.dpToPxStatic(230.0f);
        // Past the distance the title shows and bgView gets the bar colour at full opacity.
        if(scrollY>triggingDistance){
            viewUtils.setVisible(R.id.NavBar_Title,true);
            bgView.setBackgroundColor(getResources().getColor(R.color.colorStateBarBg));
            bgView.setAlpha(1);
        }else if(scrollY<=triggingDistance){
            viewUtils.setVisible(R.id.NavBar_Title,false);
            // Alpha works out to scrollY / distance: with 690 px, scrollY 345 gives 0.5 and
            // scrollY 0 gives 0, so the background fades in linearly.
            bgView.setAlpha((1-(triggingDistance-scrollY)*1.0f/triggingDistance));
        }else if(scrollY == 0){
            bgView.setAlpha(0f);
            viewUtils.setVisible(R.id.NavBar_Title,false);
        }
    }

    /**
     * Gives a list view the full height of all its rows so it never scrolls itself. Each row is
     * built through the adapter, measured with unspecified size, padded by 2 dp, and the dividers
     * between rows are added. For example, 3 rows of 100 px with 2 dp = 6 px and a 3 px divider
     * give 3 × 106 + 2 × 3 = 324 px.
     */
    public void setListViewHeight(ListView listView)
    {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter the height is left as it is.
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
            // Extra 2 dp per row on top of each row's measured height.
            totalHeight+=CommonUtils.dpToPxStatic(2.0f);
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        int dpToPxStatic = listView.getDividerHeight();
        // Count minus one, because dividers sit only between rows.
        params.height = totalHeight
                + (dpToPxStatic * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }
}
