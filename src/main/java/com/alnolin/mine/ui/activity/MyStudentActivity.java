/*
 * Lists the trainer's students in a single unpaged request keyed "students". The caller learns
 * whether anything changed through the activity result. Both the nav bar button and the back key
 * finish the screen, and each returns RESULT_OK only when resultChanged is set.
 */
package com.alnolin.mine.ui.activity;

import android.app.Activity;
import android.view.View;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.ui.activity.CommonListActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.commonbase.widget.EmptyLayout;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.mine.adapter.StudentAdapter;

public class MyStudentActivity extends CommonListActivity {

    public static final String CLASS_NAME = MyStudentActivity.class.getName();

    /**
     * Public and only read in this class. When true, closing reports RESULT_OK; otherwise no
     * result is set.
     */
    public boolean resultChanged;

    @Override
    protected void initData() {
        // 加载(刷新)列表
        UniversalListParams params = new UniversalListParams();
        params.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA); // 缺省页类型
        params.setClassName(CLASS_NAME);                         // 类名
        // With paging off, the whole student list is expected in one response, and only the token
        // is sent as a parameter.
        params.setPaging(false);                                 // 是否需要分页
        params.setListKeys(new CharSequence[]{"students"});      // 返回列表数据Key
        params.setParams(ApiClient.getInstance().createTokenOnlyParams());            // 接口参数
        params.setUrl("https://api.service.example/service/trainer/myStudents");      // API方法
        params.setImmediate(false);
        refreshList.setup(params, new StudentAdapter(this));
    }

    @Override
    protected void initView() {
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setTitle("我的学员");

        // The handler ignores which nav button was pressed; every tap leaves the screen the same
        // way as the back key.
        navBar.setOnNavBarClick(button -> {
            if (resultChanged)
                setResult(Activity.RESULT_OK);
            finish();
        });
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onBackPressed() {
        // super is not called, so the result set here and the finish below are the whole back
        // behaviour.
        if (resultChanged)
            setResult(Activity.RESULT_OK);
        finish();
    }
}
