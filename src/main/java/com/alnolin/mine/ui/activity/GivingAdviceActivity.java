/*
 * Shows a paged list of advice for one group and lets the user post new advice through an input
 * dialog. initData builds the list request for the group id from the Intent and wires up the
 * dialog. Posted text is sent with giveAdvice, and on success the list reloads so the new entry
 * appears. The loading indicator opened on submit is closed by the list's result listener, or
 * directly on failure.
 */
package com.alnolin.mine.ui.activity;

import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.commonbase.widget.InputDialog;
import com.alnolin.commonbase.widget.universallist.UniversalListView;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.mine.R;
import com.alnolin.mine.adapter.AdviceAdapter;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.ToastUtils;

/**
 * @description 给予建议
 */
public class GivingAdviceActivity extends BaseActivity {

    public static final String TAG = GivingAdviceActivity.class.getName();
    private CommonNavBar navBar;
    private UniversalListView listView;
    private String groupId;
    private InputDialog commentDialog;
    /**
     * Handler created with the activity on the main thread; it is used only to show the dialog
     * again after a short delay.
     */
    private Handler handler = new Handler();

    @Override
    protected void initData() {
        // The intent_string extra names the group whose advice is listed and to which new advice
        // is posted.
        groupId = getIntent().getStringExtra("intent_string");
        UniversalListParams listRequest = new UniversalListParams();
        listRequest.setTag(TAG);
        listRequest.setPageable(true);
        listRequest.setPageKey("page");
        listRequest.setDataKeys(new CharSequence[]{"advices"});
        listRequest.setParams(ApiClient.getInstance().createUserIdParams(groupId));
        listRequest.setUrl("https://api.fitness.example/app/trainer/trainerGetAdvices");
        // The list shows no loading indicator of its own; the submit flow opens and closes one
        // instead.
        listRequest.setShowLoading(false);
        listRequest.setAutoRefresh(false);
        listView.setup(listRequest, new AdviceAdapter(this), true);

        // Registered after setup; every list result, including the reload after a post, closes the
        // indicator.
        listRequest.setOnResultListener(result -> closeLoding());


        commentDialog = new InputDialog(this, R.style.InputDialog);
        commentDialog.setOnInputListener(text -> {
            // The indicator opened here is closed by the list's load-finished callback after the
            // reload on success, or directly when the request does not succeed.
            showLoding();
            ApiClient.getInstance().giveAdvice("addComment", groupId, text, result -> ApiClient.getInstance().handleResult(result, resultCode -> {
                if (resultCode == ResultCode.SUCCESS) {
                    listView.reload();
                } else {
                    closeLoding();
                    ToastUtils.showError(resultCode);
                }
            }));
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.inputTV) {
            Display mDisplay = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams mParams = commentDialog.getWindow().getAttributes();
            mParams.width = mDisplay.getWidth();
            //dialog宽度与屏幕一致
            commentDialog.getWindow().setAttributes(mParams);
            // Cancelable, so the back key can dismiss the dialog without posting; its icon is
            // hidden.
            commentDialog.setCancelable(true);
            commentDialog.setIconVisible(false);

            commentDialog.show();
            // The dialog is shown once now and again 100 ms later through the handler.
            handler.postDelayed(() -> commentDialog.show(), 100);
        }
    }

    @Override
    protected void initView() {
        navBar = viewUtils.getView(R.id.NavBar);
        navBar.setTitle("给与建议");
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setOnNavBarClick(null);

        listView = viewUtils.getView(R.id.recycleView);
    }


    @Override
    protected int setContentById() {
        return R.layout.activity_giving_advice;
    }
}
