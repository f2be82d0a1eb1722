/*
 * Shows the user's training plans as a paged list read from the "trains" key, with a dedicated
 * empty layout when there are none. The list is refreshed only when a child screen started with
 * request code 256 returns RESULT_OK, so results from other screens leave it unchanged.
 */
package com.alnolin.mine.ui.activity;

import android.content.Intent;
import android.view.View;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.ui.activity.CommonListActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.commonbase.widget.EmptyLayout;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.mine.R;
import com.alnolin.mine.adapter.PlanAdapter;

public class PlanActivity extends CommonListActivity {

    public static final String CLASS_NAME = PlanActivity.class.getName();

    private UniversalListParams listRequest;

    @Override
    protected void initData() {
        // 加载列表
        listRequest = new UniversalListParams();
        listRequest.setClassName(CLASS_NAME);
        listRequest.setEmptyType(EmptyLayout.EmptyType.NO_LIST_JIHUA);
        // Paging is on with the "page" key, and createPageParams supplies the request parameters
        // that this key pages through.
        listRequest.setPaging(true);
        listRequest.setPageKey("page");                                             // 页码
        listRequest.setListKeys(new CharSequence[]{"trains"});                      // 返回列表数据Key
        listRequest.setParams(ApiClient.getInstance().createPageParams());          // 接口参数
        listRequest.setUrl("https://api.service.example/service/train/myTrains");   // API方法
        listRequest.setImmediate(false);
        refreshList.setup(listRequest, new PlanAdapter(this));
    }

    @Override
    protected void initView() {
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setTitle(getString(R.string.PlanActivity_text1));
        // Adds 20 to the list's top margin below the nav bar.
        setListTopMargin(20);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both conditions must hold; a cancel or a result carrying any other request code keeps
        // the current list.
        if (resultCode == RESULT_OK && requestCode == 256) {
            refreshList.refresh();//加载列表
        }
    }

    @Override
    public void onClick(View view) {
    }
}
