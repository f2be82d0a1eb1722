/*
 * Lists the user's coaches in two parts of one screen. The header (layout_my_coach_head) holds a
 * non-scrolling list using CoachAdapter mode 1, filled from getRequestTrainer; its inviteLayout
 * shows only when that list has items. Below it, a UniversalListView uses CoachAdapter mode 0 to
 * load the "trainers" list from the myTrainers URL. Each result of the main list fetches the
 * header list again. initData uses listView, coachAdapter and headerUtils, which initView creates,
 * so initView must run first.
 */
package com.alnolin.mine.ui.activity;

import android.view.View;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.commonbase.widget.EmptyLayout;
import com.alnolin.commonbase.widget.NoScrollListView;
import com.alnolin.commonbase.widget.universallist.UniversalListView;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.mine.R;
import com.alnolin.mine.adapter.CoachAdapter;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;

/**
 * 我的教练
 */
public class MyCoachActivity extends BaseActivity {
    /**
     * Used as the request tag of the main list.
     */
    public static final String className=MyCoachActivity.class.getName();
    protected CommonNavBar navBar;
    private CoachAdapter coachAdapter;
    private NoScrollListView noScrollList;
    private UniversalListView listView;
    private CommonViewHolder headerUtils;

    @Override
    protected void initData() {
        UniversalListParams params = new UniversalListParams();
        params.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        params.setRequestTag(className);
        params.setPageable(true);
        params.setPageKey("page");
        params.setListKeys(new CharSequence[]{"trainers"});
        params.setParams(ApiClient.getInstance().createTokenTwentyParams());
        params.setUrl("https://api.fitness.example/app/trainer/myTrainers");
        // Refresh and load-more are off, so only the first "page" is requested even though paging
        // is on.
        params.setRefreshable(false);
        params.setLoadMoreEnabled(false);
        listView.setup(params, new CoachAdapter(this, 0), true);
        params.setOnResultListener(response -> {
            // Each result of the main list closes the loading indicator and then fetches the
            // header list again.
            closeLoding();
            ApiClient.getInstance().getRequestTrainer("getRequestTrainer", result -> ApiClient.getInstance().handleResult(result, resultCode -> {
                if (resultCode == ResultCode.SUCCESS) {
                    coachAdapter.clear();
                    coachAdapter.addAll(MapUtils.getList(result.getResultMap(), "trainers"));
                    // The invite section is visible only when the header list has at least one
                    // entry.
                    headerUtils.setVisible(R.id.inviteLayout, coachAdapter.getAllData().size() > 0);
                }
            }));
        });
        // Initial fill of the header list, made without waiting for the main list to load.
        ApiClient.getInstance().getRequestTrainer("getRequestTrainer", result -> ApiClient.getInstance().handleResult(result, resultCode -> {
            if (resultCode == ResultCode.SUCCESS) {
                coachAdapter.clear();
                coachAdapter.addAll(MapUtils.getList(result.getResultMap(), "trainers"));
                headerUtils.setVisible(R.id.inviteLayout, coachAdapter.getAllData().size() > 0);
            }
        }));
    }

    @Override
    protected void initView() {
        navBar = viewUtils.getView(R.id.Common_NavBar);
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setWhiteBarWithIcons(R.drawable.select_common_return_black, R.drawable.icon_add_coach, "我的教练");
        navBar.setOnNavBarClick(button -> {
            if (button == CommonNavBar.NavBarButton.LEFT_FIRST) {
                finish();
            } else if (button == CommonNavBar.NavBarButton.RIGHT_FIRST) {
                // The right icon opens the screen for adding a coach or student.
                viewUtils.startActivity(this, AddCoachStudentActivity.class);
            }
        });

        headerUtils = CommonViewHolder.inflate(this, R.layout.layout_my_coach_head);

        coachAdapter = new CoachAdapter(this, 1);
        // After an adapter action, the main list reloads, which refetches the header through the
        // result listener. Meanwhile inviteLayout is updated at once from the adapter's current
        // data.
        coachAdapter.setListener(() -> {
            listView.reload();
            headerUtils.setVisible(R.id.inviteLayout, coachAdapter.getAllData().size() > 0);
        });
        noScrollList = headerUtils.getView(R.id.listView);
        noScrollList.setAdapter(coachAdapter);
        noScrollList.setDividerHeight(0);

        listView = viewUtils.getView(R.id.listView);
        // The header is added to the inner ListView, so it scrolls with the main list.
        listView.getListView().addHeaderView(headerUtils.getItemView());
        listView.getListView().setDividerHeight(0);
    }

    @Override
    protected int setContentById() {
        return R.layout.activity_my_coach;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onDateReceiver(ApiResult result) {
        super.onDateReceiver(result);
        // A task id of "updata_IM_message" reloads the main list, and with it the header list.
        if ("updata_IM_message".equals(result.getTaskId())) {
            listView.reload();
        }
    }
}
